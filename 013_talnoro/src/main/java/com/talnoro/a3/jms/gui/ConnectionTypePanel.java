/*
 * Shows a titled row of two grouped radio buttons for choosing the connection type. Clicking a
 * button passes the matching ConnectionType to the handler, through listeners added at
 * construction. addActionListeners adds the factory's change listeners on top of these, and
 * setSelection updates the buttons from outside.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.swing.SwingFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConnectionTypePanel extends JPanel {
	
	private final JRadioButton m_jradJndi = new JRadioButton(GHMessages.ConnectionTypePanel_JNDI);
	private final JRadioButton m_jradDirect = new JRadioButton(GHMessages.ConnectionTypePanel_direct);
	private final JMSTransportConfigPane.ConnectionTypeHandler m_handler;
	
	
	public ConnectionTypePanel(JMSTransportConfigPane.ConnectionTypeHandler handler) {
		m_handler = handler;
		
		X_buildPanel();
	}

	public void setSelection(ConnectionType selection) {
		// setSelected fires no action event, so selecting here never calls the handler; a null
		// selection throws NullPointerException at the switch.
		switch (selection) {
		case JNDI:
			m_jradJndi.setSelected(true);
			break;
		case DIRECT:
			m_jradDirect.setSelected(true);
			break;

		default:
			break;
		}
	}

	public void addActionListeners(ListenerFactory factory) {
		// A separate listener is created from the factory for each button.
		m_jradJndi.addActionListener(factory.createActionListener());
		m_jradDirect.addActionListener(factory.createActionListener());
	}

	private void X_buildPanel() {
		// The group keeps at most one of the two buttons selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(m_jradJndi);
		buttonGroup.add(m_jradDirect);
		
		m_jradJndi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_handler.setConnectionType(ConnectionType.JNDI);
			}
		});
		
		m_jradDirect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_handler.setConnectionType(ConnectionType.DIRECT);
			}
		});
		
		setBorder(SwingFactory.createTitledBorder(GHMessages.ConnectionTypePanel_connectionType));
		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(m_jradJndi);
		add(m_jradDirect);
	}
}
