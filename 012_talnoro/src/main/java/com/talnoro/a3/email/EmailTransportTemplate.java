/*
 * Describes the email transport to the surrounding framework: display names, icon, supported
 * features, and the factory calls that build an EmailTransport and its settings from a Config. It
 * also converts between the two message shapes the transport uses. mapPubToSub turns a Message
 * tree into a Config of named children, each holding "_c" entries with name and value keys.
 * mapSubToPub reads such a Config back: first its parameters as flat fields, then one child
 * message per child config. mapSubToPub reads the "name" and "value" keys that mapPubToSub writes,
 * so renaming either key must happen in both methods.
 */
package com.talnoro.a3.email;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;

public class EmailTransportTemplate extends BaseTransportTemplate {

    public static final String TEMPLATE_ID = "com.talnoro.a3.email.EMAILTransportTemplate";

    @Override
    public String getName() {
        return "Email";
    }

    @Override
    public Transport create(Config config) throws GHException {
        return new EmailTransport(config);
    }

    @Override
    public String getTransportDescription() {
        return GHMessages.EmailTransportTemplate_configConnToMailServer;
    }

    @Override
    public Iterator<String> getCompiledType() {
        // A single entry, the fully qualified name of String, is the only compiled type reported.
        return Arrays.asList((new String[] { String.class.getName() }))
                .iterator();
    }

    @Override
    public TransportSettings getSettings(TransportTemplate.Feature key, Object value, Transport transport) {
        // The transport passed in must be an EmailTransport; any other Transport fails the cast
        // with ClassCastException.
        return new EmailTransportSettings(key, value, (EmailTransport) transport);
    }

    @Override
    public String getTransportSchema() {
        return null;
    }

    @Override
    public boolean isSupported(TransportTemplate.Feature feature) {
    	
    	// Exactly these three features are reported as supported; every other Feature value yields
    	// false.
    	return ( feature == TransportTemplate.Feature.PRODUCER ||
				 feature == TransportTemplate.Feature.CONSUMER ||
                 feature == TransportTemplate.Feature.REQUEST_REPLY);
    }

    @Override
    public String toString() {
        return GHMessages.EmailTransportTemplate_emailTransportTemplate;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/email/16x16_email.png";
    }

    @Override
    public String getLogicalName() {
        return GHMessages.EmailTransportTemplate_email;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.EmailTransportTemplate_emailNewText;

    }

    @Override
    public String getLogicalTransportDescription() {
        return GHMessages.EmailTransportTemplate_emailServer1;
    }

    @Override
    public String getLongDescription(Config config) {
        // The host is read with an empty default and decoded for display. A null from decodeHost
        // is turned back into an empty string, so the description shows an empty host rather than
        // the text "null".
        String decodedHost = IDNUtils.decodeHost(config.getString("host", ""));
        if (decodedHost == null) {
            decodedHost = "";
        }
        return MessageFormat.format(GHMessages.EmailTransportTemplate_emailServer2,
                decodedHost);
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.EmailTransportTemplate_emailServer3;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.EmailTransportTemplate_emailServerNewText;
    }

    @Override
    public String getShortDescription(Config config) {
        // Short and long descriptions are identical.
        return getLongDescription(config);
    }

    @Override
    public void mapPubToSub(Message pubMessage, final Config subMessage) {
        // A null or empty message adds nothing to subMessage.
        if (pubMessage == null || pubMessage.isEmpty()) {
            return;
        }
        pubMessage.forEach(child -> {
            // Each top-level child becomes a Config child of the same name. For example, a child
            // "To" whose message holds a field addr=x yields a child "To" containing one "_c"
            // entry with name=addr and value=x.
            Config emailRecipient = subMessage.createNew(child.getName());
            for (MessageField mf : child.getMessageValue()) {
                Config emailMessageField = subMessage.createNew("_c");
                emailMessageField.set("name", mf.getName());
                // Field values must be Strings; any other type fails this cast.
                emailMessageField.set("value", (String) mf.getValue());

                emailRecipient.addChild(emailMessageField);
            }
            // The recipient config is attached to subMessage only after all its entries are
            // filled.
            subMessage.addChild(emailRecipient);
        });
    }

    @Override
    public void mapSubToPub(Config subMessage, Message pubMessage) {
        // A null or empty config leaves the published message untouched.
        if (subMessage == null || subMessage.isEmpty()) {
            return;
        }

        // Every top-level parameter of the config becomes a flat field on pubMessage, added before
        // any child messages.
        for (String keys : subMessage.getParameters_keySet()) {
            MessageField messageField = new MessageField();

            messageField.setName(keys);
            messageField.setValue(subMessage.getParameters().get(keys));

            pubMessage.add(messageField);
        }

        DefaultMessage mainMessage = new DefaultMessage();
        for (Config c : subMessage.getChildren()) {
            // The child is first added with a null value; once the nested message below is built,
            // getChild looks it up by name and the nested message replaces the null.
            mainMessage.addChildMessage(c.getName(), null);
            DefaultMessage customMessage = new DefaultMessage();
            // This loop reads the "name" and "value" strings of every grandchild, whatever the
            // grandchild is called, so the "_c" name is not checked here.
            for (Config cc : subMessage.getChild(c.getName()).getChildren()) {
                MessageField customField = new MessageField();
                customField.setName(cc.getString("name"));
                customField.setValue(cc.getString("value"));
                customMessage.add(customField);
            }
            mainMessage.getChild(c.getName()).setValue(customMessage);
        }
        // All child messages are appended together, after the flat fields.
        pubMessage.addAll(mainMessage);
    }

}
