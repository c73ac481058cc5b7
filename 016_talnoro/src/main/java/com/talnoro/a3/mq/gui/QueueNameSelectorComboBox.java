/*
 * Builds an editable most-recently-used combo box for entering an MQ queue name, with a scrolling
 * tag-aware text field as its editor. The model holds recent entries under a fixed key prefix,
 * plus a browse entry labelled with a message string. The combo box is given QueueNameBrowser,
 * which opens a queue name selector dialog seeded with the typed text. It returns the chosen name,
 * or that text when the dialog gives none.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.comboboxes.ComboBrowser;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUEditableBrowseComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * This class controls the behaviour of the queue name combo box.
 */
public class QueueNameSelectorComboBox{

	/*
	 * MODEL_ITEM_ID is a constant piece of text. 
	 * You need the SAME KEY every time you try to retrieve items out of the model.
	 */
	private final String MODEL_ITEM_ID = "mq.queue.name.";

	private final int NUM_ITEMS_TO_SHOW = 5;

	// the model
	private final MRUBrowseComboBoxModel model = new MRUBrowseComboBoxModel(MODEL_ITEM_ID, UserProfile.getInstance(), NUM_ITEMS_TO_SHOW, GHMessages.QueueNameSelectorComboBox_browseNames);

	//the combo box
	private final MRUEditableBrowseComboBox comboBox;

	public QueueNameSelectorComboBox(final ScrollingTagAwareTextField scrollingTagAwareTextField, final MQTransport transport, final String title){
		// The editor is swapped after construction so that typed text lives in the supplied
		// scrolling field. The MRU focus listener is then attached to that same field.
		comboBox = new MRUEditableBrowseComboBox(model, new QueueNameBrowser(transport,title));
		comboBox.addItemListener(new OpensBrowserOnBrowseItemNameSelection());
		MRUBasicComboBoxEditor mruBasicComboBoxEditor = new MRUBasicComboBoxEditor(scrollingTagAwareTextField);
		comboBox.setEditor(mruBasicComboBoxEditor);
		comboBox.removeCustomPopupListener();
		comboBox.addMRUFocusListener(mruBasicComboBoxEditor.getEditorComponent());
	}

	class MRUBasicComboBoxEditor extends BasicComboBoxEditor{
		ScrollingTagAwareTextField scrollingTagAwareTextField;
		public MRUBasicComboBoxEditor(final ScrollingTagAwareTextField scrollingTagAwareTextField){
			this.scrollingTagAwareTextField = scrollingTagAwareTextField;
			this.scrollingTagAwareTextField.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
			this.scrollingTagAwareTextField.getTextComponent().setBorder(BorderFactory.createEmptyBorder());
		}

		@Override
		public void setItem(final Object anObject) {
			// Null or empty items are ignored, so selecting such an item keeps the current text
			// instead of clearing it.
			if (anObject != null && !anObject.equals("")) {
				scrollingTagAwareTextField.setText(String.valueOf(anObject));
			}
		}

		@Override
		public Object getItem(){
			// The item is read straight from the text field, so whatever is typed counts as the
			// combo box value.
			return scrollingTagAwareTextField.getText();
		}
		
		@Override
		public Component getEditorComponent() {
			return scrollingTagAwareTextField;
		}
		
	}
	/**
	 * Reselects the browse item when the user selects it in the combo box.
	 */
	private class OpensBrowserOnBrowseItemNameSelection implements ItemListener{

		@Override
		public void itemStateChanged(final ItemEvent e) {
			// Acts only when the browse entry is selected, and sets that entry again as the
			// selected item by its text.
			if (e.getStateChange() == ItemEvent.SELECTED && e.getItem().toString().equals(model.getBrowseItemName())) {
				comboBox.setSelectedItem(e.getItem().toString());
			}
		}
	}

	/**
	 * 
	 * @return the editable combo box
	 */
	public MRUEditableBrowseComboBox getComboBox() {
		return comboBox;
	}

	/**
	 * Opens the queue name selector dialog and returns the chosen queue name.
	 */
	private class QueueNameBrowser implements ComboBrowser{

		private final MQTransport transport;
		private final String title;

		public QueueNameBrowser(final MQTransport transport, final String title) {
			this.transport = transport;
			this.title = title;
		}

		public Object getBrowserItem(Object currentSelection, final Component parent) {

			// Null and the browse label are not queue names, so the dialog starts with empty text.
			// Any other value that differs from the typed text is replaced by the typed text.
			if(currentSelection == null || currentSelection.equals(GHMessages.QueueNameSelectorComboBox_browseNames)){
				currentSelection = "";
			}else if(!currentSelection.equals(comboBox.getTypedText())){
				currentSelection = comboBox.getTypedText();
			}

			final QueueNameSelectorDialog queueNameSelectorDialog = new QueueNameSelectorDialog(transport,(JComponent)parent,title,(String) currentSelection);
			final String selectedItem = queueNameSelectorDialog.getSelectedQueueName();
			// A null result returns the normalised text, so the box keeps its current value.
			if(selectedItem == null){
				return currentSelection;
			}
			return selectedItem;
		}
	}
}
