/*
 * Stand-in for the vendor client's constants interface. Its presence marks a version 7 client
 * (message properties); the constants the project reads are its own (a3.mq.utils.MQC).
 */
package com.ibm.mq.constants;

public interface MQConstants {
    int MQRC_NONE = 0;
    int MQOO_SET_ALL_CONTEXT = 2048;
}
