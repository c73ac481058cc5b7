/*
 * Stand-in for the host's SOAP helpers: the operation named by a SOAP-over-JMS soapAction (the
 * text after its last '/', '#' or ':'), or null where there is none.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;

public final class SOAPUtils {

    private SOAPUtils() {
    }

    /** contentType and body are not read here: the operation comes from the soapAction alone. */
    public static String getSoapOperationName(MessageFieldNode soapAction, MessageFieldNode contentType, MessageFieldNode body) {
        String action = soapAction == null ? null : soapAction.getExpression();
        if (action == null) {
            return null;
        }
        action = action.replace("\"", "").trim();
        int cut = Math.max(action.lastIndexOf('/'), Math.max(action.lastIndexOf('#'), action.lastIndexOf(':')));
        action = action.substring(cut + 1);
        return action.isEmpty() ? null : action;
    }
}
