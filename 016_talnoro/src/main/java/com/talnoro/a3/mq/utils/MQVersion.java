/*
 * Lists the MQ version levels used to choose how message properties are handled.
 */
package com.talnoro.a3.mq.utils;

public enum MQVersion {
    V6(),
    V7()
}
