/*
 * Log subclass that forwards each log string directly to its configured Level.
 */
package com.melnevan.edu.logTracking.producer.publishMode;

public class SingleLog extends Log {

    @Override
    public void publish(String log) {
        level.sendMessage(log);
    }

}
