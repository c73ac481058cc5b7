/*
 * Supplies the pass-through settings for the WMIS transport template type: delay and
 * simulate-error are its two behaviours, and delay is the default. The simulate-error editor puts
 * the delay panel on top, then an exception-class combo and a tag-aware message field. Both
 * controls write straight into the WMISSimulateErrorProperties that getSimulateErrorProperties
 * creates, so edits take effect as they are typed or selected, with no separate save step.
 */
package com.talnoro.a3.wmis;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wm.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WMISPassThroughFactory extends PassThroughFactory {
    /**
     * The anonymous subclass's initializer fills the list, and the unmodifiable wrapper stops
     * callers from changing the shared static copy.
     */
    private static final List<PassThroughBehaviour> SUPPORTED_BEHAVIOURS = 
            Collections.unmodifiableList(new ArrayList<PassThroughBehaviour>() {
                { add(PassThroughBehaviour.DELAY); add(PassThroughBehaviour.SIMULATE_ERROR); }
            });
    @Override
    public String[] getSupportedTemplateTypes() {
        return new String[] { WMISTransportEditableResourceTemplate.TEMPLATE_TYPE };
    }

    @Override
    public List<PassThroughBehaviour> getSupportedBehaviours() {
        return SUPPORTED_BEHAVIOURS;
    }

    @Override
    protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore) {
        // Start with the delay panel
        JComponent delayPanel = getDelayEditComponent(properties, tagDataStore);

        // This cast holds only for properties created by getSimulateErrorProperties; any other
        // SimulateErrorProperties subclass would throw ClassCastException.
        final WMISSimulateErrorProperties value = (WMISSimulateErrorProperties) properties;

        // Three columns hold a label, a 5-pixel gap and a filling editor. Five rows alternate
        // preferred-height content with 5-pixel gaps, so "0,0,2,0" stretches the delay panel
        // across the whole first row.
        JPanel panel = new JPanel(new TableLayout(new double[] { TableLayout.PREFERRED, 5, TableLayout.FILL },
                new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }));
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(delayPanel, "0,0,2,0");

        panel.add(new JLabel(GHMessages.WMISPassThroughFactory_exception), "0,2");
        final JComboBox exClass = new JComboBox<WMISException>(new DefaultComboBoxModel<WMISException>(WMISException.values()));
        panel.add(exClass, "2,2");
        exClass.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                value.setExceptionClass((WMISException) exClass.getSelectedItem());
            }
        });

        panel.add(new JLabel(GHMessages.WMISPassThroughFactory_message), "0,4");
        final ScrollingTagAwareTextField exMessage = new ScrollingTagAwareTextField(tagDataStore);
        panel.add(exMessage, "2,4");
        // All three callbacks copy the whole text, so insertions, deletions and attribute changes
        // all keep the stored message in step.
        exMessage.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                value.setExceptionMessage(exMessage.getText());
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                value.setExceptionMessage(exMessage.getText());
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                value.setExceptionMessage(exMessage.getText());
            }
        });
        

        // The ordinal works as a combo index because the model was built from
        // WMISException.values(), which keeps declaration order.
        exClass.setSelectedIndex(value.getExceptionClass().ordinal());
        exMessage.setText(value.getExceptionMessage());

        return panel;
    }

    @Override
    protected SimulateErrorProperties getSimulateErrorProperties() {
        return new WMISSimulateErrorProperties();
    }

    @Override
    public PassThroughProperties createDefaultProperties() {
        // The first supported type is the only one, so defaults are always tied to the WMIS
        // template.
        PassThroughProperties properties = new PassThroughProperties(getSupportedTemplateTypes()[0]);
        properties.setBehaviour(PassThroughBehaviour.DELAY);
        return properties;
    }
}
