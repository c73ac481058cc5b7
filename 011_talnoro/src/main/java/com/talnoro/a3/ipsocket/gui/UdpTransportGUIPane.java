/*
 * Swing editor for UDP transport settings, built as a tab pane. A Settings tab has a mode combo
 * box that swaps between a unicast host/port card and a multicast group/port card. Client and
 * Server tabs hold bind-address overrides and send/receive buffer sizes. The constructor creates
 * every field, then builds the tabs that place them, then wires the mode listener; restoreState
 * copies a Config into the fields and saveState rebuilds the Config from them, converting host
 * names on the way in and out.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentListener;

public class UdpTransportGUIPane extends A3GUIPane {

	/**
	 * Collects components so a set can be enabled or disabled in one call; add returns its
	 * argument so a component can be registered inline where it is added to a panel.
	 */
	private static class EnableGroup {
		private final List<Component> components = new ArrayList<Component>();
		public final Component add(Component c) {
			components.add(c);
			return c;
		}

		public void setEnabled(boolean flag) {
			for (Component c : components) {
				c.setEnabled(flag);
			}
		}
	}

	private final JTabbedPane tabs = new JTabbedPane();
	private final CardLayout settingsCardsLayout;
	private final JPanel settingsCards;
	/**
	 * The model holds every UdpMode value, and each value's name() is also the card name it
	 * selects in settingsCards.
	 */
	private final JComboBox<UdpMode> udpMode;
	private final ScrollingTagAwareTextField hostname;
	private final ScrollingTagAwareTextField port;
	private final ScrollingTagAwareTextField multicastGroup;
	private final ScrollingTagAwareTextField multicastPort;
	private final ScrollingTagAwareTextField clientBindAddress;
	private final ScrollingTagAwareTextField clientPort;
	private final ScrollingTagAwareTextField clientSendBufferSize;
	private final ScrollingTagAwareTextField clientReceiveBufferSize;
	private final ScrollingTagAwareTextField bindAddress;
	private final ScrollingTagAwareTextField serverPort;
	private final ScrollingTagAwareTextField serverSendBufferSize;
	private final ScrollingTagAwareTextField serverReceiveBufferSize;
	/**
	 * Only the bind-address labels and fields go into these groups; the buffer-size fields are
	 * outside them and stay editable in every mode.
	 */
	private final EnableGroup serverEnableGroup = new EnableGroup();
	private final EnableGroup clientEnableGroup = new EnableGroup();

	public UdpTransportGUIPane(final TagSupport tagSupport) {
		super(tagSupport);
		this.settingsCardsLayout = new CardLayout();
		this.settingsCards = new JPanel(settingsCardsLayout);
		this.udpMode = new JComboBox<UdpMode>();
		this.udpMode.setModel(new DefaultComboBoxModel<UdpMode>(UdpMode.values()));
		this.hostname = tagSupport.createTagAwareTextField();
		this.port = tagSupport.createTagAwareUnsignedShortTextField();
		this.multicastGroup = tagSupport.createTagAwareTextField();
		this.multicastPort = tagSupport.createTagAwareUnsignedShortTextField();
		this.clientSendBufferSize = tagSupport.createTagAwareUnsignedShortTextField();
		this.clientReceiveBufferSize = tagSupport.createTagAwareUnsignedShortTextField();
		this.serverSendBufferSize = tagSupport.createTagAwareUnsignedShortTextField();
		this.serverReceiveBufferSize = tagSupport.createTagAwareUnsignedShortTextField();
		
		// Fixes the client send-buffer field at 100 pixels wide while keeping its own preferred
		// height; no other field is resized this way.
		this.clientSendBufferSize.setPreferredSize(new Dimension(100, clientSendBufferSize.getPreferredSize().height));

		this.clientBindAddress = tagSupport.createTagAwareTextField();
		this.clientPort = tagSupport.createTagAwareUnsignedShortTextField();
		this.bindAddress = tagSupport.createTagAwareTextField();
		this.serverPort = tagSupport.createTagAwareUnsignedShortTextField();

		// The tab builders place the fields assigned above, so they must run after those
		// assignments; tabs appear in call order: settings, client, then server.
		addSettingsTab();
		addClientTab();
		addServerTab();
		addRecordingTab();
		// Added after the tabs exist, so nothing fires at construction: the first card added
		// (unicast) shows and both groups stay enabled until a mode is selected, for instance by
		// restoreState.
		addInternalListeners();
		setRenderers();
	}

	private void addInternalListeners() {
		udpMode.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// mode.name() must match the names the cards were registered under in
				// addSettingsTab, or CardLayout shows nothing new.
				UdpMode mode = (UdpMode) udpMode.getSelectedItem();
				settingsCardsLayout.show(settingsCards, mode.name());
				// Both override groups are enabled for UNICAST and disabled for MULTICAST, and
				// they always switch together.
				serverEnableGroup.setEnabled(mode == UdpMode.UNICAST);
				clientEnableGroup.setEnabled(mode == UdpMode.UNICAST);
			}
		});
	}

	private void setRenderers() {
		udpMode.setRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Any value other than MULTICAST, including null, is shown with the unicast text,
				// so the list shows the message strings rather than the enum names.
				String label = GHMessages.UdpTransportGUIPane_unicast;
				if ((UdpMode) value == UdpMode.MULTICAST) {
					label = GHMessages.UdpTransportGUIPane_multicast;
				}
				return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
			}
		});
	}

	@Override
	public void saveState(Config config) {
		// Clearing first means keys from an earlier save never survive; the builder then writes
		// general, client and server settings in turn.
		config.clear();
		UdpTransportSettings.ConfigBuilder builder = new UdpTransportSettings.ConfigBuilder(config);
		// Only the host-name fields go through IDNUtils.encodeHost; the multicast group, ports and
		// buffer sizes are passed as the raw text typed, unparsed.
		builder.general((UdpMode) udpMode.getSelectedItem(), IDNUtils.encodeHost(hostname.getText()), port.getText(), multicastGroup.getText(), multicastPort.getText());
		builder.client(IDNUtils.encodeHost(clientBindAddress.getText()), clientPort.getText(), clientSendBufferSize.getText(), (clientReceiveBufferSize.getText()));
		builder.server(IDNUtils.encodeHost(bindAddress.getText()), serverPort.getText(), serverSendBufferSize.getText(), serverReceiveBufferSize.getText());
	}

	/**
	 * A null config leaves every field as it was; decodeHost is applied to the same three host
	 * fields that saveState encodes.
	 */
	public void restoreState(Config config) {
		if (config != null) {
			UdpTransportSettings settings = new UdpTransportSettings(config);
			udpMode.setSelectedItem(settings.getUdpMode());
			hostname.setText(IDNUtils.decodeHost(settings.getHostname()));
			port.setText(settings.getPort());
			multicastGroup.setText(settings.getMulticastGroup());
			multicastPort.setText(settings.getMulticastPort());
			clientBindAddress.setText(IDNUtils.decodeHost(settings.getClientBindAddress()));
			clientPort.setText(settings.getClientPort());
			clientSendBufferSize.setText(settings.getClientSendBufferSize());
			clientReceiveBufferSize.setText(settings.getClientReceiveBufferSize());
			bindAddress.setText(IDNUtils.decodeHost(settings.getServerBindAddress()));
			serverPort.setText(settings.getServerPort());
			serverSendBufferSize.setText(settings.getServerSendBufferSize());
			serverReceiveBufferSize.setText(settings.getServerReceiveBufferSize());
		}
	}

	/**
	 * Builds a TableLayout with a 5-pixel gap between cells, so real cells sit at even indices.
	 * Example: numCols=2, numRows=2 gives columns {-2, 5, -1} (PREFERRED, gap, FILL) and rows {-2,
	 * 5, -2}, and components go at "0,0", "2,0", "0,2", "2,2". With numCols=1 the loop does not
	 * run and the single column is FILL. A count of zero gives a negative array size and throws.
	 */
	private static JPanel createTableLayoutPanel(int numCols, int numRows) {
		double[] cols = new double[numCols * 2 - 1];
		double[] rows = new double[numRows * 2 - 1];
		Arrays.fill(cols, 5);
		Arrays.fill(rows, 5);
		cols[cols.length - 1] = -1;
		for (int i = 0; i < cols.length - 1; i += 2) {
			cols[i] = -2;
		}
		for (int i = 0; i < rows.length; i += 2) {
			rows[i] = -2;
		}

		return new JPanel(new TableLayout(new double[][] { cols, rows }));
	}

	private JPanel createMulticastPanel() {
		JPanel panel = createTableLayoutPanel(2, 2);
		panel.add(new JLabel(GHMessages.UdpTransportGUIPane_group), "0,0");
		panel.add(multicastGroup, "2,0");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "0,2");
		panel.add(multicastPort, "2,2");
		return panel;
	}

	private JPanel createUnicastPanel() {
		JPanel panel = createTableLayoutPanel(2, 2);
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_hostname), "0,0");
		panel.add(hostname, "2,0");
		panel.add(new JLabel(GHMessages.IPTransportPanelGUI_port), "0,2");
		panel.add(port, "2,2");
		return panel;
	}

	private void addSettingsTab() {
		// Columns are preferred, gap, preferred, fill; the cards span "0,2,3,2", all four columns
		// of row 2, under the mode label and combo box.
		JPanel panel = new JPanel(new TableLayout(new double[][] { new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }, new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		settingsCards.add(createUnicastPanel(), UdpMode.UNICAST.name());
		settingsCards.add(createMulticastPanel(), UdpMode.MULTICAST.name());

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(new JLabel(GHMessages.UdpTransportGUIPane_mode), "0,0");
		panel.add(udpMode, "2,0");
		panel.add(settingsCards, "0,2,3,2");
		tabs.add(GHMessages.IPTransportPanelGUI_settings, panel);

	}

	/**
	 * One FILL column with two rows: the override panel at "0,0" and the socket options at "0,2".
	 * Every override component is registered in clientEnableGroup so the mode listener can disable
	 * it.
	 */
	private void addClientTab() {
		JPanel clientPanel = createTableLayoutPanel(1, 2);

		JPanel addressPanel = createTableLayoutPanel(2, 2);
		addressPanel.add(clientEnableGroup.add(new JLabel(GHMessages.TcpTransportGUIPane_bindAddress)), "0,0");
		addressPanel.add(clientEnableGroup.add(clientBindAddress), "2,0");
		addressPanel.add(clientEnableGroup.add(new JLabel(GHMessages.IPTransportPanelGUI_port)), "0,2");
		addressPanel.add(clientEnableGroup.add(clientPort), "2,2");
		addressPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.TcpTransportGUIPane_socketOverrides));
		clientPanel.add(addressPanel, "0,0");
		clientPanel.add(createSocketOptionsPanel(clientSendBufferSize, clientReceiveBufferSize), "0,2");
		tabs.add(GHMessages.TcpTransportGUIPane_clientTabName, clientPanel);
	}

	/**
	 * Same layout as the client tab, but using the server fields and serverEnableGroup.
	 */
	private void addServerTab() {
		JPanel serverPanel = createTableLayoutPanel(1, 2);

		JPanel addressPanel = createTableLayoutPanel(2, 2);
		addressPanel.add(serverEnableGroup.add(new JLabel(GHMessages.TcpTransportGUIPane_bindAddress)), "0,0");
		addressPanel.add(serverEnableGroup.add(bindAddress), "2,0");
		addressPanel.add(serverEnableGroup.add(new JLabel(GHMessages.IPTransportPanelGUI_port)), "0,2");
		addressPanel.add(serverEnableGroup.add(serverPort), "2,2");
		addressPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.TcpTransportGUIPane_socketOverrides));
		serverPanel.add(addressPanel, "0,0");
		serverPanel.add(createSocketOptionsPanel(serverSendBufferSize, serverReceiveBufferSize), "0,2");
		tabs.add(GHMessages.TcpTransportGUIPane_serverTabName, serverPanel);
	}

	private void addRecordingTab() {
		// No recording for UDP.
	}

	protected JComponent getEditorComponent() {
		return tabs;
	}

	public void onChanged(MapChangeListener.Change change) {
	}

	public void setEnabled(boolean enabled) {
	}

	/**
	 * One DocumentListener instance is shared by all the given fields, so an edit to any of them
	 * is reported through the same listener.
	 */
	private static void setDocumentListeners(final ListenerFactory listenerFactory, ScrollingTagAwareTextField... fields) {
		DocumentListener dl = listenerFactory.createDocumentListener();

		for (ScrollingTagAwareTextField field : fields) {
			field.getDocument().addDocumentListener(dl);
		}
	}

	/**
	 * Adds to the listeners already present, so calling it twice registers duplicates; the combo
	 * box ends up with both the internal mode listener and the factory's.
	 */
	public void setListeners(ListenerFactory factory) {
		setDocumentListeners(factory, hostname, port, multicastGroup, multicastPort, clientBindAddress, clientPort, bindAddress, serverPort, clientReceiveBufferSize, clientSendBufferSize, serverReceiveBufferSize, serverSendBufferSize);
		udpMode.addActionListener(factory.createActionListener());
	}

	/**
	 * Labels go in column 0 and the given components in column 2; it is static and takes the two
	 * components so client and server can reuse it.
	 */
	private static JPanel createSocketOptionsPanel(Component send, Component receive) {
		JPanel ret = createTableLayoutPanel(2, 2);
		ret.setBorder(SwingFactory.createTitledBorder(GHMessages.TcpTransportGUIPane_socketOptions));

		ret.add(new JLabel(GHMessages.SocketOptionsEditor_sendBufferSize), "0,0");
		ret.add(send, "2,0");
		ret.add(new JLabel(GHMessages.SocketOptionsEditor_receiveBufferSize), "0,2");
		ret.add(receive, "2,2");

		return ret;
	}
}
