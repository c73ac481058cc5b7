/*
 * Stand-in for the transaction gateway client's ContainerException (a vendor client that can't be had).
 */
package com.ibm.ctg.client.exceptions;

public class ContainerException extends Exception {

    public ContainerException(String message) {
        super(message);
    }
}
