/*
 * Panel with one labelled combo box for choosing a JMS recording mode, loaded from and saved to a
 * Config under the "recordingMode" key. The list shows each mode's description instead of its
 * toString text.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.utils.JMSRecordingMode;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class JMSRecordingConfigurationPanel extends JPanel {

	private final JComboBox jcbRecordingMode = new JComboBox(JMSRecordingMode.values());
	
	
	/**
	 * Columns: the label at preferred width, a 5-pixel gap, then the combo box filling the rest.
	 */
	private final double[][] LAYOUT = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
	
	public JMSRecordingConfigurationPanel() {
		setRecordingTypeRenderer();
		
		layoutPanel();
	}
	
	public void loadFromConfig(Config config){
		// An empty config takes the enum's own default, while a config that has content but no
		// "recordingMode" entry falls back to DIRECT. For example, a config holding only other
		// settings reads as DIRECT.
		JMSRecordingMode defaultRecordingMode = JMSRecordingMode.DIRECT;
		if (!config.isNotEmpty()){
			defaultRecordingMode = JMSRecordingMode.getDefault();
		}
		JMSRecordingMode mode = (JMSRecordingMode) config.getEnum(JMSRecordingMode.class, "recordingMode", defaultRecordingMode); //$NON-NLS-1$
		jcbRecordingMode.setSelectedItem(mode);
	}
	
	public void saveToConfig(Config config){
		// Writes the enum value under the same key that loadFromConfig reads, so the two keys must
		// stay identical.
		config.set("recordingMode", (JMSRecordingMode) jcbRecordingMode.getSelectedItem()); //$NON-NLS-1$
	}		

	public void setListeners(ListenerFactory listenerFactory){
		listenerFactory.createEditNotifier(this);
	}
	
	@SuppressWarnings ("serial")
	private void setRecordingTypeRenderer() {
		jcbRecordingMode.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, 
					boolean isSelected, boolean cellHasFocus) {
				// The combo box holds only JMSRecordingMode values, so the cast holds, and the
				// description string is what gets drawn.
				String typeName = ((JMSRecordingMode)value).getDescription();
				return super.getListCellRendererComponent(list, typeName, index, isSelected, cellHasFocus);		
			}
		});
	}
	
	private void layoutPanel() {
		setLayout(new TableLayout(LAYOUT));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(new JLabel(GHMessages.JMSRecordingConfigurationPanel_recordingModeLabel), "0, 0"); //$NON-NLS-1$
		add(jcbRecordingMode, "2, 0"); //$NON-NLS-1$
	}
}
