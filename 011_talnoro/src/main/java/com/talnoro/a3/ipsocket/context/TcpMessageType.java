/*
 * Builds header messages whose single integer field, "messageType", tells data (200), connection
 * (100) and disconnection (300) messages apart. The TCP server context uses the connection and
 * disconnection headers for its empty-payload events.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

public class TcpMessageType {

    /** the id of the header field used to determine the message type */
    private static final String MESSAGE_TYPE = "messageType";
    
    private TcpMessageType() {
        // only public static methods
    }
    
    /**
     * Creates a header with a message type that indicates a data message.
     * 
     * @return the new header
     */
    public static final Message createDataHeader() {
        return create( 200 );
    }
    
    /**
     * Creates a header with a message type that indicates a connection
     * message.
     * 
     * @return the new header
     */
    public static final Message createConnectionHeader() {
        return create( 100 );
    }
    
    /**
     * Creates a header with a message type that indicates a disconnection
     * message.
     * 
     * @return the new header
     */
    public static final Message createDisconnectHeader() {
        return create( 300 );
    }
    
    /**
     * A new DefaultMessage is built on every call, so callers never share or change a common
     * header instance.
     */
    private static Message create( final int messageType ) {
        final Message ret = new DefaultMessage();
        ret.add(new MessageField(MESSAGE_TYPE, messageType));
        return ret;
    }
}
