/*
 * Stand-in for the transaction gateway client's ChannelException (a vendor client that can't be had).
 */
package com.ibm.ctg.client.exceptions;

public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }
}
