package com.talnoro.a3.mq.gui;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.ibm.mq.MQException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog that allows a user to view the queue names of a queue manager
 * and choose one.
 * The dialog is filterable by all or an initial group of characters.
 */
public class QueueNameSelectorDialog extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	private static final ImageIcon FILTER_ICON = ImageRegistry.getImage(SharedImages.REPAIR_ENABLE_FILTER);

	private final MQTransport transport;

	private List<String> allQueueNames;
	private String selectedQueueName;

	private final int NUM_NAMES_TO_DISPLAY = 20;
	private final int DIALOG_WIDTH = 400;
	private final int DIALOG_HEIGHT = 200;

	private final JTextField filterTextField = new JTextField();
	private final JLabel filterTextFieldLabel = new JLabel(FILTER_ICON);

	private final JPanel dialogPanel = new JPanel(new BorderLayout());
	private final JPanel ListPanel = new JPanel(new BorderLayout());
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private JList<String> list;
	private boolean filterTextNotAQueueName = false;

	/**
	 * The queue names are fetched before any component is built; if fetching fails the constructor
	 * returns early, so the dialog is never shown and getSelectedQueueName returns null.
	 */
	public QueueNameSelectorDialog(final MQTransport transport, final JComponent parent, final String title, final String currentSelection) {

		super(GeneralGUIUtils.getWindowForParent(parent), title, 0, true);

		this.transport = transport;
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		getAllQueueNames();

		if (this.allQueueNames == null){
			return;
		}

		buildDialog(currentSelection);
	}

	public String getSelectedQueueName(){
		return this.selectedQueueName;
	}

	@Override
	public void onOK() {
		// A single remaining entry is taken even when nothing is selected, so typing a unique
		// prefix and pressing OK is enough. That entry may be the "not a queue name" message, so
		// OK must stay disabled while filterTextNotAQueueName is true.
		if (this.listModel.size() == 1){
			this.selectedQueueName = this.listModel.firstElement();
		}else{
			// With no queues the list was never built, and OK closes with no selection.
			this.selectedQueueName = this.list != null ? this.list.getSelectedValue() : null;
		}
		super.onOK();
	}

	@Override
	public void onCancel() {
		this.selectedQueueName = null;
		super.onCancel();
	}

	private void buildDialog(final String currentSelection){

		// An empty current selection means no filter, so every name is listed; a non-empty one
		// starts the list already filtered by it. A null currentSelection is not accepted here.
		if (currentSelection.equals("")){

			createListModel(null);
		} else {

			createListModel(currentSelection);
		}

		// there was at least one queue name retrieved from the queue manager
		if (!this.listModel.isEmpty()){
			//filter text field
			this.filterTextField.setLayout(new BorderLayout());
			this.filterTextField.addKeyListener(new FilterTextFieldListener());
			this.filterTextField.add(this.filterTextFieldLabel, BorderLayout.EAST);
			this.filterTextFieldLabel.setVisible(false);
			this.dialogPanel.add(this.filterTextField, BorderLayout.NORTH);

			// list of queue names
			this.list = new JList<>(this.listModel);
			this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.list.addListSelectionListener(new QueueNameListSelectionListener());
			this.list.addMouseListener(new QueueNameMouseListener());
			this.list.setVisibleRowCount(this.NUM_NAMES_TO_DISPLAY);

			final JScrollPane listScrollPane = new JScrollPane(this.list);
			listScrollPane.setBackground(this.list.getBackground());
			this.ListPanel.add(listScrollPane, BorderLayout.CENTER);
			this.ListPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			this.dialogPanel.add(this.ListPanel, BorderLayout.CENTER);
			// The panel has not been laid out yet, so its height is still zero at this point; only
			// the width sets a real minimum until pack() runs.
			setMinimumSize(new Dimension(this.DIALOG_WIDTH, this.dialogPanel.getHeight()));

			if (!currentSelection.equals("")){
				this.filterTextFieldLabel.setVisible(true);
				this.filterTextField.setText(currentSelection);

				// An exact match is selected at once; otherwise the text stays as a prefix filter
				// with nothing selected.
				final int index = this.listModel.indexOf(currentSelection);
				if (index != -1) { // the listModel contains currentSelection
					this.list.setSelectedIndex(index);

				}else if (this.filterTextNotAQueueName){

					this.list.setEnabled(false);
					super.getOKButton().setEnabled(false);

				}else if (this.listModel.size() == 1){
					getOKButton().setEnabled(true);
				}
			}else{
				// no current selection, so nothing is selected yet
				super.getOKButton().setEnabled(false);
			}
		} else { // no queue names were retrieved from the queue manager

			// give the user feedback
			final JTextArea textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			textArea.setText(GHMessages.QueueNameSelectorDialog_noQueues);
			this.dialogPanel.add(textArea, BorderLayout.CENTER);
			setMinimumSize(new Dimension(this.DIALOG_WIDTH, this.DIALOG_HEIGHT));
		}

		add(this.dialogPanel);
		pack();
		GeneralGUIUtils.centreOnScreen(this);
		// The dialog is modal, so this call blocks until OK or Cancel closes it and the
		// constructor returns only after the user has chosen.
		setVisible(true);
	}

	/**
	 * Listens for changes in the list, such as selected queue name.
	 */
	private class QueueNameListSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(final ListSelectionEvent e) {

			// Keeps OK enabled only while a name is selected, and records the name as soon as it
			// is selected, not only when OK is pressed.
			if (QueueNameSelectorDialog.this.list.getSelectedValue() == null){
				getOKButton().setEnabled(false);
			}else{
				getOKButton().setEnabled(true);
				QueueNameSelectorDialog.this.selectedQueueName = QueueNameSelectorDialog.this.list.getSelectedValue();
			}
		}
	}

	/**
	 * Listens for mouse clicks over the list of queue names.
	 */
	private class QueueNameMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(final MouseEvent e){

			// A double click only accepts when the click landed on a selected entry, so
			// double-clicking empty space below the list does nothing.
			if (e.getClickCount() == 2 && QueueNameSelectorDialog.this.list.getSelectedValue() != null){

				e.consume();
				onOK();
			}
		}
	}

	/**
	 * Listens for key events over the filter text field.
	 */
	private class FilterTextFieldListener extends KeyAdapter{

		@Override
		public void keyTyped(final KeyEvent e){

			// enter was pressed
			if (KeyEvent.getExtendedKeyCodeForChar(e.getKeyChar()) == KeyEvent.VK_ENTER){

				// there is only one item in the list
				if (QueueNameSelectorDialog.this.listModel.size() == 1 && !QueueNameSelectorDialog.this.filterTextNotAQueueName){

					e.consume();
					onOK();

				} else if (QueueNameSelectorDialog.this.list.getSelectedValue() != null){

					e.consume();
					onOK();

				} else{
					e.consume();
					onCancel();
				}

			}else{

				// keyTyped fires before the field's document takes a typed character, so it is put
				// in by hand where the field will put it: in place of the selection, at the caret.
				// Backspace, delete and paste are bound to the key press and are already applied.
				String filterText = QueueNameSelectorDialog.this.filterTextField.getText();
				if (!Character.isISOControl(e.getKeyChar())){
					filterText = filterText.substring(0, QueueNameSelectorDialog.this.filterTextField.getSelectionStart()) + e.getKeyChar()
							+ filterText.substring(QueueNameSelectorDialog.this.filterTextField.getSelectionEnd());
				}

				// if there is no filter text, don't display the filter icon
				if (filterText.isEmpty()){
					QueueNameSelectorDialog.this.filterTextFieldLabel.setVisible(false);
				}else{
					QueueNameSelectorDialog.this.filterTextFieldLabel.setVisible(true);
				}

				createListModel(filterText);
				QueueNameSelectorDialog.this.list.setModel(QueueNameSelectorDialog.this.listModel);

				// Selects the first match so Enter and the arrow keys have a starting point; this
				// is skipped when the only entry is the "not a queue name" message.
				if (!QueueNameSelectorDialog.this.filterTextNotAQueueName){
					QueueNameSelectorDialog.this.list.setSelectedIndex(0);
				}

				if (QueueNameSelectorDialog.this.filterTextNotAQueueName){

					QueueNameSelectorDialog.this.list.setEnabled(false);
					getOKButton().setEnabled(false);
				} else{
					QueueNameSelectorDialog.this.list.setEnabled(true);

					if (QueueNameSelectorDialog.this.listModel.size() == 1){
						getOKButton().setEnabled(true);
					}
				}
				QueueNameSelectorDialog.this.dialogPanel.revalidate();
			}
		}

		@Override
		public void keyPressed(final KeyEvent e){

			// The arrow keys are handled on the text field so focus can stay in the filter while
			// the selection moves. Down stops at the last entry and does nothing while the message
			// entry is shown.
			if (KeyEvent.getKeyText(e.getKeyCode()).equals("Down") &&
					QueueNameSelectorDialog.this.list.getSelectedIndex() != QueueNameSelectorDialog.this.listModel.getSize() - 1 &&
					!QueueNameSelectorDialog.this.filterTextNotAQueueName){

				QueueNameSelectorDialog.this.list.setSelectedIndex(QueueNameSelectorDialog.this.list.getSelectedIndex() + 1);
				QueueNameSelectorDialog.this.dialogPanel.revalidate();

			}if (KeyEvent.getKeyText(e.getKeyCode()).equals("Up") && QueueNameSelectorDialog.this.list.getSelectedIndex() > 0){
				QueueNameSelectorDialog.this.list.setSelectedIndex(QueueNameSelectorDialog.this.list.getSelectedIndex() -1);
				QueueNameSelectorDialog.this.dialogPanel.revalidate();
			}
		}
	}

	/**
	 * Examines each string found in allQueueNames and if it begins with initialCharacters,
	 * adds it to the listModel.
	 * @param initialCharacters the initial characters that the returned queue names should begin with.
	 */
	private void createListModel(final String initialCharacters){

		this.listModel.removeAllElements();
		int numNamesAdded = 0;
		for (final String name : this.allQueueNames) {
			// Checked before adding, so up to NUM_NAMES_TO_DISPLAY + 1 names are listed; with the
			// limit of 20, that is 21 entries.
			if (numNamesAdded > this.NUM_NAMES_TO_DISPLAY){
				break;
			}

			if (initialCharacters == null){
				this.listModel.addElement(name);
				numNamesAdded++;
			} else { // compare filter text to initial characters of each name
				// Prefix matching ignores case, so "dev" matches "DEV.QUEUE.1".
				if (name.toLowerCase().startsWith(initialCharacters.toLowerCase())) {
					this.listModel.addElement(name);
					numNamesAdded++;
				}
			}
		}

		// no queue names were added
		if (this.listModel.isEmpty() && !this.allQueueNames.isEmpty()){

			this.listModel.addElement(MessageFormat.format(GHMessages.QueueNameSelectorDialog_notAQueueName, initialCharacters));
			this.filterTextNotAQueueName = true;

		}else{
			this.filterTextNotAQueueName = false;
		}
	}

	/**
	 * Retrieves all queue names belonging to the queue manager and sets
	 * the instance variable allQueueNames.
	 */
	private void getAllQueueNames(){

		try {
			// A null argument is passed to getQueueNames; the result is used as the full list to
			// filter.
			this.allQueueNames = this.transport.getQueueNames(null);
		} catch (final MQException allQueueNamesFailed) {

			// An MQException is reported with the permissions message. Any other failure shows its
			// own message. Both leave allQueueNames null, which stops the dialog from being built.
			final GHExceptionDialog.Builder error = new GHExceptionDialog.Builder(allQueueNamesFailed, GHMessages.QueueNameSelectorDialog_incorrectPermissions);
			GHExceptionDialog.showDialog(error);
			this.allQueueNames = null;

		} catch (final Exception allQueueNamesFailed2){

			final GHExceptionDialog.Builder error = new GHExceptionDialog.Builder(allQueueNamesFailed2, allQueueNamesFailed2.getMessage());
			GHExceptionDialog.showDialog(error);
			this.allQueueNames = null;
		}
	}
}
