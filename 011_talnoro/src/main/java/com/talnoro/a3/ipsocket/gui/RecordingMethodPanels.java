/*
 * Builds the settings panel for a recording method. createPanel maps a RecordingMethod to a panel,
 * and only ENVOY_PROXY gets one: an EnvoyProxyRecordingPanel holding a single tag-aware text
 * field. That panel implements ConfigSerializable, so its field text round-trips through a Config
 * under the envoyConfigId key.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecordingMethodPanels {

	private RecordingMethodPanels() {
	}

	public static JPanel createPanel(RecordingMethod recordingMethod, TagSupport tagSupport,
			ObservableMap crossPanelData) {
		// A null method, or any method without a case below, falls through to return null, so
		// callers must cope with getting no panel.
		if (recordingMethod != null) {
			switch (recordingMethod) {
			case ENVOY_PROXY:
				return new EnvoyProxyRecordingPanel(tagSupport);
			default:
				break;
			}
		}
		return null;
	}

	public static class EnvoyProxyRecordingPanel extends JPanel implements ConfigSerializable {
		public static final String CONFIG_ID = "envoyConfigId";
		private final ScrollingTagAwareTextField configId;

		public EnvoyProxyRecordingPanel(TagSupport ts) {
			this.configId = ts.createTagAwareTextField();
			build();
		}

		private void build() {
			// Config id field on the first row, hint text on the second
			setLayout(new TableLayout(new double[][] {
					{ 0, TableLayout.PREFERRED, 5, TableLayout.FILL, 0 },
					{ 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 0 } }));
			setBorder(BorderFactory.createTitledBorder(GHMessages.RecordingMethodUI_envoyProxyFieldsTitle));
			add(new JLabel(GHMessages.IpRecordingComponent_envoyConfigId), "1,1");
			add(this.configId, "3,1");
			add(new JLabel(GHMessages.IpRecordingComponent_envoyConfigIdHint), "1,3,4,3");

		}

		@Override
		public void saveState(Config config) {
			// saveState and restoreState must use the same CONFIG_ID key. Restoring writes back
			// whatever string the Config returns for that key.
			config.set(CONFIG_ID, configId.getText());
		}

		@Override
		public void restoreState(Config config) {
			configId.setText(config.getString(CONFIG_ID));

		}

	}

}
