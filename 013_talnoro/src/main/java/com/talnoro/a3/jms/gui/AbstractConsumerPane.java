/*
 * Builds a Swing pane for setting up a JMS consumer. The first row holds the destination field,
 * optionally preceded by a destination type combo. When durable subscriptions are supported, that
 * row also holds a durable checkbox and a subscription name field. The second row holds the
 * message selector field. buildPanel must run before setListeners, saveState, restoreState and
 * getToolTip, because it creates the text fields those methods read. State is saved to and
 * restored from a Config under fixed keys, and the combo, the checkbox, setEnabled and
 * restoreState keep the durable controls' enabled state in step.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.jms.utils.JMSDestinationType;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

public class AbstractConsumerPane extends A3GUIPane {
	/**
	 * Display name for message selector
	 */
	public static final String MESSAGE_SELECTOR_NAME = GHMessages.AbstractConsumerPane_msgSelector;

	private ScrollingTagAwareTextField destinationText;
	/**
	 * Created with the pane rather than in buildPanel, so it exists before the panel is built; its
	 * items are JMSDestinationType.CONCRETE_TYPES, and its selected index is what saveState
	 * stores.
	 */
	private final JComboBox destinationTypeBox = new JComboBox<>(JMSDestinationType.CONCRETE_TYPES);
	private ScrollingTagAwareTextField filterText;
	private JPanel consumerPanel = new JPanel();
	private String destinationTypeLabel = "Destination";
	private boolean showType = false;
	private boolean supportsDurableSubscription = false;
	private JCheckBox durableCheckbox;
	private ScrollingTagAwareTextField durableSubscriptionName;

	/**
	 * Columns are label, 5 px gap, stretching destination field, 5 px gap, durable checkbox, 5 px
	 * gap and a 150 px subscription name; rows are the first row, a 5 px gap and the selector row.
	 * A constraint such as "2,0,6,0" spans columns 2 to 6 of row 0.
	 */
	private final double[][] consumerPanelSize = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED,
		5, 150}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

	/**
	 * Constructor for the AbstractConsumerPane object
	 *
	 * @param ts - The tag support callback
	 * @param destinationTypeLabel - The label for the destination (Queue, Topic etc)
	 * @param showType - Show types?
	 * @param supportsDurableSubscription - Does the consumer support durable Topic subscription?
	 */
	public AbstractConsumerPane(String destinationTypeLabel, boolean showType, TagSupport ts, boolean supportsDurableSubscription) {
		super(ts);
		this.destinationTypeLabel = destinationTypeLabel;
		this.showType = showType;
		this.supportsDurableSubscription = supportsDurableSubscription;
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#buildPanel()
	 */
	protected void buildPanel() {
		destinationText = getTagSupport().createTagAwareTextField();
		filterText = getTagSupport().createTagAwareTextField();
		durableSubscriptionName = getTagSupport().createTagAwareTextField();
		consumerPanel = new JPanel(new TableLayout(consumerPanelSize));
		consumerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		consumerPanel.add(new JLabel(JMSDestinationType.externalise(destinationTypeLabel)), "0,0");

		// When the type combo is shown, the destination field and the combo are wrapped in a small
		// sub-panel, and that wrapper takes the field's cell.
		JComponent dest = destinationText;
		if (showType) {
			JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},
					{TableLayout.PREFERRED}}));
			panel.add(destinationTypeBox, "0,0");
			panel.add(dest, "2,0");
			dest = panel;
		}

		if (supportsDurableSubscription) {
			durableCheckbox = new JCheckBox(GHMessages.AbstractConsumerPane_durable);
			// A new checkbox is unselected, so the name field starts disabled until the box is
			// ticked.
			durableSubscriptionName.setEnabled(durableCheckbox.isSelected());
			durableSubscriptionName.setToolTipText(GHMessages.AbstractConsumerPane_durableSubScriptionName);
			durableCheckbox.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					JCheckBox box = (JCheckBox)e.getSource();
					durableSubscriptionName.setEnabled(box.isSelected());
				}
			});

			if(showType) {
				destinationTypeBox.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						// A selection change also fires DESELECTED for the old item; only the
						// SELECTED event for the new item is handled, so the state is set once per
						// change.
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// Durable subscriptions apply only to topics, so any other type
							// disables both the checkbox and the name field; on Topic the name
							// field follows the checkbox.
							if(e.getItem().toString().equals("Topic")) { //$NON-NLS-1$
								// Enable checkbox
								durableCheckbox.setEnabled(true);
								durableSubscriptionName.setEnabled(durableCheckbox.isSelected());
							} else {
								durableCheckbox.setEnabled(false);
								durableSubscriptionName.setEnabled(false);
							}
						}
					}
				});
			}

			consumerPanel.add(durableCheckbox, "4,0");
			consumerPanel.add(durableSubscriptionName, "6,0");
			// With durable controls, the destination takes column 2 alone and leaves columns 4 and
			// 6 for the checkbox and name; otherwise it spans columns 2 to 6.
			consumerPanel.add(dest, "2,0");
		} else {
			consumerPanel.add(dest, "2,0,6,0");
		}

		buildSecondRow();
	}

	/**
	 * Fills row 2 with the selector label and field; a subclass can override this method,
	 * createFilterNameLabel or getFilterText to change that row.
	 */
	protected void buildSecondRow() {
		consumerPanel.add(createFilterNameLabel(), "0,2");
		consumerPanel.add(getFilterText(), "2,2,6,2");
	}

	protected JLabel createFilterNameLabel() {
		return new JLabel(MESSAGE_SELECTOR_NAME);
	}

	protected JComponent getFilterText() {
		return filterText;
	}

	/**
	 * Gets the consumerPanel attribute of the AbstractConsumerPane object
	 *
	 * @return The consumerPanel value
	 */
	protected JPanel getConsumerPanel() {
		return consumerPanel;
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIInterface#onChanged(MapChangeListener.Change)
	 */
	@Override
	public void onChanged(MapChangeListener.Change change) {

	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#getMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void getMessage(final Message message) {
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#setMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void setMessage(final Message message) {
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#setListeners(com.talnoro.a3.a3core.ListenerFactory)
	 */
	@Override
	public void setListeners(final ListenerFactory factory) {
		// One document listener is shared by the selector, destination and subscription name
		// fields, so typing in any of them notifies the factory's listener in the same way.
		DocumentListener docListener = factory.createDocumentListener();
		filterText.getDocument().addDocumentListener(docListener);
		destinationText.getDocument().addDocumentListener(docListener);

		ActionListener actionListener = factory.createActionListener();
		destinationTypeBox.addActionListener(actionListener);

		// durableCheckbox exists only when durable subscriptions are supported, hence this guard.
		if(supportsDurableSubscription) {
			durableSubscriptionName.getDocument().addDocumentListener(docListener);
			durableCheckbox.addActionListener(actionListener);
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#saveState(com.talnoro.config.Config)
	 */
	@Override
	public void saveState(final Config config) {
		config.set("JMSDestination", destinationText.getText());  //$NON-NLS-1$
		// The type index is stored only when the combo is shown, yet restoreState applies it
		// whenever the key is present.
		if (showType) {
			config.set("JMSDestinationType", destinationTypeBox.getSelectedIndex());  //$NON-NLS-1$
		}
		config.set("messageSelector", filterText.getText()); //$NON-NLS-1$
		if(supportsDurableSubscription) {
			config.set("durableSubscription", durableCheckbox.isSelected()); //$NON-NLS-1$
			config.set("durableSubscriptionName", durableSubscriptionName.getText()); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState(final Config config) {
		if (config != null) {
			final String destination = config.getString("JMSDestination");  //$NON-NLS-1$
			if (destination != null) {
				destinationText.setText(destination);
			}
			// -1 marks a missing key and leaves the combo on its current item; a stored index is
			// applied as is.
			final int destType = config.getInt("JMSDestinationType", -1);  //$NON-NLS-1$
			if (destType != -1) {
				destinationTypeBox.setSelectedIndex(destType);
			}
			final String subject = config.getString("messageSelector"); //$NON-NLS-1$
			if (subject != null) {
				filterText.setText(subject);
			}
			// durableCheckbox is null unless the pane supports durable subscriptions, so the
			// durable keys are ignored otherwise; a missing flag restores as unchecked.
			if(durableCheckbox != null) {
				boolean durableSelection = config.getBoolean("durableSubscription", false); //$NON-NLS-1$
				durableCheckbox.setSelected(durableSelection);
				if (durableSubscriptionName != null) {
					final String durableName = config.getString("durableSubscriptionName"); //$NON-NLS-1$
					// Setting the enabled state here keeps the name field in step with the
					// restored checkbox and its enabled state, since setSelected fires no action event.
					durableSubscriptionName.setEnabled(durableSelection && durableCheckbox.isEnabled());
					if (durableName != null) {
						durableSubscriptionName.setText(durableName);
					}
				}
			}
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIInterface#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean p_enable) {
		// destinationText is null until buildPanel runs, so an earlier call does nothing.
		if (destinationText != null) {
			destinationText.setEnabled(p_enable);
			filterText.setEnabled(p_enable);
			destinationTypeBox.setEnabled(p_enable);
			if (durableCheckbox != null) {
				// The checkbox is enabled only when the pane is enabled and either the type combo
				// is hidden or Topic is selected; the name field also needs the box ticked. For
				// example, with the pane enabled and Queue selected, both stay disabled.
				durableCheckbox.setEnabled(p_enable && (!showType
						|| String.valueOf(destinationTypeBox.getSelectedItem()).equals("Topic"))); //$NON-NLS-1$
				durableSubscriptionName.setEnabled(durableCheckbox.isEnabled() && durableCheckbox.isSelected());
			}
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIInterface#getToolTip()
	 */
	@Override
	public String getToolTip() {
		// Uses the raw label, not the externalised one, e.g. label Queue, destination orders and
		// an empty selector give "Queue (orders) " plus the selector display name and " ()".
		final StringBuffer buf = new StringBuffer();

		buf.append(destinationTypeLabel);
		buf.append(" ("); //$NON-NLS-1$
		buf.append(destinationText.getText());
		buf.append(")"); //$NON-NLS-1$
		buf.append(" "); //$NON-NLS-1$
		buf.append(MESSAGE_SELECTOR_NAME);
		buf.append(" ("); //$NON-NLS-1$
		buf.append(filterText.getText());
		buf.append(")"); //$NON-NLS-1$

		return buf.toString();
	}

	/**
	 * @see com.talnoro.a3.a3core.A3GUIPane#getEditorComponent()
	 */
	@Override
	protected JComponent getEditorComponent() {
		return getConsumerPanel();
	}


	protected int insertRow() {
		// When the layout is not a TableLayout, nothing is inserted and the row count of
		// consumerPanelSize, 3, is returned.
		int lastRow = consumerPanelSize[1].length;

		LayoutManager lm = consumerPanel.getLayout();
		if(lm instanceof TableLayout) {
			TableLayout tableLayout = (TableLayout) lm;
			lastRow = tableLayout.getNumRow();
			// Both rows are inserted at the same index, so the 5 px gap lands before the new
			// preferred row. Starting from 3 rows there are now 5, the new content row is index 4,
			// and 5 is returned.
			tableLayout.insertRow(lastRow, TableLayout.PREFERRED);
			tableLayout.insertRow(lastRow, 5);
			lastRow = tableLayout.getNumRow();
		}
		return lastRow;
	}

	public JComboBox getJcbTypeSelection() {
		return destinationTypeBox;
	}
}
