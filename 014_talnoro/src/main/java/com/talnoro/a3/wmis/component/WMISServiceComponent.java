package com.talnoro.a3.wmis.component;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.wmis.WMISReportProvider;
import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.Monitorable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentSupport;
import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.domainmodel.utils.MonitorableResource;
import com.talnoro.ghTester.engine.ReportProvider;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;

import java.util.Map;

/**
 * Logical webMethods Integration Server component that persists its package lists and dependency
 * settings and maps message fields into subscriber and monitor config.
 */
public class WMISServiceComponent extends AbstractEditableResource implements Monitorable,
  ReportProvider, TransportTemplate.TransportMapperUtils, EditableResourceDescriptor, LogicalComponent, ComponentResource {
  private static final long serialVersionUID = 0L;
  public static final String TEMPLATE_TYPE = "wmis_service_component";

  /**
   * The names of the packages deployed within the WMIS instance
  */
  private String[] m_packageNames = new String[0];

  /**
   * Contains the names of all the packages known to be within the WMIS instance
   * regardless of whether they are deployed or not. Used for both authoring and
   * monitoring of WMIS
  */
  private String[] m_allPackageNames = new String[0];

  /**
   * The dependency depth on this transport
  */
  private String m_dependencyDepth = "0";

  /**
   * Do we traverse all dependencies
  */
  private boolean m_depthAll = true;

  public WMISServiceComponent(Project project) {
    super(project);
  }

  @Override
  public EditableResource create(Project project) {
    return new WMISServiceComponent(project);
  }

  @Override
  public String getType() {
    return TEMPLATE_TYPE;
  }

  @Override
  public String getVersion() {
    return "1.0";
  }

  @Override
  public boolean hasResourceViewer() {
    return super.hasResourceViewer();
  }

  @Override
  public ResourceViewer<WMISServiceComponent> getResourceViewer() {
    // Configuration tabs
    MultiPageResourceViewer<WMISServiceComponent> multiPageViewer = new WMISServiceComponentResourceViewer(this)
    .addPage(MultiPageResourceViewer.CONFIGURATION_TAB_NAME)
    .addPage(DocumentationPanel.TAB_NAME);

    // Monitoring tabs
    multiPageViewer.addPage(LogicalMonitoringPageProviderFactory.TAB_NAME);

    return multiPageViewer;
  }

  @Override
  public String getDisplayDescription() {
    return GHMessages.WMISServiceComponent_webMethodsIntegrationServerDomain;
  }

  @Override
  public void saveResourceState(Config config) {
    // The key names saved here, "packages", "allPackages", "depDepth" and "depthAll", must match
    // the ones restoreResourceState reads.
    ConfigUtils.setChildConfigFromStringArray(config,
                                              m_packageNames,
                                              "packages" );
    ConfigUtils.setChildConfigFromStringArray(config,
                                              m_allPackageNames,
                                              "allPackages" );

    config.set("depDepth", m_dependencyDepth);
    config.set("depthAll", m_depthAll);

    logicalComponent.save(config);
  }

  @Override
  public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
    // Old configs without "depDepth" or "depthAll" get "0" and true, which is the same as the
    // field defaults.
    m_packageNames = ConfigUtils.saveStringArrayFromChildState(config.getChild("packages"));
    m_allPackageNames = ConfigUtils.saveStringArrayFromChildState( config.getChild( "allPackages" ) );
    m_dependencyDepth = config.getString("depDepth", "0");
    m_depthAll = config.getBoolean("depthAll", true);

    logicalComponent.load(getProject(), config, context);
  }

  /**
   * Gets the dependency depth
   * @return the dependency depth
  */
  public String getDependencyDepth() {
    return m_dependencyDepth;
  }

  /**
   * Sets the dependency depth
   * @param depth the dependency depth
  */
  public void setDependencyDepth(String depth) {
    m_dependencyDepth = depth;
  }

  /**
   * Sets whether to traverse all dependencies
   * @param flag the all-depth flag
  */
  public void setDepthAll(boolean flag) {
    m_depthAll = flag;
  }

  /**
   * @return true if dependency depth is all
  */
  public boolean isDepthAll() {
    return m_depthAll;
  }

  /**
   * Gets the depth of dependency traversal. A depth of -1 means no restriction. A depth of zero means no
   * dependencies are returned. Any positive integer is a maximum levels of nodes in the dependency tree to be included in the results.
   * This is taken from the depth or depthAll fields.
   * @return the depth of dependency traversal. Either -1 (All), 0 (None) or a positive integer if the depth is a valid integer,
   * or -1 if the depth is not all and no valid depth was specified.
  */
  public int getDependencyDepthAsInt() {
    // Interpret the dependency depth field
    String strDependencyDepth = getDependencyDepth().trim();
    // depthAll overrides whatever is in the depth text. For example, depthAll true with "3" still
    // gives -1.
    if(isDepthAll())
      return -1;
    try {
      // Text that is not a number falls back to -1 (unrestricted), not 0. A negative value other
      // than -1 is returned as it is.
      return Integer.parseInt(strDependencyDepth);
    }catch(NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Return the names of all the deployed packages in the selected WMIS server
   * @return the names of the all the packages in the WMIS instance
  */
  public String[] getPackageNames() {
    return m_packageNames;
  }

  /**
   * Set the names of the packages in this WMIS component
   * @param packageNames the names of the WMIS packages held within this component
   * @throws IllegalArgumentException if the supplied array is null
  */
  public void setPackageNames(String[] packageNames) throws IllegalArgumentException {
    if(packageNames == null) throw new IllegalArgumentException("WMIS Component cannot accept NULL for the package names");
    this.m_packageNames = packageNames;
  }


  /**
   * Gets the names of all the packages available on the WMIS instance
   * regardless of whether they are deployed or not
   * @return WMIS packages names
  */
  public String[] getAllPackageNames() {
    return m_allPackageNames;
  }

  /**
   * Sets the names of all the packages available on the WMIS instance
   * regardless of whether they are deployed. Used for authoring and
   * monitoring of WMIS
   * @param allPackageNames names of all the packages in the WMIS instance
   * @throws IllegalArgumentException if the supplied array is null
  */
  public void setAllPackageNames(String[] allPackageNames) {
    if(allPackageNames == null) throw new IllegalArgumentException("WMIS Component cannot accept NULL for all package names");
    this.m_allPackageNames = allPackageNames;
  }

  /**
   * Create a job that is suitable for monitoring the given physical destination,
   * which <b>must</b> be a transport definition. Null will be returned if the
   * physical source is not a transport definition
   * @param physical a transport definition
   * @return the job that was created
   * @throws GHException
  */
  public ILaunch createJob(EditableResource physical) throws GHException {
    // Any resource that is not a TransportDefinition gives null, so callers must check for it.
    if (!(physical instanceof TransportDefinition)) {
      return null;
    }

    Config   transportConfig = new SimpleXMLConfig();
    ((TransportDefinition) physical).saveTransportState(transportConfig);

    Project project = getProject();
    // Authentication is looked up for the transport manager of the environment currently selected
    // in the project.
    AuthenticationManager authenticationManager = project.getTransportManager(project.getEnvironmentRegistry().getEnvironmentID()).getAuthenticationManager();
    // Passes the deployed package names only, not the full package list.
    return new WMISReportProvider(transportConfig, authenticationManager, getPackageNames()).createJob(physical);
  }

  @Override
  public void mapPubToSub(Message message, Config config) {
    MessageField field = message.get("service");

    if (field != null) {
      config.set("service", String.valueOf(field.getValue()));
    }

    field = message.get("recordInput");
    // Assumes the field holds a Boolean. Any other type throws ClassCastException, and a null
    // value throws NullPointerException.
    config.set("recordInput", (field != null) ? ((Boolean) field.getValue()).booleanValue() : false);

    field = message.get("recordOutput");
    config.set("recordOutput", (field != null) ? ((Boolean) field.getValue()).booleanValue() : false);
  }

  @Override
  public void mapPubToMonitor(Message message, Config config) {
    MessageField field = message.get("service");
    if (field != null) {
      // Uses field.toString(), while mapPubToSub uses the field's value, so the stored text can
      // differ between the two.
      config.set("service", field.toString());
    }
  }

  @Override
  public void mapSubToPub(Config config, Message message) {
  }

  @Override
  public void setConsumerType(Config config, boolean isWatch) {
  }

  /**
   * Declared after the constructor, but Java runs field initialisers before the constructor body,
   * so this is set before any save or load.
   */
  private final LogicalComponentSupport logicalComponent = new LogicalComponentSupport(this);

  @Override
  public Map<String, MonitorableResource> getMonitors() {
    return logicalComponent.getMonitors();
  }

  @Override
  public void setMonitors(Map<String, MonitorableResource> monitors) {
    logicalComponent.setMonitors(monitors);
  }

  @Override
  public void mapPubToSub(MessageFieldNode source, Config sourceConfig) {
    BaseTransportTemplate.mapPubToSub(this, source, sourceConfig);
  }
}
