/*
 * Stand-in for the host's editor pane base: a pane edits settings (saveState/restoreState into a
 * Config) or a message's header (getMessage/setMessage), shows getEditorComponent, hears of shared
 * editor values (onChanged) and tells its change listeners when its contents change.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class A3GUIPane implements MapChangeListener {

    private final TagSupport tagSupport;
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    protected A3GUIPane(TagSupport tagSupport) {
        this.tagSupport = tagSupport;
    }

    public TagSupport getTagSupport() {
        return tagSupport;
    }

    public abstract void saveState(Config config);

    public abstract void restoreState(Config config);

    protected abstract JComponent getEditorComponent();

    /** The pane's component; owner: the window it is shown in, or null. */
    public JComponent getComponent(Window owner) {
        return getEditorComponent();
    }

    public void onChanged(MapChangeListener.Change change) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setListeners(ListenerFactory factory) {
    }

    public void getMessage(Message message) {
    }

    public void setMessage(Message message) {
    }

    public String getToolTip() {
        return null;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    protected void fireContentsChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(event);
        }
    }
}
