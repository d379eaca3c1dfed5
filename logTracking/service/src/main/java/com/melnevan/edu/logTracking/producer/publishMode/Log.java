/*
 * Abstract publish mode that delegates sending to a Level; setLevel must be called before publish,
 * because subclasses call level without a null check.
 */
package com.melnevan.edu.logTracking.producer.publishMode;

import com.melnevan.edu.logTracking.producer.level.Level;

public abstract class Log {

    /**
     * 发送等级
     * */
    protected Level level;

    public void setLevel(Level level) {
        this.level = level;
    }

    public abstract void publish(String log);

}
