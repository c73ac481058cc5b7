/*
 * Stand-in for the host's editor pane of a transport or message setting: it saves and restores
 * the Config it edits (saveState/restoreState), reads and writes a message's header
 * (getMessage/setMessage), hears of shared editor values (onChanged) and tells its listeners of
 * edits and of the message type chosen. The host shows getComponent (and, where a pane has one,
 * the message type combo box above the message editor).
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class A3GUIPane implements MapChangeListener {

    protected final TagSupport m_tagSupport;
    private final List<Consumer<MessageType>> m_typeListeners = new CopyOnWriteArrayList<>();
    private final List<ChangeListener> m_changeListeners = new CopyOnWriteArrayList<>();
    private JComponent m_component;

    protected A3GUIPane(TagSupport tagSupport) {
        m_tagSupport = tagSupport;
    }

    public TagSupport getTagSupport() {
        return m_tagSupport;
    }

    /** The tag data store of the pane's tag support (null without one). */
    public com.talnoro.tags.TagDataStore getTagDataStore() {
        return m_tagSupport == null ? null : m_tagSupport.getTagDataStore();
    }

    /** The pane's component, built on first use. */
    public final JComponent getComponent() {
        if (m_component == null) {
            m_component = getEditorComponent();
        }
        return m_component;
    }

    /** The pane's component; owner: the window it is shown in, or null. */
    public JComponent getComponent(Window owner) {
        return getComponent();
    }

    /** Builds the pane's component; null where the pane shows only its message type combo box. */
    protected JComponent getEditorComponent() {
        return null;
    }

    /** The combo box choosing the message type, or null where the pane has none. */
    public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
        return null;
    }

    public String getToolTip() {
        return null;
    }

    public void onChanged(MapChangeListener.Change change) {
    }

    public void addMessageTypeListener(Consumer<MessageType> listener) {
        m_typeListeners.add(listener);
    }

    public void addChangeListener(ChangeListener listener) {
        m_changeListeners.add(listener);
    }

    protected void fireMessageTypeSelected(MessageType type) {
        for (Consumer<MessageType> l : m_typeListeners) {
            l.accept(type);
        }
    }

    protected void fireContentsChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : m_changeListeners) {
            l.stateChanged(event);
        }
        for (A3GUIPaneListener l : m_paneListeners) {
            l.onA3GUIPanelEvent(new A3GUIPaneEvent(this));
        }
    }

    /** Writes the settings the pane edits into config; a pane that edits a header writes none. */
    public void saveState(Config config) {
    }

    public void restoreState(Config config) {
    }

    public void setListeners(ListenerFactory factory) {
    }

    /** Writes what the pane edits into a message header. */
    public void getMessage(Message message) {
    }

    /** Shows a message header in the pane. */
    public void setMessage(Message message) {
    }

    public void setEnabled(boolean enabled) {
    }

    /** The older API's form of onChanged: an attribute of the editor context changed. */
    public void contextAttributeChanged(com.talnoro.utils.ContextInfo context, String attribute) {
    }

    // Members added for 014's integration server: the older API's pane listeners, told
    // when the contents change.
    private final List<A3GUIPaneListener> m_paneListeners = new CopyOnWriteArrayList<>();

    public void addA3GUIPanelListener(A3GUIPaneListener listener) {
        m_paneListeners.add(listener);
    }

    public void removeA3GUIPanelListener(A3GUIPaneListener listener) {
        m_paneListeners.remove(listener);
    }
}
