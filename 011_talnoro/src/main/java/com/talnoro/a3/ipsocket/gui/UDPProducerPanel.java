/*
 * Edits the address and port header of a UDP message in a single-row Swing panel. The constructor
 * builds the two fields and lays them out; getMessage copies the trimmed field text into the
 * message's IP client header, and setMessage fills the fields back from it. The panel keeps no
 * config state, so saveState and restoreState do nothing, and setEnabled switches the labels and
 * fields together.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ipsocket.utils.IPClientHeaderMessageUtils;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The UDP A3GUIPane
 *
 *
 */
public class UDPProducerPanel extends A3GUIPane
{
	//Components
	private JPanel m_component;
	private final JLabel m_jlbHostname = new JLabel( GHMessages.UDPProducerPanel_Address );
	private final ScrollingTagAwareTextField m_jtfHostname;
	private final JLabel m_jlbPort = new JLabel( GHMessages.UDPProducerPanel_Port );
	private final ScrollingTagAwareTextField m_jtfPort;

	public UDPProducerPanel(TagSupport ts)
	{
		super(ts);
		m_jtfHostname = ts.createTagAwareTextField();
		// The port uses an integer text field.
		m_jtfPort = ts.createTagAwareIntegerTextField();
		X_initUI();
	}

	 //Initialise the UI
	private void X_initUI()
	{
		// Nine columns: 5-pixel outer margins, a 20-pixel gap between the host pair and the port
		// pair, and 5-pixel gaps between each label and its fill-width field; one preferred-height
		// row sits between 5-pixel margins, so "1,1" is the first label's cell.
		m_component = new JPanel( new TableLayout(
				new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 20, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
						{5, TableLayout.PREFERRED, 5}} ) );
		m_component.add( m_jlbHostname, "1,1" );
		m_component.add( m_jtfHostname, "3,1" );
		m_component.add( m_jlbPort, "5,1" );
		m_component.add( m_jtfPort, "7,1" );
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#getMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void getMessage(Message message)
	{
		// Both values are trimmed, so leading or trailing spaces typed in the fields are not
		// written to the header.
		IPClientHeaderMessageUtils.setPort(message, m_jtfPort.getText().trim() );
		IPClientHeaderMessageUtils.setAddress(message, m_jtfHostname.getText().trim() );
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setMessage(com.talnoro.a3.a3core.Message)
	 */
	@Override
	public void setMessage(Message message)
	{
		m_jtfHostname.setText(IPClientHeaderMessageUtils.getHost(message) );
		m_jtfPort.setText(IPClientHeaderMessageUtils.getPort(message) );
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// ignore
	}

	@Override
	public void saveState(Config config) {
		// no stored state

	}

	@Override
	public void restoreState(Config config) {
		// no stored state
	}

	@Override
	public String getToolTip() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#getEditorComponent()
	 */
	@Override
	protected JComponent getEditorComponent() {
		return m_component;
	}

	@Override
	public void setEnabled( boolean enable )
	{
		m_jlbHostname.setEnabled( enable );
		m_jtfHostname.setEnabled( enable );
		m_jlbPort.setEnabled( enable );
		m_jtfPort.setEnabled( enable );
	}

	@Override
	public void setListeners( ListenerFactory listenerFactory )
	{
		// Each field gets its own document listener from the factory.
		m_jtfHostname.getDocument().addDocumentListener( listenerFactory.createDocumentListener() );
		m_jtfPort.getDocument().addDocumentListener( listenerFactory.createDocumentListener() );
	}
}
