/*
 * Parses a type-1 input message from a ByteBuffer into a list of byte-array segments and exposes
 * its control headers and user data. The constructor rejects other message types. It then cuts the
 * buffer into segments, runs the header and encoding steps, takes the trancode from the first data
 * segment, and builds the OTMA headers from the segments after the first. The segment list has a
 * fixed layout: index 0 is the leading length-prefixed segment and index 1 the first 32-byte
 * control header. Next come optionalHeaderLength optional headers, then alternating data segments
 * and 32-byte control headers. setBody, getUserData and getFlattenedUserData derive all their
 * indexes from that layout and from optionalHeaderLength.
 */
package com.talnoro.ibm.ims.connect.msg;

import com.talnoro.ibm.ims.connect.nls.GHBaseMessages;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Vector;

public class IMSType1InputMessage extends AbstractIMSInputMessage {
	/**
	 * Built from segments 1 to optionalHeaderLength+1, that is the first control header and the
	 * optional headers it announces.
	 */
	private IMSOTMAHeaders otmaHeaders;

	/**
	 * One parsed header for each control header that follows a data segment, added by setBody in
	 * segment order.
	 */
	private final Vector<IMSOTMAHeaders.MessageControlHeader> bodyMCHeaders = new Vector<IMSOTMAHeaders.MessageControlHeader>();

	/**
	 * The bitmap and count come from the first control header only; the count fixes where data
	 * starts in segments.
	 */
	private byte otmaHeaderBitmap;
	private int optionalHeaderLength;

	/**
	 * Bytes skipped at the start of each data segment before the trancode or user data.
	 */
	private final static int OFFSET = 2;

	public IMSType1InputMessage(final ByteBuffer buffer, String encodingHint) throws IOException {
		super(buffer, encodingHint);
		if (this.type == IMS_TYPE1_INPUT_MESSAGE) {
			segmentMessage(buffer);
			setheader();
			setEncoding();
			// The trancode is read only when a first data segment exists; with none, tranCode is
			// not assigned here.
			if(segments.size() > optionalHeaderLength + 2) {
				tranCode = getTranCodeInBody(OFFSET, segments.get(optionalHeaderLength + 2));
			}
			// subList excludes its end index, so with optionalHeaderLength 2 this passes segments
			// 1, 2 and 3.
			otmaHeaders = new IMSOTMAHeaders(segments.subList(1, optionalHeaderLength + 2), getEncoding(), otmaHeaderBitmap);
			setBody();

		} else {
			String message = GHBaseMessages.getInstance().getValue("IMSConnectTransportException_NoneType1MessagesNotRecognized");
			throw new IOException(message);
		}
	}
    @Override
	protected void segmentMessage(ByteBuffer buffer) {
		int curpos = 0;
		// curpos counts consumed bytes, each segment's 2-byte length field included; scanning
		// stops once it reaches llll minus 4.
		final int bytesToScan = llll - 4;

		// Each nested check ends parsing quietly when the declared length is used up, so a short
		// message yields fewer segments rather than an error.
		if(curpos < bytesToScan) {
			curpos += setSegmentWithLength(buffer);

			if(curpos < bytesToScan) {
				curpos += setMessageControlHeaderSegment(buffer);

				// Reads exactly the optional headers the control header announced; if the length
				// runs out first, the method returns and no data segment is stored.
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

	}

	/**
	 * The length value counts its own 2 bytes: a length of 12 stores 10 bytes and advances curpos
	 * by 12. A length below 2, or one exceeding what remains, raises RuntimeException; lengths
	 * above 32767 read as negative shorts and are rejected.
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
	 * Control headers have no length field and are always 32 bytes; ByteBuffer.get throws
	 * BufferUnderflowException if fewer remain.
	 */
	private int setMessageControlHeaderSegment(final ByteBuffer buffer){
		final int seglen = 32;
		final byte[] segment = new byte[seglen];
		buffer.get(segment, 0, seglen);
		segments.add(segment);

		byte prefixFlag = segment[15];
		// Reset on every control header; the parse loop keeps the values of the first one.
		optionalHeaderLength=0;
		otmaHeaderBitmap = 0;
		// Each of the three flag bits in byte 15 adds one optional header and one bitmap bit; for
		// example, flag 0xC0 gives bitmap 12 and count 2.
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

    @Override
	protected void setheader() {
		super.setheader();
	}

	private void setBody() {
		// Starts at the second control header, one past the first data segment, and steps over the
		// data segment between each pair of control headers.
		for (int i= optionalHeaderLength + 3; i < segments.size(); i += 2) {
			ByteBuffer buffer = ByteBuffer.wrap(segments.get(i));
			IMSOTMAHeaders.MessageControlHeader mcHeader = new IMSOTMAHeaders.MessageControlHeader(buffer, getEncoding());
			bodyMCHeaders.add(mcHeader);
		}
	}

    @Override
	public Map<String, String> toProperties() {
		Map<String, String> properties = super.toProperties();
		properties.put("DatastoreName", this.getByteArrayAsTrimmedString(otmaHeaders.getUserHeader().getDestId()));
		if(tranCode != null) {
			properties.put("TranCode", this.getByteArrayAsTrimmedString(tranCode));
		}
		return properties;
	}

	@Override
	public String toDebugString() {
		return super.toDebugString();
	}

	public IMSOTMAHeaders getOtmaHeaders() {
		return otmaHeaders;
	}

	public Vector<IMSOTMAHeaders.MessageControlHeader> getBodyMCHeaders() {
		return bodyMCHeaders;
	}

	public byte[][] getUserData() {
		int segmentCount = segments.size();
		// Every second segment from the first data segment is data, written to consecutive entries.
		byte[][] userData = new byte[(segmentCount - optionalHeaderLength - 1)/2][];
		// With one optional header and six segments (0 leading, 1 control, 2 optional, 3 data, 4
		// control, 5 data), the array has (6-1-1)/2 = 2 entries, read from segments 3 and 5.
		// Unlike the flattened form, the trancode stays in the first entry.
		for (int i = 0; i < segmentCount - optionalHeaderLength - 2; i+=2) {
			int segmentLength = segments.get(i + optionalHeaderLength + 2).length;
			int segmentUserDataLength = segmentLength - OFFSET;
			userData[i/2] = new byte[segmentUserDataLength];
			System.arraycopy(segments.get(i + optionalHeaderLength + 2), OFFSET, userData[i/2], 0, segmentUserDataLength);
		}
		return userData;
	}

	public byte[] getFlattenedUserData() {
		int segmentCount = segments.size();
		int userDataLength = 0;
		// Every second segment from the first data segment, minus OFFSET and, in the first one, the trancode
		for (int i = optionalHeaderLength + 2; i < segmentCount; i+=2) {
			int segmentLength = segments.get(i).length;
			// The constructor assigns tranCode whenever this loop has a first data segment.
			// Example: a 20-byte first segment with an 8-byte trancode adds 10 bytes, copied from
			// offset 10. Both loops must compute the same lengths so the copies fill the array
			// exactly.
			userDataLength += (segmentLength - OFFSET - (i == optionalHeaderLength + 2 ? tranCode.length : 0));
		}
		byte[] userData = new byte[userDataLength];
		int userDataOffset = 0;
		for (int i = optionalHeaderLength + 2; i < segmentCount; i+=2) {
			int segmentLength = segments.get(i).length;
			int segmentUserDataLength = segmentLength - OFFSET - (i == optionalHeaderLength + 2 ? tranCode.length : 0);
			System.arraycopy(segments.get(i), OFFSET + (i == optionalHeaderLength + 2 ? tranCode.length : 0), 
					userData, userDataOffset, segmentUserDataLength);
			userDataOffset += segmentUserDataLength;
		}
		return userData;
	}
}
