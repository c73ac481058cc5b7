/*
 * Edits TCP transport settings in a tabbed Swing editor and converts them to and from a Config.
 * The constructor builds every field and sub-panel, then adds six tabs in a fixed order: settings,
 * client, server, packetiser, SSL and recording. saveState clears the config and writes each group
 * through TcpTransportSettings.ConfigBuilder, handing the Kerberos, SSL, recording and packetiser
 * sections to their own panels through ConfigSaver callbacks. restoreState reads the same groups
 * back through TcpTransportSettings, and setListeners wires the editable controls and sub-panels
 * to listeners from the host's factory.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3GUI.TransportPacketiserPane;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3utils.kerberos.KerberosConfigPanel;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.ForwardingPacketiserFactory;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ssl.SslSettings;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentListener;

public class TcpTransportGUIPane extends A3GUIPane {
	/**
	 * Target host and port shown on the Settings tab; this port field, like the proxy and server
	 * port fields, is created as an unsigned-short text field.
	 */
	private final ScrollingTagAwareTextField hostname, port;
	private final SocketOptionsEditor clientSocketOptions;
	/**
	 * Address of a port-forwarding proxy, shown on the client tab under its own titled border.
	 */
	private final ScrollingTagAwareTextField proxyHostname;
	private final ScrollingTagAwareTextField proxyPort;
	private final JCheckBox clientGenerateMessageOnDisconnection;
	private final SocketOptionsEditor serverSocketOptions;
	/**
	 * Bind address and port overrides for the server side, shown under the socket overrides border
	 * on the server tab.
	 */
	private final ScrollingTagAwareTextField serverBindAddress, serverPort;
	private final JCheckBox serverGenerateMessageOnConnection;
	private final JCheckBox serverGenerateMessageOnDisconnection;
	private final JCheckBox serverSupportHalfClosure;
	private final TransportPacketiserPane packetiserPane;
	private final KerberosConfigPanel kerberosPanel;
	private final SSLSettingsForTcp sslPanel;
	/**
	 * Holds every tab and is returned by getEditorComponent, so it is the component the host
	 * displays.
	 */
	private final JTabbedPane tabs = new JTabbedPane();
	private final IpRecordingComponent recordingPanel;

	public TcpTransportGUIPane(TagSupport ts) {
		super(ts);
		hostname = ts.createTagAwareTextField();
		port = ts.createTagAwareUnsignedShortTextField();
		proxyHostname = ts.createTagAwareTextField();
		proxyPort = ts.createTagAwareUnsignedShortTextField();
		clientSocketOptions = new SocketOptionsEditor();
		kerberosPanel =  new KerberosConfigPanel(ts);
		clientGenerateMessageOnDisconnection = new JCheckBox(GHMessages.TcpTransportGUIPane_generateMessageOnDisconnect);

		serverSocketOptions = new SocketOptionsEditor();
		serverBindAddress = ts.createTagAwareTextField();
		serverPort = ts.createTagAwareUnsignedShortTextField();
		serverSupportHalfClosure = new JCheckBox(GHMessages.TcpTransportGUIPane_supportHalfClosure);
		serverGenerateMessageOnConnection = new JCheckBox(GHMessages.IPTransportPanelGUI_fireEventOnConnection);
		serverGenerateMessageOnDisconnection = new JCheckBox(GHMessages.TcpTransportGUIPane_generateMessageOnDisconnect);

		// The change listener first passes each event back to the packetiser pane itself, then
		// tells this editor its contents changed; the factory keeps the core packetiser types but
		// makes AllAvailableBytes the default type.
		packetiserPane = new TransportPacketiserPane(ts, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				packetiserPane.propertyChange(evt);
				fireContentsChanged();
			}
		}, ForwardingPacketiserFactory.overrideDefaultType(A3PacketiserUtils.getFactoryForCoreTypes(),
		        "AllAvailableBytes"));

		// Restoring from an empty config gives the packetiser pane its default state until
		// restoreState supplies real settings.
		packetiserPane.restoreState(new SimpleXMLConfig());

		sslPanel = new SSLSettingsForTcp(ts);

		recordingPanel = new IpRecordingComponent(RecordingMethod.PROXY, ts);

		// Tabs appear in the order these methods run, so reordering the calls reorders the tabs.
		addSettingsTab();
		addClientTab();
		addServerTab();
		addPacketiserTab();
		addSslTab();
		addRecordingTab();
	}

	/**
	 * Adapts any A3GUIPane to a ConfigSaver, so the builder can call that pane's saveState with
	 * whatever Config it passes in.
	 */
	private static ConfigSaver a3GUIPaneToConfigSerialiser(final A3GUIPane pane){
		return new ConfigSaver() {
			@Override
			public void saveState(Config config) {
				pane.saveState(config);
			}
		};
	}

	@Override
	public void saveState(Config config) {
		// Clearing first drops keys left by an earlier save, so the config holds only what this
		// call writes.
		config.clear();

		TcpTransportSettings.ConfigBuilder builder = new TcpTransportSettings.ConfigBuilder(config);

		// Host names pass through IDNUtils.encodeHost here and decodeHost in restoreState, so the
		// two methods must stay paired; port text is stored without conversion.
		builder.general(IDNUtils.encodeHost(hostname.getText()), port.getText());

		// Arguments run proxy host, proxy port, socket options, then the disconnection flag;
		// server adds bind address and port first, then the two message flags and half-closure.
		builder.client(
				IDNUtils.encodeHost(proxyHostname.getText()),
				proxyPort.getText(),
				clientSocketOptions.getValue(),
				clientGenerateMessageOnDisconnection.isSelected());

		builder.server(
				IDNUtils.encodeHost(serverBindAddress.getText()),
				serverPort.getText(),
				serverSocketOptions.getValue(),
				serverGenerateMessageOnConnection.isSelected(),
				serverGenerateMessageOnDisconnection.isSelected(),
				serverSupportHalfClosure.isSelected());

		// The remaining sections are written by their own panels through ConfigSaver callbacks
		// rather than field by field here.
		builder.kerberos(a3GUIPaneToConfigSerialiser(kerberosPanel));

		// SSL and recording use inline savers with the same effect as the adapter, each forwarding
		// the Config it receives to its panel.
		builder.ssl(new ConfigSaver() {
			@Override
			public void saveState(Config config) {
				sslPanel.saveState(config);
			}

		});

		builder.recording(new ConfigSaver(){
			@Override
			public void saveState(Config config) {
				recordingPanel.saveState(config);
			}
		});

		builder.packetiser(a3GUIPaneToConfigSerialiser(packetiserPane));

	}

	@Override
	public void restoreState(Config config) {
		// A null config leaves every field as it is.
		if(config != null){
			TcpTransportSettings settings = new TcpTransportSettings(config);

			hostname.setText(IDNUtils.decodeHost(settings.getHostname()));
			port.setText(settings.getPort());

			proxyHostname.setText(IDNUtils.decodeHost(settings.getProxyHostname()));
			proxyPort.setText(settings.getProxyPort());

			serverBindAddress.setText(IDNUtils.decodeHost(settings.getServerBindAddress()));
			serverPort.setText(settings.getServerPort());

			clientSocketOptions.setValue(settings.getClientSocketOptions());
			clientGenerateMessageOnDisconnection.setSelected(settings.getClientGenerateMessageOnDisonnection());

			serverSocketOptions.setValue(settings.getServerSocketOptions());
			serverGenerateMessageOnConnection.setSelected(settings.getServerGenerateMessageOnConnection());
			serverGenerateMessageOnDisconnection.setSelected(settings.getServerGenerateMessageOnDisonnection());
			serverSupportHalfClosure.setSelected(settings.getServerSuportHalfClosure());

			kerberosPanel.restoreState(settings.getKerberosConfig());

			// This replaces the empty default the constructor gave the packetiser pane.
			packetiserPane.restoreState(settings.getPacketiserConfig());

			// SSL is restored by building an SslSettings value and setting it on the panel,
			// whereas the other sub-panels read their config section themselves.
			sslPanel.setValue(SslSettings.fromConfig(settings.getSslConfig()));

			recordingPanel.restoreState(settings.getRecordingConfig());
		}
	}

	private void addSettingsTab() {
		// In TableLayout -2 is preferred size and -1 fills: columns are label, 5-pixel gap,
		// stretching field; rows 0 and 2 hold hostname and port with a 5-pixel gap row between,
		// and constraints read "column,row".
		JPanel panel = new JPanel(new TableLayout(new double[][] {
				{-2d, 5d, -1d},
				{-2d, 5d, -2d}
		}));

		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_hostname), "0,0");
		panel.add(hostname, "2,0");

		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "0,2");
		panel.add(port, "2,2");

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tabs.add(GHMessages.IPTransportPanelGUI_settings, panel);
	}

	private void addClientTab() {
		// One stretching column with four preferred-height rows at indices 0, 2, 4 and 6, each
		// pair separated by a 5-pixel gap row.
		JPanel clientPanel = new JPanel(new TableLayout(new double[][] {
				{-1d},
				{-2d, 5d, -2d, 5d, -2d, 5d, -2d}
		}));

		JPanel proxyPanel = new JPanel(new TableLayout(new double[][] {
				{-2d, 5d, -1d},
				{-2d, 5d, -2d}
		}));

		proxyPanel.add(new JLabel(GHMessages.IPTransportPanelGUI_hostname), "0,0");
		proxyPanel.add(proxyHostname, "2,0");

		proxyPanel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "0,2");
		proxyPanel.add(proxyPort, "2,2");

		proxyPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.TcpTransportGUIPane_portForwardingProxy));

		clientPanel.add(proxyPanel, "0,0");
		clientPanel.add(createTitledPanel(GHMessages.TcpTransportGUIPane_socketOptions, clientSocketOptions), "0,2");
		clientPanel.add(clientGenerateMessageOnDisconnection, "0,4");
		clientPanel.add(createTitledPanel(GHMessages.IPTransportPanelGUI_kerberos, kerberosPanel.getComponent(null)), "0,6");

		tabs.add(GHMessages.TcpTransportGUIPane_clientTabName, clientPanel);
	}

	/**
	 * BorderLayout's default center constraint lets the wrapped component fill the area inside the
	 * titled border.
	 */
	private static JPanel createTitledPanel(String title, JComponent ret) {
		JPanel r = new JPanel(new BorderLayout());
		r.add(ret);
		r.setBorder(SwingFactory.createTitledBorder(title));
		return r;
	}

	private void addServerTab() {
		JPanel serverPanel = new JPanel(new TableLayout(new double[][] {
				{-1d},
				{-2d, 5d, -2d, 5d, -2d, 5d, -2d}
		}));

		JPanel socketPanel = new JPanel(new TableLayout(new double[][] {
				{-2d, 5d, -1d},
				{-2d, 5d, -2d}
		}));

		socketPanel.add(new JLabel(GHMessages.TcpTransportGUIPane_bindAddress), "0,0");
		socketPanel.add(serverBindAddress, "2,0");

		socketPanel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "0,2");
		socketPanel.add(serverPort, "2,2");

		socketPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.TcpTransportGUIPane_socketOverrides));

		serverPanel.add(socketPanel, "0,0");
		serverPanel.add(createTitledPanel(GHMessages.TcpTransportGUIPane_socketOptions, serverSocketOptions), "0,2");

		// Both message checkboxes share one left-aligned row, while half-closure sits alone in the
		// row below.
		JPanel genMessagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		genMessagePanel.add(serverGenerateMessageOnConnection);
		genMessagePanel.add(serverGenerateMessageOnDisconnection);
		serverPanel.add(genMessagePanel, "0,4");

		JPanel halfClosePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		halfClosePanel.add(serverSupportHalfClosure);
		serverPanel.add(halfClosePanel, "0,6");

		tabs.add(GHMessages.TcpTransportGUIPane_serverTabName, serverPanel);
	}

	private void addPacketiserTab() {
		tabs.add(GHMessages.IPTransportPanelGUI_packetiser, packetiserPane.getPacketiserPanel());
	}

	private void addSslTab() {
		tabs.add(GHMessages.IPTransportPanelGUI_ssl, sslPanel);
	}

	private void addRecordingTab(){
		tabs.add(GHMessages.IPTransportPanelGUI_recording, recordingPanel.getComponent());
	}

	@Override
	protected JComponent getEditorComponent() {
		return tabs;
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// Only the packetiser, SSL and Kerberos panels are passed map changes.
		packetiserPane.onChanged(change);
		sslPanel.onChanged(change);
		kerberosPanel.onChanged(change);
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	/**
	 * One document listener from the factory is shared by all given fields, so an edit in any of
	 * them reports through the same listener.
	 */
	private static void setDocumentListeners(ListenerFactory factory, ScrollingTagAwareTextField...fields) {
		DocumentListener dl = factory.createDocumentListener();
		for(ScrollingTagAwareTextField field : fields){
			field.getDocument().addDocumentListener(dl);
		}
	}

	/**
	 * Likewise one action listener is created and shared by all given buttons.
	 */
	private static void setActionListeners(ListenerFactory factory, AbstractButton...fields) {
		ActionListener al = factory.createActionListener();
		for(AbstractButton field : fields){
			field.addActionListener(al);
		}
	}

	@Override
	public void setListeners(ListenerFactory factory) {
		// The six text fields share a document listener and the four checkboxes share an action
		// listener; each sub-panel then registers its own controls.
		setDocumentListeners(factory,
		        hostname,
		        port,
		        proxyHostname,
		        proxyPort,
		        serverBindAddress,
		        serverPort);

		setActionListeners(factory,
				serverGenerateMessageOnConnection,
				serverGenerateMessageOnDisconnection,
				clientGenerateMessageOnDisconnection,
				serverSupportHalfClosure);

		PropertyChangeListener pcl = factory.createPropertyChangeListener();
		// The socket-options editors report edits as changes of their "value" property rather than
		// through documents or actions.
		clientSocketOptions.addPropertyChangeListener("value", pcl);
		serverSocketOptions.addPropertyChangeListener("value", pcl);
		serverGenerateMessageOnConnection.addActionListener(factory.createActionListener());

		kerberosPanel.setListeners(factory);
		sslPanel.setListeners(factory);
		recordingPanel.setListeners(factory);
		packetiserPane.setListeners(factory);
	}

}
