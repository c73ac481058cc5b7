package com.talnoro.ibm.ims.connect.msg;

import com.talnoro.ibm.ims.connect.nls.GHBaseMessages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Map;
import java.util.Vector;

/**
 * Base abstract class required by both incoming requests to and responses from IMS
 */
public abstract class IMSMessage
{
    /**
     * Describes the different types of IMS message
     */

	public static final int IMS_TYPE1_INPUT_MESSAGE = 0;
	public static final int IMS_TYPE2_INPUT_MESSAGE = 1;
	public static final int IMS_TYPE1_OUTPUT_MESSAGE = 2;
	public static final int IMS_TYPE2_OUTPUT_MESSAGE = 3;
	public static final int IMS_UNKNOWN_MESSAGE = 4;

	/**
	 * Errors
	 */
	public static final String IMSConnectTransportException_invalidMessageLength = "IMSConnectTransportException_invalidMessageLength";
	public static final String IMSConnectTransportException_NoneType2MessagesNotRecognized = "IMSConnectTransportException_NoneType2MessagesNotRecognized";
	public static final String IMSConnectTransportException_NoneType1MessagesNotRecognized = "IMSConnectTransportException_NoneType1MessagesNotRecognized";


	/**
	 * Property names for an IMS message
	 */
	public static final String PROPERTYNAME_ENCODING = "encoding";
    public static final String PROPERTYNAME_ID = "id";


	/**
	 * Constants related to how we manage encoding of messages
	 */
	protected static final String CHARSET_USASCII = "US-ASCII";
	protected static final String ENCODING_CP037  = "cp037";
	protected static final String ENCODING_CP1252  = "cp1252";
	protected static final String ENCODING_UTF8  = "utf8";
	protected static final String ENCODING_UCS2  = "ucs2";

	//Definition of the encoding used with the message
	protected String encoding = null;

	/**
	 * The type of IMS message it is.
	 */
	protected int type = IMS_TYPE1_INPUT_MESSAGE;

	/**
	 * Length of the message as set in the header.
	 */
	protected int llll = 0;

	/**
	 * message id
	 */
	protected byte[] id;

	/**
	 * Message segments, each without its two-byte length field.
	 */
	protected final Vector<byte[]> segments = new Vector<byte[]>();


	/**
	 * Instantiate the IMS response reading data from the buffer
	 * specified
	 *
	 * @param buffer  The ByteBuffer containing the response.
	 * @param encoding The encoding to use for all converting.
	 * @throws NullPointerException       if the message is null
	 * @throws IOException                if the buffer holds at least 20 bytes and the input length
	 *                                    doesn't match the length of the data in the buffer.
	 */
	protected IMSMessage( ByteBuffer buffer, String encoding, boolean usingLLLL) throws IOException
	{
		this.encoding = encoding;


	    //Initialise the process
		if ( usingLLLL )
		{
			int blen = buffer.limit();
			if ( blen >= 20 )
			{
				// llll is read only when at least 20 bytes are present; shorter buffers keep an
				// llll of 0 and are not checked.
				this.llll = buffer.getInt();
	        	// The declared length must equal the buffer limit, which includes the four-byte
	        	// llll field itself.
	        	if ( blen != llll)
	        	{
					final String message = GHBaseMessages.getInstance().getValue(IMSConnectTransportException_invalidMessageLength);
					throw new IOException( message );
	        	}
			}
		}
		else
		{
			//Assume the non-segmenting length values
			this.llll = -1;
		}
	}


	/**
	 * Scans through the message and splits up the segments for the message
	 * @param buffer
	 * @throws RuntimeException
	 * @see IMSMessage#llll
	 */
	protected void segmentMessage( ByteBuffer buffer )
	{
		//Now populate the buffer
		int curpos = 0;
		int bytesToScan = -1;

		//If the llll has been set, then deal with that value instead of the actual buffer length
    	if ( this.llll != -1 )
		{
    		// The llll count includes its own four bytes, so only llll minus 4 bytes of segments
    		// remain; for example an llll of 24 leaves 20 bytes.
    		bytesToScan = llll-4;
		}
		else
		{
			bytesToScan = buffer.limit();
		}

		while ( curpos < bytesToScan )
		{
    		// Each segment starts with a big-endian two-byte length that includes itself, so a
    		// value of 10 holds 8 data bytes.
    		final int seglen = buffer.getShort();

    		if ( seglen < 2 )
    		{
    			throw new RuntimeException("Read segment length of " + seglen + " which is less than the size of the segment length field");
    		}

    		final int bytesToCopy = seglen-2;
    		if ( buffer.remaining() < bytesToCopy )
    		{
    			throw new RuntimeException("Read segment length of " + seglen + " which is more that the available data in the buffer");
    		}

    		final byte[] segment = new byte[bytesToCopy];
    		buffer.get(segment,0,bytesToCopy);


    		//Add the segment to the response
			segments.add(segment);
				// curpos goes up by the full segment length, including its two-byte length field.
				curpos += seglen;

			//Handle if we used a variant structure
			if ( this.llll == -1 )
			{
				//If the segment is at least 10 bytes long, then handle if we have found the asterisks in the ID
				if ( segment.length >= 10 )
				{
					final byte[] idToTest = new byte[8];
					System.arraycopy(segment, 2, idToTest, 0, 8);


					if ( isAsterisk(idToTest[0]) && isAsterisk(idToTest[7]) )
					{
						//We have found an asterisks ID that is at least 10 bytes long
						break;
					}
				}
			}

		}
	}


	/**
	 * Convert a byte array to a trimmed string using the message encoding
	 * @return A String representation
	 */
	protected String getByteArrayAsTrimmedString( byte[] array )
	{
		String strArray = getByteArrayAsString(array);
		if ( strArray != null )
		{
			strArray = strArray.trim();
		}

		return strArray;
	}

	/**
	 * Convert a byte array to a string using the message encoding
	 * @return A String representation
	 */
	protected String getByteArrayAsString( byte[] array )
	{
		//Handle if the array is null, so please be careful with this
		if ( array == null )
		{
			return null;
		}

		// Stays null when the encoding is not supported, so callers must allow for a null string.
		String strArray = null; //Stays null if the encoding is not supported
		try
		{
			strArray = new String(array, this.encoding);
		}
		catch (UnsupportedEncodingException e){}

		return strArray;
	}

	/**
	 * Getter method returning the ID relating to the message
	 *
	 * @return Byte array containing raw ID details from header
	 */
	public byte[] getId()
	{
		return id;
	}


	/**
	 * Getter method returning the ID relating to the message
	 *
	 * @return Trimmed String representation of the ID from the header
	 */
	public String getIdAsString()
	{
		return this.getByteArrayAsTrimmedString(id);
	}


	/**
	 * Returns a segment of the message.
	 *
	 * @param segment The segment number to retrieve the ByteArray.
	 * @return A byte array representation of the segment data.
	 * It is up to the callers responsibility to determine what it is going to do with the
	 * data.
	 */
	public byte[] getSegment(int segment)
	{
		return segments.elementAt(segment);
	}


	/**
	 * Getter method to retrieve the llll value read on start up. This value represents the total size
	 * of the message
	 *
	 * @return Int value representing the size of the entire message (including the llll field itself)
	 */
	public int getLlll()
	{
		return this.llll;
	}


	/**
	 * Getter method for the number of segments read on start up for the message.
	 *
	 * @return Integer of the number of segments in the message
	 */
	public int getSegmentCount()
	{
		return segments.size();
	}

	/**
	 * Returns the encoding used by the message
	 */
	public String getEncoding()
	{
		return this.encoding;
	}


	/**
	 * If no encoding has been set, determine it from the message ID: CP1252 when the ID
	 * is US-ASCII, otherwise CP037.
	 */
	protected void setEncoding()
	{
		//Determine if the encoding has been set
		if ( this.encoding == null || this.encoding.trim().length() == 0 )
		{
			//Before we do anything, we need to determine how to use the encoding by looking at the ID
			//First step is to check if the 8 bytes are US-ASCII or not
			boolean isFlaggedAsUSASCII = true; // By default, the 8 bytes will be US-ASCII, therefore, make certain we detect something is not
			// A strict US-ASCII decoder reports any byte of 0x80 or above as an error, and this is
			// what tells ASCII apart from EBCDIC.
			final CharsetDecoder d = Charset.forName( CHARSET_USASCII ).newDecoder();

			try
			{
				// Assumes id is already set; a null id throws from wrap.
				d.decode(ByteBuffer.wrap(this.id));
			}
			catch (CharacterCodingException e)
			{
	    		isFlaggedAsUSASCII = false;
			}



			//We need to determine how to read the message contents.
			//Determine if the header was encoded on a mainframe (CP037) or otherwise Windows.
			if ( isFlaggedAsUSASCII )
			{
				//We have detected US_ASCII so therefore the message was not created on Z/OS (using CP037)
				//Note: So these formats are much easier to read as they can be Window formats (CP1252)
				this.encoding = ENCODING_CP1252;
			}
			else
			{
				//Not US-ASCII so have to just treat the message as using CP037
				//This is done when the message has been created by a mainframe
				this.encoding = ENCODING_CP037;
			}
		}
	}


	/**
	 * Setter method for the encoding used by the message
	 * @param encoding
	 */
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}


	/**
	 * Returns a byte array of all the user data specific to the instance. The user data
	 * is stored in a two-dimension byte array. Depending on the type of message, the
	 * field in the array can represent other similar but not equal user data.
	 *
     * @return A two-dimensional array of the byte array representations. Each segment within
     * the IMS message equates to a single byte array.
     */
	public abstract byte[][] getUserData();

	/**
	 * Returns a byte array of all the user data specific to an instance of
	 * an IMSMessage class.
	 *
     * @return A single dimensional byte array of the user data.
     */
	public abstract byte[] getFlattenedUserData();



	/**
	 * Represents the IMS message header values to a string-based key/value pair list.
	 *
	 * @return key/value pair list of the IMS Connect message
	 */
	public abstract Map<String, String> toProperties();


	/**
	 * Returns a String representation of the message
	 *
	 * @return A string-based representation of the message and its header values on the loggger
	 */
	public abstract String toDebugString();



	/**
	 * Determine if the byte is equivalent to an asterisk
	 *
	 * @param byteToCheck
	 * @return true if the byte is an EBCDIC or ASCII asterisk
	 */
	public static boolean isAsterisk(byte byteToCheck)
	{
		boolean isAsterisk = false;
		// 0x2A is the ASCII asterisk and 0x5C the EBCDIC asterisk, so both encodings are
		// recognised.
		if ( byteToCheck == (byte)0x5C || byteToCheck == (byte)0x2A )
		{
			isAsterisk = true;
		}

		return isAsterisk;
	}


	/**
	 * Determine whether message is Type 1, Type 2 or unknown
	 * @param isInputMessage - Boolean flag to determine if this should deal with the request or response
	 * @param buffer
	 * @param Irm - Required value in case the message only represents IRM data
	 * @return int value indicating the message type {@link IMSMessage#IMS_TYPE1_INPUT_MESSAGE}
	 *
	 */
	public static int getIMSMessageType( boolean isInputMessage, ByteBuffer buffer, String Irm )
	{
		//Check to see if the message has a valid array
		if ( buffer != null && buffer.array().length != 0 )
		{
			//If we are dealing with a HOST REQUEST, then check the flag byte immediately
			if ( isInputMessage )
			{
				// Absolute get at 20 does not move the position; rewind still resets it to 0 for
				// callers.
				byte flags = buffer.get( 20 );
				buffer.rewind();

				if ( ( flags & 0x80 ) == 0x80 )
				{
					return IMSMessage.IMS_TYPE1_INPUT_MESSAGE;
				}
				else
				{
					return IMSMessage.IMS_TYPE2_INPUT_MESSAGE;
				}
			}
			else
			{
				//If the metastores is IRM only, then this message will return
				if ( Irm != null &&
					 Irm.trim().length() != 0 &&
					 !"*SAMPL1*".equals(Irm) )
				{
					return IMSMessage.IMS_TYPE2_OUTPUT_MESSAGE;
				}


				//If we are dealing with a HOST RESPONSE, then check for the ID byte patterns at position 4
				byte[] id = new byte[8];
				// Skips the four-byte length so the id is read from bytes 4 to 11.
				buffer = (ByteBuffer) buffer.position(4); //skip the length
				buffer.get(id,0,8);


				// The buffer is rewound so callers read it from the start.
				buffer.rewind();

				if ( IMSMessage.isAsterisk( id[0] ) &&
						IMSMessage.isAsterisk( id[7] ) )
				{
					return IMSMessage.IMS_TYPE1_OUTPUT_MESSAGE;
				}
				else
				{
					return IMSMessage.IMS_TYPE2_OUTPUT_MESSAGE;
				}
			}
		}
		else
		{
			//We have received an empty response or no response
			return IMSMessage.IMS_UNKNOWN_MESSAGE;
		}
	}
}
