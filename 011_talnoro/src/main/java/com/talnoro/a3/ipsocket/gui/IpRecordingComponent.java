package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.tags.TagSupport;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * For configuring how IP transactions are recorded.
 */
public class IpRecordingComponent {
	/**
	 * Used when neither the constructor nor the user's default supplies a recording method.
	 */
	private static final RecordingMethod DEFAULT_RECORDING_METHOD = RecordingMethod.PROXY;
	/**
	 * the recording methods offered when none are given
	 */
	private static final RecordingMethod[] DEFAULT_RECORDING_METHOD_SET = RecordingMethod.getIpMethods();
	
	/**
	 * the handle on the panel built by this component
	 */
	private final JPanel mainPanel;
	
	/**
	 * The default method, passed to RecordingMethod.getUsersDefault when
	 * no recording method is configured.
	 */
	private final RecordingMethod defaultMethod;
	
	/**
	 * the list of methods which can be recorded 
	 */
	private final JComboBox<RecordingMethod> methodsBox;
	
	/**
	 * tag support for the method specific panel
	 */
	private final TagSupport tagSupport;
	
	/**
	 * panel for the currently selected method
	 */
	private JPanel methodSpecificPanel;
	
	/**
	 * edit handler - passed in at setListeners, used in updateConfigSpecificPanel
	 * to track edits
	 */
	private EditNotifier.OnEditHandler handler;
	
	/**
	 * Map for passing data between different recording method panels; may be null.
	 */
	private final ObservableMap crossPanelData;
	
	/**
	 * all recording methods are the IP recording methods
	 * no cross panel data is being tracked
	 */
	public IpRecordingComponent(RecordingMethod defaultMethod,TagSupport ts) {
		this(null, defaultMethod, ts, null);
	}
	
	/**
	 * all recording methods are the IP recording methods
	 * default recording method is proxy
	 * no cross panel data is being tracked
	 */
	public IpRecordingComponent(TagSupport ts) {
		this(null, null, ts, null);
	}
	
	/**
	 * initialise with the given set of recording methods (defaults to the 
	 * IP recording methods). Default recording method is proxy
	 */
	public IpRecordingComponent(RecordingMethod[] methods, TagSupport tagSupport, ObservableMap crossPanelData) {
		this(methods, null, tagSupport, crossPanelData);
	}
	
	/**
	 * initialise with the given set of recording methods
	 * Default behaviour is constructed using the given default or PROXY
	 */
	public IpRecordingComponent(RecordingMethod[] methods, RecordingMethod defualtMethod, TagSupport tagSupport, ObservableMap crossPanelData) {
		// crossPanelData may be null. Method panels that implement MapChangeListener then cause a
		// NullPointerException in updateConfigSpecificPanel.
		this.crossPanelData = crossPanelData;
		this.methodsBox = methods != null ? new JComboBox<>(methods) : new JComboBox<>(DEFAULT_RECORDING_METHOD_SET);
		this.defaultMethod = defualtMethod != null ? defualtMethod : DEFAULT_RECORDING_METHOD;
		this.tagSupport = tagSupport;
		this.mainPanel = build();
	}
	
	public JComponent getComponent() {
		return this.mainPanel;
	}
	
	public void saveState(Config config) {
		// The selected method is stored under "recType" before any method-specific settings are
		// written, all in the same config.
		config.set("recType", (RecordingMethod)this.methodsBox.getSelectedItem());
		
		// if there is a panel specific for the currently selected recording method, save it
		if (this.methodSpecificPanel instanceof ConfigSerializable) {
			((ConfigSerializable)this.methodSpecificPanel).saveState(config);
		}
	}
	
	public void restoreState(Config config) {
		// Falls back to the user's default, derived from defaultMethod, when "recType" is missing.
		// The method panel is rebuilt before its state is restored, so the settings go into a
		// panel of the right type.
		RecordingMethod recordingMethod = (RecordingMethod)config.getEnum(RecordingMethod.class, "recType", RecordingMethod.getUsersDefault(defaultMethod));
		this.methodsBox.setSelectedItem(recordingMethod);
		updateConfigSpecificPanel(recordingMethod);
		
		// if there is a panel specific for the currently selected recording method, restore it
		if (this.methodSpecificPanel instanceof ConfigSerializable) {
			((ConfigSerializable)this.methodSpecificPanel).restoreState(config);
		}
	}
	
	/**
	 * Set listeners for both the combo box used for selecting a recording method and
	 * the method specific panel if there is any.
	 */
	public void setListeners(ListenerFactory factory) {
		// The handler is kept so that method panels created later are also watched for edits.
		// Panels created before this call are covered by the whole-panel notifier below.
		this.handler = factory.createOnEditHandler();
		
		// monitor changes on the whole panel
		EditNotifier.create(this.handler,  this.mainPanel);
		
		// Rebuilds the method panel only on SELECTED, which avoids building it twice per change.
		// Before setListeners runs, combo changes do not swap the panel.
		this.methodsBox.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateConfigSpecificPanel((RecordingMethod)e.getItem());
				}
			});
	}
	
	/**
	 * configure the panel to display based on the selected method
	 */
	private void updateConfigSpecificPanel(RecordingMethod method) {
		// createPanel may return null when a method has no extra settings. In that case only the
		// old panel is removed.
		JPanel newMethodSpecificPanel = RecordingMethodPanels.createPanel(method, this.tagSupport, this.crossPanelData);
		
		// remove the current panel
		if(this.methodSpecificPanel != null) {
			// The old panel is detached from the cross-panel map so it stops receiving updates
			// after being replaced.
			this.mainPanel.remove(this.methodSpecificPanel);
			
			// if the panel is either listening to or posting data to the crossPanelData cache remove it
			if (this.methodSpecificPanel instanceof MapChangeListener) {
				this.crossPanelData.removeListener((MapChangeListener)methodSpecificPanel);
			}
			
			this.methodSpecificPanel = null;
		}
			
		if (newMethodSpecificPanel != null) {
			// Placed in row 3, below the method combo, spanning both columns.
			this.mainPanel.add(newMethodSpecificPanel, "1,3,3,3");
			this.methodSpecificPanel = newMethodSpecificPanel;
			
			// ensure edits to the new panel mark this component as dirty
			if (this.handler != null) {
				EditNotifier.create(this.handler, newMethodSpecificPanel);
			}
			
			// monitor cache for intra-editor component communication
			if (this.methodSpecificPanel instanceof MapChangeListener) {
				this.crossPanelData.addListener((MapChangeListener)methodSpecificPanel);
			}
		}
		
		
		// ensure that panel is laid out correctly
		this.mainPanel.repaint();
		// The panel must be revalidated after a child is added or removed, or the new panel is not
		// laid out.
		this.mainPanel.revalidate();
	}
	
	/**
	 * Build the UI: the recording mode label placed to the left of the combo box.
	 */
	private JPanel build() {
		// Columns and rows alternate 5-pixel gaps with content. Row 1 holds the method combo and
		// row 3 is kept for the method-specific panel.
		final double[][] size = {
			{5.0, TableLayout.PREFERRED, 5.0,TableLayout.FILL, 5.0},
			{5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0}
		};
		
		JPanel panel = new JPanel(new TableLayout(size));

		panel.add(new JLabel(GHMessages.IpRecordingComponent_recordingMode), "1,1");
		panel.add(this.methodsBox, "3,1");
		
		return panel;
	}
}
