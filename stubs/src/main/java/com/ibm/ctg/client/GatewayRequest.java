/*
 * Stand-in for the transaction gateway client's request base: the callback run when it has
 * flowed, and when it finished.
 */
package com.ibm.ctg.client;

public abstract class GatewayRequest {

    private Callbackable callback;
    private long endTime;

    public void setCallback(Callbackable callback) {
        this.callback = callback;
    }

    public Callbackable getCallback() {
        return callback;
    }

    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
