package com.talnoro.ibm.ims.connect.msg;

public enum SocketConnectionType {

    /**
     * All connections to the socket within a program connect to the same user session. The socket connection is reused.
     */
    IRM_SOCT_PER((byte) 0x10),
    /**
     * Every program makes a new connection to the socket. The socket connection is closed at end of program, after commit, before a dynamic user exit, before a dynamic output and after a suspend.
     */
    IRM_TRAN((byte) 0),
    /**
     * All connections to a socket within a program connect to the same user session. The socket connection is closed before an exclude socket request, before an inquire socket status request and immediately before and after a SRRS function other than SRRS query any.
     */
    IRM_SOCT_NONPER((byte) 0x40);

    /**
     * The default is the transaction-scoped connection, whose byte value is 0.
     */
    public static final SocketConnectionType DEFAULT = IRM_TRAN;
	private final byte value;

	SocketConnectionType(final byte v) {
        value = v;
    }

	public byte toValue() {
        return value;
    }

    /**
     * Only the exact bytes 0x10, 0x00 and 0x40 match; any other byte, including one with extra
     * bits combined, returns null.
     */
    public static SocketConnectionType fromValue(final byte modeStr) {
    	for (final SocketConnectionType mode : values()) {
            if (mode.value == modeStr) {
            	return mode;
            }
        }
        return null;
    }
    
	/**
	 * The returned strings are the constant names in declaration order, so IRM_SOCT_PER comes
	 * first even though IRM_TRAN is the default.
	 */
	public static String[] getDisplayStrings() {
		SocketConnectionType[] values = values();
		String[] displayStrings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			displayStrings[i] = values[i].toString();
		}
		return displayStrings;
	}

}
