/*
 * Configuration error built from a PCFException: the message quotes its reason and completion
 * codes, and the exception itself is passed to the superclass.
 */
package com.talnoro.a3.mq.control.pcf.exception;

import com.ibm.mq.pcf.PCFException;

public class NotMQ7Exception extends ConfigurationException {
	private static final long serialVersionUID = 8600933034947138752L;

	public NotMQ7Exception(PCFException pcfe) {
		super("This operation is only supported for MQ7 - reason code: " + pcfe.reasonCode + ", completion code: " + pcfe.completionCode, pcfe);
	}

}
