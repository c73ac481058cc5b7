package com.talnoro.ibm.ims.connect.msg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an IMS Connect request.
 */
public abstract class AbstractIMSInputMessage extends IMSMessage
{
	//Static Name Definitions
	public static final String PROPERTYNAME_CLIENTID = "clientid";
	public static final String PROPERTYNAME_DATASTORE_NAME = "DatastoreName";
	public static final String PROPERTYNAME_TRAN_CODE = "TranCode";
	public static final String PROPERTYNAME_MESSAGE_TYPE = "MessageType";

	public static final String TIMER_SUFFIX_SECONDS = " seconds";
	public static final String TIMER_SUFFIX_MINUTES = " minutes";

	protected short rsv;
	protected int   reserved;
	protected byte  f5;
	protected byte  timer;
	protected byte  soct;
	protected byte  es;
	protected byte[] clientId;
	protected byte[] tranCode;

	/**
	 * Instantiate the message with using the supplied query.
	 * @param buffer {@link ByteBuffer} to extract message data from
	 * @param encoding The name of the encoding to use for the message.
	 * @throws NullPointerException It the buffer is <code>null</code> then a NullPointerException is thrown.
	 * @throws IOException          Raised if the buffer holds at least 20 bytes and the message's llll value
	 *                              does not match the length of the buffer.
	 */
	public AbstractIMSInputMessage( ByteBuffer buffer, String encoding ) throws IOException
	{
		super(buffer, encoding, true);

		// Byte 20 of the input holds flag bits; when the high bit (0x80) is set the message is
		// type 1, otherwise type 2.
		final byte flags = buffer.get(20);
		if ( ( flags & 0x80 ) == 0x80 )
		{
			this.type = IMSMessage.IMS_TYPE1_INPUT_MESSAGE;
		}
		else
		{
			this.type = IMSMessage.IMS_TYPE2_INPUT_MESSAGE;
		}
	}

	/**
	 * @inheritDoc IMSMessage#setheader()
	 */
	protected void setheader()
	{
		// Reads the header fields in wire order from the first segment; the order must match the
		// layout, because each get moves the position on.
		ByteBuffer buffer = ByteBuffer.wrap(segments.firstElement());

		//Handle any common values
		rsv = buffer.getShort();
		id = new byte[8];
		buffer.get(id,0,8);
		reserved = buffer.getInt();


		//Flag, timer, socket connection type and ES bytes
		f5 = buffer.get();
		timer = buffer.get();
		soct = buffer.get();
		es = buffer.get();

		//Client id follows the flag bytes
		clientId = new byte[8];
		buffer.get(clientId,0,8);
	}


	/**
	 * Reads up the data from the body segment to determine the trancode
	 * @param offset
	 * @param firstSegByteRepresentation
	 * @return byte[] representation of the trancode
	 */
	protected byte[] getTranCodeInBody( int offset, byte[] firstSegByteRepresentation )
	{
		//Read the trancode from the first segment
		byte ASCII_SPACE = (byte) 0x40;
		try
		{
			// If the encoding is supported, its own space byte replaces the 0x40 default, which is
			// the space in cp037.
			ASCII_SPACE = " ".getBytes(this.encoding)[0];
		}
		catch (UnsupportedEncodingException e1){
		}

		if ( firstSegByteRepresentation != null && firstSegByteRepresentation.length > offset )
		{
			//Need to loop through the 8 bytes to determine the trancode.
			boolean spacesFound = false;
			int endPos = -1;
			// Only indexes up to 9 are scanned for the first space; a trancode starting at offset
			// 2 therefore has at most 8 bytes.
			for ( int i = offset; i < 10 && i < firstSegByteRepresentation.length; i++ )
			{
				//Determine how many characters are blanks
				if ( firstSegByteRepresentation[i] == ASCII_SPACE )
				{
					spacesFound = true;
				}

				//Check from the point when we started find the spaces
				if ( spacesFound && firstSegByteRepresentation[i] != ASCII_SPACE )
				{
					endPos = i-1;
					break;
				}
			}

			//Handle if we found some blanks, but they were all blank
			if ( spacesFound && endPos == -1 )
			{
				// All bytes through index 9 were spaces once padding began, so the scan goes on
				// past 10 until the first non-space byte.
				endPos = Math.min(9, firstSegByteRepresentation.length - 1);
				for ( int i = 10; i < firstSegByteRepresentation.length; i++ )
				{
					if ( firstSegByteRepresentation[i] != ASCII_SPACE )
					{
						endPos = i-1;
						break;
					}
				}
			}

			//If we don't have any spaces, then the trancode covers the full 8-characters
			if ( spacesFound )
			{
				//The field is padded out with spaces
				byte[] trancode = new byte[endPos-offset+1];
				System.arraycopy(firstSegByteRepresentation, offset, trancode, 0, trancode.length);

				//Convert and return
				return trancode;
			}
			else
			{
				//The field is padded out with spaces, but how far?
				endPos = Math.min(10, firstSegByteRepresentation.length);
				for ( ; endPos < firstSegByteRepresentation.length; endPos++ )
				{
					//Determine how many characters are blanks, if we found a character, break out
					if ( firstSegByteRepresentation[endPos] != ASCII_SPACE )
					{
						break;
					}
				}

				//The field is padded out with spaces
				byte[] trancode = new byte[endPos-offset];
				System.arraycopy(firstSegByteRepresentation, offset, trancode, 0, trancode.length);

				//Convert and return
				return trancode;
			}
		}

		//Default to nothing to ensure the field is always set
		return new byte[0];
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ibm.ims.connect.msg.IMSMessage#getLlll()
	 */
	@Override
	public int getLlll()
	{
		return this.llll;
	}

	public String getTimerAsString()
	{
		// The timer byte is masked to 0..255. For example 30 gives (30-20)*0.05 = 0.5 seconds, 50
		// gives 11 seconds and 100 gives 2 minutes.
		long tmp = timer & 0xFF;
		float decimal = 0;
		String suffix = TIMER_SUFFIX_SECONDS;
		if ( tmp <= 25 )
		{
			//0-25 are in 1/100ths of a second
			decimal = (float) (tmp * 0.01);
		}
		else if ( tmp <= 39 )
		{
			//26-39 are in 1/20ths of a second
			tmp -= 20;
			decimal = (float) (tmp * 0.05);
		}
		else if ( tmp <= 98 )
		{
			//40-98 are in seconds
			tmp -= 39;
			decimal = tmp;
		}
		else if ( tmp <= 147 )
		{
			//99-147 are in minutes
			tmp -= 98;
			decimal = tmp;
			suffix = TIMER_SUFFIX_MINUTES;
		}

		// Values above 147 fall through with a decimal of 0, giving "0.0 seconds".
		return Float.toString(decimal) + suffix;
	}

	/**
	 * Returns the socket connection type given by the flag value in the message header.
	 *
	 * @return the socket connection type
	 */
	public SocketConnectionType getSocketConnectionType()
	{
		return SocketConnectionType.fromValue(this.soct);
	}

	/**
	 * Returns the ES (sync/async) flag for the message
	 *
	 * @return Byte value representing the same ES value
	 */
	public byte getES()
	{
		return this.es;
	}


	/**
	 * Read the client id from the message header
	 * @return A trimmed String representation of the client ID
	 */
	public String getClientIdAsString()
	{
		return getByteArrayAsTrimmedString(clientId);
	}


	/**
	 * Read the transaction code from the full message
	 * @return A trimmed String representation of the transaction code
	 */
	public String getTranCodeAsString()
	{
		return getByteArrayAsString(this.tranCode).trim();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ibm.ims.connect.msg.IMSMessage#toProperties()
	 */
	@Override
	public Map<String, String> toProperties()
	{

		//Populate a hashtable with key fields
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(	PROPERTYNAME_ENCODING, this.getEncoding() );
		properties.put( PROPERTYNAME_ID, this.getIdAsString() );
		properties.put( PROPERTYNAME_CLIENTID, this.getClientIdAsString() );
		// The message type is stored as its int constant, for example "0" for a type 1 input
		// message.
		properties.put( PROPERTYNAME_MESSAGE_TYPE, new Integer(type).toString() );

		return properties;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ibm.ims.connect.msg.IMSMessage#toDebugString()
	 */
	@Override
	public String toDebugString()
	{
		final StringBuilder debugData = new StringBuilder();

		debugData.append(PROPERTYNAME_ENCODING).append("=").append(this.getEncoding()).append("\n");
		debugData.append(PROPERTYNAME_ID).append("=").append(this.getIdAsString()).append("\n");
		debugData.append(PROPERTYNAME_CLIENTID).append("=").append(this.getClientIdAsString());

		try
		{
			for ( int i = 0; i < this.getSegmentCount(); i++ )
			{
				// Segments are decoded with the message encoding; an unsupported encoding ends the
				// loop and leaves a partial debug string.
				debugData.append("\nsegment ").append(new String(this.getSegment(i), this.encoding));
			}
		}
		catch (UnsupportedEncodingException e){}

		return debugData.toString();
	}

}
