/*
 * Parses a type-1 output message whose 8-byte id must read "*HWSJAV*", and exposes its control
 * headers and user data. segmentMessage reads the id into the id field rather than into a segment.
 * It then stores the first 32-byte control header, the optional headers it announces, and
 * alternating data segments and 32-byte control headers. The constructor does not call
 * segmentMessage itself; it uses id, optionalHeaderLength and segments as they stand after the
 * superclass constructor, checks the id, then builds the OTMA headers and the body control
 * headers. The first data segment sits at index optionalHeaderLength+1, and data recurs at every
 * second segment after it.
 */
package com.talnoro.ibm.ims.connect.msg;

import com.talnoro.ibm.ims.connect.nls.GHBaseMessages;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class IMSType1OutputMessage extends AbstractIMSOutputMessage {

	public static final String IMSConnectTransportException_InvalidType1OutputMessage = "IMSConnectTransportException_InvalidType1OutputMessage";

	private final IMSOTMAHeaders otmaHeaders;

	private final Vector<IMSOTMAHeaders.MessageControlHeader> bodyMCHeaders = new Vector<IMSOTMAHeaders.MessageControlHeader>();

	private final static String ID_HWSJAV = "*HWSJAV*";

	
	/**
	 * These fields have no initializer; an initializer would run after the superclass constructor
	 * and overwrite any value set while it ran.
	 */
	private byte otmaHeaderBitmap;
	private int optionalHeaderLength;

	/**
	 * Bytes skipped at the start of each data segment before user data.
	 */
	private final static int OFFSET = 2;
	
	public IMSType1OutputMessage(final ByteBuffer buffer, String encodingHint) throws IOException {
		super(buffer, encodingHint, true);

		if (this.type == IMS_TYPE1_OUTPUT_MESSAGE) {
			// The id is compared after trimming; any other value raises IOException with a
			// localized message.
			String responseId = this.getByteArrayAsTrimmedString(id);
			if(ID_HWSJAV.compareTo(responseId) != 0) {
				String message = GHBaseMessages.getInstance().getValue(IMSConnectTransportException_InvalidType1OutputMessage);
				throw new IOException(message);
			}
			//The id is not stored as a segment, so the headers are the segments between index 0 and optionalHeaderLength+1
			otmaHeaders = new IMSOTMAHeaders(segments.subList(0, optionalHeaderLength + 1), getEncoding(), otmaHeaderBitmap);
			setBody();
		} else {
			String message = GHBaseMessages.getInstance().getValue("IMSConnectTransportException_NoneType1MessagesNotRecognized");
			throw new IOException(message);
		}
	}

	private void setBody() {
		// Control headers follow each data segment, at optionalHeaderLength+2 and every second
		// index after it, for example 3 and 5 with one optional header.
		for (int i=optionalHeaderLength + 2; i < segments.size(); i += 2) {
			ByteBuffer buffer = ByteBuffer.wrap(segments.get(i));
			IMSOTMAHeaders.MessageControlHeader mcHeader = new IMSOTMAHeaders.MessageControlHeader(buffer, getEncoding());
			bodyMCHeaders.add(mcHeader);
		}
	}
    
    @Override
	protected void segmentMessage(ByteBuffer buffer) {
		int curpos = 0;
		// curpos includes the 8 id bytes and every 2-byte length field; scanning stops once it
		// reaches llll minus 4.
		final int bytesToScan = llll - 4;

		// The id is read and the encoding set before any length check, so these 8 bytes must be
		// present even in a minimal message.
		this.id = new byte[8];
		buffer.get(this.id, 0, 8);
		curpos=8;
		setEncoding();
		
		if(curpos < bytesToScan) {
			curpos += setMessageControlHeaderSegment(buffer);

			// Reads only the optional headers announced; if the length runs out first, the method
			// returns with no data segment stored.
			for(int i=0; i < optionalHeaderLength; i++){
				if(curpos >= bytesToScan) {
					return;
				}
				curpos += setSegmentWithLength(buffer);
			}

			if(curpos < bytesToScan) {
				//these segments do not start with a message control header
				curpos += setSegmentWithLength(buffer);

				while(curpos < bytesToScan) {
					// The optional-header count and bitmap stay those of the first control header.
					final int headerCount = optionalHeaderLength;
					final byte headerBitmap = otmaHeaderBitmap;
					curpos += setMessageControlHeaderSegment(buffer);
					optionalHeaderLength = headerCount;
					otmaHeaderBitmap = headerBitmap;
					if(curpos < bytesToScan) {
						curpos += setSegmentWithLength(buffer);
					}
				}
			}
		}

	}

	/**
	 * The length value counts its own 2 bytes, so a length of 12 stores 10 bytes and advances
	 * curpos by 12. Negative or oversized lengths raise RuntimeException.
	 */
	private int setSegmentWithLength(final ByteBuffer buffer){
		final int seglen = buffer.getShort();
		final int bytesToCopy = seglen - 2;
		if(bytesToCopy < 0 || buffer.remaining() < bytesToCopy)
		{
			throw new RuntimeException("Invalid segment length of " + bytesToCopy + ", buffer only contains " + buffer.remaining());
		}
		final byte[] segment = new byte[bytesToCopy];
		buffer.get(segment, 0, bytesToCopy);
		segments.add(segment);
		return seglen;
	}

	/**
	 * Always 32 bytes with no length field. Bits 0x80, 0x40 and 0x20 of byte 15 each add one
	 * optional header and set bitmap bit 8, 4 or 2; for example, 0xA0 gives bitmap 10 and count 2.
	 */
	private int setMessageControlHeaderSegment(final ByteBuffer buffer){
		final int seglen = 32;
		final byte[] segment = new byte[seglen];
		buffer.get(segment, 0, seglen);
		segments.add(segment);

		byte prefixFlag = segment[15];
		optionalHeaderLength=0;
		otmaHeaderBitmap = 0;
		if((prefixFlag & 0x80) == 0x80) {
			otmaHeaderBitmap |= 8;
			optionalHeaderLength++;
		}
		if((prefixFlag & 0x40) == 0x40) {
			otmaHeaderBitmap |= 4;
			optionalHeaderLength++;
		}
		if((prefixFlag & 0x20) == 0x20) {
			otmaHeaderBitmap |= 2;
			optionalHeaderLength++;
		}

		return seglen;
	}

	
	public static String getImsconnecttransportexceptionInvalidtype1outputmessage() {
		return IMSConnectTransportException_InvalidType1OutputMessage;
	}

	public byte[] getId() {
		return id;
	}

	public IMSOTMAHeaders getOtmaHeaders() {
		return otmaHeaders;
	}

	public Vector<IMSOTMAHeaders.MessageControlHeader> getBodyMCHeaders() {
		return bodyMCHeaders;
	}

	public static String getIdHwsjav() {
		return ID_HWSJAV;
	}
	
	public byte[][] getUserData() {
		byte[][] userData = null;
		// Here the id is compared untrimmed; on a mismatch the method returns null, not an empty
		// array.
		String responseId = getByteArrayAsString(id);
		if (ID_HWSJAV.compareTo(responseId) == 0) {
			int segmentCount = segments.size();
			// Every second segment after the headers is data, written to consecutive entries.
			userData = new byte[(segmentCount-optionalHeaderLength)/2][];
			// With one optional header and five segments (0 control, 1 optional, 2 data, 3
			// control, 4 data), the array has (5-1)/2 = 2 entries, from segments 2 and 4. A
			// trailing control header without data adds none: (4-1)/2 = 1.
			for (int i = optionalHeaderLength + 1; i < segmentCount; i+=2) {
				int segmentLength = segments.get(i).length;
				int segmentUserDataLength = segmentLength - OFFSET;
				userData[(i-optionalHeaderLength-1)/2] = new byte[segmentUserDataLength];
				System.arraycopy(segments.get(i), OFFSET, userData[(i-optionalHeaderLength-1)/2], 0, segmentUserDataLength);
			}
		}
		return userData;
	}

	public byte[] getFlattenedUserData() {
		byte[] userData = null;
		String responseId = getByteArrayAsString(id);
		// Returns null when the untrimmed id differs. No trancode is removed here; the first loop
		// sizes the array so the second fills it exactly.
		if (ID_HWSJAV.compareTo(responseId) == 0) {
			int segmentCount = segments.size();
			int userDataLength = 0;
			// Every second segment after the headers, minus OFFSET
			for (int i = optionalHeaderLength + 1; i < segmentCount; i+=2) {
				int segmentLength = segments.get(i).length;
				userDataLength += (segmentLength - OFFSET);
			}
			userData = new byte[userDataLength];
			int userDataOffset = 0;
			for (int i = optionalHeaderLength + 1; i < segmentCount; i+=2) {
				int segmentLength = segments.get(i).length;
				int segmentUserDataLength = segmentLength - OFFSET;
				System.arraycopy(segments.get(i), OFFSET, 
						userData, userDataOffset, segmentUserDataLength);
				userDataOffset += segmentUserDataLength;
			}
		}
		return userData;
	}
}
