/*
 * Stand-in for the transaction gateway client's ECI return codes: each code's constant, and the
 * names of the codes (astrCics_Rc[-rc] for 0 to -9, astrCics_Rc2 for the others).
 */
package com.ibm.ctg.client;

public interface ECIReturnCodes {

    int ECI_NO_ERROR = 0;
    int ECI_ERR_INVALID_DATA_LENGTH = -1;
    int ECI_ERR_INVALID_EXTEND_MODE = -2;
    int ECI_ERR_NO_CICS = -3;
    int ECI_ERR_CICS_DIED = -4;
    int ECI_ERR_NO_REPLY = -5;
    int ECI_ERR_RESPONSE_TIMEOUT = -6;
    int ECI_ERR_TRANSACTION_ABEND = -7;
    int ECI_ERR_LUW_TOKEN = -8;
    int ECI_ERR_SYSTEM_ERROR = -9;
    int ECI_ERR_UNKNOWN_SERVER = -22;
    int ECI_ERR_SECURITY_ERROR = -27;

    String[] astrCics_Rc = { "ECI_NO_ERROR", "ECI_ERR_INVALID_DATA_LENGTH", "ECI_ERR_INVALID_EXTEND_MODE",
            "ECI_ERR_NO_CICS", "ECI_ERR_CICS_DIED", "ECI_ERR_NO_REPLY", "ECI_ERR_RESPONSE_TIMEOUT",
            "ECI_ERR_TRANSACTION_ABEND", "ECI_ERR_LUW_TOKEN", "ECI_ERR_SYSTEM_ERROR" };

    String[] astrCics_Rc2 = { "ECI_ERR_UNKNOWN_SERVER", "ECI_ERR_SECURITY_ERROR" };
}
