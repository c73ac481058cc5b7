/*
 * Finds a request's payload as its first child node, and only when that child is named by
 * MESSAGE_SEGMENT_FIELDNAME; a null request, a request with no children, or any other first child
 * gives null.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagePayloadMediator;

public class IMSConnectPayloadMediator extends MessagePayloadMediator {

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.MessagePayloadMediator#getPayload(com.talnoro.a3.a3utils.MessageFieldNode)
     */
    @Override
    public MessageFieldNode getPayload(MessageFieldNode request) {
        MessageFieldNode payload = null;
        if (request == null || request.getChildCount() <= 0) {
            return null;
        }
        // Only index 0 is examined: a request whose children are [header, segment] yields null
        // because its first child is not "segment".
        payload = (MessageFieldNode)request.getChild(0);
        if (payload == null || !(IMSConnectConstants.MESSAGE_SEGMENT_FIELDNAME.equals(payload.getName()))) {
            return null;
        }
        
        return payload;
    }
}
