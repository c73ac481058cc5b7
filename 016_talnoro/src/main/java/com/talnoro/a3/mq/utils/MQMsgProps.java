/*
 * Gathers the keys, selector bits and code values used to describe MQ message descriptor fields,
 * subscriber settings and queue and queue manager attributes, plus two lookups that turn numeric
 * codes into readable text. Most message properties pair a PROP_ string key with a SEL_ bit that
 * is a distinct power of two, and each SEL_GRP_ value is the OR of its group's member bits, so one
 * int can select any mix of fields or whole groups. The VAL_ constants take their values from MQC.
 * Two private tables are filled by static initializers when the class loads, and only
 * getCharCodeDesc and getAppTypeDesc read them; both throw GHException instead of returning null
 * for a code with no entry. The class has no instance state and its private constructor stops it
 * from being instantiated.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;

/**
 * A description of the message properties applicable to the MQ agent.
 */
public final class MQMsgProps
{
    /**
     * This key and the two below have no SEL_ bit, so a selector mask cannot include or exclude
     * them.
     */
    public static final String PROPERTY_QUEUE_NAME= "queueName";

    public static final String PROPERTY_QUEUE_MANAGER_NAME="queueManagerName";

    public static final String DIVERT_ID = "divertId";

    /**
     * Coherence properties.
     */
    public static final String                   PROP_GRP_COHERENCE        = "GrpCoherence";
    /**
     * 127 is 1+2+4+8+16+32+64, the OR of the seven SEL_COHERENCE_ bits below, so (mask &
     * SEL_GRP_COHERENCE) != 0 is true when any coherence field is selected.
     */
    public static final int                      SEL_GRP_COHERENCE         = 127;
    public static final String                   PROP_COHERENCE_MSG_ID            = "msgId";
    /**
     * Selector bits run as distinct powers of two from 1 here up to 33554432 (2 to the 25th) in
     * the origin context group, so any set of them can be ORed into one int without two fields
     * sharing a bit. A new property needs the next unused bit, and its group's SEL_GRP_ total must
     * be raised by the same amount.
     */
    public static final int                      SEL_COHERENCE_MSG_ID             = 1;
    public static final String                   PROP_COHERENCE_CORRELATION_ID    = "correlId";
    public static final int                      SEL_COHERENCE_CORRELATION_ID     = 2;
    public static final String                   PROP_COHERENCE_GROUP_ID          = "grpId";
    public static final int                      SEL_COHERENCE_GROUP_ID           = 4;
    public static final String                   PROP_COHERENCE_MSG_TYPE          = "msgType";
    public static final int                      SEL_COHERENCE_MSG_TYPE           = 8;
    /**
     * Values for the msgType property, taken from the matching MQC constants; the APP_MIN and
     * APP_MAX pair are two MQC values kept beside the four fixed types.
     */
    public static final int                      VAL_MSG_IS_DATAGRAM              = MQC.MQMT_DATAGRAM;
    public static final int                      VAL_MSG_IS_REQUEST               = MQC.MQMT_REQUEST;
    public static final int                      VAL_MSG_IS_REPLY                 = MQC.MQMT_REPLY;
    public static final int                      VAL_MSG_IS_REPORT                = MQC.MQMT_REPORT;
    public static final int                      VAL_MSG_IS_APP_MIN               = MQC.MQMT_APPL_FIRST;
    public static final int                      VAL_MSG_IS_APP_MAX               = MQC.MQMT_APPL_LAST;
    /**
     * The sequence number, offset and original length keys finish the coherence group with bits
     * 16, 32 and 64.
     */
    public static final String                   PROP_COHERENCE_MSG_SEQ_NUM       = "msgSeqNum";
    public static final int                      SEL_COHERENCE_MSG_SEQ_NUM        = 16;
    public static final String                   PROP_COHERENCE_OFFSET            = "offset";
    public static final int                      SEL_COHERENCE_OFFSET             = 32;
    public static final String                   PROP_COHERENCE_ORIGINAL_LEN      = "origLength";
    public static final int                      SEL_COHERENCE_ORIGINAL_LEN       = 64;

    /**
     * Config properties.
     */
    public static final String                   PROP_GRP_CONFIG                  = "GrpConfig";
    /**
     * 8064 is 128+256+512+1024+2048+4096, the OR of the six SEL_CONFIG_ bits in this group.
     */
    public static final int                      SEL_GRP_CONFIG                   = 8064;
    public static final String                   PROP_CONFIG_ENCODING             = "encoding";
    public static final int                      SEL_CONFIG_ENCODING              = 128;
    /**
     * Encoding values for the encoding property, in big and little endian pairs for binary
     * integers, decimals and floats, plus one S390 float value, all taken from MQC. In MQ an
     * encoding field combines one integer, one decimal and one float choice in a single int.
     */
    public static final int                      VAL_BIN_INT_BIG_ENDIAN           = MQC.MQENC_INTEGER_NORMAL;
    public static final int                      VAL_BIN_INT_LITTLE_ENDIAN        = MQC.MQENC_INTEGER_REVERSED;
    public static final int                      VAL_DEC_INT_BIG_ENDIAN           = MQC.MQENC_DECIMAL_NORMAL;
    public static final int                      VAL_DEC_INT_LITTLE_ENDIAN        = MQC.MQENC_DECIMAL_REVERSED;
    public static final int                      VAL_FLOAT_BIG_ENDIAN             = MQC.MQENC_FLOAT_IEEE_NORMAL;
    public static final int                      VAL_FLOAT_LITTLE_ENDIAN          = MQC.MQENC_FLOAT_IEEE_REVERSED;
    public static final int                      VAL_FLOAT_S390                   = MQC.MQENC_FLOAT_S390;
    /**
     * The character set key pairs with SEL_CONFIG_CHARACTER_SET; readable names for its values
     * come from getCharCodeDesc.
     */
    public static final String                   PROP_CONFIG_CHARACTER_SET        = "charSet";
    public static final int                      SEL_CONFIG_CHARACTER_SET         = 256;
    /**
     * Maps a numeric coded character set id to a readable description. It is private and read only
     * by getCharCodeDesc, so callers cannot change the table.
     */
    private static Map<Integer,String>           s_charSetTable = null;
    /**
     * Static initializers run in textual order, so this block runs after the = null initializer
     * above and leaves the table filled. Class initialization finishes before any static method of
     * the class can run, so getCharCodeDesc never sees a partly filled table.
     */
    static
    {
         // A plain HashMap is enough here: it is written only during class initialization and only
         // read afterwards, and the JVM makes the results of class initialization visible to every
         // thread that later uses the class.
         s_charSetTable = new HashMap<Integer,String>();
         // ISO character sets
         s_charSetTable.put(new Integer(819), "iso-8859-1 / latin1 / ibm819");
         // Each description may list several names separated by " / "; callers receive the whole
         // string as written, not one chosen name.
         s_charSetTable.put(new Integer(912), "iso-8859-2 / latin2 / ibm912");
         s_charSetTable.put(new Integer(913), "iso-8859-3 / latin3 / ibm913");
         s_charSetTable.put(new Integer(914), "iso-8859-4 / latin4 / ibm914");
         s_charSetTable.put(new Integer(915), "iso-8859-5 / cyrillic / ibm915");
         s_charSetTable.put(new Integer(1089), "iso-8859-6 / arabic / ibm1089");
         s_charSetTable.put(new Integer(813), "iso-8859-7 / greek / ibm813");
         s_charSetTable.put(new Integer(916), "iso-8859-8 / hebrew / ibm916");
         s_charSetTable.put(new Integer(920), "iso-8859-9 / latin5 / ibm920");
         // IBM code pages
         s_charSetTable.put(new Integer(37), "ibm037");
         // HashMap keeps one value per key, so a repeated id would make the later put replace the
         // earlier description; every id in this table is distinct.
         s_charSetTable.put(new Integer(273), "ibm273");
         s_charSetTable.put(new Integer(277), "ibm277");
         s_charSetTable.put(new Integer(278), "ibm278");
         s_charSetTable.put(new Integer(280), "ibm280");
         s_charSetTable.put(new Integer(284), "ibm284");
         s_charSetTable.put(new Integer(285), "ibm285");
         s_charSetTable.put(new Integer(297), "ibm297");
         s_charSetTable.put(new Integer(420), "ibm420");
         s_charSetTable.put(new Integer(424), "ibm424");
         s_charSetTable.put(new Integer(437), "ibm437 / PC Original");
         s_charSetTable.put(new Integer(500), "ibm500");
         s_charSetTable.put(new Integer(737), "ibm737 / PC Greek");
         s_charSetTable.put(new Integer(775), "ibm775 / PC Baltic");
         s_charSetTable.put(new Integer(838), "ibm838");
         s_charSetTable.put(new Integer(850), "ibm850 / PC Latin 1");
         s_charSetTable.put(new Integer(852), "ibm852 / PC Latin 2");
         s_charSetTable.put(new Integer(855), "ibm855 / PC Cyrillic");
         s_charSetTable.put(new Integer(856), "ibm856");
         s_charSetTable.put(new Integer(857), "ibm857 / PC Turkish");
         s_charSetTable.put(new Integer(860), "ibm860 / PC Portuguese");
         s_charSetTable.put(new Integer(861), "ibm861 / PC Icelandic");
         s_charSetTable.put(new Integer(862), "ibm862 / PC Hebrew");
         s_charSetTable.put(new Integer(863), "ibm863 / PC Canadian French");
         s_charSetTable.put(new Integer(864), "ibm864 / PC Arabic");
         s_charSetTable.put(new Integer(865), "ibm865 / PC Nordic");
         s_charSetTable.put(new Integer(866), "ibm866 / PC Russian");
         s_charSetTable.put(new Integer(868), "ibm868");
         s_charSetTable.put(new Integer(869), "ibm869 / PC Modern Greek");
         s_charSetTable.put(new Integer(870), "ibm870");
         s_charSetTable.put(new Integer(871), "ibm871");
         s_charSetTable.put(new Integer(874), "ibm874");
         s_charSetTable.put(new Integer(875), "ibm875");
         s_charSetTable.put(new Integer(918), "ibm918");
         s_charSetTable.put(new Integer(921), "ibm921");
         s_charSetTable.put(new Integer(922), "ibm922");
         s_charSetTable.put(new Integer(930), "ibm930");
         s_charSetTable.put(new Integer(933), "ibm933");
         s_charSetTable.put(new Integer(935), "ibm935");
         s_charSetTable.put(new Integer(937), "ibm937");
         s_charSetTable.put(new Integer(939), "ibm939");
         s_charSetTable.put(new Integer(942), "ibm942");
         s_charSetTable.put(new Integer(948), "ibm948");
         s_charSetTable.put(new Integer(949), "ibm949");
         s_charSetTable.put(new Integer(950), "ibm950 / Big 5 Traditional Chinese");
         s_charSetTable.put(new Integer(964), "ibm964 / CNS 11643 Traditional Chinese");
         s_charSetTable.put(new Integer(970), "ibm970");
         s_charSetTable.put(new Integer(1006), "ibm1006");
         s_charSetTable.put(new Integer(1025), "ibm1025");
         s_charSetTable.put(new Integer(1026), "ibm1026");
         s_charSetTable.put(new Integer(1097), "ibm1097");
         s_charSetTable.put(new Integer(1098), "ibm1098");
         s_charSetTable.put(new Integer(1112), "ibm1112");
         s_charSetTable.put(new Integer(1122), "ibm1122");
         s_charSetTable.put(new Integer(1123), "ibm1123");
         s_charSetTable.put(new Integer(1124), "ibm1124");
         s_charSetTable.put(new Integer(1381), "ibm1381");
         s_charSetTable.put(new Integer(1383), "ibm1383");
         // Japanese
         s_charSetTable.put(new Integer(2022), "JIS");
         // Japanese entries sit apart from the IBM group even though 932 and 954 are close in
         // value to ids listed there; the table has no order, so placement in this block does not
         // affect lookups.
         s_charSetTable.put(new Integer(932), "PC Japanese");
         s_charSetTable.put(new Integer(954), "EUCJIS");

         // Windows code pages
         s_charSetTable.put(new Integer(1250), "Windows Latin 2");
         s_charSetTable.put(new Integer(1251), "Windows Cyrillic");
         s_charSetTable.put(new Integer(1252), "Windows Latin 1");
         s_charSetTable.put(new Integer(1253), "Windows Greek");
         s_charSetTable.put(new Integer(1254), "Windows Turkish");
         s_charSetTable.put(new Integer(1255), "Windows Hebrew");
         s_charSetTable.put(new Integer(1256), "Windows Arabic");
         s_charSetTable.put(new Integer(1257), "Windows Baltic");
         s_charSetTable.put(new Integer(1258), "Windows Vietnamese");

         // Korean
         s_charSetTable.put(new Integer(33722), "ibm33722");
         s_charSetTable.put(new Integer(5601), "ksc-5601 Korean");

         // Unicode encodings
         s_charSetTable.put(new Integer(1200), "Unicode");
         // Example: getCharCodeDesc(1208) finds this entry and returns "UTF-8", while an id with
         // no entry, such as 1, makes it throw GHException.
         s_charSetTable.put(new Integer(1208), "UTF-8");
    }
    /**
     * PROP_CONFIG_FORMAT and PROP_CONFIG_DATA_PORTION_FORMAT are separate keys, but only one
     * format bit, SEL_CONFIG_FORMAT, is defined, and no bit is defined for dataPortionFormat.
     */
    public static final String                   PROP_CONFIG_FORMAT               = "format";
    public static final String                   PROP_CONFIG_DATA_PORTION_FORMAT  = "dataPortionFormat";
    public static final int                      SEL_CONFIG_FORMAT                = 512;
    /**
     * Priority and persistence keys take bits 1024 and 2048 of the config group.
     */
    public static final String                   PROP_CONFIG_PRIORITY             = "priority";
    public static final int                      SEL_CONFIG_PRIORITY              = 1024;
    public static final String                   PROP_CONFIG_PERSISTENCE          = "persistence";
    public static final int                      SEL_CONFIG_PERSISTENCE           = 2048;
    /**
     * Three values for the persistence property, taken from MQC: persistent, not persistent, and
     * the MQPER_PERSISTENCE_AS_Q_DEF value.
     */
    public static final int                      VAL_MSG_IS_PERSISTENT            = MQC.MQPER_PERSISTENT;
    public static final int                      VAL_MSG_NOT_PERSISTENT           = MQC.MQPER_NOT_PERSISTENT;
    public static final int                      VAL_MSG_PERSISTENT_AS_Q          = MQC.MQPER_PERSISTENCE_AS_Q_DEF;
    /**
     * msgFlags takes bit 4096, the last bit of the config group.
     */
    public static final String                   PROP_CONFIG_FLAGS                = "msgFlags";
    public static final int                      SEL_CONFIG_FLAGS                 = 4096;

    /**
     * Report properties.
     */
    public static final String                   PROP_GRP_REPORT                  = "GrpReport";
    /**
     * 516096 is 8192+16384+32768+65536+131072+262144, the OR of the six SEL_REPORT_ bits in this
     * group.
     */
    public static final int                      SEL_GRP_REPORT                   = 516096;
    public static final String                   PROP_REPORT_FLAGS                = "report";
    public static final int                      SEL_REPORT_FLAGS                 = 8192;
    /**
     * Option values for the report property, taken from MQC. In MQ the report field holds several
     * such options combined into one int; the NO_DATA, WITH_DATA and FULL_DATA names follow the
     * MQC constants they copy.
     */
    public static final int                      VAL_EXCEPTION_NO_DATA            = MQC.MQRO_EXCEPTION;
    public static final int                      VAL_EXCEPTION_WITH_DATA          = MQC.MQRO_EXCEPTION_WITH_DATA;
    public static final int                      VAL_EXCEPTION_FULL_DATA          = MQC.MQRO_EXCEPTION_WITH_FULL_DATA;
    public static final int                      VAL_EXPIRY_NO_DATA               = MQC.MQRO_EXPIRATION;
    public static final int                      VAL_EXPIRY_WITH_DATA             = MQC.MQRO_EXPIRATION_WITH_DATA;
    public static final int                      VAL_EXPIRY_FULL_DATA             = MQC.MQRO_EXPIRATION_WITH_FULL_DATA;
    public static final int                      VAL_COA_NO_DATA                  = MQC.MQRO_COA;
    public static final int                      VAL_COA_WITH_DATA                = MQC.MQRO_COA_WITH_DATA;
    public static final int                      VAL_COA_FULL_DATA                = MQC.MQRO_COA_WITH_FULL_DATA;
    public static final int                      VAL_COD_NO_DATA                  = MQC.MQRO_COD;
    public static final int                      VAL_COD_WITH_DATA                = MQC.MQRO_COD_WITH_DATA;
    public static final int                      VAL_COD_FULL_DATA                = MQC.MQRO_COD_WITH_FULL_DATA;
    public static final int                      VAL_PAN_NO_DATA                  = MQC.MQRO_PAN;
    public static final int                      VAL_NAN_NO_DATA                  = MQC.MQRO_NAN;
    public static final int                      VAL_NEW_MSG_ID                   = MQC.MQRO_NEW_MSG_ID;
    public static final int                      VAL_COPY_MSG_ID                  = MQC.MQRO_PASS_MSG_ID;
    public static final int                      VAL_COPY_MSG_TO_CORREL           = MQC.MQRO_COPY_MSG_ID_TO_CORREL_ID;
    public static final int                      VAL_COPY_CORREL_TO_CORREL        = MQC.MQRO_PASS_CORREL_ID;
    /**
     * The two disposition values close the report options; like the ones above, they come straight
     * from MQC.
     */
    public static final int                      VAL_DISPOSITION_DEAD_LETTER_Q    = MQC.MQRO_DEAD_LETTER_Q;
    public static final int                      VAL_DISPOSITION_DISCARD          = MQC.MQRO_DISCARD_MSG;
    /**
     * Expiry takes bit 16384; VAL_MSG_NOT_EXPIRE holds MQC.MQEI_UNLIMITED as the expiry value.
     */
    public static final String                   PROP_REPORT_EXPIRY               = "expiry";
    public static final int                      SEL_REPORT_EXPIRY                = 16384;
    public static final int                      VAL_MSG_NOT_EXPIRE               = MQC.MQEI_UNLIMITED;
    /**
     * Feedback takes bit 32768; the VAL_FB_ values below are taken from the MQC MQFB_ constants.
     */
    public static final String                   PROP_REPORT_FEEDBACK             = "feedback";
    public static final int                      SEL_REPORT_FEEDBACK              = 32768;
    public static final int                      VAL_FB_COA                       = MQC.MQFB_COA;
    public static final int                      VAL_FB_COD                       = MQC.MQFB_COD;
    public static final int                      VAL_FB_EXPIRATION                = MQC.MQFB_EXPIRATION;
    public static final int                      VAL_FB_PAN                       = MQC.MQFB_PAN;
    public static final int                      VAL_FB_NAN                       = MQC.MQFB_NAN;
    public static final int                      VAL_FB_QUIT                      = MQC.MQFB_QUIT;
    /**
     * The backout key takes bit 65536.
     */
    public static final String                   PROP_REPORT_BACKOUT              = "backedOut";
    public static final int                      SEL_REPORT_BACKOUT               = 65536;
    /**
     * Of the four replyQueue keys, only this one has a matching bit, SEL_REPORT_REPLY_QUEUE below;
     * the IsDynamic, Override and Operation keys have none, so a mask cannot select them on their
     * own.
     */
    public static final String                   PROP_REPORT_REPLY_QUEUE          = "replyQueue";
    public static final String                   PROP_REPORT_REPLY_QUEUE_IS_DYNAMIC = "replyQueueIsDynamic";
    public static final String                   PROP_REPORT_REPLY_QUEUE_OVERRIDE = "replyQueueOverride";
    public static final String                   PROP_REPORT_REPLY_QUEUE_OPERATION = "replyQueueOperation";
    public static final int                      SEL_REPORT_REPLY_QUEUE           = 131072;
    /**
     * The reply queue manager key takes bit 262144, the highest bit in the report group.
     */
    public static final String                   PROP_REPORT_REPLY_QUEUE_MANAGER  = "replyQueueMgr";
    public static final int                      SEL_REPORT_REPLY_QUEUE_MANAGER   = 262144;

    /**
     * Ident Context properties.
     */
    public static final String                   PROP_GRP_IDENT_CONTEXT           = "GrpIdentContext";
    /**
     * 3670016 is 524288+1048576+2097152, the OR of the three SEL_IDENT_CONTEXT_ bits in this
     * group.
     */
    public static final int                      SEL_GRP_IDENT_CONTEXT            = 3670016;
    public static final String                   PROP_IDENT_CONTEXT_USER          = "userId";
    public static final int                      SEL_IDENT_CONTEXT_USER           = 524288;
    public static final String                   PROP_IDENT_CONTEXT_ACC_TOKEN     = "accountingToken";
    public static final int                      SEL_IDENT_CONTEXT_ACC_TOKEN      = 1048576;
    public static final String                   PROP_IDENT_CONTEXT_APP_ID_DATA   = "appIdData";
    public static final int                      SEL_IDENT_CONTEXT_APP_ID_DATA    = 2097152;

    /**
     * Origin Context properties.
     */
    public static final String                   PROP_GRP_ORIGIN_CONTEXT          = "GrpOriginContext";
    /**
     * 62914560 is 4194304+8388608+16777216+33554432, the OR of the four SEL_ORIGIN_CONTEXT_ bits
     * in this group.
     */
    public static final int                      SEL_GRP_ORIGIN_CONTEXT           = 62914560;
    public static final String                   PROP_ORIGIN_CONTEXT_APP_TYPE     = "putAppType";
    public static final int                      SEL_ORIGIN_CONTEXT_APP_TYPE      = 4194304;
    /**
     * Maps a put application type code to a readable description. It is private and read only by
     * getAppTypeDesc.
     */
    private static Map<Integer,String>           s_appTypeTable = null;
    /**
     * As with the character set table, this block runs after the = null initializer above, and
     * class initialization completes before getAppTypeDesc can be called.
     */
    static
    {
         // Keys are the MQC MQAT_ constants, so the table follows whatever values MQC defines for
         // them; if two of those constants had the same value, the later put would replace the
         // earlier description.
         s_appTypeTable = new HashMap<Integer,String>();
         s_appTypeTable.put(new Integer(MQC.MQAT_AIX), "AIX or UNIX application");
         s_appTypeTable.put(new Integer(MQC.MQAT_CICS), "CICS transaction");
         s_appTypeTable.put(new Integer(MQC.MQAT_CICS_BRIDGE), "CICS bridge");
         s_appTypeTable.put(new Integer(MQC.MQAT_CICS_VSE), "CICS/VSE transaction");
         s_appTypeTable.put(new Integer(MQC.MQAT_DOS), "DOS client application");
         s_appTypeTable.put(new Integer(MQC.MQAT_IMS), "IMS application");
         s_appTypeTable.put(new Integer(MQC.MQAT_IMS_BRIDGE), "IMS bridge");
         s_appTypeTable.put(new Integer(MQC.MQAT_GUARDIAN), "Tandem Guardian or Nonstop Kernal application");
         s_appTypeTable.put(new Integer(MQC.MQAT_NOTES_AGENT), "Lotus Notes Agent application");
         s_appTypeTable.put(new Integer(MQC.MQAT_OS2), "OS/2 or Presentation Manager application");
         s_appTypeTable.put(new Integer(MQC.MQAT_OS400), "OS/400 application");
         s_appTypeTable.put(new Integer(MQC.MQAT_QMGR), "Queue-manager-generated message");
         s_appTypeTable.put(new Integer(MQC.MQAT_WINDOWS), "Windows client or 16-bit Windows application");
         s_appTypeTable.put(new Integer(MQC.MQAT_JAVA), "Java");
         s_appTypeTable.put(new Integer(MQC.MQAT_MVS), "z/OS or TSO application");
         s_appTypeTable.put(new Integer(MQC.MQAT_VMS), "Digital OpenVMS application");
         s_appTypeTable.put(new Integer(MQC.MQAT_VOS), "Stratus VOS application");
         s_appTypeTable.put(new Integer(MQC.MQAT_WINDOWS_NT), "Windows NT or 32-bit Windows application");
         s_appTypeTable.put(new Integer(MQC.MQAT_XCF), "XCF");
         // DEFAULT and UNKNOWN have entries too, so getAppTypeDesc returns text for those codes
         // rather than throwing.
         s_appTypeTable.put(new Integer(MQC.MQAT_DEFAULT), "Default application type");
         s_appTypeTable.put(new Integer(MQC.MQAT_UNKNOWN), "Unknown application type");
    }
    /**
     * Application name, date and time, and origin data keys take bits 8388608, 16777216 and
     * 33554432; the key strings are used exactly as written.
     */
    public static final String                   PROP_ORIGIN_CONTEXT_APP_NAME     = "putAppName";
    public static final int                      SEL_ORIGIN_CONTEXT_APP_NAME      = 8388608;
    public static final String                   PROP_ORIGIN_CONTEXT_DATE_TIME    = "putDatTime";
    public static final int                      SEL_ORIGIN_CONTEXT_DATE_TIME     = 16777216;
    public static final String                   PROP_ORIGIN_CONTEXT_DATA         = "appOriginData";
    public static final int                      SEL_ORIGIN_CONTEXT_DATA          = 33554432;

    /**
     * Agent Configuration Properties.
     */
    public static final transient String SUBSCRIBER_CONFIG_QUEUE_NAME  = "subQueueName";
    /**
     * Subscriber configuration keys have no selector bits; they name settings, not message
     * descriptor fields.
     */
    public static final transient String SUBSCRIBER_CONFIG_QUEUE_MANAGER_NAME = "subQueueManagerName";
    public static final transient String SUBSCRIBER_CONFIG_MODE        = "subMode";
    public static final transient String SUBSCRIBER_CONFIG_FILTER      = "subFilter";

    /**
     * Agent Configuration Property Values
     */
    public static final transient short  SUBSCRIBER_CONFIG_MODE_BROWSE = 100;
    /**
     * SUBSCRIBER_CONFIG_MATCH_OFFSET is the text "offset", the same as PROP_COHERENCE_OFFSET, so
     * one map holding both kinds of key could not tell the two apart.
     */
    public static final transient String SUBSCRIBER_CONFIG_MATCH_MSG_ID    = "messageID";
    public static final transient String SUBSCRIBER_CONFIG_MATCH_SEQ_NUM   = "seqNumber";
    public static final transient String SUBSCRIBER_CONFIG_MATCH_CORR_ID   = "correlationID";
    public static final transient String SUBSCRIBER_CONFIG_MATCH_GROUP_ID  = "groupID";
    public static final transient String SUBSCRIBER_CONFIG_MATCH_OFFSET    = "offset";
    /**
     * Lists the five match names in the order message id, group id, sequence number, correlation
     * id, offset, which differs from their declaration order; code that reads this array by
     * position depends on that order.
     */
    public static final transient String [] FILTER_NAMES = new String[] {
        SUBSCRIBER_CONFIG_MATCH_MSG_ID,
        SUBSCRIBER_CONFIG_MATCH_GROUP_ID,
        SUBSCRIBER_CONFIG_MATCH_SEQ_NUM,
        SUBSCRIBER_CONFIG_MATCH_CORR_ID,
        SUBSCRIBER_CONFIG_MATCH_OFFSET
    };

    /**
     * GET is 101, one above BROWSE, so the two modes stay distinct as short values.
     */
    public static final transient short  SUBSCRIBER_CONFIG_MODE_GET    = 101;

    /**
     * Default to use for Send Wait values when the delay is not timed.
     */
    public static final transient int    DEFAULT_WAIT_INTERVAL        = 1000;

    /**
     * Queue Property names
     */
    public static final transient String QUEUE_PROPERTY_CURRENT_DEPTH        = "Current Depth";
    /**
     * "Description" and "Maximum Message Length" below are the same text as the matching queue
     * manager names, so a display or map keyed only on the name cannot tell a queue value from a
     * queue manager value.
     */
    public static final transient String QUEUE_PROPERTY_MAX_DEPTH            = "Maximum Depth";
    public static final transient String QUEUE_PROPERTY_MAX_MSG_LENGTH       = "Maximum Message Length";
    public static final transient String QUEUE_PROPERTY_DESCRIPTION          = "Description";
    public static final transient String QUEUE_PROPERTY_ALLOWS_PUT           = "Put Allowed";
    public static final transient String QUEUE_PROPERTY_ALLOWS_GET           = "Get Allowed";
    public static final transient String QUEUE_PROPERTY_SHARABLE             = "Sharable Input Allowed";
    public static final transient String QUEUE_PROPERTY_QUEUE_TYPE          = "Queue Type";
    public static final transient String QUEUE_PROPERTY_CREATION_TIME        = "Created";

    /**
     * Queue Manager Property names
     */
    public static final transient String QUEUEMGR_PROPERTY_NAME              = "Queue Manager Name";
    /**
     * Same text as QUEUE_PROPERTY_DESCRIPTION; the kind of object has to be known to tell the two
     * apart.
     */
    public static final transient String QUEUEMGR_PROPERTY_DESCRIPTION       = "Description";
    public static final transient String QUEUEMGR_PROPERTY_CHAR_SET          = "Character Set";
    public static final transient String QUEUEMGR_PROPERTY_CMD_LEVEL         = "Command Level";
    public static final transient String QUEUEMGR_PROPERTY_DIST_CAPABLE      = "Distribution Lists Capable";
    public static final transient String QUEUEMGR_PROPERTY_MAX_MSG_LENGTH    = "Maximum Message Length";
    public static final transient String QUEUEMGR_PROPERTY_MAX_PRIORITY      = "Maximum Message Priority";
    /**
     * The text is used as written; anything that matches on this name must use the same spelling.
     */
    public static final transient String QUEUEMGR_PROPERTY_SYNC_AVAIL        = "Syncpoint Availabile";
    /**
     * Holds all eight queue manager names in declaration order.
     */
    public static final transient String [] QUEUEMGR_PROPERTY_NAMES = new String[] {
        QUEUEMGR_PROPERTY_NAME, QUEUEMGR_PROPERTY_DESCRIPTION, QUEUEMGR_PROPERTY_CHAR_SET,
        QUEUEMGR_PROPERTY_CMD_LEVEL, QUEUEMGR_PROPERTY_DIST_CAPABLE, QUEUEMGR_PROPERTY_MAX_MSG_LENGTH,
        QUEUEMGR_PROPERTY_MAX_PRIORITY, QUEUEMGR_PROPERTY_SYNC_AVAIL
    };
    /**
     * Holds all nine queue names, with creation time placed right after description rather than at
     * the end as declared, so a list built from this array shows that order.
     */
    public static final transient String [] QUEUE_PROPERTY_NAMES2 = new String[] {
        QUEUE_PROPERTY_CURRENT_DEPTH,  QUEUE_PROPERTY_MAX_DEPTH, QUEUE_PROPERTY_MAX_MSG_LENGTH,
        QUEUE_PROPERTY_DESCRIPTION, QUEUE_PROPERTY_CREATION_TIME,
        QUEUE_PROPERTY_ALLOWS_PUT, QUEUE_PROPERTY_ALLOWS_GET, QUEUE_PROPERTY_SHARABLE,
        QUEUE_PROPERTY_QUEUE_TYPE
    };
    /**
     * Group key for the properties group, with the two JMS id keys beside it; none of the three
     * has a selector bit.
     */
    public static final String   PROP_GRP_PROPERTIES                = "Properties";
    public static final String   PROP_JMS_CORRELATION_ID            = "JMSCorrelationID"; //$NON-NLS-1$
    public static final String   PROP_JMS_MSG_ID                    = "JMSMessageID"; //$NON-NLS-1$

    /**
     * Private ctor to prevent creation or extension of the class.
     *
     */
    private MQMsgProps()
    {
    }

    /**
     * Returns the description of an MQ put application type.
     *
     * @param   type the application type code
     * @return  String the description
     * @throws  GHException if the code is unknown
     */
    public static String getAppTypeDesc( int type ) throws GHException
    {
        // Boxes the int to an Integer so the map lookup matches on value; HashMap.get returns null
        // for a code with no entry.
        String desc = s_appTypeTable.get(new Integer(type));
        // A missing code becomes a GHException, so this method never returns null; unlike
        // getCharCodeDesc, the message does not include the code.
        if(desc==null) throw new GHException("Application type code does not exist");
        return desc;
    }

    /**
     * Returns the description of a coded character set id.
     *
     * @param   code the character set id
     * @return  String the description
     * @throws  GHException if the code is unknown
     */
    public static String getCharCodeDesc( int code ) throws GHException
    {
        // Lookup works as in getAppTypeDesc, against the character set table filled at class load.
        String desc = s_charSetTable.get(new Integer(code));
        // The code is added to the message, for example getCharCodeDesc(1) throws with "Character
        // code does not exist: 1".
        if(desc==null) throw new GHException("Character code does not exist: " + code);
        // Only a found description reaches here, so callers never receive null.
        return desc;
    }
}
