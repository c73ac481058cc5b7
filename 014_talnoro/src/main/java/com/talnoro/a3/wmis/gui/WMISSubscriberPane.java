/*
 * Extends the service pane with a second grid row for subscribing. Two radio buttons in a
 * ButtonGroup choose between input and output messages, and a checkbox sets input-stream decoding.
 * Each override calls the superclass first, so the service field is handled before these keys. The
 * input/output choice travels through both Config and Message, while decoding is kept only in
 * Config.
 */
package com.talnoro.a3.wmis.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.wm.nls.GHMessages;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class WMISSubscriberPane extends WMISMessagePane implements Serializable {
    private static final long serialVersionUID = -2826506618109258229L;

    private JLabel subscribeLabel;
    private JRadioButton inputOnlyButton;
    private JRadioButton outputOnlyButton;
    private JCheckBox jcbDecodeInputStreams;
    
    public WMISSubscriberPane(TagSupport tagSupport) {
        super(tagSupport);
    }

    /**
     * Runs from the superclass constructor, which is why these fields carry no initializers.
     * super.init must come first because it creates panel.
     */
    @Override
    protected void init() {
        super.init();
        
        inputOnlyButton = new JRadioButton(GHMessages.WMISSubscriberPane_inputMessages);
        outputOnlyButton = new JRadioButton(GHMessages.WMISSubscriberPane_outputMessages);
        jcbDecodeInputStreams = new JCheckBox(GHMessages.WMISSubscriberPane_decodeInputStreams);

        jcbDecodeInputStreams.setHorizontalTextPosition(SwingConstants.RIGHT);
        
        // With the two buttons in one group, selecting either clears the other, and input is
        // selected here as the default.
        ButtonGroup whichMessages = new ButtonGroup();
        whichMessages.add(inputOnlyButton);
        whichMessages.add(outputOnlyButton);
        inputOnlyButton.setSelected(true);
        subscribeLabel = new JLabel(GHMessages.WMISSubscriberPane_subscribe);

        JPanel whichMessagesPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
                0, 0));
        whichMessagesPanel.add(inputOnlyButton);
        whichMessagesPanel.add(outputOnlyButton);
        
        // Row 1 of the inherited grid: the label goes in column 0 and the radio pair in column 1.
        // The checkbox runs from column 2 to the end of the row, anchored east.
        panel.add(subscribeLabel,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(
                whichMessagesPanel,
                new GridBagConstraints(1, 1, 1, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        
        panel.add(
                jcbDecodeInputStreams,
                new GridBagConstraints(2, 1, GridBagConstraints.REMAINDER, 1, 1, 0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void restoreState(Config config) {
        super.restoreState(config);
        if (config != null) {
            // Only recordInput is read back: false selects the output button and the group clears
            // the input button, so recordOutput needs no separate restore.
            boolean recordInput = config.getBoolean("recordInput", true);
            if (recordInput) {
                inputOnlyButton.setSelected(true);
            } else {
                outputOnlyButton.setSelected(true);
            }

            jcbDecodeInputStreams.setSelected(config.getBoolean("decodeInputStreams", false));
        }
    }

    @Override
    public void saveState(Config config) {
        super.saveState(config);
        // Both flags come from one ButtonGroup with a default selection, so they are written as
        // complements, for example recordInput true and recordOutput false.
        config.set("recordInput", inputOnlyButton.isSelected());
        config.set("recordOutput", outputOnlyButton.isSelected());
        config.set("decodeInputStreams", jcbDecodeInputStreams.isSelected());
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        if (message != null) {
            // Defaults to input when the field is missing or not a String. Boolean.parseBoolean
            // turns any text other than "true" (ignoring case) into false, which selects output.
            boolean recordInput = true;
            MessageField mf = message.get("recordInput");
            if ((mf != null) && (mf.getValue() instanceof String))
                recordInput = Boolean.parseBoolean((String) mf.getValue());

            if (recordInput)
                inputOnlyButton.setSelected(true);
            else
                outputOnlyButton.setSelected(true);
        }
    }

    @Override
    public void getMessage(Message message) {
        super.getMessage(message);
        // The flags go into the message as the strings "true" and "false", the form setMessage
        // parses back. decodeInputStreams does not go into the message.
        message.add(new MessageField("recordInput", Boolean
                .toString(inputOnlyButton.isSelected())));
        message.add(new MessageField("recordOutput", Boolean
                .toString(outputOnlyButton.isSelected())));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        subscribeLabel.setEnabled(enabled);
        inputOnlyButton.setEnabled(enabled);
        outputOnlyButton.setEnabled(enabled);
        jcbDecodeInputStreams.setEnabled(enabled);
    }

    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        super.setListeners(listenerFactory);
        inputOnlyButton.addActionListener(listenerFactory.createActionListener());
        outputOnlyButton.addActionListener(listenerFactory.createActionListener());
        jcbDecodeInputStreams.addActionListener(listenerFactory.createActionListener());
    }
}
