/*
 * Stand-in for the host's test-data tag support that GUI fields are bound to; the JMS panes only
 * pass it on.
 */
package com.talnoro.tags;

public class TagSupport {
}
