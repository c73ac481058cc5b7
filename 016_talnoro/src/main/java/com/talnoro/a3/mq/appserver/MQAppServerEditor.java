/*
 * Provides a three-page editor for an application server resource: a Config page that edits the
 * host, ports, credentials and SSL identity stores, a Documentation page left to the base class,
 * and a Data Sources page that lists the server's data sources and toggles stubbing on the
 * selected one. Every edit on the Config panel starts a refresh. The refresh reconnects through a
 * lazily created DataSourceFactory, then shows either the table or an error message. The editor
 * lock (MQAppServerEditor.this) guards the shared factory, the current connection handle helper
 * and the disposed flag. That lock is held by the refresh, by both stubbing actions and by
 * dispose(). The Test Transport button opens and closes its own connection without touching
 * helper, and form values reach the stored properties only when the Config page's applyChanges
 * runs.
 */
package com.talnoro.a3.mq.appserver;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.ghTester.jdbc.DataSource;
import com.talnoro.ghTester.jdbc.DataSourceBootstrap;
import com.talnoro.ghTester.jdbc.DataSourceFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.swing.BackgroundThreadUpdatingListener;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.DetailExceptionAndErrorViewer;
import com.talnoro.utils.io.OutputRedirector;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class MQAppServerEditor extends MultiPageResourceViewer<MQAppServerEditableResource> {

    private static final String CLASS = MQAppServerEditor.class.getName();
    private static final Logger LOG = Logger.getLogger(CLASS);
    private final MQAppServerPanel panel;
    private final DataSourcePanel dataSourcePanel;
    /**
     * Created on first need by a refresh or a connection test and reused afterwards; it is
     * assigned only under the editor lock.
     */
    private DataSourceFactory factory;
    /**
     * Connection handle from the last factory.connect made by a refresh. The stubbing actions pass
     * it to their server calls, and the next refresh or dispose() disconnects it.
     */
    private Object helper;
    /**
     * Set by dispose(). A refresh that starts after this opens no new connection.
     */
    private boolean disposed;

    /**
     * panel must exist before dataSourcePanel, because that panel takes it and at once starts a
     * first refresh that reads its fields. The page names added here are the ones
     * getPageProviderFactory matches, and addActions hooks edit tracking onto the finished panel.
     */
    public MQAppServerEditor(MQAppServerEditableResource eResource) {
        super(eResource);
        panel = new MQAppServerPanel(getResource());
        dataSourcePanel = new DataSourcePanel(panel);
        addPage("Config");
        addPage("Documentation");
        addPage("Data Sources");
        addActions();
    }

    /**
     * Runs the base cleanup first, then marks the data source panel disposed and closes its
     * connection, so any later refresh opens nothing.
     */
    @Override
    public void dispose() {
        super.dispose();
        dataSourcePanel.dispose();
    }

    /**
     * Shows either the data source table or a read-only message, switched through a CardLayout,
     * with the two stubbing buttons below. It owns the refresh listener that is registered on the
     * Config panel.
     */
    private class DataSourcePanel extends JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * Shown in the message card while a refresh is pending.
         */
        private static final String OBTAINING_LIST = "Obtaining list of DataSources from the server...";
        /**
         * Card names: buildGUI adds the cards under these keys and updateDataSources shows them by
         * the same keys, so the two must match.
         */
        private static final String SOURCES = "Sources";
        private static final String TEXT = "Text";

        private final MQAppServerPanel panel;
        /**
         * Assigned in buildGUI; the table, its sorter and both stubbing actions share this one
         * model.
         */
        private TableModel data;
        private final JPanel cards;
        private final JTextArea text;

        public DataSourcePanel(MQAppServerPanel panel) {
            this.panel = panel;

            text = new JTextArea();
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setEditable(false);
            // The read-only area uses the non-editable component colour, so it reads as a message
            // rather than an input.
            text.setBackground(GeneralGUIUtils.getComponentColor(false));
            cards = new JPanel(new CardLayout());
            buildGUI();

            // The first update call fills the page from the initial settings without waiting for
            // an edit. After registration, each change to a text field or store selection on the
            // Config panel refreshes again.
            UpdateListener sourcesUpdater = new UpdateListener();
            sourcesUpdater.update(null);
            panel.addUpdateListener(sourcesUpdater);
        }

        /**
         * Refreshes the data source list whenever the Config panel changes. preUpdate shows the
         * pending message, doBackground reconnects and fetches, and doUpdate shows the outcome.
         */
        class UpdateListener extends BackgroundThreadUpdatingListener<DataSourceStatus> {

            /**
             * Switches to the message card with OBTAINING_LIST before the work starts, then defers
             * to the base class for the return value.
             */
            @Override
            protected boolean preUpdate(DocumentEvent e) {
                updateDataSources(new DataSourceStatus(OBTAINING_LIST));
                return super.preUpdate(e);
            }

            /**
             * Builds a DataSourceStatus holding either the fetched sources or an error text. It
             * returns null only when the editor has been disposed, and updateDataSources ignores
             * that null.
             */
            @Override
            protected DataSourceStatus doBackground(DocumentEvent evt) {
                try {
                    // Holds the editor lock, so that the stubbing actions and dispose() never see
                    // the handle change under them. Once disposed, no new connection is opened.
                    synchronized (MQAppServerEditor.this) {
                        if (disposed) {
                            return null;
                        }

                        // The factory is fetched once and then kept for later refreshes and
                        // connection tests.
                        if (factory == null) {
                            factory = DataSourceBootstrap.getFactory();
                        }

                        // The previous handle is closed before a new one is opened. A failure to
                        // close is only logged, so the refresh still goes on.
                        if (helper != null) {
                            try {
                                factory.disconnect(helper);
                            } catch (Exception e) {
                                LOG.log(Level.WARNING, "Caught exception closing connection", e);
                            }
                        }

                        // The SOAP port text is parsed here. Text such as 'abc' throws
                        // NumberFormatException, which is turned into the readable message below.
                        helper = factory.connect(panel.getHostname(),
                                Integer.parseInt(panel.getSoapPort()),
                                panel.getConnectionProperties());
                        // The list is read through the handle that was just opened.
                        return new DataSourceStatus(factory.getDataSources(helper));
                    }
                } catch (NumberFormatException e) {
                    return new DataSourceStatus("The value '" + panel.getSoapPort()
                            + "' is not a valid number for the SOAP connector port.");
                } catch (Throwable t) {
                    String message = formatConnectionError(t);
                    return new DataSourceStatus(message);
                }
            }

            /**
             * Shows whatever result getResult() holds. A null result after dispose leaves the page
             * as it is.
             */
            @Override
            protected void doUpdate(DocumentEvent e) {
                updateDataSources(getResult());
            }
        };

        /**
         * Chooses the card by status. An OK status replaces the table rows and shows the table;
         * any other status puts its text in the message area and shows that. A null status changes
         * nothing.
         */
        public void updateDataSources(DataSourceStatus status) {
            CardLayout cl = (CardLayout) cards.getLayout();
            if (status == null) {
                return;
            }

            if (status.isOK()) {
                data.updateSources(status.getSources());
                cl.show(cards, SOURCES);
            } else {
                text.setText(status.getText());
                cl.show(cards, TEXT);
            }
        }

        /**
         * Sets disposed and closes the current handle under the editor lock. A refresh already in
         * progress therefore finishes first, and a later one returns null without connecting.
         */
        public void dispose() {
            synchronized (MQAppServerEditor.this) {
                disposed = true;
                try {
                    if (factory != null) {
                        if (helper != null) {
                            factory.disconnect(helper);
                        }
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Caught exception closing connection", e);
                }
            }
        }

        /**
         * Builds the table with a sorter, the message card and the two stubbing buttons. The model
         * starts with no sources, so the table shows its single placeholder row until a refresh
         * replaces it.
         */
        private void buildGUI() {
            data = new TableModel(null);
            setLayout(new BorderLayout());
            JTable table = new JTable(data) {
                private static final long serialVersionUID = 1L;

                // Tooltip for the cell under the mouse. View indices are mapped to model indices
                // because the sorter can reorder rows and columns can be moved. A status value in
                // column 2 supplies its own tooltip, and any other cell shows its text.
                @Override
                public String getToolTipText(MouseEvent event) {
                    String tip = null;
                    Point p = event.getPoint();
                    int row = rowAtPoint(p);
                    int col = columnAtPoint(p);
                    row = convertRowIndexToModel(row);
                    col =  convertColumnIndexToModel(col);
                    if (col == 2 && data.getValueAt(row, col) instanceof DataSource.Status) {
                        DataSource.Status status = (DataSource.Status) data.getValueAt(row, col);
                        tip = status.getToolTip();
                    } else {
                        tip = (String) data.getValueAt(row, col);
                    }

                    return tip;
                }

            };

            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(data);
            // Sorts ascending by the JNDI Name column from the start.
            sorter.toggleSortOrder(1);
            table.setRowSorter(sorter);
            JScrollPane pane = new JScrollPane(table);
            cards.add(pane, SOURCES);
            cards.add(text, TEXT);
            add(cards, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel();
            add(buttonPanel, BorderLayout.SOUTH);

            ListSelectionModel selectionModel = table.getSelectionModel();

            // Single selection, because both actions work on the one selected row.
            selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Each action registers itself on the table's selection model and enables or disables
            // itself as the selection changes.
            JButton setupStubbing = new JButton(new SetupStubbingAction(table, data));
            JButton stopStubbing = new JButton(new StopStubbingAction(table, data));

            buttonPanel.add(setupStubbing);
            buttonPanel.add(stopStubbing);
        }
    }

    /**
     * Three-column model over a private copy of the sources. A null list stands for no data and is
     * shown as one placeholder row instead of an empty table.
     */
    private static class TableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;
        private List<DataSource> sources = null;

        public TableModel(Collection<DataSource> sources) {
            if (sources != null) {
                this.sources = new ArrayList<DataSource>(sources);
            }
        }

        /**
         * Replaces the rows with a copy of the given collection, or with the placeholder when it
         * is null, then tells the table and sorter that all data changed.
         */
        public void updateSources(Collection<DataSource> sources) {
            if (sources != null) {
                this.sources = new ArrayList<DataSource>(sources);
            } else {
                this.sources = null;
            }

            fireTableDataChanged();
        }

        public DataSource getDataSource(int row) {
            // Returns null while the placeholder row is shown.
            return sources != null ? sources.get(row) : null;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0: return "Data Source Name";
                case 1: return "JNDI Name";
                case 2: return "Data Source Status";
            }

            return "";
        }

        public Class<?> getColumnClass(int col) {
            if (col == 2) {
                return DataSourceStatus.class;
            } else {
                return String.class;
            }
        }

        /**
         * With no sources, only cell (0,0) has text and the other cells are empty, matching the
         * single row from getRowCount. Otherwise columns 0, 1 and 2 give the name, JNDI name and
         * status of the source in that row.
         */
        public Object getValueAt(int row, int col) {
            if (sources == null) {
                if (row == 0 && col == 0) {
                    return "No data sources found";
                } else {
                    return "";
                }
            }

            DataSource source = sources.get(row);
            switch (col) {
                case 0: return source.getName();
                case 1: return source.getJNDIName();
                case 2: return source.getStatus();
            }

            return "";
        }

        /**
         * A null list still gives one placeholder row, whereas an empty non-null collection gives
         * zero rows.
         */
        public int getRowCount() {
            return sources == null ? 1 : sources.size();
        }

        public int getColumnCount() {
            return 3;
        }
    }

    /**
     * Turns a failure into dialog text. It follows the cause chain to its end and keeps the target
     * of the last InvocationTargetException among the causes; t itself is not checked. For
     * example, a RuntimeException 'x' caused by an InvocationTargetException that wraps an
     * IOException 'refused' gives 'Caught RuntimeException x', a blank line, 'Root Cause:' and
     * then 'refused'.
     */
    private String formatConnectionError(Throwable t) {
        Throwable simpleCause = t;
        Throwable rootCause = null;

        while (simpleCause.getCause() != null) {
            simpleCause = simpleCause.getCause();
            if (simpleCause instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException) simpleCause;
                rootCause = ite.getTargetException();
            }
        }

        String message;
        if (rootCause != null) {
            message = MessageFormat.format("Caught {0} {1}\n\nRoot Cause:\n{2}",
                    t.getClass().getSimpleName(),
                    t.getLocalizedMessage(),
                    rootCause.getLocalizedMessage());
        } else {
            message = MessageFormat.format("Caught {0} {1}",
                    t.getClass().getSimpleName(),
                    t.getLocalizedMessage());
        }
        return message;
    }

    /**
     * Outcome of one refresh: either a text to show, or a collection of sources. isOK is true
     * exactly when the text is null, so a status built from sources, even a null collection, shows
     * the table.
     */
    private class DataSourceStatus {

        private final String errorText;
        private final Collection<DataSource> sources;

        public DataSourceStatus(String errorText) {
            this.errorText = errorText;
            sources = null;
        }

        public DataSourceStatus(Collection<DataSource> sources) {
            errorText = null;
            this.sources = sources;
        }

        public String getText() {
            return errorText;
        }

        public Collection<DataSource> getSources() {
            return sources;
        }

        public boolean isOK() {
            if (errorText == null) {
                return true;
            }

            return false;
        }
    }

    /**
     * Enables stubbing on the selected data source. It asks the source for an enabler, passing
     * this panel, the project and helper, then runs the enabler as a Job behind a progress dialog
     * and reloads the table from the server.
     */
    private class SetupStubbingAction extends AbstractAction implements ListSelectionListener {

        private static final long serialVersionUID = 1L;
        private final TableModel tableModel;
        private final JTable table;

        public SetupStubbingAction(JTable table, TableModel model) {
            super("Enable GH JDBC Driver");
            this.tableModel = model;
            this.table = table;
            table.getSelectionModel().addListSelectionListener(this);
            setEnabled(false);
        }

        /**
         * Holds the editor lock for the whole sequence, so a refresh cannot replace or close
         * helper while the server is being configured. A refresh triggered meanwhile waits until
         * this reload has finished.
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                // The sorter can reorder rows, so the view index is converted before the model
                // lookup.
                row = table.convertRowIndexToModel(row);
                synchronized (MQAppServerEditor.this) {
                    DataSource realDataSource = tableModel.getDataSource(row);
                    Project project = getResource().getProject();
                    final DataSource.Enabler enabler = realDataSource.gatherDatabaseStubConfiguration(dataSourcePanel, project, helper);
                    // A null enabler ends the action with no job and no reload.
                    if (enabler == null) {
                        return;
                    }

                    // A failure from the enabler is returned as an ERROR status that carries the
                    // exception, instead of being thrown out of the job.
                    Job job = new Job("Configuring WebSphere") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                enabler.enableDatabaseStubbing();
                            } catch (Exception e) {
                                return new Status(IStatus.ERROR, "com.talnoro.ibmmq", "Configuration failed", e);
                            }

                            return Status.OK_STATUS;
                        }
                    };

                    ProgressDialogBuilder b = new ProgressDialogBuilder(
                            new JobInfo("Configuring WebSphere",
                                        "Please wait whilst the application server is configured.",
                                        GeneralUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
                    b.parent(dataSourcePanel);
                    b.disableButton();
                    b.delays(500, 2000);

                    ProgressDialog dialog = b.build();
                    // The table is reloaded after invokeAndWait returns. A failed reload is only
                    // logged and leaves the previous rows in place.
                    dialog.invokeAndWait(job);
                    try {
                        tableModel.updateSources(factory.getDataSources(helper));
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, "Caught exception updating data sources", e);
                    }
                }
            }
        }

        /**
         * Ignores intermediate adjusting events. The action is enabled only for a real data source
         * that reports it can be stubbed, so the placeholder row and an empty selection keep it
         * disabled.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    row = table.convertRowIndexToModel(row);
                    DataSource source = tableModel.getDataSource(row);
                    setEnabled(source != null && source.canEnableStubbing());
                } else {
                    setEnabled(false);
                }
            }
        }

    }

    /**
     * Counterpart of SetupStubbingAction: disables stubbing on the selected source through helper.
     * It uses the same lock, job, progress dialog and reload, but has no step that gathers a
     * configuration.
     */
    private class StopStubbingAction extends AbstractAction implements ListSelectionListener {

        private static final long serialVersionUID = 1L;
        private final TableModel tableModel;
        private final JTable table;

        public StopStubbingAction(JTable table, TableModel model) {
            super("Disable GH JDBC Driver");
            this.table = table;
            this.tableModel = model;
            table.getSelectionModel().addListSelectionListener(this);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                row = table.convertRowIndexToModel(row);
                synchronized (MQAppServerEditor.this) {
                    final DataSource source = tableModel.getDataSource(row);

                    Job job = new Job("Configuring WebSphere") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                // helper is read when the job body runs, not when the job is
                                // built.
                                source.disableDatabaseStubbing(helper);
                            } catch (Exception e) {
                                return new Status(IStatus.ERROR, "com.talnoro.ibmmq", "Configuration failed", e);
                            }

                            return Status.OK_STATUS;
                        }
                    };

                    ProgressDialogBuilder b = new ProgressDialogBuilder(
                            new JobInfo("Configuring WebSphere",
                                        "Please wait whilst the application server is configured.",
                                        GeneralUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
                    b.parent(dataSourcePanel);
                    b.disableButton();
                    b.delays(500, 2000);

                    ProgressDialog dialog = b.build();
                    dialog.invokeAndWait(job);
                    try {
                        tableModel.updateSources(factory.getDataSources(helper));
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, "Caught exception updating data sources", e);
                    }
                }
            }
        }

        /**
         * Same enabling rule as the setup action, but checked with canDisableStubbing.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    row = table.convertRowIndexToModel(row);
                    DataSource source = tableModel.getDataSource(row);
                    setEnabled(source != null && source.canDisableStubbing());
                } else {
                    setEnabled(false);
                }
            }
        }
    }

    /**
     * Config page form with host, bootstrap port, SOAP port, user, password and two identity store
     * choices. Its values feed the refresh connection, the transport test and applyChanges.
     */
    private class MQAppServerPanel extends JPanel {

        private static final long serialVersionUID = 1L;
        private final ScrollingTagAwareTextField hostname;
        private final ScrollingTagAwareTextField port;
        private final ScrollingTagAwareTextField soapPort;
        private final ScrollingTagAwareTextField username;
        private final JPasswordField password;
        private final JComboBox trustStore;
        private final JComboBox keyStore;

        /**
         * Creates the fields before buildGUI so the layout can place them, and fills both store
         * lists from the project's identity store resources. Saved properties are loaded last, so
         * the selections can be matched against the filled lists.
         */
        public MQAppServerPanel(MQAppServerEditableResource resource) {
            this.hostname = new ScrollingTagAwareTextField(resource.getTagDataStore());
            this.port = ScrollingTagAwareTextFields.createShortTextField(resource.getTagDataStore(), true);
            this.soapPort = ScrollingTagAwareTextFields.createShortTextField(resource.getTagDataStore(), true);
            this.username = new ScrollingTagAwareTextField(resource.getTagDataStore());
            this.password = new JPasswordField();
            this.trustStore = new JComboBox();
            this.keyStore = new JComboBox();

            buildGUI();

            IApplicationModel model = resource.getProject().getApplicationModel();
            Collection<IApplicationItem> stores = model.getItemsOfType("identity_store_resource");
            // One extra slot at index 0 holds the entry that shows 'None'; with two stores the
            // array is [None, store1, store2].
            Object[] storeArray = new Object[stores.size() + 1];
            storeArray[0] = new ComboBoxItem(null);
            int index = 1;
            for (IApplicationItem item : stores) {
                IdentityStoreEditableResource res = (IdentityStoreEditableResource) model.getEditableResource(item.getID());
                storeArray[index++] = new ComboBoxItem(res);
            }

            // Both combos share the item array but each gets its own model, so their selections
            // stay independent.
            trustStore.setModel(new DefaultComboBoxModel(storeArray));
            keyStore.setModel(new DefaultComboBoxModel(storeArray));
            setState(resource.getProperties());
        }

        /**
         * Copies the saved properties into the fields and fills blank ports with defaults: 2809
         * for the bootstrap port and 8880 for the SOAP port.
         */
        private void setState(MQAppServerProperties properties) {
            hostname.setText(properties.getHostname());

            String portVal = properties.getPort();
            if (portVal == null || portVal.length() == 0) {
                portVal = "2809";
            }

            port.setText(portVal);

            String soapPortVal = properties.getSoapPort();
            if (soapPortVal == null || soapPortVal.length() == 0) {
                soapPortVal = "8880";
            }

            soapPort.setText(soapPortVal);
            username.setText(properties.getUsername());
            password.setText(properties.getPassword().getPassword());

            setSelection(trustStore, properties.getTrustStoreId());
            setSelection(keyStore, properties.getKeyStoreId());
        }

        /**
         * Selects the item whose store ID equals id. A blank id, or one with no matching store,
         * sets the selection to null rather than to 'None'. getTrustStore and getKeyStore treat
         * both cases the same way and return null.
         */
        private void setSelection(JComboBox combo, String id) {
            ComboBoxModel model = combo.getModel();
            if (!StringUtils.isBlankOrNull(id)) {
                for (int i = 0; i < model.getSize(); i++) {
                    Object option = model.getElementAt(i);
                    if (option instanceof ComboBoxItem) {
                        IdentityStoreEditableResource r = ((ComboBoxItem) option).getResource();
                        if (r != null && r.getID().equals(id)) {
                            model.setSelectedItem(option);
                            return;
                        }
                    }
                }
            }

            model.setSelectedItem(null);
        }

        /**
         * TableLayout with a label column, a 5-pixel gap and a filling field column. Rows
         * alternate content of preferred height with 5-pixel gaps, so the 'col,row' constraints
         * use even rows 0 to 10. The SSL panel spans columns 0 to 2 in row 10.
         */
        private void buildGUI() {
            setLayout(new BorderLayout());
            JPanel settingsPanel = new JPanel();
            settingsPanel.setLayout(new TableLayout(new double[][]{ {TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                                    {TableLayout.PREFERRED, 5,
                                                                     TableLayout.PREFERRED, 5,
                                                                     TableLayout.PREFERRED, 5,
                                                                     TableLayout.PREFERRED, 5,
                                                                     TableLayout.PREFERRED, 5,
                                                                     TableLayout.PREFERRED} }));

            settingsPanel.add(new JLabel("Host"), "0,0");
            settingsPanel.add(hostname, "2,0");

            settingsPanel.add(new JLabel("Bootstrap Port"), "0,2");
            settingsPanel.add(port, "2,2");

            settingsPanel.add(new JLabel("SOAP Connector Port"), "0,4");
            settingsPanel.add(soapPort, "2,4");

            settingsPanel.add(new JLabel("Username"), "0,6");
            settingsPanel.add(username, "2,6");

            settingsPanel.add(new JLabel("Password"), "0,8");
            settingsPanel.add(password, "2,8");

            Border b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "SSL Settings");
            JPanel sslPanel = new JPanel();
            sslPanel.setBorder(b);
            sslPanel.setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED} }));

            sslPanel.add(new JLabel("Trust store"), "0,0");
            sslPanel.add(trustStore, "2,0");

            sslPanel.add(new JLabel("Key store"), "0,2");
            sslPanel.add(keyStore, "2,2");

            settingsPanel.add(sslPanel, "0,10,2,10");

            add(settingsPanel, BorderLayout.NORTH);
            add(getTestButtonPanel(this), BorderLayout.SOUTH);
        }

        public String getHostname() {
            return hostname.getText();
        }

        public String getPort() {
            return port.getText();
        }

        public String getSoapPort() {
            return soapPort.getText();
        }

        public String getUsername() {
            return username.getText();
        }

        /**
         * Converts the password characters to a String for the connection map and the saved
         * properties.
         */
        public String getPassword() {
            return String.valueOf(password.getPassword());
        }

        /**
         * Returns null both when nothing is selected and when 'None' is selected.
         */
        IdentityStoreEditableResource getTrustStore() {
            Object result = trustStore.getSelectedItem();
            if (result instanceof ComboBoxItem) {
                return ((ComboBoxItem) result).getResource();
            }

            return null;
        }

        IdentityStoreEditableResource getKeyStore() {
            Object result = keyStore.getSelectedItem();
            if (result instanceof ComboBoxItem) {
                return ((ComboBoxItem) result).getResource();
            }

            return null;
        }

        /**
         * Text fields report through the document listener directly. The combos have no document,
         * so an item change calls insertUpdate with a null event. A JComboBox reports both the
         * deselected and the newly selected item, so one combo change can refresh twice.
         */
        public void addUpdateListener(final DocumentListener listener) {
            ItemListener itemListener = new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    listener.insertUpdate(null);
                }
            };

            hostname.getDocument().addDocumentListener(listener);
            port.getDocument().addDocumentListener(listener);
            soapPort.getDocument().addDocumentListener(listener);
            username.getDocument().addDocumentListener(listener);
            password.getDocument().addDocumentListener(listener);
            trustStore.addItemListener(itemListener);
            keyStore.addItemListener(itemListener);
        }

        /**
         * Mutable holder that testConnection fills inside the redirected Runnable and the button
         * handler reads afterwards.
         */
        private class TestResult {
            public StringBuilder msg = new StringBuilder();
            public boolean testPassed = false;
        }

        /**
         * The listener keeps one TestResult for its whole life and resets it on each click.
         * testConnection runs inside the click handler itself, and the button shows the wait
         * cursor until the finally block restores it.
         */
        private JPanel getTestButtonPanel(JComponent parent) {
            JPanel testButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 3));
            JButton testButton = new JButton("Test Transport");
            testButton.addActionListener(new ActionListener() {

                final TestResult result;

                {
                    result = new TestResult();
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clears the previous click's outcome so messages do not pile up.
                    result.testPassed = false;
                    result.msg.delete(0, result.msg.length());

                    JComponent src = (JComponent)e.getSource();
                    src.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                    try {
                        OutputRedirector redirector = new OutputRedirector();
                        // Runs the test through the redirector, then reads back what was written
                        // to its out and error streams.
                        redirector.doRedirect(new Runnable() {
                            @Override
                            public void run() {
                                testConnection(result);
                            }
                        });

                        String redirectedOut = redirector.getOutStreamContent();
                        String redirectedErr = redirector.getErrorStreamContent();

                        // A successful test adds no text of its own, so the default success
                        // message is supplied here.
                        if (result.testPassed && result.msg.length() == 0) {
                            result.msg.append("Successfully connected to IBM WebSphere Application Server");
                        }

                        // With no captured output, a plain info or error dialog is shown. Any
                        // output is attached as detail text, out and error joined by a newline, in
                        // a viewer marked info only on success.
                        if ("".equals(redirectedOut) && "".equals(redirectedErr)) {
                            if (result.testPassed) {
                                GeneralUtils.showInfoWithTitle(result.msg.toString(), "Transport Test Results", parent);
                            } else {
                                GeneralUtils.showErrorWithTitle(result.msg.toString(), "Transport Test Results", parent);
                            }
                        } else {
                            String output = redirector.getOutStreamContent() + "\n" + redirector.getErrorStreamContent();

                            if (result.testPassed) {
                                DetailExceptionAndErrorViewer.Builder b = new DetailExceptionAndErrorViewer.Builder(result.msg.toString());
                                b.detailedMessage(output);
                                b.title("Transport Test Results");
                                b.info();
                                DetailExceptionAndErrorViewer.showDialog(b);
                            } else {
                                DetailExceptionAndErrorViewer.Builder b = new DetailExceptionAndErrorViewer.Builder(result.msg.toString());
                                b.detailedMessage(output);
                                b.title("Transport Test Results");
                                DetailExceptionAndErrorViewer.showDialog(b);
                            }
                        }
                    } finally {
                        src.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });

            testButtonPanel.add(testButton);

            return testButtonPanel;
        }

        /**
         * Checks the fields in order and stops at the first problem with one message: host, then
         * bootstrap port present and numeric, then SOAP port present and numeric, then a password
         * whenever a username is given. The bootstrap port is only checked; the connection itself
         * uses the host and the SOAP port.
         */
        private void testConnection(TestResult tr) {
            final String hostStr = panel.getHostname();
            final String portStr = panel.getPort();
            final String soapPortStr = panel.getSoapPort();
            final String userStr = panel.getUsername();
            final String passStr = panel.getPassword();
            int soapPort = 0;

            if (hostStr == null || hostStr.length() == 0) {
                tr.testPassed = false;
                tr.msg.append("Connection attempt failed. No hostname has been specified");
                return;
            }

            if (portStr == null || portStr.length() == 0) {
                tr.testPassed = false;
                tr.msg.append("Connection attempt failed. No bootstrap port value has been specified");
                return;
            }

            try {
                Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                tr.testPassed = false;
                tr.msg.append("Connection attempt failed. The bootstrap port value is invalid");
                return;
            }

            if (soapPortStr == null || soapPortStr.length() == 0) {
                tr.testPassed = false;
                tr.msg.append("Connection attempt failed. No SOAP connector port value has been specified");
                return;
            }

            try {
                soapPort = Integer.parseInt(soapPortStr);
            } catch (NumberFormatException e) {
                tr.testPassed = false;
                tr.msg.append("Connection attempt failed. The SOAP connector port value is invalid");
                return;
            }

            // A blank username skips the password check, so a connect without credentials is
            // attempted.
            if (StringUtils.isBlankOrNull(userStr) == false) {
                if (StringUtils.isBlankOrNull(passStr) == true) {
                    tr.testPassed = false;
                    tr.msg.append("Connection attempt failed. No password has been specified");
                    return;
                 }
            }

            Object testhelper = null;
            try {
                // Only creating the shared factory needs the editor lock. The connect uses its own
                // handle testhelper, so a test never replaces or closes the refresh's helper.
                synchronized (MQAppServerEditor.this) {
                    if (factory == null) {
                        factory = DataSourceBootstrap.getFactory();
                    }
                }

                testhelper = factory.connect(hostStr,
                                        soapPort,
                                        getConnectionProperties());

                // Reached only when connect returned without throwing.
                tr.testPassed = true;
            } catch (Throwable e) {
                tr.testPassed = false;
                tr.msg.append(formatConnectionError(e));
            } finally {
                // testhelper stays null when connect throws, so only a handle that was actually
                // opened is disconnected. A failure to close is logged and does not change the
                // result.
                if (factory != null) {
                    if (testhelper != null) {
                        try {
                            factory.disconnect(testhelper);
                        } catch (Exception e) {
                            LOG.log(Level.WARNING, "Caught exception while closing connection", e);
                        }
                    }
                }
            }
        }

        /**
         * Builds the map passed to factory.connect: USER and PASSWORD from the form, plus the URL
         * and password of each selected trust and key store. Blank values are left out, so an
         * empty username adds no USER key at all.
         */
        public Map<String, String> getConnectionProperties() {
            HashMap<String, String> result = new HashMap<String, String>();

            storeProperty(result, "USER", getUsername());
            storeProperty(result, "PASSWORD", getPassword());

            IdentityStoreEditableResource trust = getTrustStore();
            if (trust != null) {
                storeProperty(result, "TRUST_STORE", trust.getKeyStoreUrl());
                storeProperty(result, "TRUST_STORE_PASSWORD", trust.getPassword());
            }

            IdentityStoreEditableResource key = getKeyStore();
            if (key != null) {
                storeProperty(result, "KEY_STORE", key.getKeyStoreUrl());
                storeProperty(result, "KEY_STORE_PASSWORD", key.getPassword());
            }

            return result;
        }

        private void storeProperty(Map<String, String> props, String name, String value) {
            if (!StringUtils.isBlankOrNull(value)) {
                props.put(name, value);
            }
        }
    }

    /**
     * Combo entry that wraps an identity store, or null for the 'None' entry. toString supplies
     * the text the combo displays.
     */
    private static class ComboBoxItem {

        private final IdentityStoreEditableResource resource;

        private ComboBoxItem(IdentityStoreEditableResource resource) {
            this.resource = resource;
        }

        public IdentityStoreEditableResource getResource() {
            return resource;
        }

        @Override
        public String toString() {
            if (resource == null) {
                return "None";
            } else {
                return resource.getSelfDescribingDescriptionNoPrefix();
            }
        }
    }

    /**
     * Registers an edit handler on the Config panel that marks the resource as changed whenever an
     * edit is reported.
     */
    private void addActions() {
        EditNotifier.create(new EditNotifier.OnEditHandler() {
            @Override
            public void onEdit() {
                setResourceChanged(true);
            }
        }, panel);
    }

    /**
     * Supplies the page for each name given to addPage. 'Config' wraps the settings panel with an
     * apply step, 'Data Sources' wraps the table panel with none, and any other name, such as
     * 'Documentation', is left to the base class.
     */
    @Override
    protected PageProviderFactory getPageProviderFactory(String name) {
        if ("Config".equals(name)) {
            return new AbstractPageProviderFactory("Config") {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                    return new ComponentPageProvider(getName(), panel) {
                        // Writes the form back into the resource properties. A store choice of
                        // 'None', or no selection, stores a null ID, which setSelection later
                        // shows as no selection.
                        @Override
                        public void applyChanges() {
                            MQAppServerProperties properties = getResource().getProperties();

                            properties.setHostname(panel.getHostname());
                            properties.setPort(panel.getPort());
                            properties.setSoapPort(panel.getSoapPort());
                            properties.setUsername(panel.getUsername());
                            properties.getPassword().setPassword(panel.getPassword());

                            IdentityStoreEditableResource trust = panel.getTrustStore();
                            if (trust != null) {
                                properties.setTrustStoreId(trust.getID());
                            } else {
                                properties.setTrustStoreId(null);
                            }

                            IdentityStoreEditableResource key = panel.getKeyStore();
                            if (key != null) {
                                properties.setKeyStoreId(key.getID());
                            } else {
                                properties.setKeyStoreId(null);
                            }
                        }
                    };
                }
            };
        } else if ("Data Sources".equals(name)) {
            return new AbstractPageProviderFactory("Data Sources") {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                    return new ComponentPageProvider(getName(), dataSourcePanel) {
                        // No apply as nothing to do.
                    };
                }
            };
        }

        return super.getPageProviderFactory(name);
    }
}
