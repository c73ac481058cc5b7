/*
 * Builds a Swing panel where the user picks a Tivoli agent, transaction group, operation and time
 * range, and passes each choice to the TivoliAPMImportPresenter as it changes. Construction fills
 * the controls from the presenter's defaults or the pickers' initial dates and pushes those values
 * to the presenter, so it holds a selection before the user acts. Choosing an agent runs a job
 * that fetches the agent list, shows a chooser, then reloads the group and operation lists for
 * that agent. The time range is either two date pickers or a free-text period bound to the
 * presenter's period property, and radio buttons switch which one is enabled and set.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.gui.NonEmptyComboBox;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportView;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMImportPresenter;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

public class TivoliAPMImportView extends JPanel implements APMConnectionImportView {
	private static final long serialVersionUID = 1L;

	private final TivoliAPMImportPresenter presenter;

	/**
	 * The realm and binding context are created once in the constructor and are used only for the
	 * period binding, so the realm must exist before createPeriodControl runs.
	 */
	private final Realm realm;
	private final DataBindingContext dbc;

	private JTextField agentTextField;
	private NonEmptyComboBox transactionGroupComboBox;
	private NonEmptyComboBox operationComboBox;

	private JTextField periodTextField;
	private DatePicker fromDatePicker;
	private DatePicker toDatePicker;
	private final JButton agentSelectButton;
	private JPanel timeSelectPanel;
	private JRadioButton useDatePickers;
	private JRadioButton useTivoliPeriod;

	/**
	 * Replaced by a new dialog each time the chooser runs; it holds the list the user last chose
	 * from.
	 */
	private AgentSearchDialog agentSearchDialog;

	public TivoliAPMImportView(TivoliAPMImportPresenter presenter) {
		// The super call must come first, so the static sizing helper supplies 14 slots (29 rows).
		// The panel uses rows 0, 2, 4 and 6 through 8 of the grid, and the TableLayout constraints
		// read column,row or col1,row1,col2,row2.
		super(new TableLayout(getMasterTableLayoutSize(14)));

		// The default Swing realm is created before it is read and before any binding, since
		// createPeriodControl, reached later through createTimeSelectPanel, binds within dbc.
		SwingRealm.createDefault();
		realm = SwingObservables.getRealm();
		dbc = new DataBindingContext(realm);

		this.presenter = presenter;
		setBorder(new EmptyBorder(5, 5, 5, 5));

		add(new JLabel(GHMessages.TivoliAPMImportView_agent), "0,0");
		add(createAgentComponent(), "2,0");

		agentSelectButton = new JButton(GHMessages.TivoliAPMImportView_selectAgent);
		// This button is the only way to change the agent, because the agent text field is
		// read-only.
		agentSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getAgentFromDialog();
			}
		});
		add(agentSelectButton, "4,0");

		add(new JLabel(GHMessages.TivoliAPMImportView_transactionGroup), "0,2");
		// Spans columns 2 to 4, so the combo box also covers the button column.
		add(createGroupControl(), "2,2,4,2");

		add(new JLabel(GHMessages.TivoliAPMImportView_operation), "0,4");
		add(createOperationControl(), "2,4,4,4");

		add(createTimeSelectPanel(), "0,6,4,8");
	}

	private Component createTimeSelectPanel() {
		timeSelectPanel = new JPanel(new TableLayout(getMasterTableLayoutSize(5)));
		timeSelectPanel.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.TivoliAPMImportView_timeRange),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		useDatePickers = new JRadioButton(GHMessages.TivoliAPMImportView_dateTimeRange);
		useTivoliPeriod = new JRadioButton(GHMessages.TivoliAPMImportView_tivoliTimePeriod);
		ButtonGroup group = new ButtonGroup();
		group.add(useDatePickers);
		group.add(useTivoliPeriod);
		// Date-range mode is the default, which matches the period field being disabled below. It
		// is selected before the listeners are added, so no item event runs at this point.
		useDatePickers.setSelected(true);

		timeSelectPanel.add(useDatePickers, "0,0");
		timeSelectPanel.add(useTivoliPeriod, "2,0");
		timeSelectPanel.add(new JLabel(GHMessages.TivoliAPMImportView_fromDate), "0,2");
		timeSelectPanel.add(createFromDateControl(), "2,2");
		timeSelectPanel.add(new JLabel(GHMessages.TivoliAPMImportView_toDate), "0,4");
		timeSelectPanel.add(createToDateControl(), "2,4");
		timeSelectPanel.add(new JLabel(GHMessages.TivoliAPMImportView_period), "0,6");
		timeSelectPanel.add(createPeriodControl(), "2,6");

		periodTextField.setEnabled(false);

		useDatePickers.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fromDatePicker.setEnabled(true);
					toDatePicker.setEnabled(true);
					// Restores the presenter's dates from the pickers' current values.
					presenter.setFromDate(fromDatePicker.getDate());
					presenter.setToDate(toDatePicker.getDate());
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					fromDatePicker.setEnabled(false);
					toDatePicker.setEnabled(false);
					// The presenter's dates are cleared while the period mode is active, so only
					// one kind of time range is set at a time. Re-selecting the date range restores
					// them from the pickers.
					presenter.setFromDate(null);
					presenter.setToDate(null);
				}
			}
		});
		useTivoliPeriod.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					periodTextField.setEnabled(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					periodTextField.setEnabled(false);
					// Leaving period mode clears the presenter's period, the same way the dates
					// are cleared above. Entering period mode sets nothing here; the period
					// reaches the presenter through the binding when the text changes.
					presenter.setPeriod(null);
				}
			}
		});

		return timeSelectPanel;
	}

	private Component createOperationControl() {
		operationComboBox = new NonEmptyComboBox();
		// The default is added as the only item and pushed to the presenter before the listener is
		// added, so this addItem does not reach the listener. A blank default leaves the box empty
		// and the operation unset.
		String defaultOperation = presenter.getDefaultOperation();
		if (!StringUtils.isBlank(defaultOperation)) {
			presenter.setOperation(defaultOperation);
			operationComboBox.addItem(defaultOperation);
		}

		operationComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedOperation = (String) operationComboBox.getSelectedItem();
				// A null selection, as when the list is emptied, is ignored, so the presenter
				// keeps its last operation.
				if (selectedOperation != null) {
					presenter.setOperation(selectedOperation);
				}
			}
		});

		return operationComboBox;
	}

	private Component createGroupControl() {
		transactionGroupComboBox = new NonEmptyComboBox();
		// Uses the same order as the operation box: the item and the presenter value are set
		// first, and the listener is added after.
		String defaultTransactionGroup = presenter.getDefaultTransactionGroup();
		if (!StringUtils.isBlank(defaultTransactionGroup)) {
			transactionGroupComboBox.addItem(defaultTransactionGroup);
			presenter.setTransactionGroup(defaultTransactionGroup);
		}

		transactionGroupComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedTransactionGroup = (String) transactionGroupComboBox.getSelectedItem();
				if (selectedTransactionGroup != null) {
					presenter.setTransactionGroup(selectedTransactionGroup);
				}
			}
		});

		return transactionGroupComboBox;
	}

	private Component createAgentComponent() {
		agentTextField = new NonEmptyTextField();
		agentTextField.setEditable(false);
		// A blank default leaves the agent unset until the chooser is used.
		String defaultAgent = presenter.getDefaultAgent();
		if (!StringUtils.isBlank(defaultAgent)) {
			agentTextField.setText(defaultAgent);
			presenter.setAgent(defaultAgent);
		}

		return agentTextField;
	}

	private Component createFromDateControl() {
		fromDatePicker = new DatePicker();
		fromDatePicker.setShowTodayButton(true);
		fromDatePicker.setShowNoneButton(false);
		fromDatePicker.setKeepTime(true);
		fromDatePicker.setStripTime(false);
		fromDatePicker.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateTimeFormat(DateFormat.MEDIUM));

		try {
			// 3600000 ms is one hour, so the range starts an hour before now. The keep-time
			// settings above preserve that time of day.
			fromDatePicker.setDate(new Date(System.currentTimeMillis() - 3600000));
		} catch (PropertyVetoException e) {
		}

		fromDatePicker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				presenter.setFromDate(fromDatePicker.getDate());
			}
		});
		// Pushed once at creation, so the presenter has a from date before the user touches the
		// picker.
		presenter.setFromDate(fromDatePicker.getDate());

		return fromDatePicker;
	}

	private Component createToDateControl() {
		toDatePicker = new DatePicker();
		toDatePicker.setShowTodayButton(true);
		toDatePicker.setShowNoneButton(false);
		toDatePicker.setKeepTime(true);
		toDatePicker.setStripTime(false);
		toDatePicker.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateTimeFormat(DateFormat.MEDIUM));

		toDatePicker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				presenter.setToDate(toDatePicker.getDate());
			}
		});
		// The to picker keeps DatePicker's own initial date. It is pushed here so the presenter
		// starts with both ends of the range set.
		presenter.setToDate(toDatePicker.getDate());

		return toDatePicker;
	}

	private Component createPeriodControl() {
		periodTextField = new JTextField();

		// Observes the presenter's JavaBeans property named period, so the presenter needs a
		// matching getter and setter.
		IObservableValue modelValue = BeansObservables.observeValue(presenter, "period");
		// 24 is the modify event type
		IObservableValue uiValue = SwingObservables.observeText(periodTextField, 24);
		// Both directions use POLICY_UPDATE, so typing updates the presenter and a change to the
		// property is written back to the field.
		dbc.bindValue(uiValue, modelValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));

		return periodTextField;
	}

	@Override
	public JPanel getImportPanel() {
		return this;
	}

	private void getAgentFromDialog() {
		Job getVersionJob = new Job(GHMessages.TivoliAPMImportView_queryServer) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// If the chooser is cancelled, nothing changes. If it returns nothing, the agent
					// is set to the empty string and the lists are still reloaded for it.
					String selection = "";
					// Sorted in place, so the presenter must return a mutable list.
					List<String> tivoliAgents = presenter.getAgentChoices();
					Collections.sort(tivoliAgents);
					// Kept in a field so getSelectedOption can be read after the modal confirm
					// dialog returns.
					agentSearchDialog = new AgentSearchDialog(tivoliAgents);
					int result = JOptionPane.showConfirmDialog(TivoliAPMImportView.this, agentSearchDialog.getPanel(),
							GHMessages.TivoliAPMImportView_agent, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
					if (result != JOptionPane.OK_OPTION) {
						return Status.OK_STATUS;
					}
					String selectedAgentName = agentSearchDialog.getSelectedOption();
					if (selectedAgentName != null && (selectedAgentName instanceof String)) {
						selection = selectedAgentName;
					}
					presenter.setAgent(selection);
					agentTextField.setText(selection);
					// Groups and operations depend on the chosen agent, so both lists are fetched
					// again after the agent is set.
					populateTransactions();
					populateOperations();

				} catch (APMImportException e) {
					// A failed agent fetch shows an error and still returns OK status, so the
					// progress dialog reports no exception of its own.
					GeneralGUIUtils.showError(GHMessages.TivoliAPMImportView_restAPIError, TivoliAPMImportView.this);
				}

				return Status.OK_STATUS;
			}
		};

		ProgressDialogBuilder myDialogBuilder = new ProgressDialogBuilder(new JobInfo(GHMessages.TivoliAPMImportView_jobGetDetailsTitle,
				GHMessages.TivoliAPMImportView_jobGetDetailsDesc, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
		myDialogBuilder.makeTopLevelDialog();
		myDialogBuilder.disableButton();
		myDialogBuilder.parent(this);
		myDialogBuilder.delays(250, 2000);
		myDialogBuilder.showExceptions(true);
		ProgressDialog dialog = myDialogBuilder.build();
		// Hands the job to the progress dialog built above, which runs it with the title, icon,
		// parent and options set here.
		dialog.invokeAndWait(getVersionJob);
	}

	/**
	 * Rebuilds the group list in sorted order and selects the presenter's default when it is
	 * present. For example, choices [b, a, c] with default c give items a, b, c with c selected,
	 * and c is pushed to the presenter. With no matching default, the box's own current selection
	 * is pushed, which may be null for an empty list.
	 */
	private void populateTransactions() {
		try {
			List<String> transactionGroups = presenter.getTransactionGroupChoices();
			Collections.sort(transactionGroups);
			String defaultTransactionGroup = presenter.getDefaultTransactionGroup();

			transactionGroupComboBox.removeAllItems();
			for (String transactionGroup : transactionGroups) {
				transactionGroupComboBox.addItem(transactionGroup);
				if (transactionGroup.equals(defaultTransactionGroup)) {
					transactionGroupComboBox.setSelectedItem(transactionGroup);
				}
			}
			presenter.setTransactionGroup((String) transactionGroupComboBox.getSelectedItem());
		} catch (APMImportException e) {
			GeneralGUIUtils.showError(GHMessages.TivoliAPMImportView_restAPIError, TivoliAPMImportView.this);
		}
	}

	/**
	 * Works like populateTransactions, for operations. Both presenter calls come before
	 * removeAllItems, so a fetch error leaves the previous items in place.
	 */
	private void populateOperations() {
		try {
			List<String> operations = presenter.getOperationChoices();
			Collections.sort(operations);
			String defaultOperation = presenter.getDefaultOperation();

			operationComboBox.removeAllItems();
			for (String operation : operations) {
				operationComboBox.addItem(operation);
				if (operation.equals(defaultOperation)) {
					operationComboBox.setSelectedItem(operation);
				}
			}
			presenter.setOperation((String) operationComboBox.getSelectedItem());
		} catch (APMImportException e) {
			GeneralGUIUtils.showError(GHMessages.TivoliAPMImportView_restAPIError, TivoliAPMImportView.this);
		}
	}

	/**
	 * Builds the TableLayout size array. The columns are label, 5 px gap, filling field, gap and
	 * button. The rows alternate preferred height and 5 px gaps and end with a filling row. For 5
	 * elements that gives 11 rows: indexes 0, 2, 4, 6 and 8 are preferred, the odd ones are 5, and
	 * index 10 fills.
	 */
	private static double[][] getMasterTableLayoutSize(int numberOfElements) {
		double[][] size = new double[2][];
		size[0] = new double[] { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED };
		size[1] = new double[2 * numberOfElements + 1];
		for (int i = 0; i < numberOfElements; i++) {
			size[1][2 * i] = TableLayout.PREFERRED;
			size[1][2 * i + 1] = 5;
		}
		size[1][2 * numberOfElements] = TableLayout.FILL;

		return size;
	}
}
