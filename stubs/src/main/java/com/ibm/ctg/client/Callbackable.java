/*
 * Stand-in for the transaction gateway client's callback: given the finished request, then run.
 */
package com.ibm.ctg.client;

public interface Callbackable extends Runnable {

    void setResults(GatewayRequest request);
}
