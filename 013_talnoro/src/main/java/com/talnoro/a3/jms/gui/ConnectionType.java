/*
 * Names the two connection modes, JNDI and DIRECT, that ConnectionTypePanel lets the user choose
 * between.
 */
package com.talnoro.a3.jms.gui;

public enum ConnectionType {
	JNDI, DIRECT;
}
