/*
 * Configuration error with a fixed message: the physical transport must specify a queue manager
 * name.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class QmgrNameException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public QmgrNameException() {
		super("A Queue Manager name must be specified on the physical transport");
	}

}
