/*
 * Turns observed TCP resources into a TCP transport and its operations. Only resources typed tcp
 * or tcps are accepted. buildInternal writes a transport config from the observed host, port and
 * type, passes it to createLogicalAndPhysicalResourcesAsNecessary, then adds an operation for each
 * selected invocation. The convert methods supply the host and port map that
 * TCPPhysicalResourceMatcher compares, while invocations yield no properties to compare.
 * preProcess marks every invocation modellable even when it is empty.
 */
package com.talnoro.tcpip.observation;

import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.packetiser.DefaultPacketiserFactory;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.tcpip.applicationmodel.compare.TCPMatcherConstants;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.ModellerWizardPage;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TCPObservationModeller extends AbstractObservationModeller {

	/**
	 * Config key under which the packetiser section stores its type.
	 */
	private static final String PACKETISER_TYPE_CONFIG_VALUE = "packetiserType";  //$NON-NLS-1$

	@Override
	public boolean canWorkWithResource(ObservationResource modellableResource) {

		String type= (String)modellableResource.get(TCPObservationConstants.PROPERTY_TYPE);
		if ("tcp".equals(type) || "tcps".equals(type)){ //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;

	}

	@Override
	protected boolean allowEmptyInvocation() {
		// Allow modelling when no invocation has been recorded
		return true;
	}

	@Override
	protected void buildInternal(ObservationResource resource, String suggestedRootName) {
		String host=(String)resource.get(TCPObservationConstants.PROPERTY_HOST);
		String port=(String)resource.get(TCPObservationConstants.PROPERTY_PORT);
		String type=(String)resource.get(TCPObservationConstants.PROPERTY_TYPE);
		// Name hint for the resources, with host and port joined by a space: host alpha with port
		// 8080 gives alpha 8080.
		String namePart=host+" "+port; //$NON-NLS-1$

		Config config = new SimpleXMLConfig();
		TcpTransportSettings.ConfigBuilder configBuilder = new TcpTransportSettings.ConfigBuilder(config);

		// The host is stored after IDNUtils.encodeHost; the port is kept as the observed string.
		configBuilder.general(IDNUtils.encodeHost(host), port);
		configBuilder.packetiser(new ConfigSaver() {
			@Override
			public void saveState(Config config) {
				DefaultPacketiserFactory packetiserFactory = new DefaultPacketiserFactory();
				String packetiserType = packetiserFactory.getDefaultPacketiserType();
				config.set(PACKETISER_TYPE_CONFIG_VALUE, packetiserType);
			}
		});
		// Only tcps adds an SSL section; for tcp no SSL setting is written at all.
		if ("tcps".equals(type)) { //$NON-NLS-1$
			configBuilder.ssl(new ConfigSaver() {

				@Override
				public void saveState(Config config) {
					config.set("useSSL", true); //$NON-NLS-1$

				}
			});
		}
		// Recording is set to the proxy method for every modelled transport.
		configBuilder.recording(new ConfigSaver() {
			@Override
			public void saveState(Config config) {
				config.set("recType", RecordingMethod.PROXY); //$NON-NLS-1$
			}
		});

		// Only the first value, the logical resource, is needed below to attach operations.
		PairValue<String,String> logicalAndPhysical=createLogicalAndPhysicalResourcesAsNecessary(resource, namePart, config, suggestedRootName);
		String logicalResource=logicalAndPhysical.getFirst();

		// elementSet visits each distinct invocation once; unselected ones are skipped, and every
		// selected one is given the same fixed operation name.
		for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
			if (!invocation.isSelected()) continue;

			String operationName=GHMessages.TCPObservedResourceBuilder_tcpOperation;

			createOperationAsNecessary(resource, invocation, operationName, logicalResource, suggestedRootName);
		}
	}

	/**
	 * Must agree with the single value returned by getInfrastructureTypes.
	 */
	@Override
	public String getInfrastructureType(ObservationResource modellableResource) {
		return "tcp_transport"; //$NON-NLS-1$
	}


	@Override
	public Set<String> getInfrastructureTypes() {
		return Collections.singleton("tcp_transport"); //$NON-NLS-1$
	}

	@Override
	protected void addTransportSpecificSettingsToOperation(
			ObservationResource resource,
			ObservationResourceInvocation invocation, 
			MessagingOperationDefinition operation) {

		// The test and stub endpoints at index 0 both get the same raw byte array formatter ID.
		MEPProperties.EndpointSetter testES = operation.getProperties().getTestEndpointSetter(0);
		testES.setFormatterID("com.talnoro.a3.RawByteArrayMessageFormatter");  //$NON-NLS-1$

		MEPProperties.EndpointSetter stubES = operation.getProperties().getStubEndpointSetter(0);
		stubES.setFormatterID("com.talnoro.a3.RawByteArrayMessageFormatter");  //$NON-NLS-1$

	}

	@Override
	protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource) {
		// Maps the observation's namespaced keys to the plain host and port keys that
		// TCPPhysicalResourceMatcher reads; the host is left unencoded here because the matcher
		// encodes it.
		Map<String,Object> props=new HashMap<String,Object>();
		String host=(String)resource.get(TCPObservationConstants.PROPERTY_HOST);
		String port=(String)resource.get(TCPObservationConstants.PROPERTY_PORT);

		props.put(TCPMatcherConstants.PROPERTY_HOST, host);
		props.put(TCPMatcherConstants.PROPERTY_PORT, port);

		return props;
	}

	/**
	 * An empty map suits TCPOperationMatcher, which accepts any endpoint without reading these
	 * properties.
	 */
	@Override
	protected Map<String, Object> convertInvocationToMatcherProperties(
			ObservationResource model, ObservationResourceInvocation invocation) {
		// We don't compare the operations in TCP
		return new HashMap<String,Object>();
	}


	@Override
	public boolean supportsPreProcessing() {
		return true;
	}


	/**
	 * Changes the invocations in place and returns null instead of a wizard page.
	 */
	@Override
	public ModellerWizardPage preProcess(List<ObservationResource> models) {
		// Allow every invocation to be modelled even when it has no content

		for(ObservationResource resource : models) {


			for(ObservationResourceInvocation inv : resource.getInvocations().elementSet()) {
				inv.setAllowModellingWhenEmpty(true);
			}
		}

		return null;
	}
}
