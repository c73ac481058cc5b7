/*
 * Turns an observed IMS Connect TCP resource into modelled test assets. buildInternal asks the
 * base class to create the logical and physical transport named after host and port as necessary,
 * then an operation for each selected invocation, named after its datastore. For each operation,
 * addTransportSpecificSettingsToOperation builds matching IMS Connect headers for the test and
 * stub endpoint setters. The two convert methods supply host, port, datastore, message type and
 * transaction code as matcher properties. Every resource maps to the single infrastructure type
 * "ims_connect_transport" and every operation to IN_OUT_PUBLISH.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IMSConnectObservationModeller extends AbstractObservationModeller {

	@Override
	public boolean canWorkWithResource(ObservationResource resource) {
		// Four type values are accepted: "imsconnect", "imsconnects", "ims" and "imss"; a null
		// type matches none of them and is rejected.
		String fowardingType = (String) resource.get(IMSObservationConstants.PROPERTY_TYPE);
		if ("imsconnect".equals(fowardingType) || "imsconnects".equals(fowardingType) || 
			"ims".equals(fowardingType) || "imss".equals(fowardingType) ) {
			return true;
		}
		return false;
	}

	@Override
	protected void buildInternal(ObservationResource resource, String description) {
		String host =  (String) resource.get(IMSObservationConstants.PROPERTY_HOST);
		String port = (String) resource.get(IMSObservationConstants.PROPERTY_PORT);

		// Host and port are joined with a space, so host "hostA" and port "9999" give the name
		// "hostA 9999".
		String name = host + " " + port;
		
		Config config = new SimpleXMLConfig();

		config.set("Host", IDNUtils.encodeHost(host));
		config.set("Port", port);
		config.set("recType", RecordingMethod.PROXY);
		
		PairValue<String,String> ids = createLogicalAndPhysicalResourcesAsNecessary(resource, name, config, description);
		// Only the first id of the pair, the logical item id, is used; it ties each operation to
		// that logical resource.
		String logicalItemId = ids.getFirst();
		for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
			// Unselected invocations are skipped and produce no operation.
			if(!invocation.isSelected()){
				continue;
			}
			String datastore = (String) invocation.get(IMSObservationConstants.PROPERTY_DATASTORE);
			
			// A null or empty datastore falls back to the localized default operation name.
			String operationName = (datastore != null && !datastore.isEmpty()) ? datastore : GHMessages.IMSConnectObservedResourceBuilder_imsOperation;
			createOperationAsNecessary(resource, invocation, operationName, logicalItemId, description);
		}
	}

	@Override
	public String getInfrastructureType(ObservationResource resource) {
		return "ims_connect_transport";
	}

	@Override
	public Set<String> getInfrastructureTypes() {
		return Collections.singleton("ims_connect_transport");
	}

	@Override
	protected MEPType getMEPForOperation(ObservationResource resource, ObservationResourceInvocation invocation) {
		return MEPType.IN_OUT_PUBLISH;
	}

	@Override
	protected void addTransportSpecificSettingsToOperation(ObservationResource resource, ObservationResourceInvocation invocation, MessagingOperationDefinition operation) {
		String datastore = (String) invocation.get(IMSObservationConstants.PROPERTY_DATASTORE);
		// Each header field is built twice: into a Message, later turned into a message-field
		// node, and into a plain Config.
		Message message = new DefaultMessage();
		message.add(new MessageField("DatastoreName", datastore));
		Config stubConfig = new SimpleXMLConfig();
		stubConfig.set("DatastoreName", datastore);
		
		String tranCode = (String) invocation.get(IMSObservationConstants.PROPERTY_TRAN_CODE);
		// The transaction code is added only when present and non-empty.
		if (tranCode != null && !tranCode.isEmpty()){
			message.add(new MessageField("TranCode", tranCode));
			stubConfig.set("TranCode", tranCode);
		}
		
		String mt = (String) invocation.get(IMSObservationConstants.PROPERTY_MESSAGE_TYPE);
		// The value stays -1 when the property is absent, empty or not an integer; only 1 gives
		// Type-1, so "1" yields Type-1 while "2", "abc" or a missing value all yield Type-2.
		int i = -1;
		if (mt != null && !mt.isEmpty()){
			try {
				i = Integer.parseInt(mt);
			} catch (NumberFormatException e){
				// going to default now
			}
		}
		
		switch(i){
		case 1:
			message.add(new MessageField("MessageType", "Type-1"));
			stubConfig.set("MessageType", "Type-1");
			break;
		case 2:
			message.add(new MessageField("MessageType", "Type-2"));
			stubConfig.set("MessageType", "Type-2");
			break;
		default: // just get something
			message.add(new MessageField("MessageType", "Type-2"));
			stubConfig.set("MessageType", "Type-2");
			break;
		}
		
		
		MessageField field = new MessageField();
		field.setValue(message);
		
		// At index 0 the test side takes the message-field header and the stub side the Config;
		// index 1 reverses that pairing, and every setter uses the "ims_connect_formatter"
		// formatter.
		MEPProperties.EndpointSetter testES = operation.getProperties().getTestEndpointSetter(0);
		testES.setHeader(MessageFieldConversionUtils.createMessageFieldNode(field));
		testES.setFormatterID("ims_connect_formatter");
		MEPProperties.EndpointSetter stubES = operation.getProperties().getStubEndpointSetter(0);
		stubES.setHeader(stubConfig);
		stubES.setFormatterID("ims_connect_formatter");

		MEPProperties.EndpointSetter testES1 = operation.getProperties().getTestEndpointSetter(1);
		testES1.setHeader(stubConfig);
		testES1.setFormatterID("ims_connect_formatter");
		MEPProperties.EndpointSetter stubES1 = operation.getProperties().getStubEndpointSetter(1);
		stubES1.setHeader(MessageFieldConversionUtils.createMessageFieldNode(field));
		stubES1.setFormatterID("ims_connect_formatter");
	}

	@Override
	protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource) {

		// Host and port are stored under lower-case keys as they appear on the resource, without
		// the IDN encoding applied to the transport config.
		Map<String, Object> props = new HashMap<String, Object>();
		String host =  (String) resource.get(IMSObservationConstants.PROPERTY_HOST);
		String port = (String) resource.get(IMSObservationConstants.PROPERTY_PORT);
		props.put("host", host);
		props.put("port", port);
		
		return props;
	}

	@Override
	protected Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource,
			ObservationResourceInvocation invocation) {
		Map<String, Object> props = new HashMap<String, Object>();
		// The three invocation properties are copied as raw strings, so the message type is not
		// turned into a Type-1 or Type-2 label here.
		String datastore = (String) invocation.get(IMSObservationConstants.PROPERTY_DATASTORE);
		String mt = (String) invocation.get(IMSObservationConstants.PROPERTY_MESSAGE_TYPE);
		String tran = (String) invocation.get(IMSObservationConstants.PROPERTY_TRAN_CODE);
		props.put("datastore", datastore);
		props.put("messageType", mt);
		props.put("tranCode", tran);
		return props;
	}

	
}
