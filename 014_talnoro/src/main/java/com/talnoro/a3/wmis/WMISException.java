/*
 * Names two exception types by their fully qualified class names and gives each a short display
 * form.
 */
package com.talnoro.a3.wmis;

enum WMISException {
	FLOW("com.wm.lang.flow.FlowException"),
	SERVICE("com.wm.app.b2b.server.ServiceException");

	private final String exceptionClass;

	private WMISException(String exceptionClass) {
		this.exceptionClass = exceptionClass;
	}

	@Override
	public String toString() {
		// Keeps the text after the last dot, so "com.wm.lang.flow.FlowException" becomes
		// "FlowException".
		return exceptionClass.substring(exceptionClass.lastIndexOf('.') + 1);
	}

	public String getExceptionClass() {
		return exceptionClass;
	}
}
