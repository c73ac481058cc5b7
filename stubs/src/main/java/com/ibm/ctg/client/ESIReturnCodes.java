/*
 * Stand-in for the transaction gateway client's ESI return codes (none are used here).
 */
package com.ibm.ctg.client;

public interface ESIReturnCodes {
}
