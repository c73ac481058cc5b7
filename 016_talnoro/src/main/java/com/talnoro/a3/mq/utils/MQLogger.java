/*
 * Callback interface with one method that receives a text message to log; the implementer decides
 * where it goes.
 */
package com.talnoro.a3.mq.utils;

public interface MQLogger {
    public void logMessage(String message);
}
