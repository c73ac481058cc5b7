package com.talnoro.a3.wmbroker.coder;

/**
 * A message or broker event that the coder's builders cannot turn into the other form.
 */
public class InvalidFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidFormatException(String message) {
		super(message);
	}

	public InvalidFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
