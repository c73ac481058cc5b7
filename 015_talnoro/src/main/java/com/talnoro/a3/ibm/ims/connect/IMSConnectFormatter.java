/*
 * Identifies the IMS Connect message formatter to the framework through a fixed ID, a fixed
 * compiled-type name and a localized description, adding nothing beyond what
 * AbstractMessageFormatter supplies.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.ibm.ims.connect.nls.GHMessages;

/**
 * Formatter implementation for IMS Connect Message
 * 
 *
 */
public class IMSConnectFormatter extends AbstractMessageFormatter {

    /**
     * Returned by getCompiledType; it is a different string from ID, which getID returns.
     */
    public static final String MSG_FORMAT = "ims_connect_msg";       //$NON-NLS-1$
    public static final String ID         = "ims_connect_formatter"; //$NON-NLS-1$
    
    public String getCompiledType() {
        return MSG_FORMAT;
    }

    @Override
    public String getDescription() {
        return GHMessages.IMSConnectFormatter_imsConnect;
    }

    @Override
    public String getID() {
        return ID;
    }
    
}
