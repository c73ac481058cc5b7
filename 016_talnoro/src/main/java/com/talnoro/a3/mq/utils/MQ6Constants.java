/*
 * Supplies fixed values for queue manager property keys, open, get and put option flags, reason
 * codes, report options, format names and header fields behind the MQConstants interface. Every
 * method returns a literal, except MQCI_NONE, which reads the library's own constant. The only
 * state is one array built at class load. Flag values are distinct powers of two within each
 * group, so callers can OR them together and test them with AND.
 */
package com.talnoro.a3.mq.utils;

class MQ6Constants implements MQConstants {

    /**
     * Allocated once and zero-filled by Java; MQCFAC_NONE() returns this same instance on every
     * call, not a copy.
     */
    private static final byte[] MQCFAC_NONE = new byte[8];

    @Override
    public String USE_MQCSP_AUTHENTICATION_PROPERTY() {
	// The property key strings here are used as map keys, so they must match the keys callers put
	// in their settings exactly, spaces and case included.
	return "Use MQCSP authentication";
    }

    @Override
    public String TRANSPORT_PROPERTY() {
	return "transport";
    }

    @Override
    public String CHANNEL_PROPERTY() {
	return "channel";
    }

    @Override
    public String PORT_PROPERTY() {
	return "port";
    }

    @Override
    public String HOST_NAME_PROPERTY() {
	return "hostname";
    }

    @Override
    public String USER_ID_PROPERTY() {
	return "userID";
    }

    @Override
    public String PASSWORD_PROPERTY() {
	return "password";
    }

    @Override
    public String MQFMT_STRING() {
	// Format names are fixed eight-character fields padded on the right with spaces; "MQSTR" plus
	// three spaces gives eight.
	return "MQSTR   ";
    }

    @Override
    public String TRANSPORT_MQSERIES_CLIENT() {
        return "MQSeries Client";
    }

    @Override
    public int MQGMO_BROWSE_FIRST() {
        // BROWSE_FIRST (16) and BROWSE_NEXT (32) are separate bits, so a browse loop switches from
        // one to the other rather than adding them.
        return 16;
    }

    @Override
    public int MQGMO_BROWSE_NEXT() {
        return 32;
    }

    @Override
    public int MQGMO_FAIL_IF_QUIESCING() {
        // Same value as MQOO_FAIL_IF_QUIESCING (8192), so one number serves both the open options
        // and the get options.
        return 8192;
    }

    @Override
    public int MQOO_BROWSE() {
        // Open options are single bits: BROWSE 8, INPUT_SHARED 2, OUTPUT 16, INPUT_AS_Q_DEF 1. For
        // example 8 | 2 | 8192 = 8202 asks for browse and shared input and to fail if quiescing.
        return 8;
    }

    @Override
    public int MQOO_FAIL_IF_QUIESCING() {
        return 8192;
    }

    @Override
    public int MQOO_INPUT_SHARED() {
        return 2;
    }

    @Override
    public int MQOO_OUTPUT() {
        return 16;
    }

    @Override
    public int MQOO_SET_ALL_CONTEXT() {
        // Equal to MQPMO_SET_ALL_CONTEXT (2048), but this one belongs in open options and that one
        // in put options.
        return 2048;
    }

    @Override
    public int MQRC_NO_MSG_AVAILABLE() {
        // Reason codes are plain integers to compare with a failure's reason code, not bit flags.
        return 2033;
    }

    @Override
    public int MQRC_TRUNCATED_MSG_ACCEPTED() {
        return 2079;
    }

    @Override
    public int MQRC_UNEXPECTED_ERROR() {
        return 2195;
    }

    @Override
    public String TRANSPORT_MQSERIES() {
        return "MQSeries";
    }

    @Override
    public String TRANSPORT_MQSERIES_BINDINGS() {
        return "MQSeries Bindings";
    }

    @Override
    public int MQMT_DATAGRAM() {
        // Message types are whole values (REQUEST 1, REPLY 2, REPORT 4, DATAGRAM 8) to compare for
        // equality, not bits to combine.
        return 8;
    }

    @Override
    public int MQMT_REPLY() {
        return 2;
    }

    @Override
    public int MQMT_REPORT() {
        return 4;
    }

    @Override
    public int MQMT_REQUEST() {
        return 1;
    }

    @Override
    public int MQPER_NOT_PERSISTENT() {
        // Persistence is one of three values, 0, 1 or 2, not a flag set.
        return 0;
    }

    @Override
    public int MQPER_PERSISTENCE_AS_Q_DEF() {
        return 2;
    }

    @Override
    public int MQPER_PERSISTENT() {
        return 1;
    }

    @Override
    public int MQAT_AIX() {
        return 6;
    }

    @Override
    public int MQAT_CICS() {
        return 1;
    }

    @Override
    public int MQAT_CICS_BRIDGE() {
        return 21;
    }

    @Override
    public int MQAT_CICS_VSE() {
        return 10;
    }

    @Override
    public int MQAT_DEFAULT() {
        // MQAT_DEFAULT and MQAT_JAVA both return 28, so a check against either one also matches
        // the other.
        return 28;
    }

    @Override
    public int MQAT_DOS() {
        return 5;
    }

    @Override
    public int MQAT_GUARDIAN() {
        return 13;
    }

    @Override
    public int MQAT_IMS() {
        return 3;
    }

    @Override
    public int MQAT_IMS_BRIDGE() {
        return 19;
    }

    @Override
    public int MQAT_JAVA() {
        return 28;
    }

    @Override
    public int MQAT_MVS() {
        return 2;
    }

    @Override
    public int MQAT_NOTES_AGENT() {
        return 22;
    }

    @Override
    public int MQAT_OS2() {
        return 4;
    }

    @Override
    public int MQAT_OS400() {
        return 8;
    }

    @Override
    public int MQAT_QMGR() {
        return 7;
    }

    @Override
    public int MQAT_UNKNOWN() {
        // -1 is the unknown marker here, outside the positive range used by the other application
        // types.
        return -1;
    }

    @Override
    public int MQAT_VMS() {
        return 12;
    }

    @Override
    public int MQAT_VOS() {
        return 14;
    }

    @Override
    public int MQAT_WINDOWS() {
        return 9;
    }

    @Override
    public int MQAT_WINDOWS_NT() {
        return 11;
    }

    @Override
    public int MQAT_XCF() {
        return 20;
    }

    @Override
    public int MQEI_UNLIMITED() {
        // Expiry and wait interval both use -1 for no limit (see MQWI_UNLIMITED).
        return -1;
    }

    @Override
    public int MQENC_DECIMAL_NORMAL() {
        return 16;
    }

    @Override
    public int MQENC_DECIMAL_REVERSED() {
        return 32;
    }

    @Override
    public int MQENC_FLOAT_IEEE_NORMAL() {
        // The float encodings are two-bit values in the 256–768 field: 256 normal, 512 reversed,
        // 768 S390. Test them with a mask of 768, not with a single bit.
        return 256;
    }

    @Override
    public int MQENC_FLOAT_IEEE_REVERSED() {
        return 512;
    }

    @Override
    public int MQENC_FLOAT_S390() {
        return 768;
    }

    @Override
    public int MQENC_INTEGER_NORMAL() {
        return 1;
    }

    @Override
    public int MQENC_INTEGER_REVERSED() {
        return 2;
    }

    @Override
    public int MQFB_COA() {
        return 259;
    }

    @Override
    public int MQFB_COD() {
        return 260;
    }

    @Override
    public int MQFB_EXPIRATION() {
        return 258;
    }

    @Override
    public int MQFB_NAN() {
        return 276;
    }

    @Override
    public int MQFB_PAN() {
        return 275;
    }

    @Override
    public int MQFB_QUIT() {
        return 256;
    }

    @Override
    public int MQMT_APPL_FIRST() {
        return 65536;
    }

    /**
     * Application-defined message types fall in the inclusive range 65536 to 999999999.
     */
    @Override
    public int MQMT_APPL_LAST() {
        return 999999999;
    }

    @Override
    public int MQRO_COA() {
        return 256;
    }

    @Override
    public int MQRO_COA_WITH_DATA() {
        // Each WITH_DATA form includes the base bit: 768 = 256 | 512. The FULL_DATA form adds one
        // more bit: 1792 = 768 | 1024.
        return 768;
    }

    @Override
    public int MQRO_COA_WITH_FULL_DATA() {
        return 1792;
    }

    @Override
    public int MQRO_COD() {
        return 2048;
    }

    @Override
    public int MQRO_COD_WITH_DATA() {
        // Built the same way as COA: 6144 = 2048 | 4096, and 14336 = 6144 | 8192.
        return 6144;
    }

    @Override
    public int MQRO_COD_WITH_FULL_DATA() {
        return 14336;
    }

    @Override
    public int MQRO_COPY_MSG_ID_TO_CORREL_ID() {
        // These zero-valued report options are defaults; OR-ing them into an options word changes
        // nothing, and they cannot be detected with AND.
        return 0;
    }

    @Override
    public int MQRO_DEAD_LETTER_Q() {
        return 0;
    }

    @Override
    public int MQRO_DISCARD_MSG() {
        return 134217728;
    }

    @Override
    public int MQRO_EXCEPTION() {
        return 16777216;
    }

    @Override
    public int MQRO_EXCEPTION_WITH_DATA() {
        // 16777216 is 2^24. WITH_DATA is 3 × 2^24 = 50331648 and FULL_DATA is 7 × 2^24 =
        // 117440512, so each form includes the one before it.
        return 50331648;
    }

    @Override
    public int MQRO_EXCEPTION_WITH_FULL_DATA() {
        return 117440512;
    }

    @Override
    public int MQRO_EXPIRATION() {
        return 2097152;
    }

    @Override
    public int MQRO_EXPIRATION_WITH_DATA() {
        // Same layering from 2^21 = 2097152: 3 × 2^21 = 6291456 and 7 × 2^21 = 14680064.
        return 6291456;
    }

    @Override
    public int MQRO_EXPIRATION_WITH_FULL_DATA() {
        return 14680064;
    }

    @Override
    public int MQRO_NAN() {
        return 2;
    }

    @Override
    public int MQRO_NEW_MSG_ID() {
        return 0;
    }

    @Override
    public int MQRO_PAN() {
        return 1;
    }

    @Override
    public int MQRO_PASS_CORREL_ID() {
        return 64;
    }

    @Override
    public int MQRO_PASS_MSG_ID() {
        return 128;
    }

    @Override
    public int MQRO_NONE() {
        return 0;
    }

    @Override
    public int MQMF_LAST_MSG_IN_GROUP() {
        // The message flags are single bits: SEGMENTATION_ALLOWED 1, SEGMENT 2, LAST_SEGMENT 4,
        // MSG_IN_GROUP 8, LAST_MSG_IN_GROUP 16. A last message in a group carries 8 | 16 = 24.
        return 16;
    }

    @Override
    public int MQMF_LAST_SEGMENT() {
        return 4;
    }

    @Override
    public int MQMF_MSG_IN_GROUP() {
        return 8;
    }

    @Override
    public int MQMF_NONE() {
        return 0;
    }

    @Override
    public int MQMF_SEGMENT() {
        return 2;
    }

    @Override
    public int MQMF_SEGMENTATION_ALLOWED() {
        return 1;
    }

    @Override
    public String MQFMT_IMS_VAR_STRING() {
        return "MQIMSVS ";
    }

    @Override
    public String MQFMT_MD_EXTENSION() {
        return "MQHMDE  ";
    }

    @Override
    public String MQFMT_NONE() {
        // Eight spaces, the same width as the other format names, meaning no format.
        return "        ";
    }

    @Override
    public String MQFMT_RF_HEADER_1() {
        return "MQHRF   ";
    }

    @Override
    public int MQCCSI_INHERIT() {
        // The negative values -2 and -1 in these fields are special markers rather than counts or
        // lengths.
        return -2;
    }

    @Override
    public String MQFMT_RF_HEADER_2() {
        return "MQHRF2  ";
    }

    @Override
    public String MQFMT_CICS() {
        return "MQCICS  ";
    }

    @Override
    public String SSL_CIPHER_SUITE_PROPERTY() {
        return "SSL Cipher Suite";
    }

    @Override
    public String SSL_PEER_NAME_PROPERTY() {
        return "SSL Peer Name";
    }

    @Override
    public String SSL_SOCKET_FACTORY_PROPERTY() {
        return "SSL Socket Factory";
    }

    @Override
    public byte[] MQCI_NONE() {
        // Unlike the other members, this returns the IBM MQ library's MQC.MQCI_NONE array rather
        // than a literal.
        return com.ibm.mq.MQC.MQCI_NONE;
    }

    @Override
    public int MQMO_MATCH_CORREL_ID() {
        // Match options are single bits that combine, e.g. MSG_ID | CORREL_ID = 1 | 2 = 3 to match
        // on both.
        return 2;
    }

    @Override
    public int MQMO_MATCH_GROUP_ID() {
        return 4;
    }

    @Override
    public int MQMO_MATCH_MSG_ID() {
        return 1;
    }

    @Override
    public int MQMO_MATCH_MSG_SEQ_NUMBER() {
        return 8;
    }

    @Override
    public int MQMO_MATCH_OFFSET() {
        return 16;
    }

    @Override
    public int MQMO_NONE() {
        return 0;
    }

    @Override
    public int MQGMO_WAIT() {
        // With WAIT (1) set, the wait interval decides how long a get blocks; MQWI_UNLIMITED (-1)
        // means no limit.
        return 1;
    }

    @Override
    public int MQWI_UNLIMITED() {
        return -1;
    }

    @Override
    public int MQCA_Q_NAME() {
        return 2016;
    }

    @Override
    public int MQIA_Q_TYPE() {
        return 20;
    }

    @Override
    public int MQQT_ALL() {
        return 1001;
    }

    @Override
    public int MQCMD_INQUIRE_Q_NAMES() {
	return 18;
    }

    @Override
    public String MQFMT_IMS() {
        return "MQIMS   ";
    }

    @Override
    public int MQENC_NATIVE() {
        // 273 = 256 | 16 | 1, that is FLOAT_IEEE_NORMAL, DECIMAL_NORMAL and INTEGER_NORMAL
        // together.
        return 273;
    }

    @Override
    public int MQOO_INPUT_AS_Q_DEF() {
        return 1;
    }

    @Override
    public int MQCIH_VERSION_1() {
        return 1;
    }

    @Override
    public int MQCIH_VERSION_2() {
        return 2;
    }

    @Override
    public String MQCIH_STRUC_ID() {
        // Four characters, including a trailing space.
        return "CIH ";
    }

    @Override
    public int MQCIH_STRUC_LENGTH_1() {
        return 164;
    }

    @Override
    public int MQCIH_STRUC_LENGTH_2() {
	// The version 2 structure is 16 bytes longer than version 1 (180 against 164).
	return 180;
    }

    @Override
    public int MQCADSD_NONE() {
        return 0;
    }

    @Override
    public int MQCC_OK() {
        return 0;
    }

    @Override
    public int MQCCT_NO() {
        return 0;
    }

    @Override
    public byte[] MQCFAC_NONE() {
        return MQCFAC_NONE;
    }

    @Override
    public int MQCIH_NONE() {
        return 0;
    }

    @Override
    public String MQCFUNC_NONE() {
        // These character fields are 4 blanks, the width of the CICS-bridge header field.
        return "    ";
    }

    @Override
    public int MQCGWI_DEFAULT() {
        return -2;
    }

    @Override
    public int MQCLT_PROGRAM() {
        return 1;
    }

    @Override
    public int MQCODL_AS_INPUT() {
        return -1;
    }

    @Override
    public int MQRC_NONE() {
        return 0;
    }

    @Override
    public int MQCRC_OK() {
        return 0;
    }

    @Override
    public String MQCSC_NONE() {
        return "    ";
    }

    @Override
    public int MQCTES_NOSYNC() {
        return 0;
    }

    @Override
    public int MQCUOWC_ONLY() {
        // Numerically equal to MQENC_NATIVE (273), though the two belong to unrelated fields.
        return 273;
    }

    @Override
    public int MQGMO_ACCEPT_TRUNCATED_MSG() {
        return 64;
    }

    @Override
    public int MQCO_NONE() {
        return 0;
    }

    @Override
    public int MQCO_DELETE() {
        return 1;
    }

    @Override
    public int MQCO_DELETE_PURGE() {
        return 2;
    }

    @Override
    public int MQPMO_SET_ALL_CONTEXT() {
        return 2048;
    }

    @Override
    public int MQRC_CONNECTION_BROKEN() {
        // This group of reason codes (2009, 2059, 2161, 2162, 2202, 2538, 2273) covers broken,
        // unavailable or stopping connections and queue managers.
        return 2009;
    }

    @Override
    public int MQRC_Q_MGR_NOT_AVAILABLE() {
        return 2059;
    }

    @Override
    public int MQRC_Q_MGR_QUIESCING() {
        return 2161;
    }

    @Override
    public int MQRC_Q_MGR_STOPPING() {
        return 2162;
    }

    @Override
    public int MQRC_CONNECTION_QUIESCING() {
        return 2202;
    }

    @Override
    public int MQRC_HOST_NOT_AVAILABLE() {
        return 2538;
    }

    @Override
    public int MQRC_NOT_AUTHORIZED() {
	return 2035;
    }

	@Override
	public int MQRC_CONNECTION_ERROR() {
		return 2273;
	}

	@Override
	public int MQGMO_PROPERTIES_FORCE_MQRFH2() {
		// 33554432 is 2^25, a single get-option bit that can be OR-ed with the others.
		return 33554432;
	}
}
