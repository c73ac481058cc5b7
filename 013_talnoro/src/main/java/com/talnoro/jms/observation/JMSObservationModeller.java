/*
 * Converts observed JMS traffic into application-model resources and operations. buildInternal
 * writes a JMS transport config from the resource's JNDI settings and recorded credentials, then
 * creates or reuses the logical and physical resources and adds one operation per selected
 * destination. addTransportSpecificSettingsToOperation fills each operation's test and stub
 * headers, and the two convert methods give the property maps used to match existing model items.
 * preProcess scans all resources and pairs invocations that lack a reply destination with an
 * existing operation or another invocation whose reply destination equals their destination,
 * returning a wizard page only when it finds pairs.
 */
package com.talnoro.jms.observation;

import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_CONNECTION_FACTORY;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_DESTINATION_JNDI_NAME;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_INITIAL_CONTEXT_FACTORY;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_MESSAGE_TYPE;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_PROVIDER_URL;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_REPLY_DESTINATION;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_TEMPORARY_REPLY_DESTINATION;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSRecordingMode;
import com.talnoro.a3.jms.utils.JMSStubbingMode;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatchCriteria;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.utils.PairValue;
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

public class JMSObservationModeller extends AbstractObservationModeller {

    @Override
    protected void buildInternal(ObservationResource resource, String description) {
        String initialContextFactory = (String) resource.get(PROPERTY_INITIAL_CONTEXT_FACTORY);
        String providerURL = (String) resource.get(PROPERTY_PROVIDER_URL);
        String connectionFactory = (String) resource.get(PROPERTY_CONNECTION_FACTORY);

        // The display name is the URL, a space, then the factory, so "url1" and "cf1" give "url1
        // cf1"; string concatenation turns a missing value into "null".
        String name = providerURL + " " + connectionFactory;

        // initialContextFactory:java.naming.factory.initial
        // providerURL:java.naming.provider.url
        // connectionFactory:Name for connection factory

        Config config = new SimpleXMLConfig();
        // The keys icf, url and cf carry the three JNDI values straight from the resource.
        config.set("icf", initialContextFactory);
        config.set("url", providerURL);
        config.set("cf", connectionFactory);

        config.set("useJNDIDestination", true); // it seems likely that the observation data will use JNDI destinations...

        // sift-and-pass-through may be the best setting? It will filter out system messages from the stub?
        config.set("stubMode", JMSStubbingMode.SIFT_AND_PASS_THROUGH);

        // The recording and stubbing modes are fixed constants for every modelled resource, not
        // values taken from the observation data.
        config.set("recordingMode", JMSRecordingMode.PROXY);

        // Now we need to figure out which JNDI credentials and JMS connection factory credentials to use

        Credentials jndiCreds = null;
        Credentials connectionCreds = null;
        int jndiCredCount = 0;
        int connectionCredCount = 0;

        // For each usage type, the credentials with the highest usage count win. The comparison is
        // strict, so on a tie the entry met first in the map's iteration order is kept, and a
        // count of zero never selects anything. For example, A used 3 times for jndi and B used 5
        // times for jndi and connection gives B for both. Entries with a null usage are skipped.
        Map<Credentials, Credentials.Usage> credentialsData = resource.getCredentialsData();
        for (Map.Entry<Credentials, Credentials.Usage> entry : credentialsData.entrySet()) {
            Credentials creds = entry.getKey();
            Credentials.Usage usage = entry.getValue();
            if (usage != null) {
                // The jndi and connection checks are independent, so one credentials entry can win
                // both types.
                if (usage.getTypes().contains(JMSObservationConstants.PROPERTY_USAGE_JNDI) && usage.getCount() > jndiCredCount) {
                    jndiCreds = creds;
                    jndiCredCount = usage.getCount();
                }

                if (usage.getTypes().contains(JMSObservationConstants.PROPERTY_USAGE_CONNECTION) && usage.getCount() > connectionCredCount) {
                    connectionCreds = creds;
                    connectionCredCount = usage.getCount();
                }
            }
        }

        // With an identity, only its resource id is stored. Otherwise the username-password
        // settings are written with a blank user and a password passed through
        // JMSUtils.getEncryptedPassword.
        if (jndiCreds != null) {
            config.set("JNDICredentialsType", "userIdentity");
            config.set("JNDIIdentity", jndiCreds.getIdentityResourceId());
        } else {
            config.set("JNDICredentialsType", "usernamePassword");
            config.set("JNDIUser", "");
            config.set("JNDIPassword", JMSUtils.getEncryptedPassword("")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (connectionCreds != null) {
            config.set("connectionCredentialsType", "userIdentity");
            config.set("connectionIdentity", connectionCreds.getIdentityResourceId());
        } else {
            config.set("connectionCredentialsType", "usernamePassword");
            config.set("User", "");
            config.set("Password", JMSUtils.getEncryptedPassword("")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // This is a reference comparison. It is true when the same credentials won both types, and
        // also when neither type found any, since both are then null.
        if (jndiCreds == connectionCreds) {
            config.set("ReuseJNDIAuthentication", true); //$NON-NLS-1$
        } else {
            config.set("ReuseJNDIAuthentication", false); //$NON-NLS-1$
        }

        // Request-response pairing by correlation id and by message id are both turned off for
        // modelled resources.
        config.set("correlationIdMatchesRequestToResponse", false);
        config.set("messageIdMatchesRequestToResponse", false);

        // Adds an unnamed empty child, then a container named initialContextProperties holding
        // another empty child, so both are part of the config before it is handed to resource
        // creation.
        final Config msgProps = config.createNew();
        config.addChild(msgProps);

        final Config ctxProps = config.createNew();
        final Config container = config.createNew();
        container.setName("initialContextProperties"); //$NON-NLS-1$
        container.addChild(ctxProps);
        config.addChild(container);

        // This call must come after the config is complete, since the config is passed into
        // resource creation. Only the first id, the logical one, is used to attach operations.
        PairValue<String, String> ids = createLogicalAndPhysicalResourcesAsNecessary(resource, name, config, description);
        String logicalItemId = ids.getFirst();

        for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
            // Unselected invocations and those flagged to be ignored produce no operation, and
            // neither do invocations without a destination name.
            if (invocation.isSelected() && !invocation.shouldBeIgnoredWhenModelling()) {
                String destName = (String) invocation.get(PROPERTY_DESTINATION_JNDI_NAME);
                if (destName != null) {
                    // Slashes become underscores, so "jms/queue/orders" gives the operation name
                    // "jms_queue_orders"; all other characters are kept.
                    String operationName = destName.replaceAll("/", "_");
                    createOperationAsNecessary(resource, invocation, operationName, logicalItemId, description);
                }
            }
        }
    }

    @Override
    public String getInfrastructureType(ObservationResource resource) {
        // Both infrastructure methods report the same single type whatever the resource.
        return "jms_destination_transport";
    }

    @Override
    public Set<String> getInfrastructureTypes() {
        return Collections.singleton("jms_destination_transport");
    }

    @Override
    protected void addTransportSpecificSettingsToOperation(ObservationResource resource, ObservationResourceInvocation invocation, MessagingOperationDefinition operation) {
        // operation test and stub configuration
        String destName = (String) invocation.get(PROPERTY_DESTINATION_JNDI_NAME);
        String messageType = (String) invocation.get(PROPERTY_MESSAGE_TYPE);
        String replyDestName = (String) invocation.get(PROPERTY_REPLY_DESTINATION);
        boolean tempReplyDest = "true".equals(invocation.get(PROPERTY_TEMPORARY_REPLY_DESTINATION));

        // The test side gets a full JMS header message built from the destination, reply
        // destination, temp-reply flag and message type through JMSUtils.populateJMSMessageHeader.
        // The stub side below gets only the destination.
        Message message = new DefaultMessage();
        JMSMessageHeaders headers = new JMSMessageHeaders();
        headers.setDestinationName(destName);
        headers.setReplyDestinationName(replyDestName);
        headers.setCreateTemporary(tempReplyDest);
        JMSUtils.populateJMSMessageHeader(message, headers, null, messageType, false);

        // The populated message is wrapped in a MessageField so that it can be converted into a
        // config node for the test endpoint header.
        MessageField field = new MessageField();
        field.setValue(message);

        // TODO: can we populate the rest of the header?
        // we have other fields, like: JMSMessageID, JMSCorrelationID, JMSCorrelationIDAsBytes, JMSDeliveryMode, JMSPriority, JMSExpiration, etc.
        // JMS Intercept may return them as headers or extended properties

        Config stubConfig = new SimpleXMLConfig();
        stubConfig.set("JMSDestination", destName);

        // Index 0 selects the first test and the first stub endpoint setter, and both are given
        // the "JMS_Message" formatter ID.
        MEPProperties.EndpointSetter testES = operation.getProperties().getTestEndpointSetter(0);
        testES.setHeader(MessageFieldConversionUtils.createMessageFieldNode(field));
        testES.setFormatterID("JMS_Message"); //$NON-NLS-1$

        MEPProperties.EndpointSetter stubES = operation.getProperties().getStubEndpointSetter(0);
        stubES.setHeader(stubConfig);
        stubES.setFormatterID("JMS_Message"); //$NON-NLS-1$
    }

    @Override
    protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource) {
        // The resource-level match properties hold the raw stored objects, without casting.
        Map<String, Object> props = new HashMap<>();
        props.put("initialContextFactory", resource.get(PROPERTY_INITIAL_CONTEXT_FACTORY));
        props.put("providerURL", resource.get(PROPERTY_PROVIDER_URL));
        props.put("connectionFactory", resource.get(PROPERTY_CONNECTION_FACTORY));
        return props;
    }

    @Override
    protected Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource, ObservationResourceInvocation invocation) {
        Map<String, Object> props = new HashMap<>();
        props.put("destinationJNDIName", invocation.get(PROPERTY_DESTINATION_JNDI_NAME));
        props.put("messageType", invocation.get(PROPERTY_MESSAGE_TYPE));
        props.put("replyDestination", invocation.get(PROPERTY_REPLY_DESTINATION));
        // The temp flag is stored as a Boolean, while the other three values are the raw stored
        // objects. The "replyDestination" key is the one findExistingResourceWithReplyDestination
        // queries.
        props.put("tempReplyDestination", "true".equals(invocation.get(PROPERTY_TEMPORARY_REPLY_DESTINATION)));
        return props;
    }

    @Override
    public boolean supportsPreProcessing() {
        return true;
    }

    @Override
    public ModellerWizardPage preProcess(List<ObservationResource> resources) {
        // The list is created lazily and stays null until the first pair is found; with no pairs,
        // the method returns null instead of a page.
        List<PreProcessingData> dataList = null;

        for (ObservationResource resource : resources) {
            String logicalItemId = resource.getLogicalResourceId();

            for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
                if (!invocation.isSelected()) {
                    continue;
                }

                // Invocations that use a temporary reply destination are skipped, as are those
                // that already name a reply destination. Only invocations with no reply name
                // become candidates for pairing.
                boolean isTempReply = "true".equals(invocation.get(PROPERTY_TEMPORARY_REPLY_DESTINATION));
                if (isTempReply) {
                    continue;
                }

                String replyDest = (String) invocation.get(PROPERTY_REPLY_DESTINATION);
                // A reply name that is null, empty or whitespace only counts as missing.
                if (replyDest == null || replyDest.trim().isEmpty()) {

                    String dest = (String) invocation.get(PROPERTY_DESTINATION_JNDI_NAME);

                    boolean foundOp = false;
                    // Existing operations are searched first, by the resource's logical id and by
                    // a reply destination equal to this invocation's destination; without a
                    // logical id this lookup is skipped.
                    if (logicalItemId != null) {
                        // try and find in the O69 existing operation
                        String operationId = findExistingResourceWithReplyDestination(logicalItemId, dest);
                        if (operationId != null) {
                            foundOp = true;
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            dataList.add(new PreProcessingData(resource, invocation, operationId));
                        }
                    }
                    // Observed invocations are searched only when no existing operation matched,
                    // and only with a non-null destination, because the search calls equals on it.
                    if (!foundOp && dest != null) {

                        // not in O69 resources, try and find in our uris
                        PairValue<ObservationResource, ObservationResourceInvocation> obs = findInvocationWithReplyDestination(resources, dest);
                        if (obs != null) {
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // This constructor form records the matching observed pair instead of
                            // an operation id.
                            dataList.add(new PreProcessingData(resource, invocation, obs));
                        }

                    }
                }
            }
        }
        if (dataList == null || dataList.isEmpty()) {
            return null;
        } else {
            // The page receives every collected pair together with appModel.
            return new JMSReplyDestModellerWizardPage(dataList, appModel);
        }
    }

    /**
     * Builds match criteria on the test producer: the transport id must equal the logical item id,
     * and the producer property replyDestination must equal the given name. The matcher's result
     * is returned unchanged, and the caller treats null as no match.
     */
    private String findExistingResourceWithReplyDestination(String logicalItemId, String replyDestinationName) {
        OperationMatchCriteria criteria = new OperationMatchCriteria();
        criteria.setTestProducerTransportId(logicalItemId);
        Map<String, Object> props = new HashMap<>();
        props.put("replyDestination", replyDestinationName);
        criteria.setTestProducerProperties(props);

        return matcher.findMatchingOperation(criteria);
    }

    /**
     * Scans every selected invocation of every resource and returns the first one whose
     * non-temporary reply destination equals the name exactly, case included, or null when none
     * does. preProcess calls it once per candidate, so the cost grows with the total number of
     * invocations.
     */
    private PairValue<ObservationResource, ObservationResourceInvocation> findInvocationWithReplyDestination(List<ObservationResource> resources, String requiredReplyDestinationName) {
        for (ObservationResource resource : resources) {
            for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
                if (!invocation.isSelected()) {
                    continue;
                }

                boolean isTempReply = "true".equals(invocation.get(PROPERTY_TEMPORARY_REPLY_DESTINATION));

                if (!isTempReply) {
                    String replyDest = (String) invocation.get(PROPERTY_REPLY_DESTINATION);

                    if (requiredReplyDestinationName.equals(replyDest)) {
                        return PairValue.of(resource, invocation);
                    }
                }
            }
        }

        return null;
    }

}
