package com.talnoro.a3.mq.gui;

import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ModelQueuePanel extends JPanel {
	private final JCheckBox m_jcbUseDefaultModelQueue;
	private final JTextField m_jtfModelQueue;
	private final JTextField m_jtfOpenOverrides;
	
	private String m_userModelQueue = ""; //$NON-NLS-1$ 
	private String m_defaultModelQueue;
	private final boolean m_allowPrefixConfiguration;
	private JTextField m_jtfModelQueuePrefix;
	private OptionsPanelDialog m_optionsPanelDialog = null;
	
	private ModelQueuePanel(String defaultModelQueue, String defaultOptions, boolean allowPrefixConfiguration)  {		
		m_allowPrefixConfiguration = allowPrefixConfiguration;
		
		m_defaultModelQueue = defaultModelQueue;
		
		// With prefix configuration there is a fourth row (row 6) for the prefix field. Without
		// it, m_jtfModelQueuePrefix stays null.
		if (m_allowPrefixConfiguration) {
			this.setLayout(new TableLayout(new double[][] { 
					{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, 
					{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
							5, TableLayout.PREFERRED } 
					}));
		}
		else {
			this.setLayout(new TableLayout(new double[][] { 
					{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, 
					{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } 
					}));
		}
		
				
		// Allways add the "use default model queue" checkbox
		m_jcbUseDefaultModelQueue = new JCheckBox(GHMessages.ModelQueuePanel_useDefaultModelQ);
		m_jcbUseDefaultModelQueue.setSelected(true);
		add(m_jcbUseDefaultModelQueue, "0,0,2,0"); //$NON-NLS-1$
		
		add(new JLabel(GHMessages.ModelQueuePanel_modelQ), "0,2"); //$NON-NLS-1$
		// The field starts showing the default and disabled, matching the checkbox, which starts
		// ticked.
		m_jtfModelQueue = new JTextField(defaultModelQueue);
		m_jtfModelQueue.setEnabled(false);
		this.add(m_jtfModelQueue, "2,2"); //$NON-NLS-1$

		// Add the "open options" text box only when default options are given
		m_jtfOpenOverrides = new JTextField();
        if (defaultOptions != null) {
        	
            this.add(new JLabel(GHMessages.ModelQueuePanel_openOptionsLabel), "0,4"); //$NON-NLS-1$
            this.add(m_jtfOpenOverrides, "2,4"); //$NON-NLS-1$
            JButton OptionsButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
            OptionsButtonListener openOptionsButtonListener = new OptionsButtonListener(this,	OptionsPanelDialog.MqTransportOptions.TEMP_DEST_OPEN, GHMessages.ModelQueuePanel_OpenOptionsDialogTitle, m_jtfOpenOverrides);
            OptionsButton.addActionListener(openOptionsButtonListener);
            OptionsButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText); 
             
            this.add(OptionsButton, "4,4"); //$NON-NLS-1$

            // A "|" in the default options selects the tooltip wording for several options. Either
            // way, the defaults are appended to the tooltip.
            if(defaultOptions.contains("|")){ //$NON-NLS-1$ 
            	m_jtfOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideMultipleOpenOptionsToolTip +  defaultOptions);
            }else{
            	m_jtfOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideSingleOpenOptionToolTip +  defaultOptions);
            }
        }
        
        // Add the "queue name prefx" text box only when prefix configuration is allowed

        if(m_allowPrefixConfiguration) {
        	this.add(new JLabel(GHMessages.ModelQueuePanel_queuePrefixLabel), "0,6"); //$NON-NLS-1$
        	m_jtfModelQueuePrefix = new JTextField();
        	m_jtfModelQueuePrefix.setDocument(new PlainDocument() {
        		@Override
        		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        			// Inserts that would take the prefix past 20 characters are dropped whole, not
        			// truncated. A 15-character prefix plus a 6-character paste leaves the field
        			// unchanged.
        			if ((getLength() + str.length() <= 20)) {
        				super.insertString(offs, str, a); 
            		}
        		}
        	});
        	m_jtfModelQueuePrefix.setToolTipText(GHMessages.ModelQueuePanel_queuePrefixToolTip); 
        	this.add(m_jtfModelQueuePrefix, "2,6"); //$NON-NLS-1$
        	
        }
        
		X_addCBHandler();
	}
	
	
	private OptionsPanelDialog getOptionsPanelDialog(JComponent parent, OptionsPanelDialog.MqTransportOptions option,
			String title, Integer number, JTextField textField) {
		
		// One dialog is created lazily and reused for every button press. Later presses only reset
		// it with the current option, title, number and target field.
		if (m_optionsPanelDialog == null) {
			m_optionsPanelDialog = new OptionsPanelDialog(parent, title);
		}
		// If the dialog's maps were not built, an error dialog is shown instead of resetting the
		// options.
		if (m_optionsPanelDialog.areTheMapsCreated()) {
			m_optionsPanelDialog.resetDialog(option, title, number, textField);
		} else {
			m_optionsPanelDialog.createErrorDialog();
		}
		return m_optionsPanelDialog;
	}
	
	private class OptionsButtonListener implements ActionListener {
		
		
		private final JComponent parentPanel;
		private final OptionsPanelDialog.MqTransportOptions transportOption;
        private final String dialogueBoxTitle;
        private final JTextField OpenOptionsTextField;
        
		public OptionsButtonListener(		
				JComponent parent,
				OptionsPanelDialog.MqTransportOptions option,
				String title,
				JTextField textField ){
			this.dialogueBoxTitle = title;
			this.transportOption = option;
			this.OpenOptionsTextField = textField;
			this.parentPanel = parent;
		}
		
        
		@Override
		public void actionPerformed(ActionEvent e) {
			
			
			// Have to check if there are any text in the OpenOptions text field
			// before the dialog box is created
            if (OpenOptionsTextField.getText().equals("")) {//$NON-NLS-1$
            	getOptionsPanelDialog( parentPanel, transportOption, dialogueBoxTitle, null, OpenOptionsTextField);
            	
            } else {
            	Integer number = null;
            	try {
            		number = Integer.valueOf(OpenOptionsTextField.getText().trim());
            	} catch (NumberFormatException ex) {
            		// Text that is not a number opens the dialog with the default options preselected
            	}
            	getOptionsPanelDialog( parentPanel, transportOption, dialogueBoxTitle, number, OpenOptionsTextField);
            }
		}
	}
	
	
	/**
	 * Builds a panel with no open options field and no prefix field.
	 */
	static ModelQueuePanel create(String defaultModelQueue) {
		return new ModelQueuePanel(defaultModelQueue, null, false);
	}
	
	/**
	 * Builds a panel with an open options field but no prefix field.
	 */
	static ModelQueuePanel createWithOpenOptionsOverride(String defaultModelQueue, String defaultOptions) {
		return new ModelQueuePanel(defaultModelQueue, defaultOptions, false);
	}
	
	/**
	 * Builds a panel with both the open options field and the prefix field.
	 */
	public static ModelQueuePanel createWithOpenOptionsOverrideAndPrefixConfiguration(String defaultModelQueue, String defaultOptions) {
		return new ModelQueuePanel(defaultModelQueue, defaultOptions, true);
	}
	
	/**
	 * Builds a panel with a prefix field but no open options field.
	 */
	public static ModelQueuePanel createWithPrefixConfiguration(String defaultModelQueue) {
		return new ModelQueuePanel(defaultModelQueue, null, true);
	}
	
	private void X_addCBHandler() {
		m_jcbUseDefaultModelQueue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				X_setState();
			}
		});
	}
	
	/**
	 * When the box becomes selected, the text field still holds the user's entry, so it is saved
	 * into m_userModelQueue before the default overwrites it. When deselected, the saved user
	 * value is put back. Swapping these steps would lose the user's text.
	 */
	private void X_setState() { 
		if (m_jcbUseDefaultModelQueue.isSelected()) {
			m_userModelQueue = m_jtfModelQueue.getText();
			m_jtfModelQueue.setText(m_defaultModelQueue);
			m_jtfModelQueue.setEnabled(false);
		}
		else {
			m_jtfModelQueue.setText(m_userModelQueue);
			m_jtfModelQueue.setEnabled(true);
		}
	}
		
	/**
	 * select/deselect the "use default" option 
	 * 
	 * @param use	selects "user default" if true, otherwise selects  "user defined"
	 */
	public void setUseDefaultModelQueue(boolean use) {
		// X_setState is only called on a real change. Calling it when already selected would copy
		// the displayed default into m_userModelQueue and lose the user's value.
		if (m_jcbUseDefaultModelQueue.isSelected() != use) {
			m_jcbUseDefaultModelQueue.setSelected(use);
			X_setState();
		}
	}
	
	/**
	 * Returns true if the use default queue option has been selected
	 * 
	 * @return true if the model queue option is default
	 */
	public boolean isUseDefaultModelQueue() {
		return m_jcbUseDefaultModelQueue.isSelected();
	}

	
	/**
	 * Only the stored default changes. The text field shows it after the next switch to "use
	 * default".
	 */
	public void setDefaultModelQueue(String defaultModelQueue) {
		m_defaultModelQueue = defaultModelQueue;
	}
	
	public String getDefaultModelQueue() {
		return m_defaultModelQueue;
	}
	
	/**
	 * Returns the user defined queue.  This will be the defined queue
	 * regardless of the state of the "use default" option.
	 * 
	 * @return the user defined queue
	 */
	public String getUserModelQueue() {
		// While the box is unticked the field holds the live user value. While ticked it shows the
		// default, so the value saved on the last switch is returned instead.
		if (!m_jcbUseDefaultModelQueue.isSelected()) {
			return m_jtfModelQueue.getText();
		}
		else
			return m_userModelQueue;
	}
	
	/** 
	 * Sets the user defined queue.
	 * 
	 * @param userModelQueue	the user defined queue
	 */
	public void setUserModelQueue(String userModelQueue) {
		// The field is only updated while "use default" is off. Otherwise it keeps showing the
		// default and the value is stored for later.
		m_userModelQueue = userModelQueue;
		if (!isUseDefaultModelQueue()) {
			m_jtfModelQueue.setText(m_userModelQueue);	
		}
	}

	
	/**
	 * Saves this model queue panel so it is not overriding properties 
	 * to the specified property config.
	 * 
	 * @param config	the config to save to
	 * @param useDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 */
	public void save(Config config, String useDefaultProperty, String userModelQueueProperty) {
		// The user queue is stored whatever the checkbox state, so a value typed earlier survives
		// a later switch to the default.
		config.set(useDefaultProperty,isUseDefaultModelQueue());
		config.set(userModelQueueProperty,getUserModelQueue());
	}
	
	/**
	 * Saves this model queue panel so it overriding properties 
	 * to the specified property config.
	 * 
	 * @param config	the config to save to
	 * @param userDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param openOptionsProperty the open options
	 */
	public void save(Config config, String userDefaultProperty, 
			String userModelQueueProperty, String openOptionsProperty) {
		save(config, userDefaultProperty, userModelQueueProperty);
		config.set(openOptionsProperty,m_jtfOpenOverrides.getText());
	}
	
	
	/**
	 * Saves this model queue panel using prefix and no open options
	 * to the specified property config.
	 * 
	 * @param config	the config to save to
	 * @param userDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param prefixProperty the queue prefix property
	 */
	public void saveWithoutOpenOptions(Config config, String userDefaultProperty, 
			String userModelQueueProperty, String prefixProperty) {
		// This needs a panel built with prefix configuration, otherwise m_jtfModelQueuePrefix is
		// null.
		save(config, userDefaultProperty, userModelQueueProperty);
		config.set(prefixProperty,m_jtfModelQueuePrefix.getText());
	}
	/**
	 * Saves this model queue panel using prefix and open options
	 * to the specified property config.
	 * 
	 * @param config	the config to save to
	 * @param userDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param openOptionsProperty the open options
	 * @param prefixProperty the queue prefix property
	 */
	public void save(Config config, String userDefaultProperty, 
			String userModelQueueProperty, String openOptionsProperty, String prefixProperty) {
		// The prefix part needs a panel built with prefix configuration. The open options text is
		// saved even if its field was never shown.
		save(config, userDefaultProperty, userModelQueueProperty);
		config.set(openOptionsProperty,m_jtfOpenOverrides.getText());
		config.set(prefixProperty,m_jtfModelQueuePrefix.getText());
	}
	
	
	private void restore(Config config, String useDefaultProperty, String userModelQueueProperty) {
		// The user queue must be set before the checkbox state. If the box is then cleared,
		// X_setState shows this value. If the box is then ticked, the value is kept in
		// m_userModelQueue. A missing use-default property restores as ticked.
		setUserModelQueue(config.getString(userModelQueueProperty,""));//$NON-NLS-1$
		setUseDefaultModelQueue(config.getBoolean(useDefaultProperty,true));
	}
	
	/**
	 * Restores this model queue panel from the properties 
	 * in the specified property config.
	 * @param config	the config to restore from
	 * @param useDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param openOptionsProperty the open options
	 */
	public void restore(Config config, String useDefaultProperty, String userModelQueueProperty, String openOptionsProperty) {
		restore(config, useDefaultProperty, userModelQueueProperty);
		m_jtfOpenOverrides.setText(config.getString(openOptionsProperty, "")); //$NON-NLS-1$
	}
	
	/**
	 * Restores this model queue panel from the properties (without open options)
	 * in the specified property config.
	 * @param config	the config to restore from
	 * @param useDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param prefixProperty the queue prefix property
	 */
	public void restoreWithoutOpenOptions(Config config, String useDefaultProperty, String userModelQueueProperty, String prefixProperty) {
		// This needs a panel built with prefix configuration. A missing prefix property clears the
		// field.
		restore(config, useDefaultProperty, userModelQueueProperty);
		m_jtfModelQueuePrefix.setText(config.getString(prefixProperty, "")); //$NON-NLS-1$
	}
	
	/**
	 * Restores this model queue panel from the properties (with open options)
	 * in the specified property config.
	 * @param config	the config to restore from
	 * @param useDefaultProperty the use default property
	 * @param userModelQueueProperty the user model queue property
	 * @param openOptionsProperty the open options
	 * @param prefixProperty the queue prefix property
	 */
	public void restore(Config config, String useDefaultProperty, String userModelQueueProperty, String openOptionsProperty, String prefixProperty) {
		// This needs a panel built with prefix configuration. Missing properties restore as empty
		// text.
		restore(config, useDefaultProperty, userModelQueueProperty);
		m_jtfOpenOverrides.setText(config.getString(openOptionsProperty, "")); //$NON-NLS-1$
		m_jtfModelQueuePrefix.setText(config.getString(prefixProperty, "")); //$NON-NLS-1$
	}
	
}
