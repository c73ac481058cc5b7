/*
 * Stand-in for the host web client's request body: a content type and bytes.
 */
package com.talnoro.webclient;

public abstract class Body {

    public abstract String getContentType();

    public abstract byte[] getBytes();
}
