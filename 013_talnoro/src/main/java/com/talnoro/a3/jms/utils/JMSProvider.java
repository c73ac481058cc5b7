/*
 * Describes a JMS naming provider by initial context factory class, sample URL and display label.
 */
package com.talnoro.a3.jms.utils;

public interface JMSProvider {

    String getICF();

    String getURLMask();
    
    String getDescription();

}
