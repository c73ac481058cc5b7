/*
 * Swing panel for editing MQ stubbing settings. A combo box picks the stubbing type, and the lower
 * container is emptied and rebuilt to show only the queue fields for that type. Field components
 * live in members, so their text survives each rebuild. loadFromConfig and saveToConfig copy every
 * widget to and from a Config under fixed keys, whichever type is selected. Each options button
 * opens one shared OptionsPanelDialog, seeded from the text field next to it.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.mq.StubbingType;
import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.virtualization.MqStubbingMode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MQStubbingConfigurationPanel extends JPanel {

	/**
	 * Shown in tooltips and handed to both model queue panels as the default open-options
	 * description; the fixed-queue tooltips test it for '|' to pick the multiple-options wording.
	 */
	private final String DEFAULT_MODEL_Q_OPEN_OPTIONS = "MQOO_FAIL_IF_QUIESCING | MQOO_INPUT_SHARED (8194)";
	private final String DEFAULT_PT_Q_OPEN_OPTIONS = "MQOO_FAIL_IF_QUIESCING | MQOO_OUTPUT | MQOO_SET_ALL_CONTEXT (10256).";
	
	/**
	 * Three columns with a 5-pixel gap between label and control, and two rows with a 5-pixel gap;
	 * row 0 holds the mode selector and row 2 the swapped queue container.
	 */
	private final double[][] LAYOUT = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, //
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

	private final JComboBox jcbStubbingType = new JComboBox(StubbingType.values());
	
	/**
	 * The stub and diverted panels differ only in the model queue name they start with; both use
	 * the same open-options default text.
	 */
	private final ModelQueuePanel mqpStub = ModelQueuePanel.createWithOpenOptionsOverride("SYSTEM.DEFAULT.MODEL.QUEUE",DEFAULT_MODEL_Q_OPEN_OPTIONS);
	private final ModelQueuePanel mqpDiverted = ModelQueuePanel.createWithOpenOptionsOverride("SYSTEM.DURABLE.MODEL.QUEUE",DEFAULT_MODEL_Q_OPEN_OPTIONS);
	private final JCheckBox jcbRepublishUnhandled = new JCheckBox(GHMessages.MQStubbingConfigurationPanel_passThroughUnhandledMessage);
	private final JTextField jtfPassThroughQOpenOptions = new JTextField();
	
	/**
	 * One column whose even rows (0, 2, 4, 6, 8) hold content and whose odd rows are 5-pixel gaps;
	 * the layout methods fill rows 0, 2, 4 and 6.
	 */
	private final double[][] MODEL_PANEL_LAYOUT = { { TableLayout.FILL }, //
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED ,5, TableLayout.PREFERRED ,5, TableLayout.PREFERRED ,5, TableLayout.PREFERRED} };		
	/**
	 * Container whose children are removed and re-added on every type change; the other fields are
	 * kept as members so they can be re-added here without losing their text.
	 */
	private final JPanel jpModelQueues = new JPanel(new TableLayout(MODEL_PANEL_LAYOUT));
	private final JTextField m_jtfStubQueueOpenOverrides = new JTextField();
	private final JLabel m_lblStubQueueModelOptions = new JLabel(GHMessages.ModelQueuePanel_openOptionsLabel);
	
	private final JTextField m_jtfStubQueueSuffix = new JTextField();
	private final JLabel m_lblStubQueueSuffix = new JLabel(GHMessages.MQStubbingConfigurationPanel_StubQueueSuffix);
	
	private final JTextField m_jtfDivertQueueOpenOverrides = new JTextField();
	private final JLabel m_lblDivertQueueModelOptions = new JLabel(GHMessages.ModelQueuePanel_openOptionsLabel);
	
	private final JTextField m_jtfDivertQueueSuffix = new JTextField();
	private final JLabel m_lblDivertQueueSuffix = new JLabel(GHMessages.MQStubbingConfigurationPanel_DivertQueueSuffix);
	
	/**
	 * Created lazily and then reused by every options button in this panel.
	 */
	private OptionsPanelDialog m_optionsPanelDialog = null;

	/**
	 * Renderer first so the combo shows descriptions from the start. The initial layout always
	 * places the model-queue view, and setPassThroughPanelVisibility then replaces it to match the
	 * selected type.
	 */
	public MQStubbingConfigurationPanel(final TagSupport tagSupport) {
		setStubbingTypeRenderer();

		layoutPanel(tagSupport);
		addListeners();

		setPassThroughPanelVisibility();
	}

	/**
	 * 
	 * @param parent Component for showing the dialogue box over
	 * @param option Transport type that is using this dialogue box
	 * @param title Title of the dialogue box to be launched
	 * @param initialValue Value in the text field which is set when loaded/created
	 */
	private OptionsPanelDialog getOptionsPanelDialog(JComponent parent, OptionsPanelDialog.MqTransportOptions option, String title, Integer initialValue, JTextField textField) {
	
		// Parent and title are used only when the dialog is first built; later calls change title,
		// option and target field through resetDialog instead.
		if(m_optionsPanelDialog == null){
			m_optionsPanelDialog = new OptionsPanelDialog(parent, title);
		}

		// If the dialog's option maps are not ready, an error dialog is created in place of the
		// options editor. Callers ignore the returned dialog.
		if(m_optionsPanelDialog.areTheMapsCreated()){
			m_optionsPanelDialog.resetDialog(option, title, initialValue, textField);
		}else{
			m_optionsPanelDialog.createErrorDialog();
		}

		return m_optionsPanelDialog;
	}

	/**
	 * Only a config with no entries takes the type from the global MqStubbingMode default. For
	 * example, an empty config with a default of API_EXIT_FIXED selects EXIT_FIXED, while a
	 * non-empty config lacking "stubMode" falls back to DIRECT.
	 */
	public void loadFromConfig(Config config) {
		StubbingType behaviorTypeDefault = StubbingType.DIRECT;
		if (!config.isNotEmpty()) {
			if (MqStubbingMode.getDefault() ==  MqStubbingMode.API_EXIT_DYNAMIC) {
				behaviorTypeDefault = StubbingType.EXIT;
			} else if (MqStubbingMode.getDefault() ==  MqStubbingMode.API_EXIT_FIXED) {
				behaviorTypeDefault = StubbingType.EXIT_FIXED;
			}
		}
		
		// Changing the selection fires the item listener, which relays the container; if the
		// selection is unchanged no event fires, hence the explicit relayout at the end.
		jcbStubbingType.setSelectedItem(config.getEnum(StubbingType.class, "stubMode" , behaviorTypeDefault));
		
		// The key triples here must match those in saveToConfig, or saved values will not be read
		// back.
		mqpStub.restore(config, "stubStubUseDefaultModelQ", "stubStubUserModelQ", "stubStubModelQOpenOptions");
		mqpDiverted.restore(config, "stubDivertedUseDefaultModelQ", "stubDivertedUserModelQ", "stubDivertedModelQOpenOptions");
		jtfPassThroughQOpenOptions.setText(config.getString("stubPTQOpenOptions", ""));
		
		jcbRepublishUnhandled.setSelected(config.getBoolean("stubRepublishOnExit", false));

		m_jtfStubQueueOpenOverrides.setText(config.getString("stubStubFixedQueueOpenOptions", ""));
		// Fixed-queue suffixes default to ".STUB" and ".DIVERT" when no value has been saved.
		m_jtfStubQueueSuffix.setText(config.getString("stubStubFixedQueueSuffix", ".STUB"));
		
		m_jtfDivertQueueOpenOverrides.setText(config.getString("stubDivertedFixedQueueOpenOptions", ""));
		m_jtfDivertQueueSuffix.setText(config.getString("stubDivertedFixedQueueSuffix", ".DIVERT"));
		
		// Ensures the container matches the loaded type even when setSelectedItem did not change
		// the selection.
		setPassThroughPanelVisibility();
	}

	/**
	 * Every field is written whatever the selected type, so values of a hidden type are kept
	 * across a save and reload.
	 */
	public void saveToConfig(Config config) {
		config.set("stubMode" , (StubbingType) jcbStubbingType.getSelectedItem());

		mqpStub.save(config, "stubStubUseDefaultModelQ", "stubStubUserModelQ", "stubStubModelQOpenOptions");
		mqpDiverted.save(config, "stubDivertedUseDefaultModelQ", "stubDivertedUserModelQ", "stubDivertedModelQOpenOptions");
		config.set("stubPTQOpenOptions", jtfPassThroughQOpenOptions.getText());
		
		config.set("stubRepublishOnExit", jcbRepublishUnhandled.isSelected());

		config.set("stubStubFixedQueueOpenOptions", m_jtfStubQueueOpenOverrides.getText());
		config.set("stubStubFixedQueueSuffix", m_jtfStubQueueSuffix.getText());
		
		config.set("stubDivertedFixedQueueOpenOptions", m_jtfDivertQueueOpenOverrides.getText());
		config.set("stubDivertedFixedQueueSuffix", m_jtfDivertQueueSuffix.getText());
	}

	/**
	 * Registers this panel with the factory's edit notifier.
	 */
	public void setListeners(ListenerFactory factory) {
		factory.createEditNotifier(this);
	}

	private void setStubbingTypeRenderer() {
		// Replaces the enum names with the MqStubbingMode descriptions; an unmatched value renders
		// as "<unknown>".
		jcbStubbingType.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

				String typeName;
				
				StubbingType type = (StubbingType)value;
				switch (type) {
				case DIRECT:
					typeName = MqStubbingMode.DIRECT.getDescription();
					break;
				
				case EXIT:
					typeName = MqStubbingMode.API_EXIT_DYNAMIC.getDescription();
					break;
				case EXIT_FIXED:
					typeName = MqStubbingMode.API_EXIT_FIXED.getDescription();
					break;
				default:
					typeName = "<unknown>";
					break;
				}

				// The description string is passed to the default renderer in place of the enum
				// value.
				return super.getListCellRendererComponent(list, typeName, index, isSelected, cellHasFocus);
			}
		});
	}

	/**
	 * DIRECT leaves the container empty, EXIT shows the model queue panels and EXIT_FIXED the
	 * fixed queue fields. revalidate and repaint are needed because components were removed and
	 * added after the panel was shown.
	 */
	private void setPassThroughPanelVisibility() {
		final StubbingType selectedType = (StubbingType) jcbStubbingType.getSelectedItem();
		jpModelQueues.removeAll();
		if (selectedType == StubbingType.EXIT) {
			layoutModelQueuesPanel();
		} else if (selectedType == StubbingType.EXIT_FIXED) {
			layoutFixedQueuesPanel();
		}
		
		revalidate();
		repaint();
	}

	private void addListeners() {
		// Fires for both deselection and selection, so a change of type relays the container
		// twice; the result is the same either way.
		jcbStubbingType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				setPassThroughPanelVisibility();
			}
		});
	}


	private void layoutPanel(final TagSupport tagSupport) {
		setLayout(new TableLayout(LAYOUT));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(new JLabel(GHMessages.MQStubbingConfigurationPanel_stubbingMode), "0,0");
		add(jcbStubbingType, "2,0");
		
		layoutModelQueuesPanel();
		// The constraint "0,2,2,2" spans the container across columns 0 to 2 of row 2, under both
		// the label and the combo box.
		add(jpModelQueues, "0,2,2,2");
	}
	
	/**
	 * Stub panel in row 0, diverted panel in row 2, then pass-through options in rows 4 and 6.
	 */
	private void layoutModelQueuesPanel() {		
		addModelQueuePanel(mqpStub, GHMessages.MQStubbingConfigurationPanel_stubQ, 0);			
		addModelQueuePanel(mqpDiverted, GHMessages.MQStubbingConfigurationPanel_divertedQ, 2);
		layoutCommonPassThroughOptions();
	}
	
	/**
	 * Shared by both exit layouts, so the pass-through field and republish checkbox appear in the
	 * same rows for either type.
	 */
	private void layoutCommonPassThroughOptions(){
		jpModelQueues.add(createPassThroughOpenOptionsPanel(),"0,4");		
		jpModelQueues.add(jcbRepublishUnhandled, "0,6");
	}
	
	/**
	 * New titled panels and buttons are built on each call, while the text fields and labels are
	 * the same member instances, so entered text carries over between type switches.
	 */
	private void layoutFixedQueuesPanel(){		
		JPanel stubQueuePanel = new JPanel(new BorderLayout());
		stubQueuePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.MQStubbingConfigurationPanel_stubQ));					
		jpModelQueues.add(stubQueuePanel, "0,0");
		
		JPanel stubQueueOptionsPanel = new JPanel(new TableLayout());
		stubQueueOptionsPanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, //
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5} }));
		stubQueuePanel.add(stubQueueOptionsPanel, BorderLayout.CENTER);
		stubQueueOptionsPanel.add(m_lblStubQueueModelOptions, "0,0");
		stubQueueOptionsPanel.add(m_jtfStubQueueOpenOverrides, "2,0");
		
		// The constant contains '|', so the multiple-options tooltip wording is the one used.
		if(DEFAULT_MODEL_Q_OPEN_OPTIONS.contains("|")){
			m_jtfStubQueueOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideMultipleOpenOptionsToolTip + DEFAULT_MODEL_Q_OPEN_OPTIONS);
		}else{
			m_jtfStubQueueOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideSingleOpenOptionToolTip + DEFAULT_MODEL_Q_OPEN_OPTIONS);
		}
		
		JButton stubOptionsButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);		
		// Each button's listener gets its own text field, so the shared dialog is reset against
		// the field next to the button that was pressed.
		MQStubbingConfigurationPanel.OptionsButtonListener stubOptionsButtonListener = 
				new MQStubbingConfigurationPanel.OptionsButtonListener(this, OptionsPanelDialog.MqTransportOptions.STUB_MODEL_OPEN, GHMessages.ModelQueuePanel_OpenOptionsDialogTitle, m_jtfStubQueueOpenOverrides);
		stubOptionsButton.addActionListener(stubOptionsButtonListener);
		stubOptionsButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		stubQueueOptionsPanel.add(stubOptionsButton, "4,0");
		stubQueueOptionsPanel.add(m_lblStubQueueSuffix, "0,2");
		stubQueueOptionsPanel.add(m_jtfStubQueueSuffix, "2,2");

		JPanel divertQueuePanel = new JPanel(new BorderLayout());
		divertQueuePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.MQStubbingConfigurationPanel_divertedQ));					
		jpModelQueues.add(divertQueuePanel, "0,2");			
		
		JPanel divertQueueOptionsPanel = new JPanel(new TableLayout());
		divertQueueOptionsPanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, //
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5} }));
		divertQueuePanel.add(divertQueueOptionsPanel, BorderLayout.CENTER);
		divertQueueOptionsPanel.add(m_lblDivertQueueModelOptions, "0,0");
		divertQueueOptionsPanel.add(m_jtfDivertQueueOpenOverrides, "2,0");
		
		// Same tooltip choice as for the stub queue, applied to the diverted field.
		if(DEFAULT_MODEL_Q_OPEN_OPTIONS.contains("|")){
			m_jtfDivertQueueOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideMultipleOpenOptionsToolTip + DEFAULT_MODEL_Q_OPEN_OPTIONS);
		}else{
			m_jtfDivertQueueOpenOverrides.setToolTipText(GHMessages.ModelQueuePanel_overrideSingleOpenOptionToolTip + DEFAULT_MODEL_Q_OPEN_OPTIONS);
		}
				
		JButton divertOptionsButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);		
		MQStubbingConfigurationPanel.OptionsButtonListener divertOptionsButtonListener = 
				new MQStubbingConfigurationPanel.OptionsButtonListener(this, OptionsPanelDialog.MqTransportOptions.STUB_MODEL_OPEN, GHMessages.ModelQueuePanel_OpenOptionsDialogTitle, m_jtfDivertQueueOpenOverrides);
		divertOptionsButton.addActionListener(divertOptionsButtonListener);
		divertOptionsButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);		
		divertQueueOptionsPanel.add(divertOptionsButton, "4,0");
		divertQueueOptionsPanel.add(m_lblDivertQueueSuffix, "0,2");
		divertQueueOptionsPanel.add(m_jtfDivertQueueSuffix, "2,2");
		
		// The pass-through panel goes below the two fixed-queue panels, in rows 4 and 6.
		layoutCommonPassThroughOptions();
	}

	/**
	 * Listener which is put on the options panel buttons
	 */
	private class OptionsButtonListener implements ActionListener{

		private final JComponent parentPanel; // Component for showing the dialogue box over
		private final OptionsPanelDialog.MqTransportOptions transportOption; // Transport type that is using this dialogue box
		private final String dialogueBoxTitle; // Title of the dialogue box to be launched
		/**
		 * Text field whose contents seed the dialog and which is handed to it when it is reset.
		 */
		private final JTextField OpenOptionsTextField; 

		public OptionsButtonListener(JComponent parent, OptionsPanelDialog.MqTransportOptions option, String title, JTextField textField) {
			dialogueBoxTitle = title;
			transportOption = option;
			OpenOptionsTextField = textField;
			this.parentPanel = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// An empty field, or text that is not a decimal integer such as a tag, opens the
			// dialog with no initial value.
			if(OpenOptionsTextField.getText().equals("")){
				getOptionsPanelDialog(parentPanel, transportOption, dialogueBoxTitle , null, OpenOptionsTextField);
			}else{
				Integer number = null;
				try{
					// For example "16" gives 16, while "MQOO_X" or " 16" with a leading space
					// throw and leave number null.
					number = Integer.parseInt(OpenOptionsTextField.getText());
				}catch(NumberFormatException nfe){
					// left as null
				}
				getOptionsPanelDialog(parentPanel, transportOption, dialogueBoxTitle , number, OpenOptionsTextField);
			}
		}
	}

	/**
	 * Wraps the panel in a titled border and places it in the given row; row 2 becomes the
	 * constraint "0,2".
	 */
	private void addModelQueuePanel(ModelQueuePanel panel,String title,int row){
		JPanel container = new JPanel(new BorderLayout());
		container.setBorder(SwingFactory.createTitledBorder(title));
		container.add(panel, BorderLayout.CENTER);	
		jpModelQueues.add(container, "0,"+row);			
	}
	
	/**
	 * Built again on each relayout of an exit type, around the single member text field.
	 */
	private JPanel createPassThroughOpenOptionsPanel() {
		// Options panel
		JPanel passthroughPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, //
															{ TableLayout.PREFERRED} }));
		
		passthroughPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.MQStubbingConfigurationPanel_passThroughQueueOpenOptionsBorder));

		// Label
		passthroughPanel.add(new JLabel(GHMessages.MQStubbingConfigurationPanel_openOptionsLabel), "0,0");

		// Text field
		passthroughPanel.add(jtfPassThroughQOpenOptions, "2,0");
		// Three tooltip lines joined with HTML line breaks: the general hint, the default
		// pass-through options text and the set-all-context note.
		jtfPassThroughQOpenOptions.setToolTipText(String.format( "<html>%s<br/>%s<br/>%s</html>",GHMessages.MQStubbingConfigurationPanel_openOptionsToolTip,DEFAULT_PT_Q_OPEN_OPTIONS,GHMessages.MQStubbingConfigurationPanel_openOptionsToolTip_setAllContextUsage));

		// Options button
		JButton optionsButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);		
		MQStubbingConfigurationPanel.OptionsButtonListener optionsButtonListener = 
				new MQStubbingConfigurationPanel.OptionsButtonListener(this, OptionsPanelDialog.MqTransportOptions.STUB_MODEL_OPEN, GHMessages.ModelQueuePanel_OpenOptionsDialogTitle, jtfPassThroughQOpenOptions);
		optionsButton.addActionListener(optionsButtonListener);
		optionsButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		passthroughPanel.add(optionsButton, "4,0");
		return passthroughPanel;
	}
}
