/*
 * Parses a type-2 input message. The buffer is split into segments, the first segment is read as a
 * fixed header, and later segments carry user data. Order matters in the constructor:
 * segmentMessage fills segments, and setheader then reads flags, trancode, destination and
 * optional security fields from the first segment. setEncoding then uses F1 from that header to
 * choose the text encoding. Only afterwards is the first data segment checked for its own
 * trancode, which replaces the header's when it is non-empty and not 8 bytes long.
 */
package com.talnoro.ibm.ims.connect.msg;

import com.talnoro.ibm.ims.connect.nls.GHBaseMessages;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class IMSType2InputMessage extends AbstractIMSInputMessage {
	/**
	 * Flag bytes at header offsets 26 to 29; f2, f3 and f4 back the commit mode, sync level and
	 * interaction type.
	 */
	private byte f1;
	private byte f2;
	private byte f3;
	private byte f4;
	private byte[] destId;
	private byte[] lTerm;
	/**
	 * These five stay null when the first segment ends before them.
	 */
	private byte[] racfUserid;
	private byte[] racfGroupname;
	private byte[] racfPW;
	private byte[] racfApplname;
	private byte[] rerouteName;
	
	private final static int OFFSET = 2;

	public IMSType2InputMessage(final ByteBuffer buffer, String encodingHint) throws IOException {
		super(buffer, encodingHint);
		if (this.type == IMS_TYPE2_INPUT_MESSAGE) {
			segmentMessage(buffer);
			setheader();
			setEncoding();
			// segments.get(1) throws if no segment follows the header.
			byte[] tranCodeInBody = getTranCodeInBody(OFFSET, segments.get(1));
			// Example: a 5-byte body trancode replaces the 8-byte header one, while an empty or
			// 8-byte result keeps the header value. Its length decides how many bytes
			// getFlattenedUserData strips.
			if(tranCodeInBody.length > 0 && tranCodeInBody.length != 8) {
				tranCode = tranCodeInBody;
			}
		} else {
			String message = GHBaseMessages.getInstance().getValue("IMSConnectTransportException_NoneType2MessagesNotRecognized");
			throw new IOException(message);
		}
	}

    @Override
	protected void setheader() {
		super.setheader();
		
		// Fields start at byte 26. f1 to f4, the trancode, destId and lTerm need 54 bytes in all,
		// and a shorter segment raises BufferUnderflowException.
		ByteBuffer buffer = ByteBuffer.wrap(segments.firstElement()).position(26);
		f1 = (byte)buffer.get();
		f2 = (byte)buffer.get();
		f3 = (byte)buffer.get();
		f4 = (byte)buffer.get();
		tranCode = new byte[8];
		buffer.get(tranCode, 0, 8);
		destId = new byte[8];
		buffer.get(destId, 0, 8);
		lTerm = new byte[8];
		buffer.get(lTerm, 0, 8);
		//Need to check if these exist otherwise we will throw an exception
		if(buffer.hasRemaining()) {
			// A field is read if any byte remains, so 1 to 7 leftover bytes still throw
			// BufferUnderflowException. Once one field is absent, every later one is null too.
			racfUserid = new byte[8];
			buffer.get(racfUserid, 0, 8);
		}
		if(buffer.hasRemaining()) {
			racfGroupname = new byte[8];
			buffer.get(racfGroupname, 0, 8);
		}
		if(buffer.hasRemaining()) {
			racfPW = new byte[8];
			buffer.get(racfPW, 0, 8);
		}
		if(buffer.hasRemaining()) {
			racfApplname = new byte[8];
			buffer.get(racfApplname, 0, 8);
		}
		if(buffer.hasRemaining()) {
			rerouteName = new byte[8];
			buffer.get(rerouteName, 0, 8);
		}
	}

    @Override
	protected void setEncoding() {
        // Needs f1, so setheader must run first. Example: ES 3 gives utf8 because bit 1 is tested
        // first, ES 2 gives ucs2, and ES 4 gives utf8. With F1 bit 0x20 clear, the superclass
        // choice applies.
        if ((getF1() & 0x20) == 0x20) {
            final byte es = this.getES();
            if ((es & 1) == 1) {
                encoding = "utf8";
            } else if ((es & 2) == 2) {
                encoding = "ucs2";
            }
            else {
                // fallback to default
                encoding = "utf8";
            }
        } else {
            super.setEncoding();
        }
    }
    
	@Override
	public byte[][] getUserData() {
		int segmentCount = segments.size();
		// Skips the header and the last segment, so five segments give three entries, from
		// segments 1, 2 and 3. The trancode stays in the first entry here.
		byte[][] userData = new byte[segmentCount-2][];
		for (int i = 0; i < segmentCount - 2; i++) {
			int segmentLength = segments.get(i+1).length;
			int segmentUserDataLength = segmentLength - OFFSET;
			userData[i] = new byte[segmentUserDataLength];
			System.arraycopy(segments.get(i + 1), OFFSET, userData[i], 0, segmentUserDataLength);
		}
		return userData;
	}

	@Override
	public byte[] getFlattenedUserData() {
		int segmentCount = segments.size();
		int userDataLength = 0;
		// All segments except the first and last, minus OFFSET and, in the first one, the trancode
		for (int i = 1; i < segmentCount - 1; i++) {
			int segmentLength = segments.get(i).length;
			// Example: with an 8-byte tranCode, a 30-byte first segment adds 20 bytes, copied from
			// offset 10.
			userDataLength += (segmentLength - OFFSET - (i == 1 ? tranCode.length : 0));
		}
		byte[] userData = new byte[userDataLength];
		int userDataOffset = 0;
		for (int i = 1; i < segmentCount - 1; i++) {
			int segmentLength = segments.get(i).length;
			int segmentUserDataLength = segmentLength - OFFSET - (i == 1 ? tranCode.length : 0);
			System.arraycopy(segments.get(i), OFFSET + (i == 1 ? tranCode.length : 0), 
					userData, userDataOffset, segmentUserDataLength);
			userDataOffset += segmentUserDataLength;
		}
		return userData;
	}
	
	public byte getF1() {
		return this.f1;
	}
	public byte getF2() {
		return this.f2;
	}
	public CommitMode getCommitMode() {
		return CommitMode.fromValue(this.f2);
	}
	public byte getF3() {
		return this.f3;
	}
	public SyncLevel getSyncLevel() {
		return SyncLevel.fromValue(this.f3);
	}
	public byte getF4() {
		return this.f4;
	}
	public byte[] getDestId() {
		return destId;
	}
	public String getDestIdAsString() {
		return getByteArrayAsTrimmedString(destId);
	}
	public byte[] getlTerm() {
		return lTerm;
	}
	public String getlTermAsString() {
		return getByteArrayAsTrimmedString(lTerm);
	}
	public byte[] getRacfUserid() {
		return racfUserid;
	}
	public String getRacfUseridAsString() {
		return getByteArrayAsTrimmedString(racfUserid);
	}
	public byte[] getRacfGroupname() {
		return racfGroupname;
	}
	public String getRacfGroupnameAsString() {
		return getByteArrayAsTrimmedString(racfGroupname);
	}
	public byte[] getRacfPW() {
		return racfPW;
	}
	public String getRacfPWAsString() {
		
		return getByteArrayAsTrimmedString(racfPW);
	}
	public byte[] getRacfApplname() {
		return racfApplname;
	}
	public String getRacfApplnameAsString() {
		return getByteArrayAsTrimmedString(racfApplname);
	}
	public byte[] getRerouteName() {
		return rerouteName;
	}
	public String getRerouteNameAsString() {
		return getByteArrayAsTrimmedString(rerouteName);
	}
	
	@Override
	public Map<String, String> toProperties() {
		Map<String, String> properties = super.toProperties();
		properties.put("DatastoreName", this.getDestIdAsString());
		// Unlike type-1 messages, TranCode is always put, from the header or body trancode chosen
		// in the constructor.
		properties.put("TranCode", this.getTranCodeAsString().trim());
		return properties;
	}
	
	public InteractionType getInteractionType() {
		// f4 is decoded with the message encoding and its first char is passed with f3; byte 0x40
		// is passed as a space without decoding.
		String messageTypeString = getByteArrayAsString(new byte[]{ f4 });
		return InteractionType.fromF3AndF4Values(f3, (f4 == (byte)0x40 ? ' ' : messageTypeString.charAt(0)));
	}
}
