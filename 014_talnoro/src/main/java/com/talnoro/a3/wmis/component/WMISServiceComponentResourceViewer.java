/*
 * Builds the configuration tab of an editor for a service component. The tab has a server section,
 * where the user picks or creates a transport resource and edits its basic settings, and a
 * packages section, which lists packages with import checkboxes above the dependency-depth
 * controls. Edits to the config pane, package table, depth fields or selection all call fireDirty.
 * Applying writes the package lists and depth into the component, saves the transport settings
 * into the chosen or temporary resource, and binds the component to that resource in the current
 * environment. Panels must be built before listeners are attached, because X_addListeners reads
 * fields the build sets.
 */
package com.talnoro.a3.wmis.component;

import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.wmis.WMISTransport;
import com.talnoro.a3.wmis.WMISTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.WMISTransportTemplate;
import com.talnoro.a3.wmis.gui.WMISConfigPane;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.runtime.ClusterCache;
import com.talnoro.ghTester.cluster.runtime.ClusterUtils;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.resourceselection.PhysicalRenderingStrategy;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.wm.nls.GHMessages;
import com.wm.app.b2b.client.ServiceException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A resource viewer for WMISServiceComponents
 */
public class WMISServiceComponentResourceViewer extends MultiPageResourceViewer<WMISServiceComponent> implements PropertyChangeListener, TableModelListener, A3GUIPaneListener {

    /**
     * Root of the configuration tab; it is handed to the page provider and also serves as the
     * parent for error dialogs and the wait cursor.
     */
    private JPanel m_mainPanel;
    /**
     * Holder that X_buildEditorPanel empties and refills on every selection change, with either
     * the config pane's basic page or a prompt label.
     */
    private JPanel m_editorPanel;
    private NewResourceSelectionPanel m_resourceSelectionPanel;
    private PackageTable m_packageTable;
    private JButton m_refreshPackageButton;
    private JButton m_selectAllPackagesButton;
    private JButton m_deselectAllPackagesButton;

    /**
     * Pane for the transport currently shown, or null when none is shown; each rebuild detaches
     * this viewer from the old pane before replacing it.
     */
    private WMISConfigPane m_configPane;

    private WMISTransportEditableResourceTemplate m_tmpResource; //if a resource is "created" then we need a temp resource
    /**
     * Set from the selection on every apply, so getReferencedIDs can report the physical resource
     * the component now uses.
     */
    private String m_physicalResourceID = null;
    private DepthPanel m_depthPanel;

    /**
     * Order matters: X_addListeners dereferences the table, selection panel and depth panel that
     * X_buildMainPanel creates.
     */
    public WMISServiceComponentResourceViewer(WMISServiceComponent resource) {
        super(resource);
        X_buildMainPanel();
        X_addListeners();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Detaches this viewer from the pane and the selection panel, so neither calls back after
        // disposal.
        if (m_configPane != null) {
            m_configPane.removeA3GUIPanelListener(this);
        }
        m_resourceSelectionPanel.removePropertyChangeListener("resourceSelected", this);
    }

    @Override
    protected PageProviderFactory getPageProviderFactory(String name) {
        // Only the configuration tab is replaced: its page shows m_mainPanel and routes apply into
        // X_applyChanges; any other tab name falls through to the parent class.
        if (CONFIGURATION_TAB_NAME.equals(name)) {
            return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                    return new ComponentPageProvider(getName(), m_mainPanel) {
                        @Override
                        public void applyChanges() {
                            X_applyChanges();
                        }
                    };
                }
            };
        }

        return super.getPageProviderFactory(name);
    }

    @Override
    public void init(IAdaptable input, IWorkbenchPartSite site) {
        super.init(input, site);
        // The selection model needs the editor input, which exists only after super.init, so this
        // cannot be done in the constructor.
        m_resourceSelectionPanel.setResourceSelectionModel(new InputResourceSelectionModel(getInput()));
    }

    @Override
    public List<String> getReferencedIDs() {
        // Appends to the inherited list rather than building a new one; nothing is added until an
        // apply has recorded a selection.
        List<String> createdResourceIDs = super.getReferencedIDs();
        if (m_physicalResourceID != null) {
            createdResourceIDs.add(m_physicalResourceID);
        }
        return createdResourceIDs;
    }

    // inherited from A3GUIPaneListener
    @Override
    public void onA3GUIPanelEvent(A3GUIPaneEvent event) {
        // Any edit inside the transport config pane marks the editor dirty.
        fireDirty();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("resourceSelected".equals(evt.getPropertyName())) {
            fireDirty();
            String resourceID = m_resourceSelectionPanel.getResourceID();
            // Since && binds tighter than ||, the temp resource is dropped when nothing is
            // selected or when another ID is chosen. For example, with temp ID "t1", picking "r2"
            // clears it, and reselecting "t1" keeps it.
            if (resourceID == null || m_tmpResource != null && !resourceID.equals(m_tmpResource.getID())) {
                m_tmpResource = null;
            }
            // A temp resource is not yet in the application model, so its label needs the strategy
            // that falls back to the temp resource's description.
            if (m_tmpResource != null) {
                m_resourceSelectionPanel.getResourceLabel().setRenderingMode(new TempPhysicalRenderingStrategy(null));
            } else {
                m_resourceSelectionPanel.getResourceLabel().setRenderingMode(new PhysicalRenderingStrategy(null));
            }
            // The editor is rebuilt for the new selection, and refreshing packages requires a
            // selected server.
            X_buildEditorPanel();
            m_refreshPackageButton.setEnabled(m_resourceSelectionPanel.getResourceID() != null);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Select-all and deselect-all stay enabled only while the table has at least one row;
        // every model event, a checkbox toggle included, also marks the editor dirty.
        boolean enableButtons = m_packageTable.getAllPackages().length > 0;
        m_selectAllPackagesButton.setEnabled(enableButtons);
        m_deselectAllPackagesButton.setEnabled(enableButtons);
        fireDirty();
    }

    private WMISServiceComponent X_getWMISComponent() {
        return getResource();
    }

    private void X_buildMainPanel() {
        // One column; row 0 holds the server panel at preferred height, then a 5 pixel gap, then
        // the packages panel filling the rest.
        m_mainPanel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        
        m_mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        // Order matters: X_buildServerPanel creates m_resourceSelectionPanel and m_packageTable,
        // which X_buildPackagePanel then reads.
        m_mainPanel.add(X_buildServerPanel(), "0,0");
        m_mainPanel.add(X_buildPackagePanel(), "0,2");
        GuideAccessibles.setGuideAccessibleContainerName(m_mainPanel, "wmis");
    }

    private JPanel X_buildDepthPanel() {
        m_depthPanel = new DepthPanel();
        // Loads the stored values now, before addListeners runs, so filling the fields does not
        // mark the editor dirty.
        m_depthPanel.setState(X_getWMISComponent());
        return m_depthPanel;
    }

    /**
     * Row holding a follow-all checkbox and a maximum-depth field, whose values are copied to and
     * from the component by setState and applyChanges.
     */
    private class DepthPanel extends JPanel {

        private final JTextField m_jtfDependencyDepth = IntegerTextField.createPositiveAllowBlank(3);
        private final JCheckBox m_jcbAll = new JCheckBox();

        DepthPanel() {
            setLayout(new FlowLayout(FlowLayout.LEFT));
            add(new JLabel(GHMessages.WMISServiceComponentResourceViewer_followAllServiceReferences));
            add(m_jcbAll);

            add(new JLabel(GHMessages.WMISServiceComponentResourceViewer_maximumDepth));
            add(m_jtfDependencyDepth);

            // The mediator ties the enabling of the depth field to the checkbox, with the checkbox
            // registered as an inverse button.
            ToggleButtonEnablingMediator mediator = ToggleButtonEnablingMediator.createANDMediator();
            mediator.addInverseButton(m_jcbAll);
            mediator.addComponent(m_jtfDependencyDepth);
        }

        public void addListeners() {
            // Any edit inside this panel marks the viewer dirty; this is called from
            // X_addListeners only after setState has filled the fields.
            EditNotifier.create(new EditNotifier.OnEditHandler() {
                @Override
                public void onEdit() {
                    fireDirty();
                }
            }, this);
        }

        public void applyChanges(WMISServiceComponent component) {
            component.setDepthAll(m_jcbAll.isSelected());
            // The depth is stored as the raw field text, so a blank field is passed through
            // unchanged.
            component.setDependencyDepth(m_jtfDependencyDepth.getText());
        }

        public void setState(WMISServiceComponent component) {
            m_jcbAll.setSelected(component.isDepthAll());
            m_jtfDependencyDepth.setText(component.getDependencyDepth());
        }
    }

    private JPanel X_buildPackagePanel() {
        
        // Columns: refresh, gap, filler, gap, select-all, gap, deselect-all. Rows: buttons, gap,
        // table, gap, depth panel. The "0,2,6,2" and "0,4,6,4" constraints span all seven columns.
        JPanel packagePanel = new JPanel(new TableLayout( 
                new double[][]{{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, 
                               { TableLayout.PREFERRED, 5, TableLayout.FILL,  5, TableLayout.PREFERRED}}));
        
        packagePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.WMISServiceComponentResourceViewer_packages));
        
        m_refreshPackageButton = new JButton(new RefreshPackageListAction());
        // Initial enabling matches what propertyChange and tableChanged maintain afterwards.
        m_refreshPackageButton.setEnabled(m_resourceSelectionPanel.getResourceID() != null);
        m_selectAllPackagesButton = new JButton(new SelectAllPackagesAction());
        m_deselectAllPackagesButton = new JButton(new DeselectAllPackagesAction());
        
        boolean enableButtons = m_packageTable.getAllPackages().length > 0;
        m_selectAllPackagesButton.setEnabled(enableButtons);
        m_deselectAllPackagesButton.setEnabled(enableButtons);

        // With horizontal scrolling off, the table columns are fitted to the panel width.
        JScrollPane pane = new JScrollPane(m_packageTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        packagePanel.add(m_refreshPackageButton, "0,0");
        packagePanel.add(m_selectAllPackagesButton, "4,0");
        packagePanel.add(m_deselectAllPackagesButton, "6,0");
        packagePanel.add(pane, "0,2,6,2");
        packagePanel.add(X_buildDepthPanel(), "0,4,6,4");

        // Registers names under which interactive guides can find the table, the packages
        // container and the three buttons.
        GuideAccessibles.setGuideAccessible(m_packageTable, "packages", new GuideAccessible(m_packageTable));
        GuideAccessibles.setGuideAccessibleContainerName(packagePanel,"packages");
        
        GuideAccessibles.setGuideAccessible(m_refreshPackageButton, "refresh", new GuideAccessible(m_refreshPackageButton));
        GuideAccessibles.setGuideAccessible(m_selectAllPackagesButton, "selectall", new GuideAccessible(m_selectAllPackagesButton));
        GuideAccessibles.setGuideAccessible(m_deselectAllPackagesButton, "deselectall", new GuideAccessible(m_deselectAllPackagesButton));
        
        return packagePanel;
    }

    private JPanel X_buildServerPanel() {

        JPanel serverPanel = new JPanel(new TableLayout( 
                                                new double[][]{{TableLayout.FILL}, 
                                                               { TableLayout.PREFERRED, 5, TableLayout.FILL, 10}}));
        
        serverPanel.setBorder(BorderFactory.createTitledBorder(WMISTransportTemplate.PHYSICAL_NAME));

        WMISServiceComponent component = X_getWMISComponent();
        m_resourceSelectionPanel = X_buildResourceSelectionPanel(serverPanel, component);
        m_resourceSelectionPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        GuideAccessibles.setGuideAccessibleContainerName(m_resourceSelectionPanel, "server");

        // The holder must exist before X_buildEditorPanel, which clears and fills it.
        m_editorPanel = new JPanel();
        X_buildEditorPanel();

        serverPanel.add(m_resourceSelectionPanel, "0,0");
        serverPanel.add(m_editorPanel, "0,2");

        // The table is created here, after the selection panel, because X_buildPackagePanel reads
        // both of them.
        m_packageTable = new PackageTable();
        X_initialisePackageTable(m_packageTable, component);
        
        return serverPanel;
    }

    private void X_initialisePackageTable(PackageTable table, WMISServiceComponent component) {
        
        // All known names go in unticked; each selected name then ticks its row or is appended
        // ticked. For example, all=[a,b] and selected=[b,c] give a off, b on, c on.
        for (String packageName : component.getAllPackageNames()) {
            table.addPackage(packageName, false);
        }

        for (String packageName : component.getPackageNames()) {
            
            // selected packages missing from the full list are added as selected
            if(!table.containsPackage(packageName)) {
                table.addPackage(packageName, true);
            }
            else {
                m_packageTable.setPackageSelected(packageName, true);
            }
        }
        
    }

    private void X_buildEditorPanel() {
        
        // Detaching first stops the discarded pane from marking the editor dirty.
        if (m_configPane != null) {
            m_configPane.removeA3GUIPanelListener(this);
        }
        m_configPane = null;
        
        m_editorPanel.removeAll();
        boolean couldNotShowResource = true;
        String resourceID = m_resourceSelectionPanel.getResourceID();
        
        if (resourceID != null) {
            // The selected ID is resolved as an editable transport; if it is not found, as with a
            // freshly created temp resource, the temp one is used instead.
            WMISTransportEditableResourceTemplate editableResource = ClusterUtils.castClusterResource(
                    WMISTransportEditableResourceTemplate.class, getResource().getProject().getApplicationModel(), resourceID);
            
            if (editableResource == null && m_tmpResource != null) {
                editableResource = m_tmpResource;
            }
            
            if (editableResource != null) {
                // The settings are copied through a fresh config into a new pane, so edits stay in
                // the pane until X_applyChanges writes them back.
                Config transportConfig = new SimpleXMLConfig();
                editableResource.saveTransportState(transportConfig);
            
                TagSupport tagSupport = new TagSupport(new ProjectTagDataStore(getResource().getProject()));
                m_configPane = new WMISConfigPane(tagSupport);
                m_configPane.restoreState(transportConfig);
                JPanel basicPage = m_configPane.getBasicPage();

                m_editorPanel.setLayout(new TableLayout(new double[][] {
                        { TableLayout.FILL },
                        { TableLayout.FILL } }));
                m_editorPanel.add(basicPage, "0,0");

                // The listener is added after restoreState, so any events raised while restoring
                // do not reach this viewer.
                m_configPane.addA3GUIPanelListener(this);
                couldNotShowResource = false;
            }
        }

        // Reached when nothing is selected or the ID resolves to neither a transport nor the temp
        // resource.
        if (couldNotShowResource) {
            m_editorPanel.setLayout(new BorderLayout());
            JLabel errorLabel = new JLabel(GHMessages.WMISServiceComponentResourceViewer_chooseAWebMethodsServer, SwingConstants.CENTER);
            m_editorPanel.add(errorLabel);
        }

        // Relays out the holder after its children were swapped.
        m_editorPanel.validate();
    }

    private void X_addListeners() {
        
        // Registers on getModel(), which is the sorter set in X_initialiseModel, not the inner
        // PackageTableModel.
        m_packageTable.getModel().addTableModelListener(this);
        
        m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", this);
        
        m_depthPanel.addListeners();
    }

    private NewResourceSelectionPanel X_buildResourceSelectionPanel(Component parent, WMISServiceComponent component) {
        // Only "wmis_transport" resources can be chosen. The panel starts on whatever physical
        // item the active environment binds to this component, which may be null.
        Set<String> selectableTypes = Collections.singleton("wmis_transport");

        Environment environment = component.getProject().getEnvironmentRegistry().getEnvironment();
        
        String phsyicalItemID = environment.getBinding(component.getID());
                
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(parent, component.getProject());
        builder.setPhysicalRoot(true);
        builder.setFlagErrorWhenEmpty(true);
        builder.setSelectableTypes(selectableTypes);
        builder.setReferencedId(component.getID());

        NewResourceSelectionPanel panel = new NewResourceSelectionPanel(builder);
        
        panel.setResourceID(phsyicalItemID);
        
        return panel;
    }

    private void X_applyChanges() {
        
        WMISServiceComponent component = X_getWMISComponent();
        
        // Both arrays come out in model insertion order, not the sorted display order.
        component.setPackageNames(m_packageTable.getSelectedPackages());
        component.setAllPackageNames(m_packageTable.getAllPackages());

        m_depthPanel.applyChanges(component);
        
        // Saving the transport and binding it happen only when a server is selected and a pane is
        // showing.
        m_physicalResourceID = m_resourceSelectionPanel.getResourceID();
        if (m_physicalResourceID != null && m_configPane != null) {
            Config transportConfig = new SimpleXMLConfig();
            m_configPane.saveState(transportConfig);
            IApplicationModel applicationModel = getResource().getProject().getApplicationModel();

            try {
                // A temp resource receives the edited settings, is added under the physical root
                // and is then cleared, so later applies treat it as existing. Otherwise an
                // existing resource is updated, unless its ID is a cluster, in which case nothing
                // is written.
                if (m_tmpResource != null) {
                    m_tmpResource.restoreTransportState(transportConfig);
                    applicationModel.addItem(ApplicationModelRoot.PHYSICAL.getRootID(), m_tmpResource.getDisplayDescription(), m_tmpResource);
                    m_tmpResource = null;
                } else {
                    WMISTransportEditableResourceTemplate resource = null;
                    ClusterCache clusterCache = ClusterCache.getInstance();
                    if (!clusterCache.isCluster(m_physicalResourceID)) {
                        resource = (WMISTransportEditableResourceTemplate) applicationModel.getEditableResource(m_physicalResourceID);
                        resource.restoreTransportState(transportConfig);
                        applicationModel.saveEditableResource(m_physicalResourceID, resource);
                    }
                }
            } catch (ApplicationModelException e) {
                // On a model failure the message is shown and the method returns, skipping the
                // binding step.
                e.printStackTrace();
                JOptionPane.showMessageDialog(m_mainPanel, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
                return;
            }

            Environment environment = component.getProject().getEnvironmentRegistry().getEnvironment();
            
            String currentBoundItemID = environment.getBinding(component.getID());
            // The binding is written only when it differs from the current one. With no
            // environment ID nothing is bound, and an IllegalStateException is logged at INFO
            // rather than shown.
            if (!m_physicalResourceID.equals(currentBoundItemID)) {
                // bind the component to the selected physical resource in the current environment
                String environmentID = getResource().getProject().getEnvironmentRegistry().getEnvironmentID();
                if (environmentID != null) {
                    try {
                        EnvironmentEditableResource envEditableResource = (EnvironmentEditableResource) applicationModel.getEditableResource(environmentID);
                        envEditableResource.getEnvironment().addBinding(component.getID(), m_physicalResourceID);
                        applicationModel.saveEditableResource(envEditableResource.getID(), envEditableResource);
                    } catch (IllegalStateException e) {
                        Logger.getLogger(WMISServiceComponentResourceViewer.class.getName()).log(Level.INFO, e.getMessage());
                    }
                }
            }
        }
    }

    /*
     * Resource selection panel with an extra action that creates a new, temporary transport resource.
     */
    private class NewResourceSelectionPanel extends ResourceSelectionPanel {

        /**
         * Adds a "new" action that creates a default transport resource and selects it.
         */
        public NewResourceSelectionPanel(ResourceSelectionPanelBuilder builder) {
            super(builder);
        }

        @Override
        protected List<Action> getExtraActions() {
            List<Action> actions = new ArrayList<Action>();
            AbstractAction newAction = new AbstractAction(GHMessages.WMISServiceComponentResourceViewer_new) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    IAdaptable input = WMISServiceComponentResourceViewer.this.getInput();
                    IWorkbenchPartSite site = WMISServiceComponentResourceViewer.this.getSite();
                    // The action does nothing until the viewer has been initialised with an input
                    // and a site.
                    if (input != null && site != null) {
                        // m_tmpResource is set before setResourceID, because propertyChange keeps
                        // the temp resource only while its ID matches the selected one.
                        EditableResource resource = ResourceViewerUtils.createResource(WMISServiceComponentResourceViewer.this.getResource().getProject(), "wmis_transport", "default.descriptor").build();
                        if (resource != null) {
                            m_tmpResource = (WMISTransportEditableResourceTemplate) resource;
                            WMISServiceComponentResourceViewer.this.fireDirty();
                            m_resourceSelectionPanel.setResourceID(resource.getID());
                        }
                    }
                }
            };
            actions.add(newAction);
    
            return actions;
        }
    }

    public class RefreshPackageListAction extends AbstractAction {

        public RefreshPackageListAction() {
            super.putValue(Action.NAME, GHMessages.WMISServiceComponentResourceViewer_refreshList);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            
            // Builds a throwaway transport from the pane's current settings, saved or not, so a
            // refresh uses what the user has typed.
            Project project = getResource().getProject();
            TagDataStoreConfig configuration = new TagDataStoreConfig((ProjectTagDataStore) new ProjectTagDataStore(project));
            if (m_configPane != null) {
                m_configPane.saveState(configuration);
            }
            
            WMISTransport transport = new WMISTransport(configuration);
            if (transport.isAvailable()) {
                try {
                    m_mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Ticks are remembered before clearing. After the reload only names still
                    // present are ticked again, since setPackageSelected ignores unknown names:
                    // with selected [a,x] and server [a,b], a is ticked and x is dropped.
                    String[] selectedPackages = m_packageTable.getSelectedPackages();

                    String[] packageNames = WMISUtils.getPackageList(transport.getConnection(), true);
                    
                    m_packageTable.removeAllPackages();

                    for (String packageName : packageNames) {
                        m_packageTable.addPackage(packageName, false);
                    }

                    for (String oldPackageName : selectedPackages) {
                        m_packageTable.setPackageSelected(oldPackageName, true);
                    }
                } catch (ServiceException e) {
                    JOptionPane.showMessageDialog(m_mainPanel, GHMessages.WMISServiceComponentResourceViewer_unableToFetchThePackages + e.getMessage(), GHMessages.WMISServiceComponentResourceViewer_connectionFailed, JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Runs whether the fetch succeeded or threw, restoring the cursor and deleting
                    // the transport.
                    m_mainPanel.setCursor(Cursor.getDefaultCursor());
                    transport.delete();
                }
            } else {
                JOptionPane.showMessageDialog(m_mainPanel, GHMessages.WMISServiceComponentResourceViewer_unableToConnectTheServer, GHMessages.WMISServiceComponentResourceViewer_connectionFailed, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private class SelectAllPackagesAction extends AbstractAction {
        public SelectAllPackagesAction() {
            super.putValue(Action.NAME, GHMessages.WMISServiceComponentResourceViewer_selectAll);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean includeBuiltIn = false;
            // showOptionDialog returns -1 when the dialog is closed without a choice. Yes ticks
            // every row and No ticks only non-built-in packages; rows already ticked are never
            // unticked.
            int option = X_getIncludeBuiltInOption();
            if (option == -1) {
                // user cancelled
                return;
            } else if (option == JOptionPane.YES_OPTION) {
                includeBuiltIn = true;
            }
            
            for (String packageName : m_packageTable.getAllPackages()) {
                if (includeBuiltIn || !WMISUtils.isBuiltInPackage(packageName)) {
                    m_packageTable.setPackageSelected(packageName, true);
                }
            }
        }
        
        private int X_getIncludeBuiltInOption() {
            // A Yes/No question; the null options argument gives the standard buttons.
            return JOptionPane.showOptionDialog(m_mainPanel, 
                    GHMessages.WMISServiceComponentResourceViewer_includeBuiltinPackage ,
                    GHMessages.WMISServiceComponentResourceViewer_selectAll, 
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    null);
        }
    }
    
    private class DeselectAllPackagesAction extends AbstractAction {
        public DeselectAllPackagesAction() {
            super.putValue(Action.NAME, GHMessages.WMISServiceComponentResourceViewer_deselectAll);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Unticks every row, one row-updated event per call.
            for (String packageName : m_packageTable.getAllPackages()) {
                m_packageTable.setPackageSelected(packageName, false);
            }
        }
    }

    /**
     * Sorted table of packages with a checkbox column marking the ones to import.
     */
    static class PackageTable extends JTable {
        
        /**
         * Holds the real data. The JTable's model is a TableSorter wrapping it, so view rows can
         * differ from model rows; the wrappers below work by package name, which avoids that
         * mismatch.
         */
        PackageTableModel m_model = new PackageTableModel();
        
        public PackageTable() {
            X_initialiseModel();
            TableColumn column0 = getColumnModel().getColumn(0);
            column0.setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
                    Component superRenderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    return superRenderer;
                }
                
            });
        }

        private void X_initialiseModel() {
            // Sorts ascending on column 0 (names), with the header attached so clicks can change
            // the sort.
            TableSorter sorter = new TableSorter(m_model);
            this.setModel(sorter);
            JTableUtils.resetColumnWidths(this);

            sorter.setSortingStatus(0, TableSorter.ASCENDING);
            sorter.setTableHeader(this.getTableHeader());
        }

        /**
         * Looks rows up by name in the model, so the sorted view order has no effect.
         */
        public void setPackageSelected(String packageName, boolean selected) {
            m_model.setPackageSelected(packageName, selected);
        }

        public void addPackage(String packageName, boolean selected) {
            m_model.addPackage(packageName, selected);
        }
        
        public void removeAllPackages() {
            m_model.removeAllPackages();
        }

        public boolean containsPackage(String packageName) {
            return m_model.containsPackage(packageName);
        }

        public String[] getSelectedPackages() {
            return m_model.getSelectedPackages();
        }
        
        public String[] getAllPackages() {
            return m_model.getAllPackages();
        }
    }
    
    /**
     * A table model for the list of packages available on the WebMethods server, with checkboxes on each row.
     */
    private static class PackageTableModel extends AbstractTableModel {
        /**
         * Parallel vectors: index i of names and checked describe the same row, and every mutator
         * changes both to keep their sizes equal.
         */
        private final Vector<String> names = new Vector<String>();
        private final Vector<Boolean> checked = new Vector<Boolean>();

        @Override
        public int getColumnCount() {
            return 2;
        }

        /**
         * The event fires only if rows existed, since an empty table has no valid range; for
         * example, 3 rows give a deletion of rows 0 to 2.
         */
        public synchronized void removeAllPackages() {
            int oldSize = names.size();
            names.clear();
            checked.clear();
            if (oldSize > 0) {
                fireTableRowsDeleted(0, oldSize-1);
            }
        }

        /**
         * Walks the rows in insertion order and collects the names whose flag is true.
         */
        public synchronized String[] getSelectedPackages() {
            LinkedList<String> list = new LinkedList<String>();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.get(i)) {
                    list.add(names.get(i));
                }
            }

            return list.toArray(new String[list.size()]);
        }
        
        public synchronized String[] getAllPackages() {
            return names.toArray(new String[names.size()]);
        }

        public synchronized boolean containsPackage(String packageName) {
            return names.contains(packageName);
        }

        /**
         * There is no duplicate check: adding a name twice makes two rows, and setPackageSelected
         * then reaches only the first, as indexOf does.
         */
        public synchronized void addPackage(String packageName, boolean selected) {
            names.add(packageName);
            checked.add(selected);
            fireTableRowsInserted(names.size()-1, names.size()-1);
        }

        /**
         * A name not in the table is ignored without an event.
         */
        public synchronized void setPackageSelected(String packageName, boolean selected) {
            int indexOf = names.indexOf(packageName);
            if (indexOf != -1) {
                checked.set(indexOf, selected);
                fireTableRowsUpdated(indexOf, indexOf);
            }
        }

        @Override
        public synchronized int getRowCount() {
            return names.size();
        }

        @Override
        public synchronized Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 is the name; any other index reads the checkbox flag.
            switch(columnIndex) {
                case 0 :
                    return names.get(rowIndex);
                default :
                    return checked.get(rowIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 0 ?  String.class : Boolean.class;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex == 0 ?  GHMessages.WMISServiceComponentResourceViewer_package : GHMessages.WMISServiceComponentResourceViewer_import;
        }
        
        /**
         * Only the checkbox column is editable from the table.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if(columnIndex==1) {
                return true;
            }
            return false;
        }

        @Override
        public synchronized void setValueAt(Object value, int rowIndex, int columnIndex) {
            // A checkbox click from the table lands in the default branch and stores the Boolean,
            // and the cell event then reaches listeners.
            switch(columnIndex) {
                case 0 :
                    names.set(rowIndex, (String) value);
                    break;
                default :
                    checked.set(rowIndex, (Boolean) value);
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Label strategy that can also name a resource that exists only as m_tmpResource and not yet
     * in the application model.
     */
    private class TempPhysicalRenderingStrategy extends PhysicalRenderingStrategy {

        public TempPhysicalRenderingStrategy(String defaultValue) {
            super(defaultValue);
        }

        @Override
        public String getDisplayText(Project project, String resourceID) {
            // A blank ID shows the default item's description with the default suffix, or the
            // empty-resource error if there is no such item.
            if (resourceID == null || resourceID.trim().equals("")) { //$NON-NLS-1$

                IApplicationItem item = project.getApplicationModel().getItem(getDefaultValue());
                if (item != null) {
                    return project.getEditableResourcePropertyCache().getProperty(item.getID(), "selfDescribing") + GHMessages.WMISServiceComponentResourceViewer_default;
                } else {
                    return getEmptyResourceErrorString();
                }
            }
            
            // A known item uses its cached "selfDescribing" property. Any unknown ID shows the
            // temp resource's description while one exists, and otherwise the invalid-resource
            // error.
            IApplicationItem item = project.getApplicationModel().getItem(resourceID);
            if (item != null) {
                return project.getEditableResourcePropertyCache().getProperty(item.getID(), "selfDescribing");
            }
            
            if (m_tmpResource != null) {
                return m_tmpResource.getDisplayDescription();
            }
            return getInvalidResourceErrorString(project, resourceID);
        }

    }
}
