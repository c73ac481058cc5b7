/*
 * Shows a modal picker for IBM MQ open, get and put option flags, and turns the chosen flags into
 * one integer written into a text field. At construction, the int constants of
 * com.ibm.mq.constants.CMQC are read by reflection into three value-to-name maps, filtered by name
 * prefix. Each resetDialog call refills the list from the map for its option kind, preselects the
 * entries whose values combine to a given or default number, rebuilds the panel and shows it. The
 * OK listener ORs the selected values and writes the result into whichever text field was passed,
 * or writes empty text when the result equals that kind's default.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.divert.DistributedDivertManager;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as the list's selection listener, but valueChanged does nothing; selections are
 * read only when OK is pressed.
 */
public class OptionsPanelDialog extends JDialog implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(OptionsPanelDialog.class.getName());

	/**
	 * Each map goes from option value to CMQC field name, one map per option family. TreeMap keeps
	 * the keys ascending, which fixes the list order and the index arithmetic in
	 * getSelectedIndicies. When two names share a value, the later put replaces the earlier name.
	 */
	private final TreeMap<Integer,String> openMapIntStr = new TreeMap<>();
	private final TreeMap<Integer,String> getMapIntStr = new TreeMap<>();
	private final TreeMap<Integer,String> putMapIntStr = new TreeMap<>();
	/**
	 * Becomes true only once createOptionMaps reads an int constant it does not skip. It stays
	 * false if CMQC cannot be loaded.
	 */
	private boolean mapsCreated = false;

	/**
	 * The five *_OPEN kinds use the open map. GET, BROWSE_FIRST and BROWSE_NEXT use the get map,
	 * and PUT uses the put map.
	 */
	public static enum MqTransportOptions {
		READ_OPEN,
		WRITE_OPEN,
		BROWSE_OPEN,
		TEMP_DEST_OPEN,
		STUB_MODEL_OPEN,
		GET,
		PUT,
		BROWSE_FIRST,
		BROWSE_NEXT;
	}

	private final JPanel panel;
	private final JButton cancelButton;
	/**
	 * Shared by every JList built in layoutPanel, and cleared and refilled on each reset.
	 */
	private final DefaultListModel<Option> listModel = new DefaultListModel<>();
	private final int DIALOG_WIDTH = 400;

	public OptionsPanelDialog(JComponent parent, String title){
		super((Window) GeneralGUIUtils.getWindowForParent(parent), title);
		// Application-modal, so setVisible(true) in layoutPanel blocks the caller until OK or
		// Cancel hides the dialog.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		cancelButton = new JButton(GHMessages.OptionsPanelDialog_cancelString);
		// The cancel button is made once and re-added to each rebuilt button row. It only hides
		// the dialog and leaves the text field as it was.
		final CancelListener cancelListener = new CancelListener(this);
		cancelButton.addActionListener(cancelListener);
		// The maps are built once per dialog instance, and every later reset reuses them.
		createOptionMaps(parent);
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {}

	public boolean areTheMapsCreated() {
		return mapsCreated;
	}

	/**
	 * Create an error dialog and show it.
	 */
	public void createErrorDialog() {
		final JPanel errorPanel = new JPanel(new BorderLayout());
		// Wrapping the message in html lets the label break long text over several lines.
		final JLabel errorLabel = new JLabel("<html>" + GHMessages.OptionsPanelDialog_errorDialogLabel + "</html>");
		errorPanel.add(errorLabel, BorderLayout.CENTER);

		final GHGenericDialog errorDialog = GHGenericDialog.createDialog(this, errorPanel,GHMessages.OptionsPanelDialog_errorDialogTitle, null, 1);
		errorDialog.setVisible(true);
	}

	/**
	 * This function is the gateway through which the dialog is populated, set up, and shown.
	 */
	public void resetDialog(final MqTransportOptions option, final String title, final Integer number, final ScrollingTagAwareTextField scrollingTextField){
		resetDialog(option,title,number,scrollingTextField,null);
	}

	/**
	 * This function is the gateway through which the dialog is populated, set up, and shown.
	 */
	public void resetDialog(final MqTransportOptions option, final String title, final Integer number, final JTextField jTextField){
		resetDialog(option,title,number,null,jTextField);
	}

	/**
	 * This function is the gateway through which the dialog is populated, set up, and shown.
	 */
	public void resetDialog(final MqTransportOptions option, final String title, final Integer number, final ScrollingTagAwareTextField scrollingTextField, final JTextField jTextField){
		// Order matters here. The model is refilled before layoutPanel computes the selected
		// indices against it, and the panel is emptied so the old list and buttons are not stacked
		// with the new ones.
		listModel.removeAllElements();
		populateListModel(option);
		panel.removeAll();
		layoutPanel(option,number,scrollingTextField,jTextField,title);
	}

	/**
	 * This function sets up the dialog.
	 */
	private void layoutPanel(final MqTransportOptions option, final Integer initialSelectedNumber, final ScrollingTagAwareTextField scrollingTextField, final JTextField jTextField, final String title) {
		final JList<Option> list = new JList<>(listModel);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.addListSelectionListener(this);

		// A number from the caller takes priority. With null, the default constant for that kind
		// is preselected, and PUT starts from 0.
		if(initialSelectedNumber != null){
			list.setSelectedIndices(getSelectedIndicies(option,initialSelectedNumber));
		}else{
			switch (option) {
			case READ_OPEN:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_QO_READ));
				break;
			case WRITE_OPEN:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_QO_WRITE));
				break;
			case BROWSE_OPEN:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_QO_BROWSE));
				break;
			case TEMP_DEST_OPEN:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_TEMP_DEST_MODEL_QO));
				break;
			case STUB_MODEL_OPEN:
				list.setSelectedIndices(getSelectedIndicies(option, DistributedDivertManager.DEFAULT_MODEL_Q_OPEN_OPTIONS));
				break;
			case GET:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_Q_GET_TAKE));
				break;
			case PUT:
				list.setSelectedIndices(getSelectedIndicies(option, 0));
				break;
			case BROWSE_FIRST:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_Q_BROWSE_FIRST));
				break;
			case BROWSE_NEXT:
				list.setSelectedIndices(getSelectedIndicies(option, MQTransport.DEFAULT_Q_BROWSE_NEXT));
				break;
			default:
				break;
			}
		}

		// The row count equals the model size, so every option shows without scrolling.
		list.setVisibleRowCount(listModel.getSize());

		final JScrollPane listScrollPane = new JScrollPane(list);
		setMinimumSize(new Dimension(DIALOG_WIDTH, list.getHeight()));

		final JButton okButton = new JButton(GHMessages.OptionsPanelDialog_okString);
		// The listener holds this reset's list and text fields, which is why each reset builds its
		// own OK button.
		final OKListener okListener = new OKListener(this, list, option, scrollingTextField, jTextField);
		okButton.addActionListener(okListener);

		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.LINE_AXIS));
		buttonPane.add(cancelButton);
		buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
		buttonPane.add(okButton);
		buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(listScrollPane, BorderLayout.CENTER);
		panel.add(buttonPane, BorderLayout.PAGE_END);
		add(panel);
		setTitle(title);

		// pack sizes the dialog to the list and buttons before centring, so the centring uses the
		// final size.
		pack();

		GeneralGUIUtils.centreOnScreen(this);
		// Because the dialog is modal, this call blocks until the dialog is hidden.
		setVisible(true);
	}

	/**
	 * This function returns an array of int which represent which of the items in the list are to be selected.
	 *
	 * @return An array of integers which represents which items in the list should be selected.
	 */
	private int[] getSelectedIndicies(final MqTransportOptions option, final int initialSelectedNumber){
		final ArrayList<Integer> selectedIndices = new ArrayList<>();
		NavigableSet<Integer> keySet;
		switch (option) {
		case READ_OPEN:
		case WRITE_OPEN:
		case BROWSE_OPEN:
		case TEMP_DEST_OPEN:
		case STUB_MODEL_OPEN:
			// Descending order tries the largest flags first, so a combined number is matched
			// greedily from its highest parts.
			keySet = openMapIntStr.descendingKeySet();
			break;
		case GET:
		case BROWSE_FIRST:
		case BROWSE_NEXT:
			keySet = getMapIntStr.descendingKeySet();
			break;
		default:
			keySet = putMapIntStr.descendingKeySet();
			break;
		}

		// List rows are in ascending key order, so the index counts down from the last row while
		// keys are walked from largest to smallest.
		int index = keySet.size()-1;
		int currentBitwiseTotal = 0;
		int temBitwiseTotal;

		// Example with keys 1, 2, 4, 8, 16 and target 9: 16 is not below 9. 8 gives 8 and is
		// selected. 4 would give 12 and 2 would give 10, both above 9, so they are skipped. 1
		// gives 9 and is selected, so the rows of 8 and 1 are returned.
		for (final Integer key : keySet) {
			// The walk stops at an exact match. Every earlier key is larger than the target, so
			// none was selected before, and the match is the only selection.
			if(key == initialSelectedNumber){
				selectedIndices.add(index);
				break;
			}
			if((key<initialSelectedNumber)){
				temBitwiseTotal = (currentBitwiseTotal | key);
				// A flag is added only while the running OR stays at or below the target. Keys
				// equal to 0 are never added through this branch.
				if((temBitwiseTotal <=  initialSelectedNumber) && (key!=0)){
					selectedIndices.add(index);
					currentBitwiseTotal = (currentBitwiseTotal | key);
				}
			}
			index--;
		}

		// Copies the result to an int array because JList.setSelectedIndices takes one.
		final int[] selectedIndicesArray = new int[selectedIndices.size()];
		for(int i=0;i<=selectedIndices.size()-1;i++){
			selectedIndicesArray[i] = selectedIndices.get(i);
		}
		return selectedIndicesArray;
	}


	/**
	 * This function populates the list of options (from the map created) in the dialog.
	 */
	private void populateListModel(final MqTransportOptions option) {
		// Rows are added in ascending key order, which is the order getSelectedIndicies relies on.
		switch (option) {
		case READ_OPEN:
		case WRITE_OPEN:
		case BROWSE_OPEN:
		case TEMP_DEST_OPEN:
		case STUB_MODEL_OPEN:
			for(final Integer key : openMapIntStr.keySet()){
				final String name = openMapIntStr.get(key);
				listModel.addElement(new Option(name, key));
			}
			break;
		case GET:
		case BROWSE_FIRST:
		case BROWSE_NEXT:
			for(final Integer key : getMapIntStr.keySet()){
				final String name = getMapIntStr.get(key);
				listModel.addElement(new Option(name, key));
			}
			break;
		default:
			for(final Integer key : putMapIntStr.keySet()){
				final String name = putMapIntStr.get(key);
				listModel.addElement(new Option(name, key));
			}
			break;
		}
	}

	/**
	 * This function creates maps for the MQ open, get and put option constants.
	 */
	private void createOptionMaps(final JComponent parent){
		Field[] fieldsCopy;
		try {
			// If the MQ class is absent or a field read fails, the exception is logged below, and
			// the maps keep whatever was added before the failure.
			final Class<?> clazz = Class.forName("com.ibm.mq.constants.CMQC");
			final Field[] fields = clazz.getFields();
			fieldsCopy = fields;
			for (final Field field : fieldsCopy) {
				final String fieldName = field.getName();
				// Only int constants are taken, since each value is cast to Integer and later
				// ORed.
				if(field.getType().getTypeName().equals("int")){
					// Matching is by substring, so a name containing the prefix anywhere
					// qualifies. The named exclusions are then skipped.
					if(fieldName.contains("MQOO_")){
						if(fieldName.contains("MQOO_READ_AHEAD_AS_Q_DEF")){
							continue;
						}
						// For a static field, the argument passed to get is ignored.
						openMapIntStr.put((Integer) field.get(clazz),fieldName);
					}
					if(fieldName.contains("MQGMO_")){
						if(fieldName.contains("MQGMO_NONE") ||
								fieldName.contains("MQGMO_VERSION_1") ||
								fieldName.contains("MQGMO_VERSION_2") ||
								fieldName.contains("MQGMO_VERSION_3")){
							continue;
						}
						getMapIntStr.put((Integer) field.get(clazz), fieldName);
					}
					if(fieldName.contains("MQPMO_")) {
						if(fieldName.contains("MQPMO_RESPONSE_AS_TOPIC_DEF") ||
								fieldName.contains("MQPMO_NONE") ||
								fieldName.contains("MQPMO_VERSION_1") ||
								fieldName.contains("MQPMO_VERSION_2")){
							continue;
						}
						putMapIntStr.put((Integer) field.get(clazz),fieldName);
					}
					// Set for any int constant that reaches this point, including constants that
					// match no prefix.
					mapsCreated = true;
				}
			}
		}catch(final Exception e){
			//not able to build the maps
			LOGGER.log(Level.WARNING, "Unable to create the Options Panel Dialog.", e);
		}
	}

	/**
	 * This class makes up each option in the list.
	 */
	class Option {

		String name;
		Integer value;

		public Option(final String n, final Integer v){
			name = n;
			value = v;
		}

		public String getName(){
			return name;
		}

		public Integer getValue(){
			return value;
		}

		@Override
		public String toString() {
			// The list displays the CMQC field name for each row.
			return name;
		}
	}

	class CancelListener implements ActionListener {

		JDialog dialog;

		public CancelListener(final JDialog d){
			dialog = d;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			dialog.setVisible(false);
		}
	}

	/**
	 * This class takes care of the ok button. It sets the text of the options text field to the bitwise OR of the selected items,
	 * or to empty text when that equals the default.
	 */
	class OKListener implements ActionListener {

		JDialog dialog;
		MqTransportOptions transportOption;
		ScrollingTagAwareTextField optionsScrollingTextField;
		JTextField optionsJTextField;
		JList<Option> list;

		public OKListener(final JDialog d, final JList<Option> l, final MqTransportOptions option, final ScrollingTagAwareTextField scrollingTextField, final JTextField jTextField){
			dialog = d;
			list = l;
			transportOption = option;
			optionsScrollingTextField = scrollingTextField;
			optionsJTextField = jTextField;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Order and repeated bits do not change the OR. For example, selecting values 8 and 1
			// gives 9.
			final List<Option> selectedOptionNames = list.getSelectedValuesList();
			if(!selectedOptionNames.isEmpty()){
				int bitwiseTotal = 0;
				for(final Option selectedOption : selectedOptionNames){
					final Integer value = selectedOption.getValue();
					bitwiseTotal = bitwiseTotal | value;
				}
				String bitwiseTotalText = Integer.toString(bitwiseTotal);
				// A total equal to the kind's default constant, or 0 for PUT, is written as empty
				// text instead of the number.
				switch (transportOption) {
				case READ_OPEN:
					if(bitwiseTotal == MQTransport.DEFAULT_QO_READ){
						bitwiseTotalText = "";
					}
					break;
				case WRITE_OPEN:
					if(bitwiseTotal == MQTransport.DEFAULT_QO_WRITE){
						bitwiseTotalText = "";
					}
					break;
				case BROWSE_OPEN:
					if(bitwiseTotal == MQTransport.DEFAULT_QO_BROWSE){
						bitwiseTotalText = "";
					}
					break;
				case TEMP_DEST_OPEN:
					if(bitwiseTotal == MQTransport.DEFAULT_TEMP_DEST_MODEL_QO){
						bitwiseTotalText = "";
					}
					break;
				case STUB_MODEL_OPEN:
					if(bitwiseTotal == DistributedDivertManager.DEFAULT_MODEL_Q_OPEN_OPTIONS){
						bitwiseTotalText = "";
					}
					break;
				case GET:
					if(bitwiseTotal == MQTransport.DEFAULT_Q_GET_TAKE){
						bitwiseTotalText = "";
					}
					break;
				case PUT:
					if(bitwiseTotal == 0){
						bitwiseTotalText = "";
					}
					break;
				case BROWSE_FIRST:
					if(bitwiseTotal == MQTransport.DEFAULT_Q_BROWSE_FIRST){
						bitwiseTotalText = "";
					}
					break;
				case BROWSE_NEXT:
					if(bitwiseTotal == MQTransport.DEFAULT_Q_BROWSE_NEXT){
						bitwiseTotalText = "";
					}
					break;
				default:
					break;
				}

				// The scrolling field is used when both fields are given. Otherwise the plain
				// field must have been set.
				if(optionsScrollingTextField != null){
					optionsScrollingTextField.setText(bitwiseTotalText);
				}else{
					optionsJTextField.setText(bitwiseTotalText);
				}

			}else{
				// With nothing selected, the field is cleared as well.
				if(optionsScrollingTextField != null){
					optionsScrollingTextField.setText("");
				}else{
					optionsJTextField.setText("");
				}
			}
			dialog.setVisible(false);
		}
	}
}
