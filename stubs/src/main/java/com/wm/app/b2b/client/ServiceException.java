// Stands in for the integration server client's service failure (com.wm.app.b2b.client, not served):
// a message, an error type ("UnknownService" for a name nobody registered) and the cause's message.
package com.wm.app.b2b.client;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String m_errorType;

    public ServiceException(String message) {
        this(message, (String) null);
    }

    public ServiceException(String message, String errorType) {
        super(message);
        m_errorType = errorType;
    }

    public ServiceException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        m_errorType = cause == null ? null : cause.getClass().getName();
    }

    public String getErrorType() {
        return m_errorType;
    }

    public String getNestedMessage() {
        return getCause() == null ? null : getCause().getMessage();
    }
}
