/*
 * Builds test-model transports and operations from observed MQ traffic and supplies the properties
 * used to match observations against an existing model. buildInternal creates one transport config
 * per resource, copying its connection values and, where point data exists, its login details and
 * connection method; it then creates an operation per selected invocation, named after its queue.
 * addTransportSpecificSettingsToOperation fills each operation's test and stub endpoint headers
 * with queue, reply, message-type and persistence settings. The two convert methods expose the
 * same properties as maps. preProcess, enabled by supportsPreProcessing, finds queue-based
 * request/reply pairs for the user to confirm through MQReplyDestModellerWizardPage.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatchCriteria;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.MqRecordingMode;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.Credentials;
import com.ibm.rational.rit.observation.model.ModellerWizardPage;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.model.PreProcessingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MQObservationModeller extends AbstractObservationModeller {
	
	@Override
	protected void buildInternal(ObservationResource resource, String uniquePrefix) {
		String host = (String) resource.get(MQObservationConstants.PROPERTY_HOST);
		String port = (String) resource.get(MQObservationConstants.PROPERTY_PORT);
		String queueManager = (String) resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		String channel = (String) resource.get(MQObservationConstants.PROPERTY_CHANNEL);
		
		// The queue manager name also serves as the name of the logical and physical resources
		// created below.
		String name = queueManager;
		
		// The host is stored after IDNUtils.encodeHost; the other connection values are stored as
		// observed.
		Config config = new SimpleXMLConfig();
        config.set("Host", IDNUtils.encodeHost(host)); //$NON-NLS-1$
        config.set("Port", port); //$NON-NLS-1$
        config.set("Channel", channel); //$NON-NLS-1$
        config.set("QueueManager", queueManager); //$NON-NLS-1$
        
        // The recording mode and the default model queue setting are fixed for every modelled
        // transport, whatever was observed.
        config.set("rType", MqRecordingMode.DYNAMIC_MIRROR); //$NON-NLS-1$
        
        config.set("useDefaultModelQueue", true); //$NON-NLS-1$
        
        // Get the credentials out of the observation data so the recorded transport uses the same login details
        // the interception point itself used for login.
        Map<String, Object> pointData = resource.getObservationPointData();
        if (pointData != null) {
        	Credentials cred = (Credentials)pointData.get(MQObservationConstants.POINT_DATA_CREDENTIALS);
        	// Login details are copied only when the captured credentials use MQ encryption, and
        	// the password stays in its encrypted form. Any other encryption type leaves Username
        	// and Password unset.
        	if (cred != null && cred.getEncryption() == Credentials.EncryptType.MQ) {
        		config.set("Username", cred.getUsername()); //$NON-NLS-1$
        		config.set("Password", cred.getEncryptedPassword()); //$NON-NLS-1$
        	}
        	
        	// Make sure the connection method is the same as was used in reality.
        	String appType = (String)pointData.get(MQObservationConstants.POINT_DATA_APPLICATION_TYPE);
        	// Bindings and auto are kept as observed, and any other value, including a missing
        	// one, becomes client. When there is no point data at all, ApplicationType is not set.
        	if (MQConfigProperties.APPLICATION_TYPE_BINDINGS.equals(appType) || MQConfigProperties.APPLICATION_TYPE_AUTO.equals(appType)) {
        		config.set("ApplicationType", appType); //$NON-NLS-1$
        	} else {
        		// Default to client.
        		config.set("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT); //$NON-NLS-1$
        	}
        }
        
        // Create a logical and physical resource and attach them as necessary. 
        PairValue<String, String> ids = createLogicalAndPhysicalResourcesAsNecessary(resource, name, config, uniquePrefix);
        // Only the logical id is needed here, since operations are created against the logical
        // resource.
        String logicalItemId = ids.getFirst();
        
        for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
        	// Unselected invocations and those flagged to be ignored produce no operation.
        	if (invocation.isSelected() && !invocation.shouldBeIgnoredWhenModelling()) {
        		String operationName = (String) invocation.get(MQObservationConstants.PROPERTY_QUEUE);
        		
	        	// Invocations with a null or blank queue all get the same generic operation name.
	        	if (StringUtils.isBlankOrNull(operationName)){
	        		operationName = GHMessages.MQObservationModeller_mqOperation;
	        	}
	        	
	        	// Create the operation as necessary.
	        	createOperationAsNecessary(resource, invocation, operationName, logicalItemId, uniquePrefix);
        	}
        }
	}

	@Override
	public String getInfrastructureType(ObservationResource resource) {
		return "mq_transport"; //$NON-NLS-1$
	}

	@Override
	public Set<String> getInfrastructureTypes() {
		return Collections.singleton("mq_transport"); //$NON-NLS-1$
	}
	
	@Override
	protected void addTransportSpecificSettingsToOperation(ObservationResource resource, ObservationResourceInvocation invocation,
			MessagingOperationDefinition operation) {
		
		// The queue manager comes from the resource, while the queue and reply settings come from
		// the invocation.
		String queue = (String)invocation.get(MQObservationConstants.PROPERTY_QUEUE);
		String queueManager = (String)resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		String messageType = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_TYPE);
		String messagePersistence = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_PERSISTENCE);
		String replyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE);
		String replyQueueManager = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE_MANAGER);
		
		Message message = new DefaultMessage();
		message.add(new MessageField("queueName", queue)); //$NON-NLS-1$
		message.add(new MessageField("queueManagerName", queueManager)); //$NON-NLS-1$
		
		// The header is a nested message: top-level queue and queue manager fields, then the
		// GrpReport, GrpCoherence and GrpConfig groups filled below.
		Message rptMsg = new DefaultMessage();
		MessageField rptMsgField = new MessageField("GrpReport", rptMsg); //$NON-NLS-1$
		message.add(rptMsgField);
		
		boolean isDynamicReply = "true".equals(invocation.get(MQObservationConstants.PROPERTY_DYNAMIC_REPLY_QUEUE)); //$NON-NLS-1$
		
		// With a dynamic reply queue only the flag is written; otherwise the reply queue and its
		// manager are written even when null.
		if  (isDynamicReply){
			rptMsg.add(new MessageField("replyQueueIsDynamic", true)); //$NON-NLS-1$
		} else {
			rptMsg.add(new MessageField("replyQueue", replyQueue)); //$NON-NLS-1$
			rptMsg.add(new MessageField("replyQueueMgr", replyQueueManager)); //$NON-NLS-1$
		}
		
		Message cohMsg = new DefaultMessage();
		MessageField cohMsgField = new MessageField("GrpCoherence", cohMsg); //$NON-NLS-1$
		message.add(cohMsgField);
		
		// As in the renderer, a null or non-numeric message type falls back to datagram, so a
		// missing property yields a datagram msgType.
		int typeInt = MQC.MQMT_DATAGRAM;
		try {
			typeInt = Integer.parseInt(messageType);
		} catch (NumberFormatException e) {
			typeInt = MQC.MQMT_DATAGRAM;
		}
		
		cohMsg.add(new MessageField("msgType", new Integer(typeInt))); //$NON-NLS-1$
		
		Message confMsg = new DefaultMessage();
		MessageField confMsgField = new MessageField("GrpConfig", confMsg); //$NON-NLS-1$
		message.add(confMsgField);
		
		// A null or non-numeric persistence falls back to persistent.
		int persInt = MQC.MQPER_PERSISTENT;
		try {
			persInt = Integer.parseInt(messagePersistence);
		} catch (NumberFormatException e) {
			persInt = MQC.MQPER_PERSISTENT;
		}
		confMsg.add(new MessageField("persistence", new Integer(persInt))); //$NON-NLS-1$
		
		// The whole header message becomes the value of a new MessageField so
		// MessageFieldConversionUtils can turn it into a node for the test endpoint.
		MessageField field = new MessageField();
		field.setValue(message);

		// The stub side gets a plain config instead, naming the same queue as subQueueName and
		// holding an empty subFilter.
		Config stubConfig = new SimpleXMLConfig();

		stubConfig.set("subQueueName", queue);
		stubConfig.set("subMode", (short)101);
		stubConfig.createNew("subFilter");
		
		// Only the endpoint setters at index 0 are configured, and both the test and the stub side
		// use the same dynamic MQ message formatter.
		MEPProperties.EndpointSetter testES = operation.getProperties().getTestEndpointSetter(0);
		testES.setHeader( MessageFieldConversionUtils.createMessageFieldNode( field ));
		testES.setFormatterID("mq_dynamic_msg_formatter");
		
		MEPProperties.EndpointSetter stubES = operation.getProperties().getStubEndpointSetter(0);
		stubES.setHeader( stubConfig);
		stubES.setFormatterID("mq_dynamic_msg_formatter");
	}

	@Override
	protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource) {
		// These matcher properties mirror the transport config built in buildInternal, with the
		// values kept as the observed strings.
		Map<String, Object> props = new HashMap<String, Object>();
		
		String host = (String) resource.get(MQObservationConstants.PROPERTY_HOST);
		String port = (String) resource.get(MQObservationConstants.PROPERTY_PORT);
		String queueManager = (String) resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		String channel = (String) resource.get(MQObservationConstants.PROPERTY_CHANNEL);
		
		props.put("host", host); //$NON-NLS-1$
		props.put("port", port); //$NON-NLS-1$
		props.put("queueManager", queueManager); //$NON-NLS-1$
		props.put("channel", channel); //$NON-NLS-1$
		
		return props;
	}

	@Override
	protected Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource,
			ObservationResourceInvocation invocation) {
		// Uses the same replyQueue and replyQueueManager keys that
		// findExistingResourceWithReplyQueue puts in its criteria.
		Map<String, Object> props = new HashMap<String, Object>();

		String queue = (String)invocation.get(MQObservationConstants.PROPERTY_QUEUE);
		String queueManager = (String)resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
		String replyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE);
		String replyQueueManager = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE_MANAGER);
		String dynamicReplyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_DYNAMIC_REPLY_QUEUE);
		
		String messageType = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_TYPE);
		String messagePersistence = (String)invocation.get(MQObservationConstants.PROPERTY_MESSAGE_PERSISTENCE);
		
		props.put("queue", queue); //$NON-NLS-1$
		props.put("queueManager", queueManager); //$NON-NLS-1$
		props.put("replyQueue", replyQueue); //$NON-NLS-1$
		props.put("replyQueueManager", replyQueueManager); //$NON-NLS-1$
		// Unlike the string properties, the dynamic flag is stored as a Boolean.
		props.put("dynamicReplyQueue", "true".equals(dynamicReplyQueue)); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Unlike the renderer and header code, a missing or non-numeric type or persistence is
		// left out of the map rather than defaulted; for example messageType "abc" adds no
		// messageType key.
		if (messageType != null) {
			try {
				props.put("messageType", Integer.parseInt(messageType)); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				// No op
			}
		}
		
		if (messagePersistence != null) {
			try {
				props.put("messagePersistence", Integer.parseInt(messagePersistence)); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				// No op
			}
		}
		
		return props;
	}
	
	@Override
	public boolean supportsPreProcessing() {
		return true;
	}

	@Override
	public ModellerWizardPage preProcess(List<ObservationResource> resources) {
		// Each entry pairs a selected invocation that has no reply queue with either an existing
		// operation id or another observed resource and invocation that names its queue as their
		// reply queue.
		List<PreProcessingData> dataList = new ArrayList<PreProcessingData>();
		
		// For every selected invocation without a reply queue, look for an existing operation
		// or another observed invocation that uses its queue as a reply queue.
		
		for (ObservationResource resource : resources) {
			// We need to find the logical resource to potentially link to.
			String logicalItemId = resource.getLogicalResourceId();
			
			for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
				if (!invocation.isSelected()){
					continue;
				}
				
				boolean isDynamicReply = "true".equals(invocation.get(MQObservationConstants.PROPERTY_DYNAMIC_REPLY_QUEUE)); //$NON-NLS-1$
				
				// Invocations with a dynamic reply queue or a non-blank named reply queue are
				// never candidates; only those with no reply queue are checked.
				if (!isDynamicReply) {

					String replyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE);
					
					if (replyQueue != null && !replyQueue.trim().isEmpty()) {
						continue;
					}
					
					String queue = (String)invocation.get(MQObservationConstants.PROPERTY_QUEUE);
					// This invocation's own queue and queue manager are the reply queue and reply
					// queue manager to search for.
					String queueManager = (String)resource.get(MQObservationConstants.PROPERTY_QUEUE_MANAGER);
					
					boolean foundOp = false;
					// A resource with no logical resource id skips the model search and goes
					// straight to the observed invocations.
					if (logicalItemId != null) {
						// A matching operation already in the model takes priority; the observed
						// invocations are searched only when none is found.
						String operationId = findExistingResourceWithReplyQueue(logicalItemId, queue, queueManager);
						if (operationId != null) {
							foundOp = true;
							dataList.add(new PreProcessingData(resource, invocation, operationId));
						}
					}
					
					if (!foundOp) {
						// Look through the resources for an invocation whose reply queue is this queue.
						PairValue<ObservationResource, ObservationResourceInvocation> obs = 
								findInvocationWithReplyQueue(resources, queue, queueManager);
						
						// If found, we need to associate the new op with the new producer op and
						// ask the user to confirm whether that's the correct logic to use.
						if (obs != null) {
							dataList.add(new PreProcessingData(resource, invocation, obs));
						}
					}
				}
			}
		}
		
		if (dataList.isEmpty()) {
			return null;
		}
		
		// The page receives every collected entry along with the inherited appModel.
		return new MQReplyDestModellerWizardPage(dataList, appModel);
	}
	
	/**
	 * Searches the model for an operation whose test producer uses the given transport and
	 * the given combination of reply queue and reply queue manager.
	 * @param logicalItemId
	 * @param replyQueueName
	 * @param replyQueueMgrName
	 * @return the id of the matching operation, or null if none found.
	 */
	private String findExistingResourceWithReplyQueue(String logicalItemId, String replyQueueName, String replyQueueMgrName) {

		OperationMatchCriteria criteria = new OperationMatchCriteria();
		criteria.setTestProducerTransportId(logicalItemId);
		
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("replyQueue", replyQueueName); //$NON-NLS-1$
		props.put("replyQueueManager", replyQueueMgrName); //$NON-NLS-1$
		criteria.setTestProducerProperties(props);
		
		// The result comes from the inherited matcher, and preProcess treats null as no match.
		return matcher.findMatchingOperation(criteria);
	}
	
	/**
	 * Searches through resources for a selected invocation without a dynamic reply queue that
	 * defines the given reply queue and reply queue manager.
	 * 
	 * @param resources
	 * @param requiredReplyQueueName
	 * @param requiredReplyQueueMgrName
	 * @return The resource and invocation found, or null if none found.
	 */
	private PairValue<ObservationResource, ObservationResourceInvocation> findInvocationWithReplyQueue(List<ObservationResource> resources, String requiredReplyQueueName, String requiredReplyQueueMgrName) {
		// Returns the first match in list order, ignoring any later matches.
		for (ObservationResource resource : resources) {
			for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
				if (!invocation.isSelected()){
					continue;
				}
				
				boolean isDynamicReply = "true".equals(invocation.get(MQObservationConstants.PROPERTY_DYNAMIC_REPLY_QUEUE)); //$NON-NLS-1$
				if (!isDynamicReply) {
					String replyQueue = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE);
					
					// A null required queue name never matches.
					if (requiredReplyQueueName != null && requiredReplyQueueName.equals(replyQueue)) {
						String replyQueueMgr = (String)invocation.get(MQObservationConstants.PROPERTY_REPLY_QUEUE_MANAGER);
						// Queue managers match when both are null or when they are equal; for
						// example a required manager QM1 does not match an invocation whose reply
						// queue manager is null.
						if ((requiredReplyQueueMgrName == null && replyQueueMgr == null) || (requiredReplyQueueMgrName != null && requiredReplyQueueMgrName.equals(replyQueueMgr))) {
							return PairValue.of(resource, invocation);
						}
					}
				}
			}
		}
		
		return null;
	}
}
