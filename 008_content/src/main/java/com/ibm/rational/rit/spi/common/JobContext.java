package com.ibm.rational.rit.spi.common;

/**
 * Handed to content plug-ins by the host; the plug-ins in this tree call none of its members.
 */
public interface JobContext {
}
