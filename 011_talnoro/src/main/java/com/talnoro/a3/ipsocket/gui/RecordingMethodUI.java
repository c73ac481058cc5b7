/*
 * Maps each recording method to one shared settings UI object that can build a Swing panel, save
 * and restore its values, and report edits. getInstance picks one of three static instances with a
 * switch. Only the Envoy variant overrides the panel, save, restore and listener hooks; the other
 * two keep the empty defaults and a null panel. The Envoy text field is created lazily in
 * getPanel, so its save, restore and listener hooks do nothing until getPanel has run once.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextField;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The base class that provides the GUI for the recording methods.
 */
public abstract class RecordingMethodUI
{
    /**
     * One instance per method, shared by every caller of getInstance, so any state a subclass
     * holds is shared too.
     */
    private final static RecordingMethodUI PACKET_CAPTURE = new PacketCaptureMethodUI();
    private final static RecordingMethodUI EXTERNAL_PROXY_SERVER = new ExternalProxyServerMethodUI();
    private final static RecordingMethodUI ENVOY = new EnvoyProxyMethodUI();

    private final RecordingMethod recordingMethod;

    public RecordingMethodUI(RecordingMethod recordingMethod)
    {
        this.recordingMethod = recordingMethod;
    }

    public RecordingMethod getRecordingMethod()
    {
        return (this.recordingMethod);
    }

    /**
     * A null result means this method has no extra settings panel.
     */
    protected JPanel getPanel(TagSupport ts)
    {
        return null;
    }

    public void saveState(Config config)
    {
    }

    public void restoreState(Config config)
    {
    }

    public void setListeners(ListenerFactory factory)
    {
    }

    /**
     * Any method not listed in the switch falls to default and yields null.
     */
    public static RecordingMethodUI getInstance(RecordingMethod method)
    {
        RecordingMethodUI result = null;

        switch (method)
        {
            case PCAP:
                result = PACKET_CAPTURE;
                break;

            case PROXY:
                result = EXTERNAL_PROXY_SERVER;
                break;

            case ENVOY_PROXY:
                result = ENVOY;
                break;

            default:
                break;
        }

        return (result);
    }

    public static class PacketCaptureMethodUI extends RecordingMethodUI
    {
        public PacketCaptureMethodUI()
        {
            super(RecordingMethod.PCAP);
        }
    }

    public static class ExternalProxyServerMethodUI extends RecordingMethodUI
    {
        public ExternalProxyServerMethodUI()
        {
            super(RecordingMethod.PROXY);
        }
    }

    public static class EnvoyProxyMethodUI extends RecordingMethodUI
    {
        /**
         * Config key under which the Envoy field's text is saved and read back.
         */
        public static final String CONFIG_ID = "envoyConfigId";

        private ScrollingTagAwareTextField scrollingTagAwareTextField;

        public EnvoyProxyMethodUI()
        {
            super(RecordingMethod.ENVOY_PROXY);
        }

        @Override
        protected JPanel getPanel(TagSupport ts )
        {
        	// The field is built once and reused on later calls, so its text survives when the
        	// panel is rebuilt.
        	if(scrollingTagAwareTextField == null) {
        		scrollingTagAwareTextField = new ScrollingTagAwareTextField(new TagAwareTextField(ts.getTagDataStore()));
        	}
            // Columns are zero margin, label at preferred width, 5-pixel gap, field filling the
            // rest, zero margin; rows are two preferred-height rows split by a 5-pixel gap.
            JPanel panel = new JPanel(new TableLayout(new double[][] { {0, TableLayout.PREFERRED, 5, TableLayout.FILL, 0},
                                                                       {0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 0} }));
            panel.setBorder(BorderFactory.createTitledBorder(GHMessages.RecordingMethodUI_envoyProxyFieldsTitle));

            panel.add(new JLabel(GHMessages.IpRecordingComponent_envoyConfigId), "1,1");
            panel.add(scrollingTagAwareTextField, "3,1");

            // "1,3,4,3" spans the hint across columns 1 to 4 of row 3, under both label and field.
            panel.add(new JLabel(GHMessages.IpRecordingComponent_envoyConfigIdHint), "1,3,4,3");
            return panel;
        }

        @Override
        public void saveState(Config config)
        {
        	if(scrollingTagAwareTextField != null) {
        		config.set(CONFIG_ID, scrollingTagAwareTextField.getText());
        	}
        }

        @Override
        public void restoreState(Config config)
        {
        	if(scrollingTagAwareTextField != null) {
        		scrollingTagAwareTextField.setText(config.getString(CONFIG_ID));
        	}
        }

        @Override
        public void setListeners(ListenerFactory factory)
        {
        	if(scrollingTagAwareTextField != null) {
        		// Each call adds a new listener, so calling this twice sends every edit to two
        		// listeners.
        		scrollingTagAwareTextField.getDocument().addDocumentListener(factory.createDocumentListener());
        	}
        }
    }
}
