/*
 * Stand-in for the host's editor pane of a transport or message setting: it saves and restores the
 * Config it edits, or reads and writes a message header, and reports edits through the listener
 * factory. The host shows getComponent. Values shared by the editor's panes come as map changes.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import javax.swing.JComponent;

public abstract class A3GUIPane implements MapChangeListener {

    private final TagSupport m_tagSupport;
    private JComponent m_component;

    protected A3GUIPane(TagSupport tagSupport) {
        m_tagSupport = tagSupport;
    }

    public TagSupport getTagSupport() {
        return m_tagSupport;
    }

    /** The pane's component, built on first use. */
    public final JComponent getComponent() {
        if (m_component == null) {
            m_component = getEditorComponent();
        }
        return m_component;
    }

    protected abstract JComponent getEditorComponent();

    public abstract void setListeners(ListenerFactory factory);

    public abstract void setEnabled(boolean enabled);

    /** Writes the settings the pane edits into config; a pane that edits a header writes none. */
    public void saveState(Config config) {
    }

    public void restoreState(Config config) {
    }

    /** Writes what the pane edits into a message header; a settings pane writes nothing. */
    public void getMessage(Message message) {
    }

    /** Shows a message header in the pane. */
    public void setMessage(Message message) {
    }
}
