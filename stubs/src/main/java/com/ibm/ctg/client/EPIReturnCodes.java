/*
 * Stand-in for the transaction gateway client's EPI return codes (none are used here).
 */
package com.ibm.ctg.client;

public interface EPIReturnCodes {
}
