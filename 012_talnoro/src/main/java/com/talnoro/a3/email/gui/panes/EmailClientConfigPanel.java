/*
 * Swing panel holding the email connection fields: SMTP and IMAP host and port, username, password
 * and mailbox, laid out in a table grid with tooltips. The text fields come from TagSupport so
 * they accept tags, while the password uses a provider field that exchanges a password config
 * string rather than plain text. Owners fill the fields through the protected setters, read them
 * back through the getters, and must call setListeners to hear edits. Host values are decoded on
 * the way in, and the caller re-encodes them when saving.
 */
package com.talnoro.a3.email.gui.panes;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmailClientConfigPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * The mail smtp host label
     */
    private final JLabel jlMailSMTPHostLabel = new JLabel(GHMessages.EmailClientConfigPanel_mailHost);

    /**
     * The mail IMAPhost label
     */
    private final JLabel jlMailIMAPHostLabel = new JLabel(GHMessages.EmailClientConfigPanel_mailIMAPHost);

    /**
     * The smtp host field
     */
    private final ScrollingTagAwareTextField jtfMailSMTPHostField;

    /**
     * The mail IMAP host field
     */
    private final ScrollingTagAwareTextField jtfMailIMAPHostField;

    /**
     * The mail smtp port label
     */
    private final JLabel jlMailSMTPPortLabel = new JLabel(GHMessages.EmailClientConfigPanel_mailPort);

    /**
     * The mail smtp port field
     */
    private final ScrollingTagAwareTextField jtfMailSMTPPortField;

    /**
     * The mail imap port label
     */
    private final JLabel jlMailIMAPPortLabel = new JLabel(GHMessages.EmailClientConfigPanel_mailIMAPPort);

    /**
     * The mail imap port field
     */
    private final ScrollingTagAwareTextField jtfMailIMAPPortField;

    /**
     * The mailbox label
     */
    private final JLabel jlMailBoxLabel = new JLabel(GHMessages.EmailClientConfigPanel_mailBox);

    /**
     * The mailbox field
     */
    private final ScrollingTagAwareTextField jtfMailBoxField;

    /**
     * The username label
     */
    private final JLabel jlUserBoxLabel = new JLabel(GHMessages.EmailClientConfigPanel_username);

    /**
     * The username field
     */
    private final ScrollingTagAwareTextField jtfUserBoxField;

    /**
     * The password label
     */
    private final JLabel jlPassBoxLabel = new JLabel(GHMessages.EmailClientConfigPanel_password);

    /**
     * The password field
     */
    private final JPasswordProviderField jtfPassBoxField;

    /**
     * @param ts
     *            tag support used to create the tag aware text fields
     */
    public EmailClientConfigPanel(TagSupport ts) {

    	super();

    	jtfMailSMTPHostField = ts.createTagAwareTextField();
    	jtfMailIMAPHostField = ts.createTagAwareTextField();
    	jtfMailSMTPPortField = ts.createTagAwareTextField();
    	jtfMailIMAPPortField = ts.createTagAwareTextField();
    	jtfMailBoxField = ts.createTagAwareTextField();
    	jtfUserBoxField = ts.createTagAwareTextField();

    	jtfPassBoxField = new JPasswordProviderField();
    	// Layout runs last, after every field is assigned, because adding a null component to the
    	// panel throws.
    	dolayout();
    }
    
	/**
	 * Empty body, so context attribute changes have no effect on the panel.
	 */
	public void contextAttributeChanged(ObservableMap context, String contextAttribute) {
	}	

    public void setListeners(ListenerFactory listenerFactory) {
        // Each call registers a fresh set of listeners, so calling it twice doubles every
        // notification.
        setActions(listenerFactory);
    }
	
    /**
     * Registers a document listener on every field
     */
    private void setActions(ListenerFactory listenerFactory) {
    	// Each field gets its own listener from the factory, so an edit in any field reaches the
    	// owner.
    	jtfMailSMTPHostField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	jtfMailIMAPHostField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	jtfMailSMTPPortField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	jtfMailIMAPPortField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	jtfMailBoxField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	jtfUserBoxField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
    	
    	// The password field takes the listener itself rather than through a Swing document.
    	jtfPassBoxField.addDocumentListener(listenerFactory.createDocumentListener());
        
    }

    /**
     * The grid has 7 columns: label, a 5 px gap, a stretching field, a gap, a label, a gap, and a
     * stretching field. It has 13 rows that alternate preferred height with 5 px gaps; rows 0, 2,
     * 4, 6 and 8 hold components.
     */
    private void dolayout() {
        // table layout
        double basicSettingsLayout[][] = {
                // Columns
                { TableLayoutConstants.PREFERRED, // 0
                        5, // 1
                        TableLayoutConstants.FILL,// 2
                        5, 												// 3
                        TableLayoutConstants.PREFERRED, 				// 4
                        5, 												// 5
                        TableLayoutConstants.FILL,},
                // Rows
                {
                        TableLayoutConstants.PREFERRED, 				//0
                        5, 												//1
                        TableLayoutConstants.PREFERRED,  				//2
                        5, 												//3 
                        TableLayoutConstants.PREFERRED, 				//4
                        5, 	
                        TableLayoutConstants.PREFERRED,  				//6
                        5, 												//7 
                        TableLayoutConstants.PREFERRED, 				//8
                        5, 	
                        TableLayoutConstants.PREFERRED,  				//10
                        5, 												//11 
                        TableLayoutConstants.PREFERRED, 				//12
                        
                }, };

        this.setLayout(new TableLayout(basicSettingsLayout));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // SMTP host and port share row 0: the host label in column 0, its field in column 2, the
        // port label in column 4 and the port field in column 6.
        this.add(jlMailSMTPHostLabel, "0,0");
        this.add(jtfMailSMTPHostField, "2,0");

        this.add(jlMailSMTPPortLabel, "4,0");
        this.add(jtfMailSMTPPortField, "6,0");
        
        // IMAP host and port fill row 2 with the same four-column pattern as the SMTP row.
        this.add(jlMailIMAPHostLabel, "0,2");
        this.add(jtfMailIMAPHostField, "2,2");

        this.add(jlMailIMAPPortLabel, "4,2");
        this.add(jtfMailIMAPPortField, "6,2");
        
        this.add(jlUserBoxLabel, "0,4");
        // "2,4," + "6" + ",4" gives "2,4,6,4", a cell range from column 2 to column 6 on row 4.
        // The username field therefore spans both field columns and the label column between them;
        // password and mailbox below span the same way.
        this.add(jtfUserBoxField,    "2,4," + "6" + ",4");

        this.add(jlPassBoxLabel, "0,6");
        this.add(jtfPassBoxField,    "2,6," + "6" + ",6");
        
        this.add(jlMailBoxLabel, "0,8");
        this.add(jtfMailBoxField,    "2,8," + "6" + ",8");

        
        jlMailSMTPPortLabel.setToolTipText(GHMessages.EmailClientConfigPanel_mailPort);
        jtfMailSMTPPortField.setToolTipText(GHMessages.EmailClientConfigPanel_mailPort);

        jlMailSMTPHostLabel.setToolTipText(GHMessages.EmailClientConfigPanel_hostnameTooltip);
        jtfMailSMTPHostField.setToolTipText(GHMessages.EmailClientConfigPanel_hostnameTooltip);
        
        jlMailIMAPHostLabel.setToolTipText(GHMessages.EmailClientConfigPanel_hostnameTooltip);
        jtfMailIMAPHostField.setToolTipText(GHMessages.EmailClientConfigPanel_hostnameTooltip);
        
        jlMailIMAPPortLabel.setToolTipText(GHMessages.EmailClientConfigPanel_IMAPportTooltip);
        jtfMailIMAPPortField.setToolTipText(GHMessages.EmailClientConfigPanel_IMAPportTooltip);
        
        jlUserBoxLabel.setToolTipText(GHMessages.EmailClientConfigPanel_usernameTooltip);
        jtfUserBoxField.setToolTipText(GHMessages.EmailClientConfigPanel_usernameTooltip);
        
        jlPassBoxLabel.setToolTipText(GHMessages.EmailClientConfigPanel_passwordTooltip);
        jtfPassBoxField.setToolTipText(GHMessages.EmailClientConfigPanel_passwordTooltip);
        
        jlMailBoxLabel.setToolTipText(GHMessages.EmailClientConfigPanel_mailboxTooltip);
        jtfMailBoxField.setToolTipText(GHMessages.EmailClientConfigPanel_mailboxTooltip);
        
        // Revalidating and repainting makes the newly added components show with their layout
        // applied.
        validate();
        repaint();
    }

    /**
     * Returns the live component; EmailConfigPane reads its text when saving.
     */
    protected ScrollingTagAwareTextField getMailSMTPHostField() {
        return jtfMailSMTPHostField;
    }
    
    protected ScrollingTagAwareTextField getMailIMAPHostField() {
        return jtfMailIMAPHostField;
    }

    protected void setMailSMTPHostField(final String mailSMTPHostField) {
        // The stored host is decoded for display, and EmailConfigPane.saveState encodes the field
        // text again, so a host round-trips through this pair.
        jtfMailSMTPHostField.setText(IDNUtils.decodeHost(mailSMTPHostField));
    }
    
    protected void setMailIMAPHostField(final String mailIMAPHostField) {
        jtfMailIMAPHostField.setText(IDNUtils.decodeHost(mailIMAPHostField));
    }

    protected ScrollingTagAwareTextField getMailSMTPPortField() {

        return jtfMailSMTPPortField;
    }

    protected void setMailSMTPPortField(final String mailPortField) {

        // Ports are stored and shown as plain text, with no parsing or range check here.
        jtfMailSMTPPortField.setText(mailPortField);
    }

    protected ScrollingTagAwareTextField getMailBoxField() {
        return jtfMailBoxField;
    }

    protected void setMailBoxField(final String mailBoxField) {
        jtfMailBoxField.setText(mailBoxField);
    }

    protected void setUserBoxField(final String userBoxField) {
        jtfUserBoxField.setText(userBoxField);
    }

    protected ScrollingTagAwareTextField getUserBoxField() {
        return jtfUserBoxField;
    }
     
    protected void setPassBoxFieldValue(final String passBoxField) {
        // Hands the stored password config to the provider field, not clear text.
        jtfPassBoxField.setPasswordConfig(passBoxField);
    }
    
    protected String getPassBoxFieldValue() {
    	// Returns the field's password config form, which saveState stores under "pass".
    	return jtfPassBoxField.getPasswordConfig();
    }

    protected ScrollingTagAwareTextField getMailIMAPPortField() {
        return jtfMailIMAPPortField;
    }

    protected void setMailIMAPPortField(final String mailIMAPPortField) {
        jtfMailIMAPPortField.setText(mailIMAPPortField);
    }
}
