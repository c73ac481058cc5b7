package examples;

import com.ibm.rational.rit.jms.message.JMSMessageDefinition;
import com.ibm.rational.rit.jms.message.JMSMessageFactory;
import com.ibm.rational.rit.jms.message.JMSMessageFactoryAdaptor;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * A custom JMS message type, found by the JMS plug-in through ServiceLoader when
 * examples/custom (its META-INF/services file) is on the class path: a text message that carries
 * its type id in the property "stampedType".
 */
public class StampedTextDefinition implements JMSMessageDefinition {

    public static final String ID = "example.StampedText";

    @Override
    public String getMessageTypeId() {
        return ID;
    }

    @Override
    public String getDisplayName() {
        return "Stamped text";
    }

    @Override
    public Class<? extends Message> getMessageClassOrInterface() {
        return TextMessage.class;
    }

    @Override
    public JMSMessageFactory getFactory() {
        return new JMSMessageFactoryAdaptor() {
            @Override
            public TextMessage createTextMessage(String messageTypeId, String body, Session session) throws Exception {
                TextMessage message = session.createTextMessage(body);
                message.setStringProperty("stampedType", messageTypeId);
                return message;
            }
        };
    }
}
