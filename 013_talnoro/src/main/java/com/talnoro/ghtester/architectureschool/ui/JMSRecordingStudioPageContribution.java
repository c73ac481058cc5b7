/*
 * Supplies the recording studio panel for a JMS or Sonic component: a read-only description and
 * one field holding a destinations filter. getComponent builds the panel once, fills the field
 * from the stored recording settings, and only then starts listening for edits. applyChanges
 * writes the field back under the destinationsFilter key. The title and wording follow the
 * component's physical type, and the field rejects names that are too long.
 */
package com.talnoro.ghtester.architectureschool.ui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JMSRecordingStudioPageContribution implements RecordingStudioPageContibution {
    
    /**
     * This key holds the filter text inside the recording settings Config. applyChanges and
     * X_restoreState must use the same key.
     */
    public static final String CONFIG_DESTINATIONS_FILTER = "destinationsFilter";

    PatternTextField m_destinationsTextField = new PatternTextField();
    private JPanel m_component;
    private InfrastructureComponentEditor m_viewer;

    /**
     * The first call fixes both the viewer and the panel. Later calls return that same panel and
     * ignore their argument.
     */
    public Component getComponent(InfrastructureComponentEditor viewer) {
        if (m_component == null) {
            m_viewer = viewer;
            X_buildGUI();
            X_restoreState(((InfrastructureComponentDefinition) m_viewer.getResource()).getRecordingSettings());

            // The listener is added after X_restoreState, so loading the saved text does not mark
            // the viewer dirty; every later edit does.
            m_destinationsTextField.getDocument().addDocumentListener(new DocumentListener() {                
                @Override
                public void removeUpdate(DocumentEvent e) {
                    m_viewer.fireDirty();
                }
                
                @Override
                public void insertUpdate(DocumentEvent e) {
                    m_viewer.fireDirty();
                }
                
                @Override
                public void changedUpdate(DocumentEvent e) {
                    m_viewer.fireDirty();
                }
            });
        }

        return m_component;
    }
    
    public void applyChanges() {
        // Each call hands setRecordingSettings a new Config holding only the filter key. The text
        // is stored as typed, even while the field shows it as invalid.
        Config config = new SimpleXMLConfig();
        config.set(CONFIG_DESTINATIONS_FILTER, m_destinationsTextField.getText());
        ((InfrastructureComponentDefinition) m_viewer.getResource()).setRecordingSettings(config);
    }


    private void X_buildGUI() {
        boolean isQueue = false;
        boolean isTopic = false;

        // Without a viewer, resource or physical type, both flags stay false and the generic
        // destinations wording is used.
        if ((m_viewer != null) && (m_viewer.getResource() != null) && (((InfrastructureComponentDefinition) m_viewer.getResource()).getPhysicalInfrastructureType() != null)) {
            String type = ((InfrastructureComponentDefinition) m_viewer.getResource()).getPhysicalInfrastructureType();
            isQueue = type.equals("jms_queue_transport") || type.equals("sonic_queue_transport");
            isTopic = type.equals("jms_topic_transport") || type.equals("sonic_topic_transport");
        }

        // TableLayout sizes are one column filling the width and three rows. The rows are
        // preferred height for the description, a 5-pixel gap, then preferred height for the
        // field, matching cells 0,0 and 0,2 below.
        m_component = new JPanel(new TableLayout(new double[][] {{-1}, {-2, 5, -2}}));

        JTextArea description;

        if (isQueue) {
            m_component.setBorder(new TitledBorder(GHMessages.JMSRecordingStudioPageContribution_QueuesGroup));
            description = new JTextArea(GHMessages.JMSRecordingStudioPageContribution_QueuesLabel);
        } else if (isTopic) {
            m_component.setBorder(new TitledBorder(GHMessages.JMSRecordingStudioPageContribution_TopicsGroup));
            description = new JTextArea(GHMessages.JMSRecordingStudioPageContribution_TopicsLabel);
        } else {
            m_component.setBorder(new TitledBorder(GHMessages.JMSRecordingStudioPageContribution_DestinationsGroup));
            description = new JTextArea(GHMessages.JMSRecordingStudioPageContribution_DestinationsLabel);
        }

        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        // Label colours plus no editing make the wrapping text area read as a multi-line label.
        description.setBackground(UIManager.getColor("Label.background"));
        description.setForeground(UIManager.getColor("Label.foreground"));
        description.setEditable(false);
        
        m_component.add(description, "0,0");

        m_destinationsTextField.setEditable(true);
        m_component.add(m_destinationsTextField, "0,2");
    }
    
    private void X_restoreState(Config config) {
        if (config != null) {
            // A null config leaves the field empty, and a missing key restores an empty string.
            m_destinationsTextField.setText(config.getString(CONFIG_DESTINATIONS_FILTER, ""));
        }
    }
    
    private static class PatternTextField extends ErrorTextField {
        /**
         * Allows 47 characters, or 48 when the text contains a '*', so a wildcard gets one extra
         * character. A 48-character name without '*' fails with the first tooltip; the same length
         * containing '*' passes. Valid text clears the tooltip.
         */
        protected boolean isValid(String text) {
            int val = text.length();
            if (text.indexOf('*') == -1) {
                if (val > 47) {
                    setToolTipText(GHMessages.JMSRecordingStudioPageContribution_DestinationsTooltip1);
                    return false;
                }
            } else {
                if (val > 48) {
                    setToolTipText(GHMessages.JMSRecordingStudioPageContribution_DestinationsTooltip2);
                    return false;
                }
            }
            
            setToolTipText(null);
            return true;
        }
        
        protected String getErrorToolTipText() {
            return null;
        }
    }
}
