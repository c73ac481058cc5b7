/*
 * Panel with one labelled combo box for choosing a JMS stubbing mode, loaded from and saved to a
 * Config under the "stubMode" key. The list shows each mode's description instead of its toString
 * text.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.utils.JMSStubbingMode;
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

public class JMSStubbingConfigurationPanel extends JPanel {

	private final JComboBox jcbStubbingType = new JComboBox(JMSStubbingMode.values());
	
	
	/**
	 * Columns: the label at preferred width, a 5-pixel gap, then the combo box filling the rest.
	 */
	private final double[][] LAYOUT = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
	
	public JMSStubbingConfigurationPanel() {
		setStubbingTypeRenderer();
		
		layoutPanel();
	}
	
	public void loadFromConfig(Config config){
		// An empty config takes the enum's own default, while a config that has content but no
		// "stubMode" entry falls back to DIRECT. For example, a config holding only other settings
		// reads as DIRECT.
		JMSStubbingMode defaultStubbingMode = JMSStubbingMode.DIRECT;
		if (!config.isNotEmpty()){
			defaultStubbingMode = JMSStubbingMode.getDefault();
		}
		JMSStubbingMode mode = (JMSStubbingMode) config.getEnum(JMSStubbingMode.class, "stubMode", defaultStubbingMode); //$NON-NLS-1$
		jcbStubbingType.setSelectedItem(mode);
	}
	
	public void saveToConfig(Config config){
		// Writes the enum value under the same key that loadFromConfig reads, so the two keys must
		// stay identical.
		config.set("stubMode", (JMSStubbingMode) jcbStubbingType.getSelectedItem()); //$NON-NLS-1$
	}		

	public void setListeners(ListenerFactory listenerFactory){
		listenerFactory.createEditNotifier(this);
	}
	
	@SuppressWarnings ("serial")
	private void setStubbingTypeRenderer() {
		jcbStubbingType.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, 
					boolean isSelected, boolean cellHasFocus) {
				// The combo box holds only JMSStubbingMode values, so the cast holds, and the
				// description string is what gets drawn.
				String typeName = ((JMSStubbingMode)value).getDescription();
				return super.getListCellRendererComponent(list, typeName, index, isSelected, cellHasFocus);		
			}
		});
	}
	
	private void layoutPanel() {
		setLayout(new TableLayout(LAYOUT));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(new JLabel(GHMessages.JMSStubbingConfigurationPanel_stubbingModeLabel), "0, 0"); //$NON-NLS-1$
		add(jcbStubbingType, "2, 0"); //$NON-NLS-1$
	}
}
