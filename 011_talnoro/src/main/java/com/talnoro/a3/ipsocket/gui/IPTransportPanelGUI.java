/*
 * Builds a Swing editor for an IP transport: a tabbed pane whose settings tab uses a card layout
 * to switch between TCP and UDP fields, plus packetiser, Kerberos, SSL and recording tabs supplied
 * by sub-panels. restoreState fills every field from a Config, then shows the matching card and
 * recomputes which controls are enabled. saveState clears the Config, writes only the selected
 * protocol's fields, then hands the same Config to the sub-panels. Item listeners on the two
 * combos rerun the enabled-state rules, and setListeners connects every control to change
 * listeners from a factory.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3GUI.TransportPacketiserPane;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.kerberos.KerberosConfigPanel;
import com.talnoro.a3.ipsocket.utils.IPConstants;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

public class IPTransportPanelGUI extends A3GUIPane implements PropertyChangeListener
{
	/**
	 * TCP hostname. It shares the "hostname" key with the UDP local address, so that key's meaning
	 * depends on the saved protocol.
	 */
	private final ScrollingTagAwareTextField m_jtfHostname;
	private final ScrollingTagAwareTextField m_jtfPort;
	private final ScrollingTagAwareTextField m_jtfUDPLocalAddress;
	private final ScrollingTagAwareTextField m_jtfUDPLocalPort;
	private final ScrollingTagAwareTextField m_jtfUDPMulticastGroup;
	private final ScrollingTagAwareTextField m_jtfUDPDefaultRemoteAddress;
	private final ScrollingTagAwareTextField m_jtfUDPDefaultRemotePort;
	private final JComboBox<String> m_jcbProtocol = new JComboBox<>();
	private final JComboBox<String> m_jcbConnectionType = new JComboBox<>();
	private final JCheckBox m_jcbTcpKeepAlive = new JCheckBox(GHMessages.IPTransportPanelGUI_tcpKeepAlive);
	private final JCheckBox m_jcbCloseConnection = new JCheckBox(GHMessages.IPTransportPanelGUI_closeConnectionOnSend);
	private final JCheckBox m_jcbEventOnConnection = new JCheckBox(GHMessages.IPTransportPanelGUI_fireEventOnConnection);
	/**
	 * Assigned by X_createSettingsPanel during X_initialise, so it cannot be final.
	 */
	private JPanel m_settingsPanel;
	private final KerberosConfigPanel m_kerberosPanel;
	private final TransportPacketiserPane m_packetiserPane;
	private final SSLSettingsForIp m_sslPanel;
	private final IpRecordingComponent m_recordingPanel;
	
	private final JTabbedPane m_tabbedPane = new JTabbedPane();
	private final JPanel m_component = new JPanel();
	/**
	 * Holds one card per protocol, named "TCP" and "UDP" to match the protocol combo items, so the
	 * selected item can be passed straight to X_showCard.
	 */
	private JPanel m_cardPanel;
	
	public IPTransportPanelGUI(TagSupport ts) 
	{
		super(ts);
		
		// The fields are created before X_initialise because the TCP and UDP panels built there
		// add them.
		m_jtfHostname = ts.createTagAwareTextField();
		m_jtfPort = ts.createTagAwareIntegerTextField();
		m_jtfUDPLocalAddress = ts.createTagAwareTextField();
		m_jtfUDPLocalPort = ts.createTagAwareIntegerTextField();
		m_jtfUDPMulticastGroup = ts.createTagAwareTextField();
		m_jtfUDPDefaultRemoteAddress = ts.createTagAwareTextField();
		m_jtfUDPDefaultRemotePort = ts.createTagAwareIntegerTextField();
		// The packetiser pane is given this panel, which is a PropertyChangeListener.
		m_packetiserPane = new TransportPacketiserPane(ts, this);
		m_sslPanel = new SSLSettingsForIp(ts);
		m_kerberosPanel = new KerberosConfigPanel(ts);
		m_recordingPanel = new IpRecordingComponent(ts);
		// The combos are filled before any listener is attached, so selecting the first item
		// automatically runs no handler. It also leaves getSelectedItem non-null, which
		// X_setComponentEnabledState needs.
		X_populateProtocolCombo();
		X_populateConnectionTypeCombo();
		// Must run before X_setComponentEnabledState, because X_setEnabledTabs iterates over the
		// tabs added here.
		X_initialise();

		// A change fires DESELECTED for the old item and SELECTED for the new one, so filtering on
		// SELECTED recomputes the state once per change.
		m_jcbProtocol.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					X_setComponentEnabledState();
				}
			}			
		});
			
		m_jcbConnectionType.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					X_setComponentEnabledState();
				}
			}			
		});

		// Sets the initial state for the default TCP client: the hostname is enabled and the
		// server-only checkboxes are disabled.
		X_setComponentEnabledState();

	}
	
	/**
	 * Each control gets its own listener from the factory. The sub-panels are asked to wire their
	 * own controls.
	 */
	public void setListeners(ListenerFactory factory)
	{
		m_jcbCloseConnection.addActionListener(factory.createActionListener());
		m_jcbEventOnConnection.addActionListener(factory.createActionListener());
		m_jcbConnectionType.addItemListener(factory.createItemListener());
		m_jcbProtocol.addItemListener(factory.createItemListener());
		m_jcbTcpKeepAlive.addActionListener(factory.createActionListener());
		
		m_jtfHostname.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfPort.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfUDPLocalAddress.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfUDPLocalPort.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfUDPMulticastGroup.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfUDPDefaultRemoteAddress.getDocument().addDocumentListener(factory.createDocumentListener());
		m_jtfUDPDefaultRemotePort.getDocument().addDocumentListener(factory.createDocumentListener());

		m_packetiserPane.setListeners(factory);
		m_kerberosPanel.setListeners(factory);
		m_sslPanel.setListeners(factory);
		m_recordingPanel.setListeners(factory);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// On a "packetiserEdited" event, a packetiser is rebuilt from the pane's current settings
		// before contents-changed is fired.
		if ("packetiserEdited".equals(evt.getPropertyName())) {
			X_updatePrepareState();
		}

		fireContentsChanged();
		
		m_packetiserPane.propertyChange(evt);
	}
	
	@Override
	public void saveState(Config config)
	{
		// Clearing first stops keys of the other protocol from lingering. For example, switching
		// from TCP to UDP drops "connection" and "tcpKeepAlive".
		config.clear();

		String protocol = (String)m_jcbProtocol.getSelectedItem();
		config.set("protocol", protocol);
		
		if (StringUtils.equals(protocol, "TCP"))
		{
			// Hosts are stored encoded through IDNUtils.encodeHost, and restoreState decodes them
			// with decodeHost.
			config.set("hostname", IDNUtils.encodeHost(m_jtfHostname.getText()));
			config.set("port", m_jtfPort.getText());
			
			// Stores the fixed words "Client" or "Server" rather than the GUI label. Any selection
			// other than SERVER_GUI is saved as "Client".
			String connType = "Client";
			String ct = (String)m_jcbConnectionType.getSelectedItem();
			if (IPConstants.SERVER_GUI.equals(ct))
			{
				connType = "Server";
			}
			config.set("connection", connType);
			config.set("tcpKeepAlive", m_jcbTcpKeepAlive.isSelected());
			config.set("closeConnectionOnSend", m_jcbCloseConnection.isSelected());
			config.set("evtOnConnection", m_jcbEventOnConnection.isSelected());
		}
		else if (StringUtils.equals(protocol, "UDP"))
		{
			config.set("hostname", IDNUtils.encodeHost(m_jtfUDPLocalAddress.getText()));
			config.set("port", m_jtfUDPLocalPort.getText());
			config.set("mGroup", m_jtfUDPMulticastGroup.getText());
			config.set("remAddress", IDNUtils.encodeHost(m_jtfUDPDefaultRemoteAddress.getText()));
			config.set("remPort", m_jtfUDPDefaultRemotePort.getText());
		}
		
		m_packetiserPane.saveState(config);
		
		// Kerberos settings go into a child Config named "Kerberos", which restoreState reads back
		// with getChild. Packetiser, SSL and recording settings share the top-level Config.
		Config kerberosConfig = config.createNew();
		m_kerberosPanel.saveState(kerberosConfig);
		kerberosConfig.setName("Kerberos");
		config.addChild(kerberosConfig);
		
		m_sslPanel.saveState(config);
		
		m_recordingPanel.saveState(config);
		
		// This warning appears only after the state has been written, so it never stops the save.
		if("TCP".equals(m_jcbProtocol.getSelectedItem()) && "Server".equals(m_jcbConnectionType.getSelectedItem()) && m_sslPanel.isUseSSL() 
				&& !m_sslPanel.getJchSpecifyProvided().isSelected()){
			GHOptionPane.showMessageDialog(m_component, GHMessages.IPTransportPanelGUI_noCertificateSpecified, GHMessages.IPTransportPanelGUI_warning, JOptionPane.WARNING_MESSAGE);			
		}
		
	}
	
	public void restoreState(Config config)
	{
		// A null config leaves every field as it is.
		if (config == null) return;

		String hostName = config.getString("hostname");
		String port = config.getString("port");
		// When the keys are absent, the defaults are TCP and Client.
		String protocol = config.getString("protocol", "TCP");
		String connection = config.getString("connection", "Client");
		boolean tcpKeepAlive = config.getBoolean("tcpKeepAlive", false);
		boolean closeConnection = config.getBoolean("closeConnectionOnSend", false);
		boolean eventOnConnection = config.getBoolean("evtOnConnection", false);
				
		// The TCP and UDP fields read the same keys, so both cards show the saved values. For
		// example, a UDP config with hostname "h" also shows "h" in the TCP hostname field.
		String localAddress = config.getString("hostname");
		String localPort = config.getString("port");
		String multicastGroup = config.getString("mGroup");
		String defRemoteAddress = config.getString("remAddress");
		String defRemotePort = config.getString("remPort");
		
		m_jtfHostname.setText(IDNUtils.decodeHost(hostName));
		m_jtfPort.setText(port);

		// Changing the selection fires the combo listeners. The explicit X_showCard and
		// X_setComponentEnabledState calls at the end cover a selection that does not change,
		// because no event fires then.
		m_jcbProtocol.setSelectedItem(protocol);
		
		String connTypeGUI = IPConstants.CLIENT_GUI;
		if ("Server".equals(connection)){
			connTypeGUI = IPConstants.SERVER_GUI;
		}
		m_jcbConnectionType.setSelectedItem(connTypeGUI);

		m_jcbTcpKeepAlive.setSelected(tcpKeepAlive);
		m_jcbCloseConnection.setSelected(closeConnection);
		m_jcbEventOnConnection.setSelected(eventOnConnection);
		
		m_jtfUDPLocalAddress.setText(IDNUtils.decodeHost(localAddress));
		m_jtfUDPLocalPort.setText(localPort);
		m_jtfUDPMulticastGroup.setText(multicastGroup);
		m_jtfUDPDefaultRemoteAddress.setText(IDNUtils.decodeHost(defRemoteAddress));
		m_jtfUDPDefaultRemotePort.setText(defRemotePort);
		
		m_packetiserPane.restoreState(config);
		
		m_sslPanel.restoreState(config);
		
		m_recordingPanel.restoreState(config);
		
		m_kerberosPanel.restoreState(config.getChild("Kerberos"));
		
		X_showCard(protocol);
		X_setComponentEnabledState();
	}
	
	public void onChanged(MapChangeListener.Change change) {
		m_packetiserPane.onChanged(change);
		m_sslPanel.onChanged(change);
		m_kerberosPanel.onChanged(change);
	}
	
	/**
	 * Only the sub-panels are toggled here. This panel's own fields and combos keep their state.
	 */
	public void setEnabled(boolean enabled) {
		m_packetiserPane.setEnabled(enabled);
		m_kerberosPanel.setEnabled(enabled);
		m_sslPanel.setEnabled(enabled);
		m_recordingPanel.getComponent().setEnabled(enabled);
	}
	
	public void getMessage(Message message) {
		m_packetiserPane.getMessage(message);
		m_sslPanel.getMessage(message);
		m_kerberosPanel.getMessage(message);
	}
	
	public void setMessage(Message message) {
		m_packetiserPane.setMessage(message);
		m_sslPanel.setMessage(message);
		m_kerberosPanel.setMessage( message );
	}
	
	protected JComponent getEditorComponent()
	{
		return m_component;
	}
	
	private void X_initialise()
	{
		m_component.removeAll();
		m_component.setLayout(new BorderLayout());
		m_settingsPanel = X_createSettingsPanel();
		
		JPanel packetiserPanel = m_packetiserPane.getPacketiserPanel();
      
		// Tab indexes are: settings 0, packetiser 1, Kerberos 2, SSL 3, recording 4.
		// X_setEnabledTabs depends on this order when it disables from index 2.
		m_tabbedPane.removeAll();
		m_tabbedPane.addTab(GHMessages.IPTransportPanelGUI_settings, m_settingsPanel);
		m_tabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		m_tabbedPane.addTab(GHMessages.IPTransportPanelGUI_packetiser, packetiserPanel);
		
		JComponent kp = m_kerberosPanel.getComponent(null);
		kp.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		m_tabbedPane.addTab(GHMessages.IPTransportPanelGUI_kerberos, kp);
		m_tabbedPane.addTab(GHMessages.IPTransportPanelGUI_ssl, m_sslPanel);
		m_tabbedPane.addTab(GHMessages.IPTransportPanelGUI_recording, m_recordingPanel.getComponent());
		
		m_component.add(m_tabbedPane, BorderLayout.CENTER);
	}
	
	protected JPanel X_createSettingsPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		final double hg = 5.0;
		final double vg = 5.0;
		
		// Gap columns and rows of 5.0 alternate with content, so components sit at odd indexes
		// such as "1,1" and "3,1". "1,3,3,3" spans columns 1 to 3 of the FILL row.
		double[][] size = {
				// Columns
				{hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg},
				// Rows
				{vg, TableLayout.PREFERRED, vg, TableLayout.FILL, vg}
			};
		
		panel.setLayout(new TableLayout(size));
		
		m_cardPanel = new JPanel(new CardLayout());
		m_cardPanel.setBorder(BorderFactory.createCompoundBorder(
				UIManager.getBorder("TitledBorder.border"), 
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		
		final JPanel tcpPanel = X_createTCPPanel();
		m_cardPanel.add(tcpPanel, "TCP");
		
		JPanel udpPanel = X_createUDPPanel();
		m_cardPanel.add(udpPanel, "UDP");
		
		// This listener does not filter on SELECTED. JComboBox fires DESELECTED for the old item
		// and then SELECTED for the new one, so the new card is shown last.
		m_jcbProtocol.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent e) {
				X_showCard((String)e.getItem());
			}
			
		});
		
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_protocol),"1,1");
		panel.add(m_jcbProtocol, "3,1");
		panel.add(m_cardPanel, "1,3,3,3");
		
		// Starts on the card matching the combo's first item, "TCP".
		X_showCard("TCP");
		
		return panel;
	}
	
	private void X_showCard(String id)
	{
		// CardLayout.show does nothing for a name with no card, so an unrecognised protocol string
		// leaves the current card visible.
		CardLayout cardLayout = (CardLayout)m_cardPanel.getLayout();
		cardLayout.show(m_cardPanel, id);
	}
	
	private JPanel X_createTCPPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		final double hg = 5.0;
		final double vg = 5.0;
		
		double[][] size = {
				// Columns
				{hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg},
				// Rows
				{vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg}
			};
		
		
		
		panel.setLayout(new TableLayout(size));
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_connectionType), "1,1");
		panel.add(m_jcbConnectionType, "3,1");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_hostname), "1,3");
		panel.add(m_jtfHostname, "3,3");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "1,5");
		panel.add(m_jtfPort, "3,5");
		// The checkboxes span both the label and field columns of their rows.
		panel.add(m_jcbTcpKeepAlive, "1,7,3,7");
		panel.add(m_jcbCloseConnection, "1,9,3,9");
		panel.add(m_jcbEventOnConnection, "1,11,3,11");
		return panel;
	}
	
	private JPanel X_createUDPPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		final double hg = 5.0;
		final double vg = 5.0;
		
		double[][] size = {
				// Columns
				{hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg},
				// Rows
				{vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg}
			};
		
		
		
		panel.setLayout(new TableLayout(size));
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_LocalAddress), "1,1");
		panel.add(m_jtfUDPLocalAddress, "3,1");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_LocalPort), "1,3");
		panel.add(m_jtfUDPLocalPort, "3,3");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_MulticastAddress), "1,5");
		panel.add(m_jtfUDPMulticastGroup, "3,5");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_RemoteAddress), "1,7");
		panel.add(m_jtfUDPDefaultRemoteAddress, "3,7");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_RemotePort), "1,9");
		panel.add(m_jtfUDPDefaultRemotePort, "3,9");
		return panel;
	}
	
	private void X_populateProtocolCombo()
	{
		m_jcbProtocol.removeAllItems();
		
		// These exact strings also serve as card names and as the saved "protocol" value, so all
		// three uses must change together.
		m_jcbProtocol.addItem("TCP"); 
		m_jcbProtocol.addItem("UDP");
	}
	
	private void X_populateConnectionTypeCombo(){
		m_jcbConnectionType.removeAllItems();
		m_jcbConnectionType.addItem(IPConstants.CLIENT_GUI);
		m_jcbConnectionType.addItem(IPConstants.SERVER_GUI);
	}
	
	private void X_setComponentEnabledState(){
		// UDP disables the whole SSL panel and tabs 2 onward. TCP re-enables only the SSL enable
		// checkbox, not the whole panel, and turns those tabs back on.
		if (m_jcbProtocol.getSelectedItem().equals("UDP")) {
			m_sslPanel.setEnabled(false);
			X_setEnabledTabs(false);
		} else {
			m_sslPanel.getJchEnableSSL().setEnabled(true);
			X_setEnabledTabs(true);
		}

		// The hostname is disabled only for a TCP server. It stays enabled for a TCP client and
		// for UDP. The three checkboxes below are the reverse: enabled only for a TCP server.
		m_jtfHostname.setEnabled(!m_jcbProtocol.getSelectedItem().equals("TCP")
				|| !m_jcbConnectionType.getSelectedItem().equals(IPConstants.SERVER_GUI));
		m_jcbTcpKeepAlive.setEnabled(m_jcbProtocol.getSelectedItem().equals("TCP")
				&& m_jcbConnectionType.getSelectedItem().equals(IPConstants.SERVER_GUI));
		m_jcbCloseConnection.setEnabled(m_jcbProtocol.getSelectedItem().equals("TCP")
				&& m_jcbConnectionType.getSelectedItem().equals(IPConstants.SERVER_GUI));
		m_jcbEventOnConnection.setEnabled(m_jcbProtocol.getSelectedItem().equals("TCP")
				&& m_jcbConnectionType.getSelectedItem().equals(IPConstants.SERVER_GUI));
	}
	
	private void X_setEnabledTabs(boolean enabled) {
		// Starts at index 2 so the settings and packetiser tabs stay usable whatever the protocol.
		for (int i = 2; i < m_tabbedPane.getTabCount(); i++) {
			m_tabbedPane.setEnabledAt(i, enabled);
		}
	}

	private void X_updatePrepareState() {
		// The packetiser pane's settings are copied into a fresh SimpleXMLConfig, and that Config
		// is passed to the factory that covers all packetiser types.
		Config config = new SimpleXMLConfig();
		m_packetiserPane.saveState( config );
		A3PacketiserUtils.getFactoryForAllTypes().create( config );
	}
}
