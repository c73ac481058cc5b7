/*
 * Transport configuration editor for email, shown as four tabs: connection settings, SSL, headers
 * and advanced parameters. restoreState copies a Config into the client panel, the SSL panel and
 * two property tables. saveState clears the Config and writes the same keys back, so both methods
 * must use matching key names. Listeners wired through setListeners report edits in every tab, and
 * onChanged feeds the SSL panel its authentication manager and editor launcher.
 */
package com.talnoro.a3.email.gui.panes;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EmailConfigPane extends A3GUIPane {

	/**
	 * Serves as the editor component; buildUI empties and refills it.
	 */
	private final JTabbedPane jtpTabbedPane = new JTabbedPane();
	
	private final EmailClientConfigPanel clientPanel;
	private final SslPanel sslPanel;
	

    /**
     * Email Headers Model
     */
    private final PropertiesTableModel emailHeadersModel;

    /**
     * Email Headers Panel
     */
    private final PropertiesPanel emailHeadersPanel;
    
    /**
     * Email Advance Model
     */
    private final PropertiesTableModel emailAdvanceModel;

    /**
     * Email Advance Panel
     */
    private final PropertiesPanel emailAdvancePanel;
    
	public EmailConfigPane(TagSupport ts) {
		super(ts);
		
		clientPanel = new EmailClientConfigPanel(ts);
		sslPanel = new SslPanel(SslPanel.Visible.CLIENT);

        // Both property tables start empty until restoreState loads properties into them.
        this.emailHeadersModel = new PropertiesTableModel(new MessageProperty[0]);
        this.emailHeadersPanel = new PropertiesPanel(this.emailHeadersModel, true, getTagSupport(), new StandardMessagePropertyEditorFactory());
        
        this.emailAdvanceModel = new PropertiesTableModel(new MessageProperty[0]);
        this.emailAdvancePanel = new PropertiesPanel(this.emailAdvanceModel, true, getTagSupport(), new StandardMessagePropertyEditorFactory());
	    
		// buildUI runs only after every panel exists, because it places them into tabs.
		buildUI();
	}
	public void restoreState(Config config) {
		
        clientPanel.setMailSMTPHostField(config.getString("host")); //$NON-NLS-1$
		clientPanel.setMailIMAPHostField(config.getString("imap_host")); //$NON-NLS-1$
		clientPanel.setMailSMTPPortField(config.getString("port")); //$NON-NLS-1$
		clientPanel.setMailIMAPPortField(config.getString("imap_port")); //$NON-NLS-1$
		clientPanel.setMailBoxField(config.getString("mbox")); //$NON-NLS-1$
		clientPanel.setUserBoxField(config.getString("user")); //$NON-NLS-1$
		// The password defaults to an empty string when the key is absent.
		clientPanel.setPassBoxFieldValue(config.getString("pass","")); //$NON-NLS-1$
		
		SslSettings sslSettings = SslSettings.fromConfig(config);
		sslPanel.setValue(sslSettings);

        // Headers come from the "Headers" child and advanced properties from "Parameters";
        // saveState writes children with the same names.
        this.emailHeadersModel.setProperties(MessageProperty.getMessageProperties(config.getChild("Headers")));
        this.emailAdvanceModel.setProperties(MessageProperty.getMessageProperties(config.getChild("Parameters")));
        
        
		// Rebuilding removes and re-adds all four tabs, which leaves the first tab selected.
		buildUI();
	}

	/**
     * 
     * @see com.talnoro.a3.a3core.A3GUIPane#saveState(com.talnoro.config.Config)
     */
	public void saveState(Config config) {

        // Clearing first drops keys and children from any earlier save, so only what is written
        // below remains.
        config.clear();
        // "type" is always written as "client" and is never read back by restoreState.
        config.set("type", "client"); //$NON-NLS-1$ //$NON-NLS-2$
		config.set("host", IDNUtils.encodeHost(clientPanel.getMailSMTPHostField().getText())); //$NON-NLS-1$
		config.set("imap_host", IDNUtils.encodeHost(clientPanel.getMailIMAPHostField().getText())); //$NON-NLS-1$
		config.set("port", clientPanel.getMailSMTPPortField().getText()); //$NON-NLS-1$
		config.set("imap_port", clientPanel.getMailIMAPPortField().getText()); //$NON-NLS-1$
		config.set("mbox", clientPanel.getMailBoxField().getText()); //$NON-NLS-1$
		config.set("user", clientPanel.getUserBoxField().getText()); //$NON-NLS-1$
		config.set("pass", clientPanel.getPassBoxFieldValue()); //$NON-NLS-1$

		SslSettings ssl =  sslPanel.getValue();
		// SSL settings are written into the same config, alongside the connection keys.
		ssl.saveState(config);
        
        Config emailHeaderProperties = config.createNew("Headers");
        MessageProperty.serialiseMessageProperties(emailHeaderProperties, this.emailHeadersModel.getPropertiesArray());
        config.addChild(emailHeaderProperties);
        
        Config emailParametersProps = config.createNew("Parameters");
        MessageProperty.serialiseMessageProperties(emailParametersProps, this.emailAdvanceModel.getPropertiesArray(), "Parameters");
        config.addChild(emailParametersProps);
        
	}

    
    public void setEnabled(boolean enabled) {
        // Applies to the client, headers and advanced panels.
        clientPanel.setEnabled(enabled);
        emailHeadersPanel.setEnabled(enabled);
        emailAdvancePanel.setEnabled(enabled);
    }
    
    public void setListeners(ListenerFactory listenerFactory) {
        clientPanel.setListeners(listenerFactory);
        // Edits in the SSL editor are reported through an edit notifier from the same factory.
        listenerFactory.createEditNotifier(sslPanel.getEditor());
        emailHeadersModel.addTableModelListener( listenerFactory.createTableModelListener());
        emailAdvanceModel.addTableModelListener( listenerFactory.createTableModelListener());
    }

    /**
     * @see com.talnoro.utils.MapChangeListener#onChanged(com.talnoro.utils.MapChangeListener.Change)
     */
    public void onChanged(MapChangeListener.Change change) {
        Object value = change.getMap().get(change.getKey());
        
        // The authentication manager is passed on only when non-null, while the editor launcher
        // below is passed on even when null.
        if("authenticationManager".equals(change.getKey()) && value != null) {
            sslPanel.setAuthenticationManager((AuthenticationManager) value);
        }
        
        if(change.getKey().equals("EditorLauncher")) {
            sslPanel.setEditorLauncher((EditorLauncher) value);
        }
    }

	protected JComponent getEditorComponent() {
		return jtpTabbedPane;
	}
	
	private void buildUI(){
        // Removing every tab first lets this run repeatedly without duplicating tabs.
        jtpTabbedPane.removeAll();

        jtpTabbedPane.addTab(GHMessages.EmailConfigPane_settings, clientPanel);
        
        JPanel sslSpacerPanel = new JPanel(new BorderLayout());
        sslSpacerPanel.add(sslPanel.getEditor(), BorderLayout.CENTER);
        // The border panel gives the SSL editor the same 5 px margin as the headers and advanced
        // tabs.
        sslSpacerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        jtpTabbedPane.add(GHMessages.EmailConfigPane_ssl, sslSpacerPanel);

        JPanel headers = new JPanel(new BorderLayout());
        headers.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        headers.add(emailHeadersPanel, BorderLayout.CENTER);
        jtpTabbedPane.addTab(GHMessages.EmailConfigPane_headers, headers);
        
        
        JPanel advance = new JPanel(new BorderLayout());
        advance.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        advance.add(emailAdvancePanel, BorderLayout.CENTER);
        jtpTabbedPane.addTab(GHMessages.EmailConsumerConfigPane_advance, advance);
        
        jtpTabbedPane.validate();
        jtpTabbedPane.repaint();
        
	}
	
}
