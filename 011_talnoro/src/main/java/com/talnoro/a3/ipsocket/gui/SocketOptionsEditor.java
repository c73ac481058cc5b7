/*
 * Edits four TCP socket options, two flags as check boxes and two buffer sizes as integer fields,
 * and mirrors them in a SocketOptions value. User edits reach the EditNotifier handler, which
 * rebuilds that value from all four fields. setValue goes the other way, filling the fields while
 * notifications are suspended. Every change of the value is announced as a "value" property
 * change.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.genericGUI.EditNotifier;

import info.clearthought.layout.TableLayout;

import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class SocketOptionsEditor extends JPanel {

	private static final long	serialVersionUID	= 1L;

	private final JCheckBox	so_keepalive		= createCheckBox(GHMessages.SocketOptionsEditor_sendKeepAlivePackets);
	private final JCheckBox	tcp_nodelay			= createCheckBox(GHMessages.SocketOptionsEditor_enableNaglesAlgorithm);

	private final JTextField	so_rcvbuf			= IntegerTextField.createPositiveAllowBlank(5);
	private final JTextField	so_sndbuf			= IntegerTextField.createPositiveAllowBlank(5);

	// Value should always be consistent with field values above.
	private SocketOptions			currentValue;

	private final EditNotifier		editNotifier;

	public SocketOptionsEditor() {
		layoutEditor();
		// Built before the notifier exists, so getValue returns a value reflecting the empty
		// fields straight after construction.
		buildCurrentValue();
		editNotifier = EditNotifier.create(new EditNotifier.OnEditHandler() {
			@Override
			public void onEdit() {
				buildCurrentValue();
			}
		}, this);
	}

	public void setValue(final SocketOptions options) {
		// Suspending stops each field update below from triggering a rebuild from partly updated
		// fields. The given options then become the value directly.
		editNotifier.suspend();

		so_keepalive.setSelected(options.so_keepalive());
		tcp_nodelay.setSelected(options.tcp_nodelay());

		// Buffer sizes arrive as strings, and a null size clears the field.
		setIntegerText(so_rcvbuf, options.so_rcvbuf());
		setIntegerText(so_sndbuf, options.so_sndbuf());

		setCurrentValue(options);
		editNotifier.resume();
	}

	public SocketOptions getValue() {
		return currentValue;
	}

	private void buildCurrentValue() {
		final SocketOptions.Builder b = new SocketOptions.Builder();

		b.so_keepalive(so_keepalive.isSelected());
		b.tcp_nodelay(tcp_nodelay.isSelected());

		b.so_rcvbuf(getInteger(so_rcvbuf));
		b.so_sndbuf(getInteger(so_sndbuf));

		setCurrentValue(b.build());
	}

	private void setIntegerText(final JTextField field, final String val) {
		if (val != null) {
			field.setText(val);
		} else {
			field.setText("");
		}
	}

	private Integer getInteger(final JTextField field) {
		final String val = field.getText();
		// Blank text means the option is unset and maps to null. Otherwise surrounding space is
		// trimmed, so " 8192 " gives 8192, while text such as "8k" is logged at info level and
		// also gives null.
		if (StringUtils.isBlank(val)) {
			return null;
		}
		try {
			return Integer.valueOf(val.trim());
		} catch (NumberFormatException e) {
			Logger.getLogger(getClass().getName()).info(val + " is not an integer value");
			return null;
		}
	}

	private void layoutEditor() {
		// Seven preferred-width columns are split by 5-pixel gaps. Each check box spans columns
		// 0-2 or 4-6 of the top row, and the bottom row pairs each label with its buffer field.
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		so_keepalive.setToolTipText("SO_KEEPALIVE");
		super.add(so_keepalive, "0,0,2,0");

		tcp_nodelay.setToolTipText("TCP_NODELAY");
		super.add(tcp_nodelay, "4,0,6,0");

		final JLabel so_rcvbufLabel = createLabel(GHMessages.SocketOptionsEditor_receiveBufferSize);
		so_rcvbufLabel.setToolTipText("SO_RCVBUF");
		super.add(so_rcvbufLabel, "0,2");
		super.add(so_rcvbuf, "2,2");

		final JLabel so_sndbufLabel = createLabel(GHMessages.SocketOptionsEditor_sendBufferSize);
		so_sndbufLabel.setToolTipText("SO_SNDBUF");
		super.add(so_sndbufLabel, "4,2");
		super.add(so_sndbuf, "6,2");
	}

	private static JLabel createLabel(final String label) {
		final JLabel ret = new JLabel(label);
		ret.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		return ret;
	}

	private static JCheckBox createCheckBox(final String label) {
		final JCheckBox ret = new JCheckBox(label);
		return ret;
	}

	private void setCurrentValue(final SocketOptions options) {
		final SocketOptions oldValue = currentValue;
		currentValue = options;
		// firePropertyChange suppresses pairs that are equal and non-null, so listeners hear of
		// the change only when the old and new values differ by equals.
		firePropertyChange("value", oldValue, currentValue);
	}

}
