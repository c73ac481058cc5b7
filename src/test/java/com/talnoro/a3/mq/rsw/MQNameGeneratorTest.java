package com.talnoro.a3.mq.rsw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;
import org.junit.jupiter.api.Test;

class MQNameGeneratorTest {

    static RecordingStudioWizardItem item(String queue, String soapAction) {
        DefaultMessage header = new DefaultMessage();
        if (queue != null) {
            header.add(new MessageField("queueName", queue));
        }
        if (soapAction != null) {
            ((DefaultMessage) header.addChildMessage("Properties", null).getValue()).add(new MessageField("SOAPJMS_soapAction", soapAction));
        }
        A3Message message = new A3Message(header, new DefaultMessage());
        return new RecordingStudioWizardItem(new MonitorEvent() {
            public A3Message getMessage() {
                return message;
            }

            public String getDescription() {
                return queue;
            }

            public long getTimestamp() {
                return 0;
            }

            public String getCorrelationValue() {
                return null;
            }
        });
    }

    @Test
    void requestAndReplyQueuesNameTheOperationUnlessASoapActionDoes() {
        NameGenerator generator = new MQNameGenerator();
        INameGeneratorResult request = generator.generateNameFor(item("ORDERS.REQ", null));
        assertEquals("ORDERS.REQ", request.getName());
        assertEquals("ORDERS.REQ - ORDERS.REPLY", ((NameGenerator) request).generateNameFor(item("ORDERS.REPLY", null)).getName());
        assertEquals("ORDERS.REQ", ((NameGenerator) request).generateNameFor(item(null, null)).getName());

        assertEquals("placeOrder", generator.generateNameFor(item("ORDERS.REQ", "\"urn:shop/placeOrder\"")).getName());
        assertSame(INameGeneratorResult.UnknownResult.INSTANCE, generator.generateNameFor(item(null, null)));
    }
}
