/*
 * Gives each publish mode an integer code so that stored ints can be turned back into a mode.
 */
package com.melnevan.edu.logTracking.enums;

public enum  PublishMode {

    UNKNOWN(0),
    SINGLE(1),
    BATCH(2);

    int value;

    PublishMode(int value){
        this.value = value;
    }

    /**
     * Scans values() in order; a code with no match, such as 5, returns UNKNOWN instead of null or
     * an exception.
     */
    public static PublishMode buildByValue(int value){
        for (PublishMode publishMode : PublishMode.values()){
            if (publishMode.getValue() == value){
                return publishMode;
            }
        }
        return PublishMode.UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
