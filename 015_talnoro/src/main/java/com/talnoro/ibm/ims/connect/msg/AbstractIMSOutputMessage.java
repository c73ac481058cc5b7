package com.talnoro.ibm.ims.connect.msg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract representation of use to represent a response in IMS Connect.
 * This is designed to be an abstract class to prevent IMSMessage
 * from allowing it to be used without another class implementing
 * its behaviour.
 */
public abstract class AbstractIMSOutputMessage extends IMSMessage
{
	private static final String EQUALS = " = ";
	private static final String DELIM = "\n";

	/**
	 * Instantiate the message with using the supplied query.
	 * @param buffer    ByteBuffer to extract message data from
	 * @param encoding  The name of the encoding to use for the message.
	 * @param usingLLLL  Boolean flag to determine whether or not the LLLL data is present on
	 *                   the message passed in.
	 * @throws IOException          Raised if the buffer holds at least 20 bytes and the message's llll value
	 *                              does not match the length of the buffer.
	 */
	public AbstractIMSOutputMessage( ByteBuffer buffer, String encoding, boolean usingLLLL ) throws IOException
	{
		super(buffer, encoding, usingLLLL);

		//If the first/last characters in the ID are astirks, then are dealing with a type 1 message
		final byte[] id = new byte[8];
		// The id is read from the buffer's current position, which is just after llll when it is
		// present.
		buffer.get(id,0,8);

		//Determine the type of output message
		if ( isAsterisk(id[0]) && isAsterisk(id[7]) )
		{
			this.type = IMSMessage.IMS_TYPE1_OUTPUT_MESSAGE;
		}
		else
		{
			this.type = IMSMessage.IMS_TYPE2_OUTPUT_MESSAGE;
		}

    	//Now we can call the method to segment up the message
    	final int pos = ( usingLLLL ? 4 : 0 );
    	// The position is reset to the first segment, since reading the id moved it on.
    	buffer.position(pos);

    	segmentMessage(buffer);
	}


	/**
	 * Retrieves a byte array of the user data.
	 *
	 * For this specific type of received IMSMessage, this method will always return null
	 *
	 * @return always null
	 */
	@Override
	public byte[][] getUserData()
	{
		return null;
	}

	/**
	 * Flattens the user data into single byte array
	 *
	 * For this specific type of received IMSMessage, this method will always return null
	 *
	 * @return always null
	 */
	@Override
	public byte[] getFlattenedUserData()
	{
		return null;
	}


	/**
	 * Represents the IMS message header values to a string-based key/value pair list.
	 *
	 * @return key/value pair list of the IMS Connect message
	 */
	@Override
	public Map<String, String> toProperties()
	{
		//Populate a hashtable with key fields
		final Map<String, String> properties = new HashMap<String, String>();
		properties.put( IMSMessage.PROPERTYNAME_ENCODING, this.getEncoding() );
		properties.put( IMSMessage.PROPERTYNAME_ID, this.getIdAsString() );

		return properties;
	}

	/**
	 * Returns a String representation of the message
	 *
	 * @return A string-based representation of the message and its header values on the loggger
	 */
	@Override
	public String toDebugString()
	{
		//Populate the return value with the attributes of the class to be able to debug
		String debugData = "";
		debugData += IMSMessage.PROPERTYNAME_ENCODING + EQUALS + this.getEncoding() + DELIM;
		debugData += IMSMessage.PROPERTYNAME_ID + EQUALS + this.getIdAsString() + DELIM;

		try
		{
			for ( int i = 0; i < this.getSegmentCount(); i++ )
			{
				debugData += "\t" + "segment " + i + " = " + new String(this.getSegment(i), this.encoding) + DELIM;
			}
		}
		catch (UnsupportedEncodingException e){	}

		return debugData;
	}

	/**
	 * Convert byte array representation of the raw IMS id field from the messages header to a string rep
	 * @return A String representation
	 */
	@Override
	public String getIdAsString()
	{
		return getByteArrayAsString(this.id);
	}
}
