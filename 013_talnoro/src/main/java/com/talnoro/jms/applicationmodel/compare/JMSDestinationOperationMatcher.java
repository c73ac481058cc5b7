/*
 * Decides whether an operation's stored JMS properties agree with a test endpoint, so the two can
 * be paired. On the producer side, the endpoint's header node is converted to a message, and its
 * "jmsHeaderFields" sub-message is checked against the destination, the reply destination, the
 * temporary-reply flag and the top-level message type. On the consumer side, only the destination
 * held in the endpoint's header config is compared. Each check is done with MatcherUtils.matches,
 * and the first mismatch returns false.
 */
package com.talnoro.jms.applicationmodel.compare;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

public class JMSDestinationOperationMatcher implements OperationMatcher {

	@Override
	public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> operationProperties) {

		// The four casts sit outside the try block, so a value of the wrong type in the map is not
		// turned into a false result.
		String destName = (String) operationProperties.get( JMSMatcherConstants.PROPERTY_DESTINATION_JNDI_NAME );
		String messageType = (String) operationProperties.get( JMSMatcherConstants.PROPERTY_MESSAGE_TYPE );
		String replyDestName = (String) operationProperties.get( JMSMatcherConstants.PROPERTY_REPLY_DESTINATION );
		Boolean tempReplyDest = (Boolean) operationProperties.get( JMSMatcherConstants.PROPERTY_TEMPORARY_REPLY_DESTINATION );

		MessageFieldNode headerNode = endpoint.getHeaderNode();
		try {

			Message message = MessageFieldConversionUtils.createMessageField( headerNode ).getMessageValue();
			
			// Without the "jmsHeaderFields" sub-message there is nothing to compare, so the
			// endpoint is treated as a non-match rather than a wildcard.
			MessageField jmsHeaders = message.get("jmsHeaderFields");
			if ( jmsHeaders == null || !jmsHeaders.containsMessage() ) {
				return false;
			}
			
			JMSMessageHeaders headers = new JMSMessageHeaders( (Message) jmsHeaders.getValue() );
			if ( !MatcherUtils.matches( destName, headers.getDestinationName() ) ) {
				return false;
			}
			if ( !MatcherUtils.matches( replyDestName, headers.getReplyDestinationName() ) ) {
				return false;
			}
			// The message type is read from the top-level header message, not from the JMS header
			// fields used by the two checks above.
			if ( !MatcherUtils.matches( messageType, message.get( "MessageType" ) ) ) {
				return false;
			}
			
			// A null property leaves the flag unconstrained. Otherwise the Boolean is unboxed and
			// compared by value: for example, a property of true against headers that do not
			// create a temporary destination gives false.
			if ( tempReplyDest != null && tempReplyDest != headers.isCreateTemporary() ) {
				return false;
			}			

		} catch ( Exception e ) {
			// A failure while converting or reading the header counts as a non-match instead of
			// propagating to the caller.
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> operationProperties) {

		String destName = (String) operationProperties.get( JMSMatcherConstants.PROPERTY_DESTINATION_JNDI_NAME );
		Config stubConfig = endpoint.getHeaderConfig();
		
		if ( stubConfig == null ) {
			// With no header config, only an empty property map matches; a map holding just a
			// destination name gives false.
			return operationProperties.isEmpty();
		}
		
		String mDestName = stubConfig.getString( "JMSDestination" );
		if ( !MatcherUtils.matches( destName, mDestName ) ) {
			return false;
		}
		
		return true;
	}

}
