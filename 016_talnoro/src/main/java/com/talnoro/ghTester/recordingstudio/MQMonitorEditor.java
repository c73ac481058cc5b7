/*
 * Supplies the read-only settings panel for a queue manager monitor. restoreState loads the
 * "queues" text and the "sysEvts" flag, the same keys MQQueueManagerEventSource reads, and
 * layoutPanel places them in a single titled column.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.ibmmq.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class MQMonitorEditor implements EventMonitorConfigEditor 
{
	private final JTextArea m_regexList ;
	JCheckBox m_systemEvents = new JCheckBox(GHMessages.MQMonitorEditor_includeAdminMessage);
	
	public MQMonitorEditor()
	{
		m_regexList = new JTextArea();
	}
	
	@Override
	public void restoreState(Config config)
	{
		m_regexList.setText(config.getString("queues"));
		m_systemEvents.setSelected(config.getBoolean("sysEvts", false));
	}

	@Override
	public void layoutPanel(JPanel p)
	{
		// One column fills the width; the text area fills the height, then a 5-pixel gap, then the
		// check box at its preferred height.
		p.setLayout(new TableLayout( new double[][]{{ - 1.0}, { - 1.0, 5.0, - 2.0}}));
		p.setBorder(new TitledBorder(GHMessages.MQMonitorEditor_queue));
		// Both controls are switched off here, so the panel only displays the restored settings
		// and cannot change them.
		m_regexList.setEditable(false);
		m_systemEvents.setEnabled(false);
		p.add(m_regexList, "0,0");
		p.add(m_systemEvents, "0,2");
	}
}
