/*
 * Declares localized message fields for the email plugin and fills them once, when the class is
 * first loaded. NLS.initializeMessages sets each public static String field from the properties
 * bundle key with the same name. GHMessageIdDecorator then gets the identifier bundle and the
 * class. Callers just read the static fields.
 */
package com.talnoro.email.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
    /**
     * Base name of the properties bundle whose keys must match the field names below exactly;
     * renaming a field without renaming its key breaks that match.
     */
    private static final String BUNDLE_NAME = "com.talnoro.email.nls.GHMessages"; //$NON-NLS-1$
    /**
     * A separate bundle naming the message identifiers; it is passed only to the decorator, never
     * to NLS.
     */
    private static final String BUNDLE_MSGIDS = "com.talnoro.email.nls.GHMessageIdentifiers"; //$NON-NLS-1$
    
    /**
     * Every public static String here is assigned by reflection in the static block, so these
     * fields must stay public, static and non-final.
     */
    public static String EmailClientConfigPanel_hostnameTooltip;
    public static String EmailClientConfigPanel_mailBox;
    public static String EmailClientConfigPanel_mailboxTooltip;
    public static String EmailClientConfigPanel_mailHost;
    public static String EmailClientConfigPanel_mailPort;
    public static String EmailClientConfigPanel_password;
    public static String EmailClientConfigPanel_passwordTooltip;
    public static String EmailClientConfigPanel_portTooltip;
    public static String EmailClientConfigPanel_username;
    public static String EmailClientConfigPanel_usernameTooltip;
    public static String EmailConfigPane_client;
    public static String EmailConfigPane_headers;
    public static String EmailConfigPane_server;
    public static String EmailConfigPane_settings;
    public static String EmailConsumerConfigPane_mailBox;
    public static String EmailEditableResourceDescriptor_configPropertiesForProcessEmail;
    public static String EmailEditableResourceDescriptor_emailContent;
    public static String EmailEditableResourceDescriptor_emailContentNewText;
    public static String EmailListener_connRefusedByServer;
    public static String EmailListener_invalidFolderException1;
    // used by util.EmailListener, written for an older form of this class
    public static String EmailListener_invalidFolderException2;
    public static String EmailListener_logonFailureException1;
    public static String EmailListener_tooManyConn;
    public static String EmailListener_unknownErrorException;
    public static String EmailPlugin_GHSwLtd;
    public static String EmailPlugin_supportForEmail;
    public static String EmailProducerConfigPane_emailBCC;
    public static String EmailProducerConfigPane_emailCC;
    public static String EmailProducerConfigPane_emailFrom;
    public static String EmailProducerConfigPane_emailReplyTo;
    public static String EmailProducerConfigPane_emailSubject;
    public static String EmailProducerConfigPane_emailTo;
    public static String EmailTransport_emailTransDefinition;
    public static String EmailTransport_fileNotExistException;
    public static String EmailTransport_noFormatterSpecifiedException;
    public static String EmailTransportTemplate_configConnToMailServer;
    public static String EmailTransportTemplate_email;
    public static String EmailTransportTemplate_emailNewText;
    public static String EmailTransportTemplate_emailServer1;
    public static String EmailTransportTemplate_emailServer2;
    public static String EmailTransportTemplate_emailServer3;
    public static String EmailTransportTemplate_emailServerNewText;
    public static String EmailTransportTemplate_emailTransportTemplate;
    public static String EmailTransport_NotStarted ;
    public static String EmailTransport_bodySent;
    public static String EmailTransport_ActionFailed;
    public static String EmailTransport_FailedToStopCamelContext;
    
    /**
     * Texts for the consumer pane's read-state and advanced-settings options.
     */
    public static String EmailConsumerConfigPane_Unseen;
    public static String EmailConsumerConfigPane_MarkAsRead;
    public static String EmailConsumerConfigPane_EmailProps;
    public static String EmailConsumerConfigPane_advance;
    
    /**
     * Error texts for transport failures such as missing hosts or ports, authentication and
     * connection errors.
     */
    public static String EmailTransport_NoMIMEPartFound;
    public static String EmailTransport_Authentication_Error;
    public static String EmailTransport_Connection_Error;
    public static String EmailTransport_Host_Port_MissingError;
    public static String EmailTransport_IMAP_AND_SMTP_Host_Is_Empty_Or_Null;
    public static String EmailTransport_IMAP_Host_Port_Error;
    public static String EmailTransport_SMTP_Host_Port_Error;
    public static String EmailConfigPane_ssl;
    public static String EmailClientConfigPanel_IMAPportTooltip;
    public static String EmailClientConfigPanel_mailIMAPHost;
    public static String EmailClientConfigPanel_mailIMAPPort;
    static {
        // Must run before the decorator so that each field already holds its loaded text; NLS
        // gives a field with no matching key a placeholder message instead of leaving it null.
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
        // Runs after initialization on the same class, so it works on fields that already hold
        // their texts.
        GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
    }

    /**
     * The class only holds static texts and is never instantiated.
     */
    private GHMessages() {
    }

}
