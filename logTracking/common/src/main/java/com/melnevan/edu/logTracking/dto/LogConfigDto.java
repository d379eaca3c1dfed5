/*
 * Holds one logging configuration as a mutable bean with a numeric level, a numeric publish mode
 * and a log string, filled either through the all-fields constructor or through the setters.
 */
package com.melnevan.edu.logTracking.dto;

public class LogConfigDto {

    private int level;

    /**
     * Kept as a raw int, not the enum; PublishMode.buildByValue turns it back into a mode, and the
     * default 0 becomes UNKNOWN.
     */
    private int publishMode;

    private String log;

    public int getLevel() {
        return level;
    }

    public int getPublishMode() {
        return publishMode;
    }

    public String getLog() {
        return log;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPublishMode(int publishMode) {
        this.publishMode = publishMode;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public LogConfigDto(int level, int publishMode, String log) {
        this.level = level;
        this.publishMode = publishMode;
        this.log = log;
    }

    /**
     * Leaves level and publishMode at 0 and log null until the setters run.
     */
    public LogConfigDto() {
    }
}
