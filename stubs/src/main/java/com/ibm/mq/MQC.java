/*
 * Stand-in for the vendor client's older constants class: the constants the project reads from it.
 */
package com.ibm.mq;

public interface MQC {
    byte[] MQCI_NONE = new byte[24];
}
