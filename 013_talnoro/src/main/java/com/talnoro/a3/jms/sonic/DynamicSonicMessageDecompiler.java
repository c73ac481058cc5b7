/*
 * Chooses a message formatter for Sonic messages. XML and multipart messages get fixed formatters
 * looked up by name in the shared JMSMessageManager, and every other message falls back to the
 * inherited choice.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.DynamicJMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSMessageManager;

import javax.jms.Message;

import progress.message.jclient.MultipartMessage;
import progress.message.jclient.XMLMessage;

/**
 * Sonic specific implementation of the {@link DynamicJMSMessageDecompiler}.
 */
public class DynamicSonicMessageDecompiler extends DynamicJMSMessageDecompiler {
    
    public DynamicSonicMessageDecompiler(IDestinationTypeResolver typeResolver, JMSMessageFormatterContext context) {
        super(typeResolver, context);
    }
    
    @Override
    protected JMSMessageFormatter getFormatter(Message message, String preferredFormatter) {
        // These checks come before the fallback, so a Sonic XML or multipart message ignores
        // preferredFormatter entirely. XMLMessage is tested first, so a message implementing both
        // interfaces gets the XML formatter.
        if(message instanceof XMLMessage) {
            return JMSMessageManager.getMessageManager().getFormatter("progress.client.XMLMessage");
        }
        if(message instanceof MultipartMessage) {
            return JMSMessageManager.getMessageManager().getFormatter("progress.client.MultipartMessage");
        }
        return super.getFormatter(message, preferredFormatter);
    }
}
