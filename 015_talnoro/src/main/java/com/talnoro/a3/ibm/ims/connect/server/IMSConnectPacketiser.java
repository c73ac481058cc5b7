package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.packetiser.PacketiserBase;
import com.talnoro.config.Config;
import com.talnoro.ibm.ims.connect.nls.GHMessages;

import java.nio.ByteBuffer;

/**
 * Packetiser used to split up a stream containing an arbitrary number of IMS messages into the
 * component messages. The receipt of each will trigger a fireOnCompleteMessage message.
 */
public class IMSConnectPacketiser extends PacketiserBase
{
	/**
	 * Used to identify the packetiser in configuration
	 */
	public static final String TYPE = "IMS Connect"; //$NON-NLS-1$

	/**
	 * Retrieves the type identifier
	 *
	 * @return the type identifier for the packetiser.
	 */
	@Override
	public String getPacketiserType()
	{
		return TYPE;
	}



	/**
	 * @inheritDoc Packetiser#processBytes(byte[], boolean)
	 */
	@Override
	public void processBytes(byte[] bytes, boolean flush) throws PacketiserProcessingException
	{
		//Append the new block to the end of any contained by the packetiser
		if ( bytes != null )
		{
			m_rawData.append(bytes);
		}

		//Make certain that we have at least 4 bytes
		if ( m_rawData.length() < 4 )
		{
		    // Fewer than four bytes cannot hold the length prefix, so the data waits for more
		    // input.
		    return;
		}


		//Extract the message length from the first 4 bytes of the message
		byte[] temp = new byte[4];
		// Copies the first four bytes of the buffered data; the length prefix is a big-endian int
		// because ByteBuffer defaults to big-endian order.
		System.arraycopy(m_rawData.get(m_rawData.length()), 0, temp, 0, 4);

		// The length counts the prefix itself, so a value of 4 or less cannot describe a message
		// body and is not treated as one.
		int length = ByteBuffer.wrap(temp).getInt();

		//Handle we potentitally have at least one active message
		while ( length > 4 && length <= m_rawData.length() )
		{
		    //There is a complete message, send it to the Trans-Engine
		    fireOnCompleteMessage( m_rawData.get(length), flush && m_rawData.length() == length );
		    // Each complete message is taken in turn until no further complete message remains
		    // buffered.
		    m_rawData.delete(length);
		    if ( m_rawData.length() < 4 )
		    {
		        break;
		    }
		    System.arraycopy(m_rawData.get(m_rawData.length()), 0, temp, 0, 4);
		    length = ByteBuffer.wrap(temp).getInt();
		}

		//Handle if we are out of data, and should flush it
		if ( flush && m_rawData.length() > 0 )
		{
		    // On flush any leftover bytes, including a partial or bad-length message, are passed
		    // on as a final message so nothing stays buffered.
		    fireOnCompleteMessage( m_rawData.get(m_rawData.length()), true );
		    m_rawData.delete(m_rawData.length());
		}
	}

	/**
	 * @inheritDoc Packetiser#restoreSettingsState(Config)
	 */
	@Override
	protected void restoreSettingsState(Config saved) {}

	/**
	 * @inheritDoc Packetiser#saveSettingsState(Config)
	 */
	@Override
	protected void saveSettingsState(Config settings) {}


	/**
	 * @inheritDoc Packetiser#getNextPacketLength(byte[])
	 * @throws IllegalArgumentException Thrown if the length details of the IMS Connect message cannot be correctly examined
	 */
	@Override
	public int getNextPacketLength( byte[] bytes ) throws IllegalArgumentException
	{
	    final com.talnoro.a3.packetiser.ByteBuffer temp = new com.talnoro.a3.packetiser.ByteBuffer();
	    temp.append(bytes);

		//Make certain that we have at least 4 bytes
		if ( temp.length() < 4 )
		{
		    throw new IllegalArgumentException(GHMessages.IMSConnectTransportException_invalidMessageLength);
		}

		//Extract the message length from the first 4 bytes of the message
		byte[] buffer = new byte[4];
		// Same big-endian four-byte length prefix as processBytes; for example bytes 00 00 00 10
		// give a packet length of 16.
		System.arraycopy(temp.get(temp.length()), 0, buffer, 0, 4);

		int length = ByteBuffer.wrap(buffer).getInt();

		// A length of 4 or less is rejected, as in processBytes, because it holds no data after
		// the prefix.
		if ( length > 4 )
		{
		    return length;
		}
		else
		{
		    throw new IllegalArgumentException(GHMessages.IMSConnectTransportException_invalidMessageLength);
		}
	}

}
