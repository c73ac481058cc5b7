/*
 * Edits one service name of the form interface:service and copies it to and from both a Config and
 * a Message under the key "service". init builds a one-row grid in the protected panel, which
 * subclasses extend with further rows.
 */
package com.talnoro.a3.wmis.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.wm.nls.GHMessages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WMISMessagePane extends A3GUIPane {

    private JLabel serviceLabel;
    private ScrollingTagAwareTextField service;

    protected JPanel panel;

    public WMISMessagePane(TagSupport tagSupport) {
        super(tagSupport);
        init();
    }

    /**
     * Called from the constructor, so an overriding subclass init runs before the subclass's field
     * initializers. Fields it sets must therefore have no initializers, or they would be reset
     * afterwards.
     */
    protected void init() {
        service = ScrollingTagAwareTextFields.createRegexTextField(getTagDataStore(), SERVICE_REGEX);
        service.setText("<interface>:<service>");
        serviceLabel = new JLabel(GHMessages.WMISMessagePane_service);

        panel = new JPanel(new GridBagLayout());
        panel.add(serviceLabel, new GridBagConstraints(0, 0, 1, 1, 0,
                0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(service, new GridBagConstraints(1, 0, 2,
                1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void restoreState(Config config) {
        // A null config or a missing service key keeps the current text, which starts as the
        // placeholder set in init.
        if (config != null) {
            String serviceString = config.getString("service");
            if (serviceString != null) {
                service.setText(serviceString);
            }
        }
    }

    @Override
    public void saveState(Config config) {
        config.set("service", service.getText());
    }

    @Override
    public void setMessage(Message message) {
        if (message != null) {
            MessageField mf = message.get("service");
            // Only a String value is taken; a missing field or any other value type leaves the
            // text unchanged.
            if ((mf != null) && (mf.getValue() instanceof String)) {
                service.setText((String) mf.getValue());
            }
        }
    }

    @Override
    public void getMessage(Message message) {
        setFieldValue(message, "service", service.getText());
    }

    /**
     * Updates the field found by get when there is one, otherwise appends a new field, so a
     * repeated call does not add a second field of the same name.
     */
    private void setFieldValue(Message message, String name, String value) {
        MessageField mf = message.get(name);
        if (mf != null) {
            mf.setValue(value);
        } else {
            mf = new MessageField(name, value);
            message.add(mf);
        }
    }

    /**
     * The greedy first group makes the last colon the split point: "a:b:c" gives "a:b" and "c".
     * ":svc" matches with an empty prefix, while "iface:" fails because the service part needs at
     * least one character.
     */
    static final Pattern SERVICE_REGEX = Pattern
            .compile("(.*)\\:(.+)");

    @Override
    public void setEnabled(boolean enabled) {
        serviceLabel.setEnabled(enabled);
        service.setEnabled(enabled);
    }

    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        service.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    }

    @Override
    protected JComponent getEditorComponent() {
        return panel;
    }

   @Override
    public void onChanged(MapChangeListener.Change change) {
        // no-op

    }

}
