/*
 * Stand-in for the vendor client's put-message options.
 */
package com.ibm.mq;

public class MQPutMessageOptions {
    public int options;
}
