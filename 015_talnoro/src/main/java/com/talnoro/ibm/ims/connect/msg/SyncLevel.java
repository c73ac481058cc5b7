/*
 * Defines OTMA sync levels with their byte codes; fromValue tests CONFIRM's bit before SYNCPT's
 * and treats anything else as NONE.
 */
package com.talnoro.ibm.ims.connect.msg;

/** 
 * Synchronisation levels supported by OTMA when it communicates with the RM/TM
 * 
 */
public enum SyncLevel {

	
    NONE((byte)0),
    CONFIRM((byte)1),
    SYNCPT((byte)2);
    
    public static final SyncLevel DEFAULT = CONFIRM;
    
	private final byte value;

    SyncLevel(final byte v) {
        value = v;
    }

    public byte toValue() {
        return value;
    }

    public static SyncLevel fromValue(final byte modeStr) {
    	// CONFIRM's bit wins, so 3 gives CONFIRM, 2 gives SYNCPT, and 0 or 4 gives NONE, never
    	// null.
    	if ((modeStr & CONFIRM.value) == CONFIRM.value) {
    		return CONFIRM;
    	} else  if ((modeStr & SYNCPT.value) == SYNCPT.value) {
    		return SYNCPT;
    	} else {
    		return NONE;
    	}
    }
    
    
	public static String[] getDisplayStrings() {
		SyncLevel[] values = values();
		String[] displayStrings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			displayStrings[i] = values[i].toString();
		}
		return displayStrings;
	}

}
