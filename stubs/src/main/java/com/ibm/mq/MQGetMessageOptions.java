/*
 * Stand-in for the vendor client's get-message options (options, match options, wait interval).
 */
package com.ibm.mq;

public class MQGetMessageOptions {
    public int options;
    public int matchOptions = 3;
    public int waitInterval;
}
