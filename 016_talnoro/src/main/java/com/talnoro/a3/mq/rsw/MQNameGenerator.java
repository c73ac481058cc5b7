/*
 * Names recorded MQ messages for the recording studio save wizard. A SOAP operation name, taken
 * from the header's SOAPJMS properties and the body, wins outright. Otherwise the header's
 * queueName is kept and a curried result asks for an optional reply item, giving a "start - end"
 * name or the start queue alone. A message with neither yields the unknown result.
 */
package com.talnoro.a3.mq.rsw;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;

import org.apache.commons.lang.StringUtils;

class MQNameGenerator implements NameGeneratorProcessor.NameGenerator {

    @Override
    public NameGeneratorProcessor.INameGeneratorResult generateNameFor(final RecordingStudioWizardItem item) {
        final String action = getSoapAction((Envelope) item.getMessage());

        if (StringUtils.isNotBlank(action)) {
            return new NameGeneratorProcessor.INameGeneratorResult.EndResult(action);
        }

        final String startQ = getQueueName((Envelope) item.getMessage());

        if (startQ == null) {
            return NameGeneratorProcessor.INameGeneratorResult.UnknownResult.INSTANCE;
        }

        // The result carries the item, startQ and OPTIONAL_REPLY status; its own generateNameFor
        // builds the final name from the following item.
        return new NameGeneratorProcessor.INameGeneratorResult.CurryResult(NameGeneratorProcessor.Status.OPTIONAL_REPLY, item, startQ) {

            @Override
            public NameGeneratorProcessor.INameGeneratorResult generateNameFor(final RecordingStudioWizardItem item) {
                final String endQ = MQNameGenerator.getQueueName((Envelope) item.getMessage());

                // For example, REQ.Q and REP.Q give "REQ.Q - REP.Q"; a reply without a queue name
                // gives just "REQ.Q".
                return new NameGeneratorProcessor.INameGeneratorResult.EndResult(endQ == null ? startQ : startQ + " - " + endQ);
            }
        };
    }

    /**
     * Returns null when the header or its queueName child is missing, which generateNameFor treats
     * as no queue name.
     */
    private static String getQueueName(final Envelope<MessageFieldNode> message) {
        final MessageFieldNode header = message.getHeader();
        if (header == null) {
            return null;
        }

        final MessageFieldNode child = MessageFieldNodes.getNodeAtPath(header, "queueName");
        if (child == null) {
            return null;
        }

        return child.getExpression();
    }

    private static String getSoapAction(Envelope<MessageFieldNode> message) {
        MessageFieldNode soapAction = MessageFieldNodes.getNodeAtPath(message.getHeader(), "Properties", "SOAPJMS_soapAction");
        MessageFieldNode contentType = MessageFieldNodes.getNodeAtPath(message.getHeader(), "Properties", "SOAPJMS_contentType");

        return SOAPUtils.getSoapOperationName(soapAction, contentType, message.getBody());
    }

}
