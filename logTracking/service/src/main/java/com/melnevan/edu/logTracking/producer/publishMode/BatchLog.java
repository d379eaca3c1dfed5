/*
 * Log subclass whose publish passes the string straight to its Level, as SingleLog does.
 */
package com.melnevan.edu.logTracking.producer.publishMode;

public class BatchLog extends Log {

    // 如果要实现批量发送就在这里进行实现
    @Override
    public void publish(String log) {
        level.sendMessage(log);
    }
}
