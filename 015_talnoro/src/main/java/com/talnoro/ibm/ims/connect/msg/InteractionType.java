/*
 * Maps IMS Connect interaction types between enum constants and several encodings: the string
 * codes returned by toValue, the one-character trancode field of an IRM header together with its
 * F3 byte, and the message-type and response-indicator bytes of a type-1 OTMA header. Each lookup
 * returns null when nothing matches instead of throwing, so callers must check the result.
 */
package com.talnoro.ibm.ims.connect.msg;

public enum InteractionType {

	ACK("ACK"),
	CANCELTIMER("CANCELTIMER"),
	ENDCONVERSATION("ENDCONVERSATION"),
	NAK("NAK"),
	RECEIVE("RECEIVE"),
	RESUMETPIPE("RESUMETPIPE"),
	SENDONLY("SENDONLY"),
	/**
	 * The code string differs from the constant name here and for SENDONLYXCFORDEREDDELIVERY, so
	 * fromValue needs toValue's text, not name().
	 */
	SENDONLY_CALLOUT_RESPONSE("SENDONLYCALLOUTRESPONSE"),
	SENDONLYACK("SENDONLYACK"),
	SENDONLYXCFORDEREDDELIVERY("SENDONLYXCFORDDLV"),
	SENDRECV("SENDRECV");
	
	public static final InteractionType DEFAULT = SENDRECV;
	private final String value;

    InteractionType(String v) {
        value = v;
    }

	public String toValue() {
        return value;
    }

    /**
     * Compares each code exactly and case-sensitively, so a null or unknown string yields null.
     */
    public static InteractionType fromValue(final String modeStr) {
    	for (final InteractionType mode : values()) {
            if (mode.value.equals(modeStr)) {
            	return mode;
            }
        }
        return null;
    }
    
    /**
     * Returns an interaction type according to the value of F3 (IrmSoctTranCtl) and F4 fields (irmTrancode) in the IRM.
     */
    public static InteractionType fromF3AndF4Values(final byte irmF3Value, final char irmF4Value) {
		// F3 is read only for 'S', where 0x10 gives the ordered-delivery type and any other byte
		// gives plain SENDONLY; an unlisted or lowercase letter returns null.
		switch (irmF4Value) {
		case ' ': return InteractionType.SENDRECV;
		case 'A': return InteractionType.ACK;
		case 'C': return InteractionType.CANCELTIMER;
		case 'D': return InteractionType.ENDCONVERSATION;
		case 'K': return InteractionType.SENDONLYACK;
		case 'M': return InteractionType.SENDONLY_CALLOUT_RESPONSE;
		case 'N': return InteractionType.NAK;
		case 'R': return InteractionType.RESUMETPIPE;
		case 'S': {
			switch (irmF3Value) {
			case 0x10: return InteractionType.SENDONLYXCFORDEREDDELIVERY;
			default: return InteractionType.SENDONLY;
			}
		}
		default: return null;
		}
	}
    
    /**
     * Bits are tested in priority order: 0x80 or 0x40 first, then 0x20, then 0x10, so 0x30 takes
     * the 0x20 path. For example, 0xC8 has 0x80 and 0x08 set and gives SENDONLY.
     */
    public static InteractionType fromType1OTMAHeaderValues(final byte otmaF3MessageType, final byte otmaF6ResponseIndicator) {
    	// message type bits of the OTMA header
		if ((otmaF3MessageType & 0x80) == 0x80 || (otmaF3MessageType & 0x40) == 0x40) {
			// input or server client
			if ((otmaF3MessageType & 0x08) != 0x08) {
				return InteractionType.SENDRECV;
			} else {
				return InteractionType.SENDONLY;
			}
		} else if ((otmaF3MessageType & 0x20) == 0x20) {
			// server resp
			if ((otmaF6ResponseIndicator & 0x80) == 0x80) {
				return InteractionType.ACK;
			} else if ((otmaF6ResponseIndicator & 0x40) == 0x40) {
				return InteractionType.NAK;
			} else if ((otmaF6ResponseIndicator & 0x8) == 0x8) {
				// callout response
				return InteractionType.SENDONLY_CALLOUT_RESPONSE;
			}
		} else if ((otmaF3MessageType & 0x10) == 0x10) {
			return InteractionType.RESUMETPIPE;	
		}
		
		// Reached for 0x20 when F6 has none of 0x80, 0x40 or 0x08, or when none of 0x80, 0x40,
		// 0x20 and 0x10 is set.
		return null;
	}

	/**
	 * Uses enum names, which for two constants differ from their toValue codes.
	 */
	public static String[] getDisplayStrings() {
		InteractionType[] values = values();
		String[] displayStrings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			displayStrings[i] = values[i].toString();
		}
		return displayStrings;
	}
}
