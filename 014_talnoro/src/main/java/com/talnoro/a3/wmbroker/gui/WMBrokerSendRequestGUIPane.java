/*
 * Combines a publish panel titled as the request and a subscribe panel titled as the reply into
 * one editor. Each state, message, enable and listener call goes to both panels, publish first, so
 * both halves read and write the same Config or Message. The two panels use different keys
 * ("publish" and "destClient" versus "eventType", "filter" and "envelope"), so they share one
 * store without clashing.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.wm.nls.GHMessages;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WMBrokerSendRequestGUIPane extends A3GUIPane implements Serializable
{
 
    private static final long serialVersionUID = 7228892961015468063L;

    WMBrokerPublishPanel publishPanel;
    WMBrokerSubscribePanel subscribePanel;
    JPanel rootPanel;
    
    public WMBrokerSendRequestGUIPane( TagSupport ts )
    {
        super( ts );
        init( ts );
    }
    
    private void init(TagSupport ts)
    {
        // BorderLayout puts the request panel at the top at its preferred height and gives the
        // remaining space to the reply panel.
        rootPanel = new JPanel( new BorderLayout() );
        publishPanel = new WMBrokerPublishPanel( ts );
        subscribePanel = new WMBrokerSubscribePanel( ts );
        
        publishPanel.setBorder( BorderFactory.createTitledBorder( GHMessages.WMBrokerSendRequestGUIPane_request ) );
        subscribePanel.setBorder( BorderFactory.createTitledBorder( GHMessages.WMBrokerSendRequestGUIPane_reply ) );

        // Both sub-panels are built from the same TagSupport passed to the superclass.
        rootPanel.add( publishPanel, BorderLayout.NORTH );
        rootPanel.add( subscribePanel, BorderLayout.CENTER );
    }
    
    public void restoreState(Config config) {
        publishPanel.restoreState(config);
        subscribePanel.restoreState(config);
        
    }

    
    public void saveState(Config config) {
        publishPanel.saveState(config);
        subscribePanel.saveState(config);
    }

    
    public void setMessage(Message message) {
        publishPanel.setMessage(message);
        subscribePanel.setMessage(message);
    }
    public void getMessage(Message message) {
        publishPanel.getMessage(message);
        subscribePanel.getMessage(message);
    }
    
    public void setEnabled(boolean enabled) {
        publishPanel.setEnabled(enabled);
        subscribePanel.setEnabled(enabled);
    }

    public void setListeners(ListenerFactory listenerFactory) {
        publishPanel.setListeners(listenerFactory);
        subscribePanel.setListeners(listenerFactory);
    }
    /**
     * Returns rootPanel, which init filled with both sub-panels during construction.
     */
    protected JComponent getEditorComponent() {
        return rootPanel;
    }

    public void onChanged(MapChangeListener.Change change)
    {
    }

}
