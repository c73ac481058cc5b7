/*
 * Builds the MQ recording settings panel for an infrastructure component: a queue name pattern
 * field and two checkboxes, loaded from and saved to the component definition's recording
 * settings. getComponent creates the panel once, restores the saved values, and then wires
 * listeners that mark the editor dirty on any edit. applyChanges writes the current widget values
 * back as a fresh config under the three key constants, so getComponent must have run first to set
 * the viewer.
 */
package com.talnoro.ghTester.architectureschool.ui;

import com.talnoro.a3.mq.utils.MQObjectNameValidator;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MQRecordingStudioPageContibution implements RecordingStudioPageContibution {
	/**
	 * These keys are shared by applyChanges and X_restoreState, so renaming one leaves previously
	 * saved values unread.
	 */
	public static final String CONFIG_QUEUE_LIST = "queues";
	public static final String CONFIG_SYSTEM_EVENTS = "sysEvts";
	public static final String CONFIG_TEARDOWN_ON_STOP = "teardown";
	private static final String REGEX_DESCRIPTION = GHMessages.MQRecordingStudioPageContibution_specifythePrefix;

	PatternTextField m_queues = new PatternTextField();
	JCheckBox m_systemEvents = new JCheckBox(GHMessages.MQRecordingStudioPageContibution_includeAdminMessage);
	JCheckBox m_tearDown = new JCheckBox(GHMessages.MQRecordingStudioPageContibution_teardownAfterRecording);
	
	private JPanel m_component;
	private InfrastructureComponentEditor m_viewer;

	@Override
	public Component getComponent(final InfrastructureComponentEditor viewer) {
		// The panel is built only on the first call. Later calls return the same panel, ignore
		// their viewer argument and keep the first viewer.
		if (m_component == null) {
			m_viewer = viewer;
			
			X_buildGUI();
			// Restoring runs after the widgets exist and before the listeners below are attached,
			// so loading saved values does not mark the editor dirty.
			X_restoreState(((InfrastructureComponentDefinition) m_viewer.getResource()).getRecordingSettings());
			
			m_queues.getDocument().addDocumentListener(new DocumentListener() {
				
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

			m_systemEvents.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					m_viewer.fireDirty();
				}
			});

			m_tearDown.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					m_viewer.fireDirty();
				}
			});
			
			m_tearDown.setToolTipText(GHMessages.MQRecordingStudioPageContibution_ifSelectedThisWillRemoveTheRecordingQueues);
		}
		return m_component;
	}

	@Override
	public void applyChanges() {
		// A new config replaces the whole recording settings, so any key not set here is dropped.
		Config config = new SimpleXMLConfig();
		config.set(CONFIG_QUEUE_LIST, m_queues.getText());
		config.set(CONFIG_SYSTEM_EVENTS, m_systemEvents.isSelected());
		config.set(CONFIG_TEARDOWN_ON_STOP, m_tearDown.isSelected());
		((InfrastructureComponentDefinition) m_viewer.getResource()).setRecordingSettings(config);
	}

	
	/**
	 * The layout has one column that fills the width. Rows 0, 2, 4 and 6 take their component's
	 * preferred height and rows 1, 3 and 5 are fixed 5-pixel gaps, which matches the cell strings
	 * used in add.
	 */
	private void X_buildGUI() {
		//@formatter:off
		double[][] size = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 
					5,
					TableLayout.PREFERRED,
					5,
					TableLayout.PREFERRED,
					5, 
					TableLayout.PREFERRED}
		};
		//@formatter:on
		
		m_component = new JPanel(new TableLayout(size));
		m_component.setBorder(new TitledBorder(GHMessages.MQRecordingStudioPageContibution_queues));
		
		
		JTextArea description = new JTextArea(REGEX_DESCRIPTION);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		
		description.setBackground(UIManager.getColor("Label.background")); //$NON-NLS-1$
		description.setForeground(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
		description.setEditable(false);
		
		m_component.add(description, "0,0");
		
		m_queues.setEditable(true);
		m_queues.addListener(m_viewer);

		m_component.add(m_queues, "0,2");
		m_component.add(m_systemEvents, "0,4");
		// Teardown starts checked, and the saved-setting default in X_restoreState is also true.
		m_tearDown.setSelected(true);
		m_component.add(m_tearDown, "0,6");
	}

	private void X_restoreState(Config config) {
		// With no saved settings, the fields keep their build-time state: empty queue text, system
		// events unchecked, teardown checked.
		if (config != null) {
			m_queues.setText(config.getString(CONFIG_QUEUE_LIST, ""));
			m_systemEvents.setSelected(config.getBoolean(CONFIG_SYSTEM_EVENTS, false));
			m_tearDown.setSelected(config.getBoolean(CONFIG_TEARDOWN_ON_STOP, true));
		}
	}
	
	/**
	 * Validates the queue pattern as it is typed and sets the tooltip to the reason it fails.
	 */
	private static class PatternTextField extends ErrorTextField {

		
		@Override
		protected boolean isValid(final String text) {
			final int val = text.length();
			// Length is checked before characters, so 49 characters of otherwise valid text fail
			// here with the length message.
			if (val > 48) {
				setToolTipText(GHMessages.MQRecordingStudioPageContibution_theMaximunLength2);
				return false;
			}
			
			if (!MQObjectNameValidator.isValid(text)) {
				setToolTipText(GHMessages.MQRecordingStudioPageContibution_validchars);
				return false;
			}
			
			// Clears any earlier failure message once the text is valid.
			setToolTipText(null);
			return true;
		}

		@Override
		protected String getErrorToolTipText() {
			return null;
		}
	}
}
