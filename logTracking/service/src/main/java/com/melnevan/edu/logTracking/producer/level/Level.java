/*
 * Strategy contract: each implementation decides how one log string is sent.
 */
package com.melnevan.edu.logTracking.producer.level;

public interface Level {
    void sendMessage(String log);
}
