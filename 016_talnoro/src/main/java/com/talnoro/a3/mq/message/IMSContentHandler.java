/*
 * Converts an 84-byte header between its wire form in an MQMessage and a nested message field
 * named IMS. The reading method consumes the header field by field in layout order and stores the
 * values under descriptive names. It then returns the format named inside the header so the next
 * handler can be found. compile reads the same names back, falls back to defaults when a field is
 * absent or of another type, and writes the header followed by the given next format, so both
 * sides depend on the same names and order.
 */
package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

public class IMSContentHandler extends AbstractMQContentHandler {
		
	public static final String FIELD_NAME = "IMS";
	private static final String STRUC_ID = MQC.MQFMT_IMS;
	/**
	 * Written as the StrucLength field: 32 bytes of leading fields, four 8-character names (32), a
	 * 16-byte identifier and four single characters add up to 84.
	 */
	private static final int STRUC_LENGTH = 84;

	@Override
	public String getFormat() {
		return STRUC_ID;
	}

	@Override
	public String getFieldName() {
		return FIELD_NAME;
	}
	
	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
		//----------------------------------------------------------------
		// Format	:	Field			: Offset : Size  : Type
		//----------------------------------------------------------------
		// IMS		: StrucId		: 0		 : 4     : MQCHAR
		//		Version			: 4		 : 4     : MQLONG
		//		StrucLength		: 8		 : 4     : MQLONG
		//		Encoding		: 12	 : 4     : MQLONG
		//		CodedCharSetId	: 16	 : 4     : MQLONG
		//		Format			: 20	 : 8     : MQCHAR
		//		Flags			: 28	 : 4     : MQLONG
		//		LTermOverride	: 32	 : 8     : MQCHAR
		//		MFSMapName		: 40	 : 8     : MQCHAR
		//		ReplyToFormat	: 48	 : 8     : MQCHAR
		//		Authenticator	: 56	 : 8     : MQCHAR
		//		TranInstanceId	: 64	 : 16    : MQBYTE16
		//		TranState		: 80	 : 1     : MQCHAR
		//		CommitMode		: 81	 : 1     : MQCHAR
		//		SecurityScope	: 82	 : 1     : MQCHAR
		//		Reserved		: 83	 : 1     : MQCHAR
		//----------------------------------------------------------------

		String nextFormat;
		int encoding,codedCharSetId,flags;
		String lterm,mName,rfName,racf,ts,cm,ss,re;
		byte[] bytes;

		// The reads must follow the layout exactly, since each one advances the message cursor;
		// the struc id, version and length are read only to move past them.
		mqMsg.readString(4); // skip StrucID
		mqMsg.readInt(); // skip version
		mqMsg.readInt(); // skip strucLength
		encoding = mqMsg.readInt();
		codedCharSetId = mqMsg.readInt();
		// This 8-character format names the block that follows and becomes the return value,
		// untrimmed, so its trailing spaces stay part of the next lookup key.
		nextFormat = mqMsg.readString(8);
		flags = mqMsg.readInt();

		// Of the numeric fields only encoding, code page and flags are kept; version and length
		// are written as constants when the header is built again.
		Message imsMsg = new DefaultMessage();
		imsMsg.add(new MessageField("encoding", encoding));
		imsMsg.add(new MessageField("codePage", codedCharSetId));
		imsMsg.add(new MessageField("flags", flags));
		
		lterm = mqMsg.readString(8);
		mName = mqMsg.readString(8);
		rfName = mqMsg.readString(8);
		racf = mqMsg.readString(8);

		// The identifier is raw bytes, so readFully takes exactly 16 bytes instead of reading
		// characters.
		bytes = new byte[16];
		mqMsg.readFully(bytes);

		ts = mqMsg.readString(1);
		cm = mqMsg.readString(1);
		ss = mqMsg.readString(1);
		re = mqMsg.readString(1);

		// These names must match the lookups in compile, or a round trip loses the values.
		imsMsg.add(new MessageField("Logical terminal override", lterm));
		imsMsg.add(new MessageField("Message format services map name", mName));
		imsMsg.add(new MessageField("MQ format name for reply message", rfName));
		imsMsg.add(new MessageField("RACF password or passticket", racf));
		imsMsg.add(new MessageField("Transaction instance identifier", bytes));
		imsMsg.add(new MessageField("Transaction state", ts));
		imsMsg.add(new MessageField("Commit mode", cm));
		imsMsg.add(new MessageField("Security scope", ss));
		imsMsg.add(new MessageField("Reserved", re));

		// The whole header is attached as one nested field under FIELD_NAME, which is also the
		// field name used to find this handler when writing.
		body.add(new MessageField(FIELD_NAME, imsMsg));

		return nextFormat;
	}
	
	@Override
	public void compile(Message container, MQMessage body, String nextFormat) throws Exception {
		//----------------------------------------------------------------
		// Format	:	Field			: Offset : Size  : Type
		//----------------------------------------------------------------
		// IMS		: StrucId		: 0		 : 4     : MQCHAR
		//		Version			: 4		 : 4     : MQLONG
		//		StrucLength		: 8		 : 4     : MQLONG
		//		Encoding		: 12	 : 4     : MQLONG
		//		CodedCharSetId	: 16	 : 4     : MQLONG
		//		Format			: 20	 : 8     : MQCHAR
		//		Flags			: 28	 : 4     : MQLONG
		//		LTermOverride	: 32	 : 8     : MQCHAR
		//		MFSMapName		: 40	 : 8     : MQCHAR
		//		ReplyToFormat	: 48	 : 8     : MQCHAR
		//		Authenticator	: 56	 : 8     : MQCHAR
		//		TranInstanceId	: 64	 : 16    : MQBYTE16
		//		TranState		: 80	 : 1     : MQCHAR
		//		CommitMode		: 81	 : 1     : MQCHAR
		//		SecurityScope	: 82	 : 1     : MQCHAR
		//		Reserved		: 83	 : 1     : MQCHAR
		//----------------------------------------------------------------
		
		String lterm,mName,rfName,racf,ts,cm,ss,re;
		byte[] tranII;
		
		// These defaults apply when a field is missing, null or of another type: native encoding,
		// code page 437, zero flags, empty strings that X_pad turns into blanks, and sixteen zero
		// bytes.
		int encoding = MQC.MQENC_NATIVE;
		int codedCharSetId = 437;
		int flags=0;
		lterm = "";
		mName = "";
		rfName = "";
		racf = "";
		tranII = new byte[16];
		ts = "";
		cm = "";
		ss = "";
		re = "";
		
		// Each lookup replaces its default only when the child exists, holds the expected native
		// type and is non-null; the Integer, String and byte[] casts rely on that type check.
		MessageField datum = container.getChild("encoding");
		if(datum != null && datum.getType() == NativeTypes.INT.getType() && datum.getValue() != null){
			encoding = (Integer) datum.getValue();
		}
		datum = container.getChild("codePage");
		if(datum != null && datum.getType() == NativeTypes.INT.getType() && datum.getValue() != null){
			codedCharSetId = (Integer) datum.getValue();
		}
		datum = container.getChild("flags");
		if(datum != null && datum.getType() == NativeTypes.INT.getType() && datum.getValue() != null){
			flags = (Integer) datum.getValue();
		}
		datum = container.getChild("Logical terminal override");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			lterm = (String) datum.getValue();
		}
		datum = container.getChild("Message format services map name");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			mName = (String) datum.getValue();
		}
		datum = container.getChild("MQ format name for reply message");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			rfName = (String) datum.getValue();
		}
		datum = container.getChild("RACF password or passticket");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			racf = (String) datum.getValue();
		}
		datum = container.getChild("Transaction instance identifier");
		if(datum != null && datum.getType() == NativeTypes.BYTE_ARRAY.getType() && datum.getValue() != null){
			tranII = (byte[]) datum.getValue();
		}
		datum = container.getChild("Transaction state");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			ts = (String) datum.getValue();
		}
		datum = container.getChild("Commit mode");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			cm = (String) datum.getValue();
		}
		datum = container.getChild("Security scope");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			ss = (String) datum.getValue();
		}
		datum = container.getChild("Reserved");
		if(datum != null && datum.getType() == NativeTypes.STRING.getType() && datum.getValue() != null){
			re = (String) datum.getValue();
		}
		
		//----------------------------------------------------------------		
		// now write data to the buffer.
		//----------------------------------------------------------------
		
		body.writeString("IIH ");
		// Version is always written as 1 and StrucLength as 84, whatever the container held.
		body.writeInt(1);
		body.writeInt(STRUC_LENGTH);
		body.writeInt(encoding);
		body.writeInt(codedCharSetId);
		// Fixed-width fields are padded with spaces to their size; longer values are
		// truncated, so later offsets do not shift.
		body.writeString(X_pad(nextFormat,8));
		body.writeInt(flags);
		// All four names go through the same 8-character fit, which keeps the identifier at offset
		// 64.
		body.writeString(X_pad(lterm,8));
		body.writeString(X_pad(mName,8));
		body.writeString(X_pad(rfName,8));
		body.writeString(X_pad(racf,8));
		// Truncated or zero-padded to 16 bytes, so the header length stays fixed.
		body.write(java.util.Arrays.copyOf(tranII, 16));
		// Each of the last four fields takes one character, so an empty default becomes a single
		// space and a longer value keeps only its first character.
		body.writeString(X_pad(ts,1));
		body.writeString(X_pad(cm,1));
		body.writeString(X_pad(ss,1));
		body.writeString(X_pad(re,1));
	}
	
	/**
	 * Right-pads with spaces up to len; a string longer than len is truncated to len.
	 * A null s throws.
	 */
	private String X_pad(final String s, final int len) {
		// With len 8, "ABC" becomes "ABC" plus five spaces; the loop starts at the original
		// length, so a truncated string gets no spaces added.
		StringBuffer sb = new StringBuffer(s.length() > len ? s.substring(0, len) : s);
		for (int i = s.length(); i < len; i++) {
			sb.append(' ');
		}
		
		return sb.toString();
	}
}
