/*
 * Decides whether a map of comparison properties (message type, datastore, transaction code)
 * matches an IMS Connect endpoint. Producer endpoints are read from a header field tree and
 * consumer endpoints from a header Config, but both methods check in the same order: datastore
 * first, then transaction code, then message type. A failed datastore or transaction code check
 * rejects the endpoint before message type is looked at.
 */
package com.talnoro.a3.ibm.ims.connect.applicationmodel.compare;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

/**
 * Determines whether a set of comparison properties matches an operation endpoint of an IMS Connect
 * Transport.
 */
public class IMSOperationMatcher implements OperationMatcher {
    @Override
    public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> comparisonProperties) {
        final String messageType = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_MESSAGE_TYPE);
        final String datastore = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_DATASTORE);
        final String tranCode = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_TRAN_CODE);

        MessageFieldNode headerNode = endpoint.getHeaderNode();
        // With no header node there are no settings to compare, so the endpoint matches only a
        // property map with no entries at all.
        if (headerNode == null) {
            //No header or transport overrides are configured
            return comparisonProperties.isEmpty();
        }
        // The header tree is converted to a Message so its settings can be looked up by name as
        // child fields.
        final Message msg = MessageFieldConversionUtils.createMessageField(headerNode).getMessageValue();
        final MessageField fDatastore = msg.getChild("DatastoreName");
        if (!MatcherUtils.matches(datastore, fDatastore)) {
            return false;
        }

        final MessageField fTranCode = msg.getChild("TranCode");
        // An empty-string tranCode also matches an endpoint that has no TranCode field at all, in
        // addition to whatever MatcherUtils.matches accepts.
        if ((fTranCode == null && "".equals(tranCode)) || MatcherUtils.matches(tranCode, fTranCode)) {
            final MessageField fMessageType = msg.getChild("MessageType");
            // Message type "1" requires a MessageType field whose value equals "Type-1", so an
            // absent field fails; any other messageType value, null included, passes both checks.
            if ("1".equals(messageType) && (fMessageType == null || !"Type-1".equals(fMessageType.getValue()))) {
                return false;
            }
            if ("2".equals(messageType) && (fMessageType == null || !"Type-2".equals(fMessageType.getValue()))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> comparisonProperties) {
        final String messageType = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_MESSAGE_TYPE);
        final String datastore = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_DATASTORE);
        final String tranCode = (String) comparisonProperties.get(IMSMatcherConstants.PROPERTY_TRAN_CODE);

        // Consumer endpoints hold their settings as a Config, so the same keys are read as strings
        // rather than message fields.
        Config stubConfig = endpoint.getHeaderConfig();
        if (stubConfig == null) {
            //No header or transport overrides are configured
            return comparisonProperties.isEmpty();
        }
        final String mDatastore = stubConfig.getString("DatastoreName");
        if (!MatcherUtils.matches(datastore, mDatastore)) {
            return false;
        }

        final String mTranCode = stubConfig.getString("TranCode");
        // As for producers, an empty-string tranCode matches an endpoint whose TranCode setting is
        // unset.
        if ((mTranCode == null && "".equals(tranCode)) || MatcherUtils.matches(tranCode, mTranCode)) {
            final String mMessageType = stubConfig.getString("MessageType");
            // No null check is needed here because "Type-1".equals(null) is false, so an unset
            // MessageType fails when "1" is asked for.
            if ("1".equals(messageType) && !"Type-1".equals(mMessageType)) {
                return false;
            }
            if ("2".equals(messageType) && !"Type-2".equals(mMessageType)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
