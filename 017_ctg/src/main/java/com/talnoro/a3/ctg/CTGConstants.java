package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Supporting constants for the CTG transport
 *
 */
public class CTGConstants {
	
	// properties
	public static final String  CTG_PROGRAM				= "Program";
	public static final String  CTG_SERVER				= "Server";
	public static final String  CTG_TRAN_NAME			= "Tran Name";
	public static final String  CTG_TPN_NAME			= "Tpn Name";
	public static final String  CTG_LUW_MODE			= "LUW Mode";
	
	// header fields
	public static final String  CTG_LUW_TOKEN			= "LUW Token";
	public static final String  CTG_CICS_RETURN_CODE 	= "CICS Return Code";
	public static final String  CTG_CICS_ABEND_CODE		= "CICS Abend Code";
	public static final String  CTG_REQUEST_RECEIVED	= "Request Received";
	public static final String  CTG_RESPONSE_RECEIVED	= "Response Received";
	public static final String	CTG_RESPONSE_LENGTH		= "Response Data Length";
	
	
	// debugging constants
	public static final String  CTG_FLOW_TOPOLOGY		= "Flow Topology";
	public static final String  CTG_FLOW_TYPE			= "Flow Type";

	// commarea constants
	public static final String  CTG_COMMAREA_LENGTH		= "Commarea Length";
	public static final String  CTG_TRIM				= "Trim";
	public static final String	CTG_COMMAREA			= "Commarea";
	public static final String  CTG_COMMAREA_DATA		= "data";
	/**
	 * This is a size limit only; this handler reads commarea lengths from the request itself.
	 */
	public static final int		CTG_COMMAREA_MAXSIZE	= 32763;	// the maximum commarea size
	public static final String CTG_CHANNEL				= "Channel";
	public static final String CTG_CCSID				= "CCSID";
	public static final String CTG_CODEPAGE				= "CodePage";
	
	// container constants
	public static final int CTG_CONTAINER_TYPE_BIT	  = 1;
	public static final int CTG_CONTAINER_TYPE_CHAR	  = 2;	
		
	/**
	 * Utility to acquire the string value of a CTG transport field.
	 * @param msg
	 * @param key
	 * @return the String in the field or null if empty or not found.
	 */
	public static String getStringFieldValue(Message msg, String key) {
		MessageField f = msg.get(key);
		// The value is converted with String.valueOf, so any non-null field type comes back as
		// text.
		return (f == null || f.isNull()) ? null : String.valueOf(f.getValue());
	}

	/**
	 * Utility to acquire the boolean value of a CTG transport field.
	 * @param msg
	 * @param key
	 * @return the boolean value in the field. Returns FALSE if the field is
	 * empty, not found or the value contained in the field cannot be converted
	 * to a boolean.
	 */
	public static boolean getBooleanFieldValue(Message msg, String key) {
		try {
			MessageField f = msg.get(key);
			// Anything other than the text "true", ignoring case, gives false.
			return (f == null || f.isNull()) ? false : Boolean.parseBoolean(String.valueOf(f.getValue()));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Utility to acquire the integer value of a CTG transport field.
	 * @param msg
	 * @param key
	 * @return the integer value in the field. Returns 0 if the field is
	 * empty, not found or the value contained in the field cannot be converted
	 * to an integer.
	 */
	public static int getIntFieldValue(Message msg, String key) {
		MessageField f = msg.get(key);
		try {
			// The field value is turned into a string and parsed, so a value like "12.0" fails and
			// returns 0.
			return (f == null || f.isNull()) ? 0 : Integer.parseInt(String.valueOf(f.getValue()));
		} catch (Exception e) {
			return 0;
		}
	}
		
    /**
     * Field names for the connection properties
     */
	public static final String CTG_CONFIG_USE_SSL = "UseSSL";
    public static final String CTG_CONFIG_HOST	= "Host";
    public static final String CTG_CONFIG_PORT  = "Port";
    public static final String CTG_CONFIG_SERVER = "Server";
    public static final String CTG_CONFIG_USER	= "User";
    public static final String CTG_CONFIG_PASS  = "Pwd";
	public static final String CTG_CONFIG_PROGRAM = "Program";
	public static final String CTG_HTTP_HDR_PASSTHROUGH = "X-GH-PassThrough";
	public static final String CTG_HTTP_HDR_VAL_PASSTHROUGH = "PassThrough";
	public static final String CTG_HTTP_HDR_VAL_ERROR = "Error";
	
	// keystore
	public static final String CTG_SSL_KEYSTORE = "Keystore";
	public static final String CTG_SSL_PASSWORD = "SSLPwd";
	
    // the passthrough property
    public static final String CTG_EXCHANGER_PROPERTY = "ctgExchanger";
    
	// ECI Extended modes
	public enum ECIExtendMode {
		/**
		 * The codes are single bits, but getMode matches exact values only, so a combined code
		 * such as 3 maps to ECI_NO_EXTEND.
		 */
		ECI_NO_EXTEND(0, 	"None"),
		ECI_EXTEND(1, 		"Extended"),
		ECI_COMMIT(2, 		"Commit"),
		ECI_BACKOUT(4, 		"Backout");
			
		private final int code;
		private final String description;
		
		private ECIExtendMode(int code, String description) {
			this.code = code;
			this.description = description;
		}
		
		public static ECIExtendMode getMode(int code) {
			for (ECIExtendMode mode : ECIExtendMode.values()) {
			    if(code == mode.getCode()) {
			    	return mode;
			    }
			}
			// Unknown codes fall back to no-extend instead of failing.
			return ECI_NO_EXTEND;
		}
		
	    public int getCode() {
	        return this.code;
	    }
	    
	    @Override
	    public String toString() {
	    	return this.description;
	    }
	}

}
