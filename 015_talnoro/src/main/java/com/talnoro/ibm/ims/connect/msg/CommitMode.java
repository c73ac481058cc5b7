package com.talnoro.ibm.ims.connect.msg;

/**
 * Enum used to identify the supported commit modes
 */
public enum CommitMode
{
	COMMIT_THEN_SEND     ((byte) 0x40),
	SEND_THEN_COMMIT     ((byte) 0x20);


	/**
	 * The default must stay one of the declared constants.
	 */
	public static final CommitMode DEFAULT = COMMIT_THEN_SEND;

	//Values
	private final byte value;


	/**
     * @param value
     */
    private CommitMode(byte value)
	{
    	this.value = value;
	}


	/**
     * Retrieves the byte value associated to the commit mode
     * @return the byte value
     */
    public byte toValue()
    {
        return this.value;
    }


    /**
     * Given a particular Commit Mode value, returns the matching commit mode
     * @param value - Byte value representing the commit mode
     * @return the matching commit mode, or null if there is none
     */
    public static CommitMode fromValue(byte value)
	{
		// Returns the first constant whose byte matches, or null for any byte other than 0x40 or
		// 0x20.
		for ( CommitMode structureId : CommitMode.values() )
		{
			if ( structureId.value == value )
			{
				return structureId;
			}
		}

		return null;
	}

    /**
     * Returns all the display string values.
     * @return the list of values.
     */
    public static String[] getDisplayStrings()
    {
    	final CommitMode[] values = CommitMode.values();
    	final String[] displayNames = new String[values.length];

    	for (int i = 0; i < values.length; i++)
    	{
    		// Display strings are the enum constant names, in declaration order.
    		displayNames[i] = values[i].toString();
    	}

    	return displayNames;
    }
}
