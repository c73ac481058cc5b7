/*
 * Decodes the OTMA header segments of a message from their raw byte arrays. The first list entry
 * is always read as the message control header. The optional state, security and user headers then
 * take the following entries, in that fixed order, but only when their bitmap bit is set and an
 * entry is left. Every getter reads through Fields, which pads short data with zero bytes, so a
 * truncated segment gives zeros or blank text instead of an exception. Text is decoded in the
 * given encoding and trimmed.
 */
package com.talnoro.ibm.ims.connect.msg;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The OTMA headers of a Type-1 message: the 32-byte message control header, then the optional
 * state data, security data and user data headers that its prefix flag announces (bitmap 8, 4, 2).
 * The optional headers come without their two-byte length field; the layouts are those the
 * populateType1* encoders of IMSConnectMessageUtils write.
 */
public class IMSOTMAHeaders
{
	/**
	 * Always set. The three optional headers below stay null when their bit is clear or the list
	 * has run out.
	 */
	private final MessageControlHeader cmHeader;
	private StateDataHeader stateHeader;
	private SecurityDataHeader secHeader;
	private UserDataHeader userHeader;

	public IMSOTMAHeaders(List<byte[]> headers, String encoding, byte bitmap)
	{
		// The list must hold at least one entry; List.get throws on an empty list.
		cmHeader = new MessageControlHeader(ByteBuffer.wrap(headers.get(0)), encoding);
		// i is the index of the next unused segment. A missing optional header consumes no entry,
		// so with bitmap 0x0A and three entries, the state header comes from entry 1, the user
		// header from entry 2, and secHeader stays null.
		int i = 1;
		if ((bitmap & 8) == 8 && i < headers.size())
			stateHeader = new StateDataHeader(headers.get(i++), encoding);
		if ((bitmap & 4) == 4 && i < headers.size())
			secHeader = new SecurityDataHeader(headers.get(i++), encoding);
		if ((bitmap & 2) == 2 && i < headers.size())
			userHeader = new UserDataHeader(headers.get(i++), encoding);
	}

	public MessageControlHeader getCmHeader() { return cmHeader; }
	public StateDataHeader getStateHeader() { return stateHeader; }
	public SecurityDataHeader getSecHeader() { return secHeader; }
	public UserDataHeader getUserHeader() { return userHeader; }

	/** Fields of one header segment: bytes at an offset, read as text in the message encoding. */
	static class Fields
	{
		final byte[] data;
		final String encoding;

		Fields(byte[] data, String encoding)
		{
			this.data = data;
			this.encoding = encoding;
		}

		/**
		 * An offset past the end reads as zero, never as an exception.
		 */
		byte b(int off) { return off < data.length ? data[off] : 0; }

		byte[] bytes(int off, int len)
		{
			// Bytes beyond the data stay zero. For example, bytes(30, 4) on 32 bytes of data
			// copies two bytes and leaves the last two at 0.
			byte[] out = new byte[len];
			if (off < data.length)
				System.arraycopy(data, off, out, 0, Math.min(len, data.length - off));
			return out;
		}

		/**
		 * ByteBuffer reads big-endian by default, and the mask turns the result into 0..65535;
		 * bytes FF FE give 65534.
		 */
		int u16(int off) { return ByteBuffer.wrap(bytes(off, 2)).getShort() & 0xffff; }

		/**
		 * A signed big-endian read, so a set high bit gives a negative number.
		 */
		int s32(int off) { return ByteBuffer.wrap(bytes(off, 4)).getInt(); }

		String text(int off, int len)
		{
			try
			{
				// trim() strips characters up to U+0020 at both ends, so blank padding is removed.
				// Zero filler is also removed in encodings that map a zero byte to U+0000.
				return new String(bytes(off, len), encoding).trim();
			}
			catch (UnsupportedEncodingException e)
			{
				// Any *AsString getter returns null when the encoding name is not supported.
				return null;
			}
		}
	}

	/** 32 bytes: levels and flags, tpipe name, chain state and prefix flags, sequence numbers and codes. */
	public static class MessageControlHeader extends Fields
	{
		public MessageControlHeader(ByteBuffer buffer, String encoding)
		{
			// read() advances the caller's buffer past the bytes it takes.
			super(read(buffer), encoding);
		}

		private static byte[] read(ByteBuffer buffer)
		{
			// At most 32 bytes are taken; a shorter buffer gives shorter data, which the getters
			// pad with zeros.
			byte[] data = new byte[Math.min(32, buffer.remaining())];
			buffer.get(data);
			return data;
		}

		public byte getArchLevel() { return b(0); }
		public byte getMessageType() { return b(1); }
		public byte getResponseIndicator() { return b(2); }
		public byte getCcIndicator() { return b(3); }
		public byte getCommandType() { return b(4); }
		public byte getProcessingFlag() { return b(5); }
		public String getTpipeNameAsString() { return text(6, 8); }
		public byte getChainStateFlag() { return b(14); }
		public byte getPrefixFlag() { return b(15); }
		public byte[] getSendSN() { return bytes(16, 4); }
		/**
		 * The cast back to short makes codes above 32767 negative; 0x8001 gives -32767.
		 */
		public short getSenseCode() { return (short) u16(20); }
		public short getOTMAReasonCode() { return (short) u16(22); }
		/**
		 * Read as a signed int, so a value with the high bit set prints with a minus sign.
		 */
		public String getRmsnAsString() { return Integer.toString(s32(24)); }
		public String getSegmentSNAsString() { return Integer.toString(u16(28)); }
	}

	/** 70 bytes after the length: four flags, map name, conversation id, correlator, context id, lterm, user data. */
	public static class StateDataHeader extends Fields
	{
		StateDataHeader(byte[] data, String encoding) { super(data, encoding); }

		public byte getImsStateFlag() { return b(0); }
		public byte getSyncFlag() { return b(1); }
		public byte getSyncLevel() { return b(2); }
		public byte getPurgeFlag() { return b(3); }
		public String getMapNameAsString() { return text(4, 8); }
		public String getConvIdAsString() { return text(12, 16); }
		public String getCorrelatorAsString() { return text(28, 16); }
		public String getContextIdAsString() { return text(44, 16); }
		public String getlTermNameAsString() { return text(60, 8); }
		public int getHeaderUserDataLength() { return u16(68); }
		/**
		 * The declared length is clamped to the bytes present after offset 70, and to zero. A
		 * length of 100 on 90 bytes of data reads text(70, 20).
		 */
		public String getHeaderUserDataAsString() { return text(70, Math.max(0, Math.min(getHeaderUserDataLength(), data.length - 70))); }
	}

	/** After the length: flag, field length, then user id, group id and user token, each as length, type, value. */
	public static class SecurityDataHeader extends Fields
	{
		SecurityDataHeader(byte[] data, String encoding) { super(data, encoding); }

		public byte getSecurityFlag() { return b(0); }
		public byte getUserIdType() { return b(3); }
		public String getUserIdAsString() { return text(4, 8); }
		public byte getGroupIdType() { return b(13); }
		public String getGroupIdAsString() { return text(14, 8); }
		/**
		 * Read as an unsigned byte. The token text is this length minus 2, so 10 reads 8
		 * characters from offset 24; 0 or 1 reads nothing because of the max(0, ...) guard.
		 */
		public int getUtFieldsLength() { return b(22) & 0xff; }
		public byte getUserTokenType() { return b(23); }
		public String getUserTokenAsString() { return text(24, Math.max(0, getUtFieldsLength() - 2)); }
	}

	/** 254 bytes after the length; the first 98 as the encoders write them, then the remote and token fields. */
	public static class UserDataHeader extends Fields
	{
		UserDataHeader(byte[] data, String encoding) { super(data, encoding); }

		/**
		 * The same eight bytes as getDestIdAsString, returned undecoded.
		 */
		public byte[] getDestId() { return bytes(2, 8); }
		public String getDestIdAsString() { return text(2, 8); }
		public String getClientIdAsString() { return text(10, 8); }
		public String getPortIdAsString() { return text(18, 8); }
		public String getLogonTokenAsString() { return text(26, 8); }
		public int getCommReturnCode() { return s32(34); }
		public String getCommReasonCodeAsString() { return text(38, 8); }
		public String getResponseTokenAsString() { return text(46, 4); }
		public String getRacfPasswordAsString() { return text(50, 8); }
		public byte getUdFlag1() { return b(58); }
		public byte getUdFlag2() { return b(59); }
		public byte getUdFlag3() { return b(60); }
		public byte getTimer() { return b(61); }
		public String getUstatAddressAsString() { return text(62, 4); }
		public String getAppNameAsString() { return text(66, 8); }
		public byte[] getRrsReturnCode() { return bytes(74, 4); }
		public byte getUdArchLevel() { return b(78); }
		public byte getProtocolLevel() { return b(79); }
		public String getRerouteNameAsString() { return text(90, 8); }
		public String getAdaptorNameAsString() { return text(98, 8); }
		public String getDriverNameAsString() { return text(106, 8); }
		public String getLocalIMSIdAsString() { return text(114, 8); }
		public String getRemoteIMSConnAsString() { return text(122, 8); }
		public String getRemoteIMSIdAsString() { return text(130, 8); }
		public String getRemoteTranCodeAsString() { return text(138, 8); }
		public String getRemoteUserIdAsString() { return text(146, 8); }
		public String getSessionTokenAsString() { return text(154, 8); }
		public String getTranExpirationTimeAsString() { return text(162, 8); }
		/**
		 * Unsigned 16-bit length, read in the same way as the state header's user-data length.
		 */
		public int getCorrelationTokenLength() { return u16(170); }
		public String getImsIdAsString() { return text(172, 8); }
		public String gettMemberTokenAsString() { return text(180, 16); }
		public String getOtmaMessageTokenAsString() { return text(196, 16); }
		public String getOtmaTpipeNameAsString() { return text(212, 8); }
		public String getIcalUserIdAsString() { return text(220, 8); }
	}
}
