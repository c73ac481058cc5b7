/*
 * Declares the "JMS_Message" formatter, reported as dynamic and compiling to the "jms.message"
 * type that JMSTransportTemplate also returns.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.a3core.AbstractMessageFormatter;

public class JMSTransportMessageFormatter extends AbstractMessageFormatter {
	
    public static final String ID = "JMS_Message";
    
    @Override
    public String getCompiledType() {
        return "jms.message";
    }

	@Override
    public String getDescription() {
		return "JMS";
	}
	
	@Override
    public String getID() {
		return ID;
	}
	
	@Override
    public boolean isDynamic() {
		return true;
	}
}
