/*
 * Stand-in for the vendor client's option constants: the open, get and put options the queue
 * manager stand-in honours (the options dialog lists them by reflection).
 */
package com.ibm.mq.constants;

public interface CMQC {
    int MQOO_INPUT_AS_Q_DEF = 1;
    int MQOO_INPUT_SHARED = 2;
    int MQOO_INPUT_EXCLUSIVE = 4;
    int MQOO_BROWSE = 8;
    int MQOO_OUTPUT = 16;
    int MQOO_SET_ALL_CONTEXT = 2048;
    int MQOO_FAIL_IF_QUIESCING = 8192;
    int MQGMO_WAIT = 1;
    int MQGMO_BROWSE_FIRST = 16;
    int MQGMO_BROWSE_NEXT = 32;
    int MQGMO_ACCEPT_TRUNCATED_MSG = 64;
    int MQGMO_FAIL_IF_QUIESCING = 8192;
    int MQPMO_NEW_MSG_ID = 64;
    int MQPMO_NEW_CORREL_ID = 128;
    int MQPMO_SET_IDENTITY_CONTEXT = 1024;
    int MQPMO_SET_ALL_CONTEXT = 2048;
}
