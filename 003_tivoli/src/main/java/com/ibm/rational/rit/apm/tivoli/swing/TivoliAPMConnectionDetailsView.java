/*
 * Provides the Swing panel for editing a Tivoli APM connection. The name, base URL, username and
 * password fields are bound two-way to properties of the presenter. The Connect button runs a
 * background job that builds an HTTP client from those fields, checks the REST version, then fills
 * three chained combos in order: provider, then data source, then data set. Each combo preselects
 * the ID saved in the presenter. Picking an item writes its ID and name back to the presenter and,
 * once the first connect has finished, reloads the combos that depend on it. The shared
 * initialTivoliLoad flag stops those reloads while the job itself is clearing and refilling the
 * combos.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsView;
import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnectionPresenter;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataSet;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataSource;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliProvider;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliAPMExtractor;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliHttpClient;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliHttpClientImpl;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

/**
 * Swing view for the Tivoli APM Connection edit panel
 */
public class TivoliAPMConnectionDetailsView extends JPanel implements APMConnectionDetailsView {
	private JTextField nameTextControl;
	private JTextField baseURLTextControl;
	private JTextField usernameTextControl;
	private JTextField passwordTextControl;
	private JComboBox<TivoliProvider> defaultTivoliProviderControl;
	private JComboBox<TivoliDataSource> defaultTivoliDataSourceControl;
	private JComboBox<TivoliDataSet> defaultTivoliDataSetControl;
	/**
	 * Stays null until the Connect job creates it. The combo listeners reuse it, and they only
	 * reach it once initialTivoliLoad is false, which happens only after the job has assigned it.
	 */
	private TivoliHttpClient tivoliHttpClient;
	/**
	 * One renderer is shared by all three combos and reused for every cell. It shows the item's
	 * name and puts the ID in the tooltip. The else branch clears the tooltip so an ID left over
	 * from an earlier cell is not shown on a value of another type.
	 */
	private final ListCellRenderer<Object> comboRenderer = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			if (value instanceof TivoliProvider) {
				setToolTipText(((TivoliProvider) value).getId());
				value = ((TivoliProvider) value).getName();
			} else if (value instanceof TivoliDataSource) {
				setToolTipText(((TivoliDataSource) value).getId());
				value = ((TivoliDataSource) value).getName();
			} else if (value instanceof TivoliDataSet) {
				setToolTipText(((TivoliDataSet) value).getId());
				value = ((TivoliDataSet) value).getName();
			} else {
				setToolTipText(null);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	};
	/**
	 * Starts true and is set back to true at the start of each connect. It becomes false only
	 * after all three lists load without error. While it is true, the listeners only record the
	 * selection. Without it, the action events fired by removeAllItems, addItem and
	 * setSelectedItem during a load would start nested REST calls. If a connect fails part-way,
	 * the flag stays true, so later combo changes do not reload anything.
	 */
	private boolean initialTivoliLoad = true;
	private final Realm realm;

	private final DataBindingContext dbc;

	private final TivoliAPMConnectionPresenter presenter;

	/**
	 * The create methods assign the control fields that configureDataBindings and the listeners
	 * read, so they must run before the bindings. Labels go in layout column 0 and controls in
	 * column 2, on the even rows from getMasterTableLayoutSize.
	 */
	public TivoliAPMConnectionDetailsView(TivoliAPMConnectionPresenter presenter) {
		super(new TableLayout(getMasterTableLayoutSize()));
		// The default Swing realm must be created before SwingObservables can return it for the
		// binding context.
		SwingRealm.createDefault();
		this.realm = SwingObservables.getRealm();
		this.dbc = new DataBindingContext(this.realm);

		this.presenter = presenter;

		setBorder(new EmptyBorder(5, 5, 5, 5));

		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_name), "0,0");
		add(createNameTextControl(), "2,0");
		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_url), "0,2");
		add(createBaseUrlTextControl(), "2,2");
		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_username), "0,4");
		add(createUsernameTextControl(), "2,4");
		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_password), "0,6");
		add(createPasswordTextControl(), "2,6");

		// Four equal quarter-width columns; putting the button in the last one pushes it to the
		// right-hand quarter of the row.
		double[][] size = { { 0.25, 0.25, 0.25, 0.25 }, { TableLayout.PREFERRED } };

		TableLayout layout = new TableLayout(size);
		JPanel panel = new JPanel(layout);
		add(panel, "2,8");
		panel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));

		JButton connectButton = new JButton(GHMessages.TivoliAPMConnectionDetailsView_connect);

		// setAction copies the action's properties onto the button, and this action has no name,
		// so the label is cleared; the text is set again just below.
		connectButton.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				getTivoliDefaults();
			}

		});
		connectButton.setText(GHMessages.TivoliAPMConnectionDetailsView_connect);

		panel.add(connectButton, "3,0");

		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultProvider), "0,10");
		add(createDefaultProviderControl(), "2,10");
		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultDataSource), "0,12");
		add(createDefaultDataSourceControl(), "2,12");
		add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultDataSet), "0,14");
		add(createDefaultDataSetControl(), "2,14");

		configureDataBindings();
	}

	private Component createDefaultProviderControl() {
		defaultTivoliProviderControl = new JComboBox<TivoliProvider>();
		defaultTivoliProviderControl.setRenderer(comboRenderer);
		defaultTivoliProviderControl.setEnabled(false);

		// Shows the saved provider as the only item, so the stored choice is visible before any
		// connect. The combo stays disabled until a load fills it.
		String providerID = this.presenter.getDefaultProviderId();
		String providerName = this.presenter.getDefaultProviderName();
		if (!StringUtils.isBlank(providerID)) {
			TivoliProvider provider = new TivoliProvider(providerID, providerName);
			defaultTivoliProviderControl.addItem(provider);
			// Selecting fires the listener below, which writes the same ID and name back to the
			// presenter. No reload happens because initialTivoliLoad is still true.
			defaultTivoliProviderControl.setSelectedItem(provider);
		}

		defaultTivoliProviderControl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				TivoliProvider selctedTivoliProvider = (TivoliProvider) defaultTivoliProviderControl
						.getSelectedItem();
				if (selctedTivoliProvider != null) {
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliProviderId(selctedTivoliProvider.getId());
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliProviderName(selctedTivoliProvider.getName());
					// After a user change, data sources are reloaded for the new provider. Data
					// sets are then loaded for whichever data source that load left selected: the
					// saved one if its ID is present, otherwise the first added item, since adding
					// to an empty JComboBox selects it.
					if (!initialTivoliLoad) {
						String baseUrl = baseURLTextControl.getText();
						try {
							TivoliAPMExtractor extractor = new TivoliAPMExtractor(tivoliHttpClient,
									baseUrl);
							loadTivoliDataSources(extractor, selctedTivoliProvider);
							TivoliDataSource currentlySelectedDataSource = (TivoliDataSource) defaultTivoliDataSourceControl
									.getSelectedItem();
							loadTivoliDataSets(extractor, selctedTivoliProvider,
									currentlySelectedDataSource);
						} catch (HttpClientException httpClientException) {
							handleHttpClientException(httpClientException);
						} catch (Exception e) {
							GeneralGUIUtils.showError(
									GHMessages.TivoliAPMConnectionDetailsView_errCommFail,
									TivoliAPMConnectionDetailsView.this);
						}
					}
				}
			}
		});

		return defaultTivoliProviderControl;
	}

	private Component createDefaultDataSourceControl() {
		defaultTivoliDataSourceControl = new JComboBox<TivoliDataSource>();
		defaultTivoliDataSourceControl.setRenderer(comboRenderer);
		defaultTivoliDataSourceControl.setEnabled(false);

		String dataSourceID = this.presenter.getDefaultDataSourceId();
		String dataSourceName = this.presenter.getDefaultDataSourceName();
		if (!StringUtils.isBlank(dataSourceID)) {
			// No explicit selection is needed: adding the first item to an empty JComboBox selects
			// it.
			TivoliDataSource dataSource = new TivoliDataSource(dataSourceID, dataSourceName);
			defaultTivoliDataSourceControl.addItem(dataSource);
		}

		defaultTivoliDataSourceControl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				TivoliDataSource selectedTivoliDataSource = (TivoliDataSource) defaultTivoliDataSourceControl
						.getSelectedItem();
				// The provider is read here as well because data sets are looked up by both the
				// provider ID and the data source ID.
				TivoliProvider selctedTivoliProvider = (TivoliProvider) defaultTivoliProviderControl
						.getSelectedItem();
				if (selectedTivoliDataSource != null) {
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliDataSourceId(selectedTivoliDataSource.getId());
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliDataSourceName(selectedTivoliDataSource.getName());
					if (!initialTivoliLoad) {
						String baseUrl = baseURLTextControl.getText();
						try {
							TivoliAPMExtractor extractor = new TivoliAPMExtractor(tivoliHttpClient,
									baseUrl);
							loadTivoliDataSets(extractor, selctedTivoliProvider,
									selectedTivoliDataSource);
						} catch (HttpClientException httpClientException) {
							handleHttpClientException(httpClientException);
						} catch (Exception e) {
							GeneralGUIUtils.showError(
									GHMessages.TivoliAPMConnectionDetailsView_errCommFail,
									TivoliAPMConnectionDetailsView.this);
						}
					}
				}
			}
		});

		return defaultTivoliDataSourceControl;
	}

	private Component createDefaultDataSetControl() {
		defaultTivoliDataSetControl = new JComboBox<TivoliDataSet>();
		defaultTivoliDataSetControl.setRenderer(comboRenderer);
		defaultTivoliDataSetControl.setEnabled(false);

		String dataSetID = this.presenter.getDefaultDataSetId();
		String dataSetName = this.presenter.getDefaultDataSetName();
		if (!StringUtils.isBlank(dataSetID)) {
			TivoliDataSet dataSet = new TivoliDataSet(dataSetID, dataSetName);

			defaultTivoliDataSetControl.addItem(dataSet);
		}

		defaultTivoliDataSetControl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TivoliDataSet selectedTivoliDataSet = (TivoliDataSet) defaultTivoliDataSetControl
						.getSelectedItem();
				if (selectedTivoliDataSet != null) {
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliDataSetId(selectedTivoliDataSet.getId());
					TivoliAPMConnectionDetailsView.this.presenter
							.setDefaultTivoliDataSetName(selectedTivoliDataSet.getName());
				}
			}
		});

		return defaultTivoliDataSetControl;
	}

	/**
	 * The job reads the current text of the fields, so it uses whatever the user has typed.
	 * invokeAndWait shows a progress dialog and waits for the job. The three loads must run in
	 * this order, because each one queries by the selection the previous load left in its combo.
	 */
	protected void getTivoliDefaults() {
		Job getVersionJob = new Job(GHMessages.TivoliAPMConnectionDetailsView_queryServer) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String baseUrl = baseURLTextControl.getText();
					String username = usernameTextControl.getText();
					String password = passwordTextControl.getText();
					tivoliHttpClient = new TivoliHttpClientImpl(new URL(baseUrl), username,
							password);
					TivoliAPMExtractor extractor = new TivoliAPMExtractor(tivoliHttpClient, baseUrl);
					// Acts as the first round trip to the server. If the URL or credentials fail,
					// control goes to the catch blocks before any combo is cleared.
					extractor.getRestVersion();
					// Suppresses the cascading listener reloads while the combos below are cleared
					// and refilled.
					initialTivoliLoad = true;
					loadTivoliProviders(extractor);
					TivoliProvider currentlySelectedProvider = (TivoliProvider) defaultTivoliProviderControl
							.getSelectedItem();
					loadTivoliDataSources(extractor, currentlySelectedProvider);
					TivoliDataSource currentlySelectedDataSource = (TivoliDataSource) defaultTivoliDataSourceControl
							.getSelectedItem();
					loadTivoliDataSets(extractor, currentlySelectedProvider,
							currentlySelectedDataSource);
					initialTivoliLoad = false;
				} catch (HttpClientException httpClientException) {
					handleHttpClientException(httpClientException);
				} catch (Exception e) {
					GeneralGUIUtils.showError(GHMessages.TivoliAPMConnectionDetailsView_errCommFail,
							TivoliAPMConnectionDetailsView.this);
				}
				// Always reports success, because errors have already been shown to the user by
				// the catch blocks instead of being returned as a job status.
				return Status.OK_STATUS;
			}
		};

		ProgressDialogBuilder myDialogBuilder = new ProgressDialogBuilder(
				new JobInfo(GHMessages.TivoliAPMConnectionDetailsView_jobGetDetailsTitle,
						GHMessages.TivoliAPMConnectionDetailsView_jobGetDetailsDesc, GeneralGUIUtils
								.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
		myDialogBuilder.makeTopLevelDialog();
		myDialogBuilder.disableButton();
		myDialogBuilder.parent(this);
		myDialogBuilder.delays(250, 2000);
		myDialogBuilder.showExceptions(true);

		ProgressDialog dialog = myDialogBuilder.build();

		dialog.invokeAndWait(getVersionJob);
	}

	private void loadTivoliProviders(TivoliAPMExtractor extractor) throws IOException,
			HttpClientException {
		List<TivoliProvider> tivoliProviders = extractor.getProviders();
		// A blank TivoliProvider instance serves as the Comparator, so the sort order is whatever
		// that class defines.
		java.util.Collections.sort(tivoliProviders, new TivoliProvider());

		// Example: the sorted providers are A and B. If the saved ID is B, B is selected. If no ID
		// matches, A stays selected, because adding to an empty combo selects the first item.
		String tivoliProvider = presenter.getDefaultProviderId();
		// The data source and data set lists belong to the old provider list, so they are cleared
		// here too.
		defaultTivoliProviderControl.removeAllItems();
		defaultTivoliDataSourceControl.removeAllItems();
		defaultTivoliDataSetControl.removeAllItems();
		for (TivoliProvider provider : tivoliProviders) {
			defaultTivoliProviderControl.addItem(provider);
			if (provider.getId().equals(tivoliProvider)) {
				defaultTivoliProviderControl.setSelectedItem(provider);
			}
		}

		// The combo is enabled only after the fill succeeds. Any exception leaves it in its
		// previous enabled state.
		defaultTivoliProviderControl.setEnabled(true);
	}

	private void loadTivoliDataSources(TivoliAPMExtractor extractor,
			TivoliProvider currentlySelectedProvider) throws IOException, HttpClientException {
		List<TivoliDataSource> tivoliDataSources = extractor.getDataSources(currentlySelectedProvider
				.getId());
		java.util.Collections.sort(tivoliDataSources, new TivoliDataSource());
		// Follows the same rule as providers: select the saved ID if it is present, otherwise keep
		// the first added item. Downstream data sets are cleared because they depended on the old
		// data source.
		String tivoliDataSource = presenter.getDefaultDataSourceId();
		defaultTivoliDataSourceControl.removeAllItems();
		defaultTivoliDataSetControl.removeAllItems();
		for (TivoliDataSource dataSource : tivoliDataSources) {
			defaultTivoliDataSourceControl.addItem(dataSource);
			if (dataSource.getId().equals(tivoliDataSource)) {
				defaultTivoliDataSourceControl.setSelectedItem(dataSource);
			}
		}

		defaultTivoliDataSourceControl.setEnabled(true);
	}

	private void loadTivoliDataSets(TivoliAPMExtractor extractor,
			TivoliProvider currentlySelectedProvider, TivoliDataSource currentlySelectedDataSource)
			throws IOException, HttpClientException {
		// Data sets are queried with both parent IDs, so both combos must hold a selection when
		// this is called.
		List<TivoliDataSet> tivoliDataSets = extractor.getDatasets(
				currentlySelectedProvider.getId(), currentlySelectedDataSource.getId());
		java.util.Collections.sort(tivoliDataSets, new TivoliDataSet());
		String tivoliDataSet = presenter.getDefaultDataSetId();
		defaultTivoliDataSetControl.removeAllItems();
		for (TivoliDataSet dataSet : tivoliDataSets) {
			defaultTivoliDataSetControl.addItem(dataSet);
			if (dataSet.getId().equals(tivoliDataSet)) {
				defaultTivoliDataSetControl.setSelectedItem(dataSet);
			}
		}

		defaultTivoliDataSetControl.setEnabled(true);
	}

	/**
	 * Each text field is linked to the named presenter bean property with update-on-change in both
	 * directions. Typing goes straight to the presenter, and changes made to the presenter refresh
	 * the field. Each property name must match a presenter getter and setter.
	 */
	private void configureDataBindings() {
		dbc.bindValue(SwingObservables.observeText(nameTextControl, 24),
				BeansObservables.observeValue(presenter, "name"), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE));

		dbc.bindValue(SwingObservables.observeText(baseURLTextControl, 24),
				BeansObservables.observeValue(presenter, "baseURL"), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE));

		dbc.bindValue(SwingObservables.observeText(usernameTextControl, 24),
				BeansObservables.observeValue(presenter, "username"), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE));

		dbc.bindValue(SwingObservables.observeText(passwordTextControl, 24),
				BeansObservables.observeValue(presenter, "password"), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(
						UpdateValueStrategy.POLICY_UPDATE));
	}

	private Component createPasswordTextControl() {
		// Kept in a JTextField field, so the job and the binding read the password through
		// getText.
		passwordTextControl = new JPasswordField();
		return passwordTextControl;
	}

	private Component createUsernameTextControl() {
		usernameTextControl = new JTextField();
		return usernameTextControl;
	}

	private Component createBaseUrlTextControl() {
		baseURLTextControl = new JTextField();
		return baseURLTextControl;
	}

	private Component createNameTextControl() {
		nameTextControl = new JTextField();
		return nameTextControl;
	}

	/**
	 * The host embeds this panel itself as the connection details editor.
	 */
	@Override
	public JPanel getDetailsPanel() {
		return this;
	}

	/**
	 * Defines three columns: preferred-width labels, a 5-pixel gap, and fill-width controls.
	 * Example: eight elements give 2×8+1 = 17 rows. Indices 0 to 15 alternate between preferred
	 * height and a 5-pixel gap, and index 16 fills the remaining height. The constructor uses the
	 * even rows 0 to 14, with the button panel on row 8.
	 */
	private static double[][] getMasterTableLayoutSize() {
		int numberOfElements = 8;

		double[][] size = new double[2][];
		// columns
		size[0] = new double[] { TableLayout.PREFERRED, 5, TableLayout.FILL };

		// rows
		size[1] = new double[2 * numberOfElements + 1];
		for (int i = 0; i < numberOfElements; i++) {
			size[1][2 * i] = TableLayout.PREFERRED;
			size[1][2 * i + 1] = 5;
		}

		size[1][2 * numberOfElements] = TableLayout.FILL;

		return size;
	}

	/**
	 * A 401 status gets its own rejected-user message. Any other status is appended to a generic
	 * message; for example, 500 shows the HTTP status text followed by 500.
	 */
	private void handleHttpClientException(HttpClientException httpClientException) {
		int httpStatus = httpClientException.status;
		if (httpStatus == 401) {
			GeneralGUIUtils.showError(GHMessages.TivoliAPMConnectionDetailsView_errUserRejected, this);
		} else {
			GeneralGUIUtils.showError(GHMessages.TivoliAPMConnectionDetailsView_errHttpStatus
					+ httpStatus, this);
		}
	}
}
