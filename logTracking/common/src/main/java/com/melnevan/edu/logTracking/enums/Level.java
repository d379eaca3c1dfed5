/*
 * Severity levels, each tied to an int from 0 to 3; buildByValue turns an int back into its level.
 */
package com.melnevan.edu.logTracking.enums;

public enum Level {

    UNKNOWN(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    int value;

    Level(int value){
        this.value = value;
    }

    public static Level buildByValue(int value){
        for (Level level : Level.values()){
            if (level.getValue() == value){
                return level;
            }
        }
        // Any unmatched int, such as 5 or -1, yields UNKNOWN rather than null.
        return Level.UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
