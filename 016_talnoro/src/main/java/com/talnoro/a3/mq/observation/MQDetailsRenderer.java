/*
 * Turns an observed MQ resource and its invocations into localised summary text, an icon and a
 * list of invocation fields for the observation summary UI. Resource-level text is built from the
 * host and queue manager. Invocation text is built from the queue, the numeric message type and
 * persistence, and the reply-queue settings, each mapped to a localised label. All property keys
 * come from MQObservationConstants and share the namespace returned by getResourceType.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class MQDetailsRenderer extends AbstractDetailsRenderer{
	@Override
	public String getResourceType() {
		// Every property key in MQObservationConstants begins with this same namespace.
		return "http://jazz.net/ns/qm/rtcp/intercept/mq#"; //$NON-NLS-1$
	}

	@Override
	protected String getMessage(ObservationResource resource) {
		String host = (String)resource.get(MQObservationConstants.PROPERTY_HOST);
		String queueManager = (String)resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		
		// MessageFormat gets the queue manager as argument 0 and the host as argument 1, so the
		// template's placeholders must follow that order.
		String message = MessageFormat.format(GHMessages.MQDetailsRenderer_description, queueManager, host);
		return message;
	}

	@Override
	public String getDescriptionForResource(ObservationResource resource) {
		String host = (String)resource.get(MQObservationConstants.PROPERTY_HOST);
		String queueManager = (String)resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		
		String message = MessageFormat.format(GHMessages.MQDetailsRenderer_resourceDesc, queueManager, host);
		return message;
	}

	@Override
	public String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation) {
		String queue = (String)invocation.get(MQObservationConstants.PROPERTY_QUEUE);
		
		String messageType = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_TYPE);
		String messagePersistence = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_PERSISTENCE);
		
		String replyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE);
		String replyQueueManager = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE_MANAGER);
		
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so a missing or malformed message type ends up as datagram; for example "abc" shows the
		// datagram label.
		int typeInt = MQC.MQMT_DATAGRAM;
		try {
			typeInt = Integer.parseInt(messageType);
		} catch (NumberFormatException e) {
			typeInt = MQC.MQMT_DATAGRAM;
		}
		
		// Any type other than request, reply or report, including a parsed but unknown number,
		// keeps the datagram label.
		String typeString = GHMessages.MQDetailsRenderer_datagram;
		if (typeInt == MQC.MQMT_REQUEST){
			typeString = GHMessages.MQDetailsRenderer_request;
		} else if (typeInt == MQC.MQMT_REPLY){
			typeString = GHMessages.MQDetailsRenderer_reply;
		} else if (typeInt == MQC.MQMT_REPORT){
			typeString = GHMessages.MQDetailsRenderer_report;
		}
		
		int persInt = MQC.MQPER_PERSISTENT;
		// If parsing fails, persInt keeps the persistent value set just above, so an absent
		// persistence shows the persistent label.
		try {
			persInt = Integer.parseInt(messagePersistence);
		} catch (NumberFormatException e) {
			typeInt = MQC.MQPER_PERSISTENT;
		}
		
		String persString = GHMessages.MQDetailsRenderer_persistent;
		if (persInt == MQC.MQPER_NOT_PERSISTENT){
			persString = GHMessages.MQDetailsRenderer_nonPersistent;
		} else if (persInt == MQC.MQPER_PERSISTENCE_AS_Q_DEF){
			persString = GHMessages.MQDetailsRenderer_queueManagedPers;
		}
		
		String queueMessage = MessageFormat.format(GHMessages.MQDetailsRenderer_putToQueue, queue);
		
		String invocationDetails = "";
		
		// Only the exact string "true" counts. A dynamic reply queue wins over any named reply
		// queue, and a blank or null reply queue selects the no-reply template.
		boolean isDynamicReply = "true".equals(invocation.get(MQObservationConstants.PROPERTY_DYNAMIC_REPLY_QUEUE));
		if  (isDynamicReply){
			invocationDetails = MessageFormat.format(GHMessages.MQDetailsRenderer_invocationDRQ, typeString,  persString);
		} else if (!StringUtils.isBlankOrNull(replyQueue)){
			invocationDetails = MessageFormat.format(GHMessages.MQDetailsRenderer_invocationWithReply, typeString,  persString, replyQueue, replyQueueManager);
		} else {
			invocationDetails = MessageFormat.format(GHMessages.MQDetailsRenderer_invocationNoReply, typeString,  persString);
		}
		
		// The two parts are joined with no separator, so any spacing between them must come from
		// the message templates.
		return queueMessage+invocationDetails;
	}

	@Override
	public ImageIcon getIcon() {
		return GeneralGUIUtils.getIcon("com.talnoro.ibmmq", "com/talnoro/ibmmq/32x32_wsmqconnection.png");
	}

	@Override
	protected List<PairValue<String, String>> getDisplayedInvocationFields() {
		List<PairValue<String, String>> fields = new ArrayList<PairValue<String, String>>();
		// Each pair is a localised label and the invocation property key to read; only the queue
		// is listed.
		PairValue<String, String> field = PairValue.of(GHMessages.MQDetailsRenderer_queue, MQObservationConstants.PROPERTY_QUEUE);
		fields.add(field);
		return fields;
	}
}
