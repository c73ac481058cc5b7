/*
 * Swing panel for editing queue manager reconnect settings: an enable toggle shown as the title of
 * a container panel, a maximum retry count, an infinite-retries option, a retry-on-not-authorized
 * option and a retry interval. The constructor creates the widgets, wires them and lays them out,
 * in that order. loadFromConfig and saveToConfig map the widgets to config keys; the two numbers
 * are stored as raw field text. The enable toggle controls the whole content area, and while it is
 * on, the retry-count field is disabled whenever infinite retries is selected.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MQConnectionResiliencyConfigPanel extends JPanel {
	/**
	 * TableLayout sizes: -2 is preferred size, -1 fills the remaining space, and 5 is a pixel gap.
	 * The columns are label, field, checkbox, checkbox, and the rows are two content rows split by
	 * a gap.
	 */
	private static final double[][] PANEL_LAYOUT = new double[][] {{-2,
		5, -1,
		5, -2,
		5, -2},
		{-2,5, -2}};
	
	private ButtonTitledPanel containerPanel;
	private JCheckBox useConnectionResiliencyBox;

	private JLabel retryAttemptsLabel;
	private IntegerTextField retryAttemptsField;
	private JCheckBox infiniteRetriesBox;
	private JCheckBox retryOnAuthorisationErrors;
	
	private JLabel retryIntervalLabel;
	private IntegerTextField retryIntervalField;
	
	/**
	 * Order matters: setupListeners and layoutComponents use the fields that createComponents
	 * assigns.
	 */
	public MQConnectionResiliencyConfigPanel() {
		createComponents();
		setupListeners();
		layoutComponents();
	}

	private void createComponents() {
		useConnectionResiliencyBox = new JCheckBox(GHMessages.MQConnectionResiliencyConfigPanel_connectionResilienceToggleLabel);
		useConnectionResiliencyBox.setToolTipText(GHMessages.MQConnectionResiliencyConfigPanel_connectionResilienceToggleTooltip);
		
		// The enable checkbox becomes the title of the container, outside the content area it
		// controls.
		containerPanel = new ButtonTitledPanel(useConnectionResiliencyBox);
		
		retryAttemptsLabel = new JLabel(GHMessages.MQConnectionResiliencyConfigPanel_maximumRetryAttemptsLabel);
		retryAttemptsField = new IntegerTextField();
		retryAttemptsField.setToolTipText(GHMessages.MQConnectionResiliencyConfigPanel_maximumRetryAttemptsTooltip);
		
		infiniteRetriesBox = new JCheckBox(GHMessages.MQConnectionResiliencyConfigPanel_infiniteRetryAttempsLabel);
		infiniteRetriesBox.setToolTipText(GHMessages.MQConnectionResiliencyConfigPanel_infiniteRetryAttemptsTooltip);
		
		retryOnAuthorisationErrors = new JCheckBox(GHMessages.MQConnectionResiliencyConfigPanel_retryOnAuthorizationErrorsLabel);
		retryOnAuthorisationErrors.setToolTipText(GHMessages.MQConnectionResiliencyConfigPanel_retryOnAuthorizationErrorsToolTip);
		
		retryIntervalLabel = new JLabel(GHMessages.MQConnectionResiliencyConfigPanel_retryIntervalLabel);
		retryIntervalField = new IntegerTextField();
		retryIntervalField.setToolTipText(GHMessages.MQConnectionResiliencyConfigPanel_retryIntervalTooltop);
	}

	private void setupListeners() {
		useConnectionResiliencyBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each toggle reruns the full enable logic, including the infinite-retries rule.
				setPanelEnabledState(useConnectionResiliencyBox.isSelected());
			}
		});
		
		infiniteRetriesBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selecting infinite retries disables the count field; clearing it re-enables the
				// field.
				setMaxRetriesFieldEnabledState(! infiniteRetriesBox.isSelected());
			}
		});
	}

	@SuppressWarnings("boxing")
	private void layoutComponents() {
		JComponent contentPanel = containerPanel.getContentPane();
		// The content pane's border is removed; the titled container provides the framing.
		contentPanel.setBorder(null);
		contentPanel.setLayout(new TableLayout(PANEL_LAYOUT));
		
		contentPanel.add(retryAttemptsLabel, "0, 0"); //$NON-NLS-1$
		contentPanel.add(retryAttemptsField, "2, 0"); //$NON-NLS-1$
		contentPanel.add(infiniteRetriesBox, "4, 0"); //$NON-NLS-1$
		contentPanel.add(retryOnAuthorisationErrors, "6,0"); //$NON-NLS-1$
		contentPanel.add(retryIntervalLabel, "0, 2"); //$NON-NLS-1$
		// The interval field spans columns 2 through 6, the full width beside its label.
		contentPanel.add(retryIntervalField, "2, 2, 6, 2"); //$NON-NLS-1$
		
		
		// The outer layout has one filling column and one preferred-height row.
		setLayout(new TableLayout(new double[][] {{-1}, {-2}}));
		add(containerPanel, "0, 0"); //$NON-NLS-1$
	}
	
	private void setPanelEnabledState(boolean enabled) {
		// Applies the state to the container's contents first. When enabling, the next step then
		// re-disables the count field if infinite retries is selected.
		ButtonTitledPanel.setEnabled(containerPanel, enabled);
		
		if (enabled) {
			setMaxRetriesFieldEnabledState(! infiniteRetriesBox.isSelected());
		}
	}
	
	private void setMaxRetriesFieldEnabledState(boolean enabled) {	
		retryAttemptsField.setEnabled(enabled);
	}
	
	public void saveToConfig(Config config) {
		config.set("attemptQMReconnect", useConnectionResiliencyBox.isSelected()); //$NON-NLS-1$ 
		// Saved as unvalidated text, so an empty field is stored as "".
		config.set("reconnectQMMaxRetries",  retryAttemptsField.getText()); //$NON-NLS-1$ 
		config.set("reconnectQMInfiniteRetries", infiniteRetriesBox.isSelected()); //$NON-NLS-1$
		config.set("reconnectQMRetryInterval", retryIntervalField.getText()); //$NON-NLS-1$
		config.set("reconnectOnNotAuthorized", retryOnAuthorisationErrors.isSelected()); //$NON-NLS-1$
	}
	
	public void loadFromConfig(Config config) {
		// Missing keys give false for each option and an empty string for each number field.
		boolean shouldUseConnectionResilience = config.getBoolean("attemptQMReconnect", false); //$NON-NLS-1$
		useConnectionResiliencyBox.setSelected(shouldUseConnectionResilience);
		retryAttemptsField.setText(config.getString("reconnectQMMaxRetries", "")); //$NON-NLS-1$ //$NON-NLS-2$
		boolean infiniteRetries = config.getBoolean("reconnectQMInfiniteRetries", false);  //$NON-NLS-1$
		infiniteRetriesBox.setSelected(infiniteRetries);
		
		retryIntervalField.setText(config.getString("reconnectQMRetryInterval", "")); //$NON-NLS-1$ //$NON-NLS-2$
		retryOnAuthorisationErrors.setSelected(config.getBoolean("reconnectOnNotAuthorized", false)); //$NON-NLS-1$
		
		// Called last because setSelected fires no action events, so the listeners never ran for
		// the loaded values.
		setPanelEnabledState(shouldUseConnectionResilience);
	}
	

}
