package com.talnoro.a3.jms;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.jms.utils.StaticJMSMessageDecompiler;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * Formats a Tracker JMS message
 * 
 * 
 */
public class JMSTrackerMessageFormatter extends AbstractMessageFormatter {
  private static final String ID = "GHTracker_Internal_JMS_Message"; //$NON-NLS-1$
  private static final String COMPILED_TYPE = "ghtracker.internal.jms.message"; //$NON-NLS-1$

  @Override
  public A3Message decompile(Object obj) throws GHException {
    String msgType = null;

    if (obj == null) {
      return null;
    }
    // The first matching interface wins. These type strings equal the getMessageFormatterID values
    // of the type plugins that JMSPlugin builds.
    if (obj instanceof TextMessage) {
      msgType = "javax.jms.TextMessage"; //$NON-NLS-1$
    } else if (obj instanceof BytesMessage) {
      msgType = "javax.jms.BytesMessage"; //$NON-NLS-1$
    } else if (obj instanceof MapMessage) {
      msgType = "javax.jms.MapMessage"; //$NON-NLS-1$
    } else {
      throw new GHException(GHMessages.JMSTrackerMessageFormatter_notJMSMsgDecompileException);
    }

    // The resolver answers with instanceof against the javax.jms interfaces. A TemporaryQueue
    // therefore also reports isQueue as true, because it extends Queue.
    StaticJMSMessageDecompiler decompiler = new StaticJMSMessageDecompiler(new IDestinationTypeResolver() {

		@Override
		public boolean isQueue(Destination destination) {
			return destination instanceof Queue;
		}
		@Override
		public boolean isTopic(Destination destination) {
			return destination instanceof Topic;
		}
		@Override
		public boolean isTemporaryQueue(Destination destination) {
			return destination instanceof TemporaryQueue;
		}
		@Override
		public boolean isTemporaryTopic(Destination destination) {
			return destination instanceof TemporaryTopic;
		}
    	
    }, 
    msgType, null);

    // The cast cannot fail here, since every accepted type extends Message.
    return decompiler.decompileJMSMessage((Message) obj);
  }

  public String getCompiledType() {
    return COMPILED_TYPE;
  }

  public String getDescription() {
    return "JMS"; //$NON-NLS-1$
  }

  public String getID() {
    return ID;
  }

}
