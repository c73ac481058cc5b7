/*
 * Stand-in for the host's transport template base class that the JMS templates extend: the
 * defaults of AbstractTransportTemplate.
 */
package com.talnoro.a3.a3core;

public abstract class BaseTransportTemplate extends AbstractTransportTemplate {
}
