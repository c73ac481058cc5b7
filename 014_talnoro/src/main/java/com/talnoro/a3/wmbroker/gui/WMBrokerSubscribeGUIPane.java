/*
 * Wraps one subscribe panel as a pane and passes every state, message, enable and listener call
 * straight to it. The subscribe panel itself is the editor component, so the pane adds no layout
 * or state of its own.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.io.Serializable;

import javax.swing.JComponent;

public class WMBrokerSubscribeGUIPane extends A3GUIPane implements Serializable 
{

	private static final long serialVersionUID = 3712981861226424231L;
	protected WMBrokerSubscribePanel panel;
    
    public WMBrokerSubscribeGUIPane( TagSupport ts ) {
        super( ts );
        // Built from the same TagSupport given to the superclass, so the panel's text fields
        // create tags through it.
        panel = new WMBrokerSubscribePanel( ts );
    }
    
    public void restoreState(Config config) {
        panel.restoreState( config );
    }

    public void saveState(Config config) {
        panel.saveState( config );
    }

    public void setMessage(Message message) {
        panel.setMessage( message );
    }
    public void getMessage(Message message) {
        panel.getMessage( message );
    }

    public void setEnabled(boolean enabled) {
        panel.setEnabled( enabled );
    }

    public void setListeners(ListenerFactory listenerFactory) {
        panel.setListeners( listenerFactory );
    }

    protected JComponent getEditorComponent() {
        return panel;
    }
    
    public void onChanged(MapChangeListener.Change change)
    {
    }

}
