package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.messages.JMSMessageFormatterDecompilationResult;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Message;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of the message decompiler that caters for message types
 */
public abstract class AbstractJMSMessageDecompiler implements JMSMessageDecompiler {
    //Properties
    private final JMSMessageFormatterContext m_context;

	/**
	 * Constructor.
	 *
	 * @param typeResolver           the type resolver to use
	 * @param context                the context for the formatter to use
	 */
	public AbstractJMSMessageDecompiler(IDestinationTypeResolver typeResolver, JMSMessageFormatterContext context) {
		m_context = context;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.utils.JMSMessageDecompiler#decompileJMSMessage(javax.jms.Message)
	 */
    @Override
    public A3Message decompileJMSMessage(final Message message) throws GHException {
    	// A null preferred formatter leaves the choice entirely to the subclass's getFormatter.
    	return decompileJMSMessage(message, null);
	}

    /**
     * Decompile the given JMS message into an A3 message.
     * @param message The JMS message.
     * @param preferredFormatter The can be <code>null</code>.
     * @return An A3Message representation of the given message.
     */
    @Override
	public A3Message decompileJMSMessage(final Message message, String preferredFormatter) throws GHException {
        // Select an appropriate formatter for the decompilation
        JMSMessageFormatter formatter = getFormatter(message, preferredFormatter);

        // whether a name has been assigned to the decompiled message
        boolean nameApplied = false;
        
        // the decompiled message
        A3Message decompiledMessage = null;
        
        // Formatters may throw exceptions if there is an issue processing
        // the message. This usually indicates and invalid message structure etc.
        // we should return a vaild an usefull message rather than throw an exception
        // that kills any current processing. Instead create a defualt error message
        // that contains the exception message.
        try {
           // Any exception from the formatter, including a runtime one, is caught below and turned
           // into an error message instead of propagating.
           JMSMessageFormatterDecompilationResult  result = formatter.decompileFromJMSMessage( message, m_context );
           decompiledMessage = result.getMessage();
           
           // A name supplied by the formatter wins over the root name applied after the try block.
           if (result.getName() != null) {
               decompiledMessage.setName(result.getName());
               nameApplied = true;
           }
           
           // The useful ID is exposed as a message property named "usefulID" only when the
           // formatter produced one.
           if (result.getUsefulID() != null) {
        	   decompiledMessage.addProperty("usefulID", result.getUsefulID());
           }
           
        } catch (Exception e) {
        	
        	// build error message
			final DefaultMessage errorBody = new DefaultMessage();
			// The error body holds one string field named "text" carrying the exception message,
			// which may itself be null.
			final MessageField errorText = new MessageField();
			errorText.setName("text");
			errorText.setValue(e.getMessage(), NativeTypes.STRING.getType());
			errorBody.add(errorText);
			
			// return message
			decompiledMessage = new A3Message(new DefaultMessage(), new DefaultMessage());
			// The header stays an empty DefaultMessage, so callers of the error result find no JMS
			// header fields.
			decompiledMessage.setBody(errorBody);
        }
        
        // ensure and valid name has been applied to the message
        if (nameApplied == false) {
            decompiledMessage.setName(formatter.getMessageRootName( message ));
        }
        
        // finally return the decompiled message
		return decompiledMessage;
    }

	/**
	 * Chooses an appropriate formatter for decompiling the JMS message.
	 *
	 * @param message      the JMS message being decompiled
	 * @param preferredFormatter The can be <code>null</code>.
	 */
	protected abstract JMSMessageFormatter getFormatter(Message message, String preferredFormatter);

	/**
	 * Falls back to the message ID when the correlation ID is null or empty, so a reply can be
	 * matched to a request that set no correlation ID.
	 */
	static public String getCorrelationValue( com.talnoro.a3.a3core.Message jMSMessage ){
		String value = jMSMessage.getChildString(new String[] {"jmsHeaderFields", "JMSCorrelationID"});
	    if (StringUtils.isEmpty( value )) {
	    	value = jMSMessage.getChildString(new String[] {"jmsHeaderFields", "JMSMessageID"});
	    }
	    
	    return value;
	}

	/**
	 * Convert received jms message and corresponding ggmessage to A3Message
	 * which can be displayed in a message view.
	 *
	 * @param jmsMessageName the name of jms message
	 * @param message the  Message which is extracted from ggmessage
	 *
	 * @return A3Message which can be display in a message view.
	 */
	static public A3Message toA3Message(String jmsMessageName, com.talnoro.a3.a3core.Message message) {
		// Builds the header and body from the "header" and "body" child messages of the given
		// message.
		A3Message a3m = new A3Message(message.getChildMessage(JMSConstants.HEADER_REFERENCE),
				    					      message.getChildMessage(JMSConstants.BODY_REFERENCE));
		a3m.setName(jmsMessageName);

		return a3m;
	}
}
