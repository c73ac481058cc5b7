/*
 * Holds the string keys that name IMS Connect transport settings, request header fields, response
 * fields and OTMA header fields, together with static helpers that read one field from a Message
 * and convert its value. Each helper looks the field up by key and treats a missing field or a
 * null value as absent. It converts through the value's String form and swallows any exception, so
 * callers get null (for Boolean and String) or 0 (for numbers) instead of an error. The routing,
 * payload and plugin classes share these keys, so changing a string value changes the key every
 * one of them looks up.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Parameter names and values for IMS Connect Transport
 * 
 *
 */
public class IMSConnectConstants {
    
    /**
     * Keys for connection settings: target host and port, proxy host and port, the SSL flag, trust
     * and key stores, and the socket timeout; each constant is the name of a setting, not its
     * value.
     */
    public static final String HOST                     = "Host";                         //$NON-NLS-1$
    public static final String PORT                     = "Port";                         //$NON-NLS-1$
    public static final String PROXY_HOST               = "ProxyHost";                    //$NON-NLS-1$
    public static final String PROXY_PORT               = "ProxyPort";                    //$NON-NLS-1$
    public static final String USE_SSL                  = "SSL";                          //$NON-NLS-1$
    public static final String TRUST_STORE              = "TrustStore";                   //$NON-NLS-1$
    public static final String KEY_STORE                = "KeyStore";                     //$NON-NLS-1$
    public static final String SOCKET_TIMEOUT           = "SocketTimeout";                //$NON-NLS-1$
    
    /**
     * Keys for request-level settings. IMSConnectProxyRoutingRuleContributor also reads
     * DATASTORE_NAME, CLIENT_ID and TRAN_CODE from a subscribe config to build routing conditions,
     * so renaming them changes which config entries that class sees.
     */
    public static final String DATASTORE_NAME           = "DatastoreName";                //$NON-NLS-1$
    public static final String CLIENT_ID                = "ClientId";                     //$NON-NLS-1$
    public static final String IRM_ID                   = "IRMId";                        //$NON-NLS-1$
    public static final String TRAN_CODE                = "TranCode";                     //$NON-NLS-1$
    public static final String TIMER                    = "Timer";                        //$NON-NLS-1$
    public static final String SOCKET_CONNECTION_TYPE   = "SocketConnectionType";         //$NON-NLS-1$
    public static final String INTERACTION_TYPE         = "InteractionType";              //$NON-NLS-1$
    public static final String COMMIT_MODE              = "CommitMode";                   //$NON-NLS-1$
    public static final String SYNC_LEVEL               = "SyncLevel";                    //$NON-NLS-1$
    public static final String CODE_PAGE                = "CodePage";                     //$NON-NLS-1$
    public static final String F1                       = "F1";                           //$NON-NLS-1$
    
    /**
     * Key for the message type and its two labels. The routing contributor maps IMS_MESSAGE_TYPE1
     * to the condition value "1" and every other non-blank label, including IMS_MESSAGE_TYPE2, to
     * "2".
     */
    public static final String IMS_MESSAGE_TYPE         = "MessageType";                  //$NON-NLS-1$
    public static final String IMS_MESSAGE_TYPE1        = "Type-1";                       //$NON-NLS-1$
    public static final String IMS_MESSAGE_TYPE2        = "Type-2";                       //$NON-NLS-1$

    /**
     * Keys for the RACF credentials supplied with a request: identity, user, group, password and
     * application name.
     */
    public static final String RACF_IDENTITY_ID         = "RACFIdentityId";               //$NON-NLS-1$
    public static final String RACF_USERID              = "RACFUserId";                   //$NON-NLS-1$
    public static final String RACF_GROUPNAME           = "RACFGroupName";                //$NON-NLS-1$
    public static final String RACF_PASSWORD            = "RACFPassword";                 //$NON-NLS-1$
    public static final String RACF_APPLNAME            = "RACFApplname";                 //$NON-NLS-1$
    
    public static final String REROUTE_NAME             = "RerouteName";                  //$NON-NLS-1$
    
    /**
     * Name a payload child must have for IMSConnectPayloadMediator to return it; String.equals
     * makes the match exact and case-sensitive, so a child named "Segment" would not match.
     */
    public static final String MESSAGE_SEGMENT_FIELDNAME  = "segment";                    //$NON-NLS-1$
    
// Constants for response fields
    public static final String RESPONSE_TYPE            = "ResponseType";                 //$NON-NLS-1$
    /**
     * RACF_RETURNCODE and OTMA_REASONCODE contain spaces, so they stay distinct from the
     * space-free keys even where the words overlap, for example "ReasonCode" versus "OTMA Reason
     * Code".
     */
    public static final String RETURNCODE               = "ReturnCode";                   //$NON-NLS-1$
    public static final String REASONCODE               = "ReasonCode";                   //$NON-NLS-1$
    public static final String RACF_RETURNCODE          = "RACF Return Code";             //$NON-NLS-1$
    public static final String OTMA_REASONCODE          = "OTMA Reason Code";             //$NON-NLS-1$
 
    public static final String FLG1                     = "Flg1";                         //$NON-NLS-1$                            
    public static final String PROCT_LEVEL_FLG          = "ProctLevelFlag";               //$NON-NLS-1$                            
    
//OTMA segments    
    public static final String TMRA_AUTOGEN_CLIENTID_PREFIX = "HWS";                      //$NON-NLS-1$                            
    /**
     * Keys for the OTMA message control header and the fields read from or written to it.
     */
    public static final String OTMA_MESSAGE_CONTROL_HEADER = "OTMAMessageControlHeader";  //$NON-NLS-1$                            
    public static final String ARCH_LEVEL               = "ArchitectureLevel";            //$NON-NLS-1$                            
    /**
     * Holds the same string as IMS_MESSAGE_TYPE, "MessageType", so a lookup by either constant
     * reads the same key.
     */
    public static final String MESSAGE_TYPE             = "MessageType";                  //$NON-NLS-1$                            
    public static final String RESPONSE_INDICATOR       = "ResponseIndicator";            //$NON-NLS-1$                            
    public static final String COMMIT_CONFIRMATION_INDICATOR = "CommitConfirmationIndicator"; //$NON-NLS-1$      
    public static final String COMMAND_TYPE             = "CommandType";                  //$NON-NLS-1$                            
    public static final String PROCESSING_FLAG          = "ProcessingFlag";               //$NON-NLS-1$                            
    public static final String TPIPE_NAME               = "TpipeName";                    //$NON-NLS-1$                            
    public static final String CHAIN_STATE_FLAG         = "ChainStateFlag";               //$NON-NLS-1$                            
    public static final String PREFIX_FLAG              = "PrefixFlag";                   //$NON-NLS-1$                            
    public static final String SEND_SEQUENCE_NUMBER     = "SendSequenceNumber";           //$NON-NLS-1$  
    
    /**
     * Sense code and sequence-number keys, kept with the control header fields.
     */
    public static final String SENSE_CODE               = "SenseCode";                    //$NON-NLS-1$                            
    public static final String RECOVERABLE_MESSAGE_SEQUENCE_NUMBER     = "RecoverableMessageSequenceNumber";  //$NON-NLS-1$  
    public static final String SEGMENT_SEQUENCE_NUMBER  = "SegmentSequenceNumber";        //$NON-NLS-1$  
    
    
    /**
     * Keys for the OTMA state data header and its flags, names, identifiers and user data.
     */
    public static final String OTMA_STATE_DATA_HEADER   = "OTMAStateDataHeader";          //$NON-NLS-1$ 
    public static final String IMS_STATE_FLAG           = "IMSStateFlag";                 //$NON-NLS-1$                            
    public static final String SYNC_FLAG                = "SynchronizationFlag";          //$NON-NLS-1$                            
    /**
     * The "OTMA " prefix keeps this key apart from SYNC_LEVEL ("SyncLevel"). The same pattern
     * separates OTMA_CLIENT_ID, OTMA_RACF_PASSWORD, OTMA_TIMER and OTMA_REROUTE_NAME from
     * CLIENT_ID, RACF_PASSWORD, TIMER and REROUTE_NAME.
     */
    public static final String OTMA_SYNC_LEVEL          = "OTMA SyncLevel";               //$NON-NLS-1$                            
    public static final String PURGE_FLAG               = "PurgeFlag";                    //$NON-NLS-1$                            
    public static final String MAP_NAME                 = "MapName";                      //$NON-NLS-1$                            
    public static final String CONV_ID                  = "ConvId";                       //$NON-NLS-1$                            
    public static final String CORRELATOR               = "Correlator";                   //$NON-NLS-1$                            
    public static final String CONTEXT_ID               = "ContextId";                    //$NON-NLS-1$                            
    public static final String LTERM_NAME               = "LTermName";                    //$NON-NLS-1$                            
    public static final String HEADER_USERDATA          = "IMSHeaderUserData";            //$NON-NLS-1$                            
    
    /**
     * Keys for the OTMA security data header: a flag, then user ID, group ID and user token, each
     * paired with its own type key.
     */
    public static final String OTMA_SECURITY_DATA_HEADER   = "OTMASecurityDataHeader";          //$NON-NLS-1$ 
    public static final String SECURITY_FLAG               = "SecurityFlag";               //$NON-NLS-1$                            
    public static final String USER_ID_TYPE                = "UserIdType";                  //$NON-NLS-1$                            
    public static final String USER_ID                     = "UserId";                     //$NON-NLS-1$                            
    public static final String GROUP_ID_TYPE               = "GroupIdType";                  //$NON-NLS-1$                            
    public static final String GROUP_ID                    = "GroupId";                     //$NON-NLS-1$                            
    public static final String USER_TOKEN_TYPE             = "UserTokenType";               //$NON-NLS-1$                            
    public static final String USER_TOKEN                  = "UserToken";                   //$NON-NLS-1$                            
    
    /**
     * Keys for the OTMA user data header, covering identifiers, tokens, communication return and
     * reason codes, flags and levels.
     */
    public static final String OTMA_USER_DATA_HEADER    = "OTMAUserDataHeader";           //$NON-NLS-1$ 
    public static final String DEST_ID                  = "DestId";                       //$NON-NLS-1$                            
    public static final String OTMA_CLIENT_ID               = "OTMA ClientId";            //$NON-NLS-1$                            
    public static final String PORT_ID                  = "PortId";                       //$NON-NLS-1$                            
    public static final String LOGON_TOKEN              = "LogonToken";                   //$NON-NLS-1$                            
    public static final String COMM_RETURN_CODE         = "CommunicationReturnCode";      //$NON-NLS-1$                            
    public static final String COMM_REASON_CODE         = "CommunicationReasonCode";      //$NON-NLS-1$                            
    public static final String RESPONSE_TOKEN           = "ResponseToken";                //$NON-NLS-1$                            
    public static final String OTMA_RACF_PASSWORD       = "OTMA RACFPassword";            //$NON-NLS-1$                            
    public static final String USER_DATA_FLAG1          = "UserDataFlag1";                //$NON-NLS-1$                            
    public static final String USER_DATA_FLAG2          = "UserDataFlag2";                //$NON-NLS-1$                            
    public static final String USER_DATA_FLAG3          = "UserDataFlag3";                //$NON-NLS-1$                            
    public static final String OTMA_TIMER               = "OTMA Timer";                   //$NON-NLS-1$                            
    public static final String USTAT_ADDRESS            = "USTATAddress";                 //$NON-NLS-1$                            
    public static final String APPL_NAME                = "ApplicationName";              //$NON-NLS-1$                            
    public static final String RRS_RETURN_CODE          = "RRSReturnCode";                //$NON-NLS-1$                            
    /**
     * The prefix keeps this key from colliding with ARCH_LEVEL ("ArchitectureLevel") from the
     * control header.
     */
    public static final String UDATA_ARCH_LEVEL         = "UserData ArchitectureLevel";   //$NON-NLS-1$                                                      
    public static final String PROTOCOL_LEVEL           = "ProtocolLevel";                //$NON-NLS-1$                            
    
    public static final String OTMA_REROUTE_NAME        = "OTMA RerouteName";             //$NON-NLS-1$                            
    
    /**
     * Further keys for adaptor, driver, local and remote IMS identifiers, remote connection,
     * session, expiration and token fields.
     */
    public static final String ADAPTOR_NAME             = "AdaptorName";                  //$NON-NLS-1$  
    public static final String DRIVER_NAME              = "DriverName";                   //$NON-NLS-1$  
    public static final String LOCAL_IMS_ID             = "LocalIMSId";                   //$NON-NLS-1$  
    public static final String REMOTE_IMS_CONNECT_CONN  = "RemoteIMSConnectConnection";   //$NON-NLS-1$  
    public static final String REMOTE_IMS_ID            = "RemoteIMSId";                  //$NON-NLS-1$
    public static final String REMOTE_TRAN_CODE         = "RemoteTranCode";               //$NON-NLS-1$  
    public static final String REMOTE_USER_ID           = "RemoteUserId";                 //$NON-NLS-1$
    public static final String SESSION_TOKEN            = "SessionToken";                 //$NON-NLS-1$
    public static final String TRAN_EXPIRATION_TIME     = "TranExpirationTime";           //$NON-NLS-1$
    public static final String IMS_ID                   = "IMSId";                        //$NON-NLS-1$
    public static final String TMEMBER_TOKEN            = "TMemberToken";                 //$NON-NLS-1$
    public static final String OTMA_MESSAGE_TOKEN       = "OTMAMessageToken";             //$NON-NLS-1$
    public static final String OTMA_TPIPE_NAME          = "OTMATpipeName";               //$NON-NLS-1$
    public static final String ICAL_USER_ID             = "ICALUserId";                   //$NON-NLS-1$

    /**
     * Property names, kept separate from the message field keys above.
     */
    public static final String ICON_LATCH_PROPERTY      = "IMSWorkerLatch";               //$NON-NLS-1$
    public static final String ICON_WORKER_PROPERTY     = "iconWorker";                   //$NON-NLS-1$
    
    /**
     * Fixed literal identifiers, each eight characters long including the surrounding asterisks.
     */
    public static final String ID_CSMOKY               = "*CSMOKY*";                  //$NON-NLS-1$                            
    public static final String ID_REQSTS               = "*REQSTS*";                  //$NON-NLS-1$                            
    public static final String ID_HWSJAV               = "*HWSJAV*";                  //$NON-NLS-1$                            

    /**
     * Named boolean values, so call sites can pass true or false under a readable name.
     */
    public static final boolean PASS_THROUGH = true;
    public static final boolean NOT_PASS_THROUGH = false;

    /**
     * Returns Boolean.TRUE only when the value's string form equals "true" ignoring case, so
     * "TRUE" gives TRUE while "yes" or "1" gives FALSE rather than null. Null comes back only for
     * a missing field, a null value or any exception raised while reading, so callers must handle
     * three outcomes.
     */
    public static Boolean getBooleanFieldValue(Message message, String fieldName) {
        try {
            MessageField mf = message.get(fieldName);
            if (mf == null || mf.getValue() == null) {
                return null;
            }
            return Boolean.valueOf(String.valueOf(mf.getValue()));
        } catch(Exception e) {
            // return null
        }
        return null;
    }
    
    /**
     * Returns the value's String.valueOf form, so a non-string value such as the Integer 42 comes
     * back as "42". Null means the field is missing, holds null, or reading it threw.
     */
    public static String getStringFieldValue(Message message, String fieldName) {
        try {
            MessageField mf = message.get(fieldName);
            if (mf == null || mf.getValue() == null) {
                return null;
            }
            return String.valueOf(mf.getValue());
        } catch(Exception e) {
            // return null
        }
        return null;
    }
    
    /**
     * Parses the value's string form as a signed decimal byte. Anything outside -128 to 127, such
     * as "200", or any non-numeric text throws inside the try and yields 0, so a returned 0 cannot
     * tell a real zero from a missing or bad value.
     */
    public static byte getByteFieldValue(Message message, String fieldName) {
        try {
            MessageField mf = message.get(fieldName);
            if (mf == null || mf.getValue() == null) {
                return 0;
            }
            return Byte.parseByte(String.valueOf(mf.getValue()));
        } catch(Exception e) {
            // return 0
        }
        return 0;
    }
    
    /**
     * Works the same way with Integer.parseInt: "2147483648" overflows int, is caught and returns
     * 0, and text with surrounding spaces such as " 5" also fails the parse and returns 0.
     */
    public static int getIntFieldValue(Message message, String fieldName) {
        try {
            MessageField mf = message.get(fieldName);
            if (mf == null || mf.getValue() == null) {
                return 0;
            }
            return Integer.parseInt(String.valueOf(mf.getValue()));
        } catch(Exception e) {
            // return 0
        }
        return 0;
    }
    
    /**
     * Works the same way with Short.parseShort and its range of -32768 to 32767; for example,
     * "40000" returns 0.
     */
    public static short getShortFieldValue(Message message, String fieldName) {
        try {
            MessageField mf = message.get(fieldName);
            if (mf == null || mf.getValue() == null) {
                return 0;
            }
            return Short.parseShort(String.valueOf(mf.getValue()));
        } catch(Exception e) {
            // return 0
        }
        return 0;
    }
    
    /**
     * True when the ID begins with TMRA_AUTOGEN_CLIENTID_PREFIX, "HWS". The check is
     * case-sensitive, so "HWS00001" is true and "hws00001" is false, and null is false. The
     * routing contributor uses this test to leave such IDs out of its conditions.
     */
    public static boolean isClientIdAutoGenerated(String clientId) {
    	if(clientId == null) {
    		return false;
    	}
    	return clientId.startsWith(TMRA_AUTOGEN_CLIENTID_PREFIX);
    }
    
    
}
