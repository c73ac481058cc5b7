/*
 * Parses a type-2 output message and extracts its id, response codes and user data. The
 * constructor rejects other types. setheader then takes the id from the first segment with
 * asterisks at bytes 2 and 9 and sets the encoding. setResponseDetails reads the last segment and
 * overwrites the id when that segment has at least 10 bytes. A "*CSMOKY*" response gets zero
 * return and reason codes plus two flag bytes; a "*REQSTS*" response gets big-endian return and
 * reason codes and one extended code. User data is offered only for "*CSMOKY*", from every segment
 * but the last.
 */
package com.talnoro.ibm.ims.connect.msg;

import com.talnoro.ibm.ims.connect.nls.GHBaseMessages;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IMSType2OutputMessage extends AbstractIMSOutputMessage {

	public static final int UNKNOWN_REASONCODE = -1;
	public static final int UNKNOWN_RETURNCODE = -1;
	public static final int UNKNOWN_RACFRETURNCODE = -1;

	/**
	 * Stay at -1 unless the last segment carries a recognized id; the racf and otma codes start at
	 * 0 instead.
	 */
	private int returnCode = UNKNOWN_RETURNCODE;
	private int reasonCode = UNKNOWN_REASONCODE;
	private int racfReturnCode = 0;
	private int otmaReasonCode = 0;
	private byte flag1;
	private byte protLevelFlag;

	private final static String ID_CSMOKY = "*CSMOKY*";
	private final static String ID_REQSTS = "*REQSTS*";
	private final static String ID_REQMOD = "*REQMOD*";
	private final static String ID_CORTKN = "*CORTKN*";
	public final static String IRMID_HWSSMPL1 = "*SAMPL1*";
	private final static int OFFSET = 2;

	public IMSType2OutputMessage(final ByteBuffer buffer, String encodingHint, String irmId) throws IOException {
		// The third argument is true when irmId is null or equals IRMID_HWSSMPL1.
		super(buffer, encodingHint, irmId==null || (IRMID_HWSSMPL1.equals(irmId)));
		if (this.type == IMS_TYPE2_OUTPUT_MESSAGE) {
			setheader();
			setResponseDetails();
		} else {
			final String message = GHBaseMessages.getInstance().getValue("IMSConnectTransportException_NoneType2MessagesNotRecognized");
			throw new IOException(message);
		}
	}

	public int getReturnCode() {
		return returnCode;
	}
	public int getReasonCode() {
		return reasonCode;
	}
	public int getRacfReturnCode() {
		return racfReturnCode;
	}
	public int getOtmaReasonCode() {
		return otmaReasonCode;
	}
	public byte getFlag1() {
		return flag1;
	}
	public byte getProtLevelFlag() {
		return protLevelFlag;
	}

	private void setResponseDetails() {
		// The response id sits at bytes 2 to 9 of the last segment; ids other than the two handled
		// leave the codes unchanged.
		byte[] responseSegment = this.getSegment(this.getSegmentCount() - 1);
		if(responseSegment.length >= 10) {
			this.id = new byte[8];
			System.arraycopy(responseSegment, 2, this.id, 0, 8);
			String responseId = this.getByteArrayAsTrimmedString(this.id);
			if(ID_CSMOKY.compareTo(responseId) == 0) {
				this.returnCode = 0;
				this.reasonCode = 0;
				this.flag1 = responseSegment[0];
				this.protLevelFlag = responseSegment[1];
			} else if (responseSegment.length >= 18 && ID_REQSTS.compareTo(responseId) == 0) {
				this.returnCode = byteArrayToInt(responseSegment, 10);
				this.reasonCode = byteArrayToInt(responseSegment, 14);
				int extendedCode = responseSegment[1];
				if(returnCode == 8 && reasonCode == 40)
					this.racfReturnCode = extendedCode;
				else
					this.otmaReasonCode = extendedCode;
			}
		}
	}

	private void setheader() {
		byte[] headerSegment = null;
		for (int i = 0; i < this.getSegmentCount(); i++) {
			byte[] segment = this.getSegment(i);
			// Length above 9 guarantees index 9 exists; if no segment matches, id is not set here.
			if (segment.length > 9 && isAsterisk(segment[OFFSET]) && isAsterisk(segment[9])) {
				headerSegment = segment;
				break;
			}
		}

		if (headerSegment != null) {
			this.id = new byte[8];
			System.arraycopy(headerSegment, OFFSET, this.id, 0, 8);
		}

		setEncoding();
	}

	/**
	 * For a CSMOKY response all segments except the last hold user data.
	 * The last segment is the response.
	 */
	@Override
	public byte[][] getUserData() {
		byte[][] userData = null;
		String responseId = getByteArrayAsString(id);
		if (ID_CSMOKY.compareTo(responseId) == 0) {
			int segmentCount = segments.size();
			userData = new byte[segmentCount-1][];
			for (int i = 0; i < segmentCount - 1; i++) {
				int segmentLength = segments.get(i).length;
				int segmentUserDataLength = segmentLength - OFFSET;
				userData[i] = new byte[segmentUserDataLength];
				System.arraycopy(segments.get(i), OFFSET, userData[i], 0, segmentUserDataLength);
			}
		}
		else {
			// Any other id yields an empty array rather than null.
			userData = new byte[0][0];
		}
		return userData;
	}

	/**
	 * For a CSMOKY response all segments except the last hold user data.
	 * The last segment is the response.
	 */
	@Override
	public byte[] getFlattenedUserData() {
		byte[] userData = null;
		String responseId = getByteArrayAsString(id);
		if (ID_CSMOKY.compareTo(responseId) == 0) {
			int segmentCount = segments.size();
			int userDataLength = 0;
			// All segments except the last, minus OFFSET
			for (int i = 0; i < segmentCount - 1; i++) {
				int segmentLength = segments.get(i).length;
				userDataLength += (segmentLength - OFFSET);
			}
			userData = new byte[userDataLength];
			int userDataOffset = 0;
			for (int i = 0; i < segmentCount - 1; i++) {
				int segmentLength = segments.get(i).length;
				int segmentUserDataLength = segmentLength - OFFSET;
				System.arraycopy(segments.get(i), OFFSET, userData, userDataOffset, segmentUserDataLength);
				userDataOffset += segmentUserDataLength;
			}
		}
		else {
			// Any other id yields an empty array rather than null.
			userData = new byte[0];
		}
		return userData;
	}
	
	/**
	 * Builds a big-endian int from four bytes at offset, masking each to 0–255 before shifting.
	 * Example: 00 00 01 2C gives 256 + 44 = 300. Throws ArrayIndexOutOfBoundsException unless
	 * offset+3 is inside b.
	 */
	public static int byteArrayToInt(final byte[] b, int offset) 
	{
	    int value = 0;
	    for (int i = 0; i < 4; i++) {
	        int shift = (4 - 1 - i) * 8;
	        value += (b[i + offset] & 0x000000FF) << shift;
	    }
	    return value;
	}


}
