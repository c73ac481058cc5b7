package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHException;
import com.ibm.mq.MQMessage;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Encapsulates the contents of the MQMessage Header within an output tree structure layout
 */
public class MQHeaderProcessor
{

	/**
	 * Given a structured Message header, create a MQ Message object. Only the current
	 * "Header" components are involved.
	 * 
	 * @param msgHeader	The A3 Message Header. Can be null, in which case an empty object is returned.
	 * @return A MQMessage based on the Message header
	 */
	public static MQMessage compile(Message msgHeader)
	{
		// A new MQMessage starts with the MQ library's default header values. Only fields named in
		// the header overwrite them, so a missing group or field keeps its default.
		MQMessage mqMsg = new MQMessage();

		if (msgHeader!=null)
		{
			MessageField tempField = msgHeader.get("GrpCoherence");
			// Each group field's value is cast to Message, so a group holding any other type
			// throws ClassCastException. Each helper writes a separate set of MQMessage fields, so
			// the order of these calls does not change the result.
			if (tempField!=null) X_compileCoherence(mqMsg, (Message)tempField.getValue());

			tempField = msgHeader.get("GrpConfig");
			if (tempField!=null) X_compileConfig(mqMsg, (Message)tempField.getValue());

			tempField = msgHeader.get("GrpReport");
			if (tempField!=null) X_compileReport(mqMsg, (Message)tempField.getValue());

			tempField = msgHeader.get("GrpIdentContext");
			if (tempField!=null) X_compileIdentContext(mqMsg, (Message)tempField.getValue());

			tempField = msgHeader.get("GrpOriginContext");
			if (tempField!=null) X_compileOriginContext(mqMsg, (Message)tempField.getValue()); 
		}

		return mqMsg;
	}


	/**
	 * Decompile an MQ Message object into the supplied A3 Message Header. Only the current
	 * "Header" components are involved.
	 * 
	 * @param mqMsg		The MQ Message. Cannot be null, an exception is thrown if so.
	 * @param header	The A3 header. Cannot be null.
	 * @throws GHException if mqMsg is null
	 */
	public static void decompile(MQMessage mqMsg, Message header) throws GHException
	{
		// header itself is not checked here; a null header fails at the first add.
		if (mqMsg == null) throw new GHException("MQMessage argument cannot be null");

		// Each helper returns a single field named after its group, holding a new sub-message. If
		// header already holds a group with the same name, what happens depends on Message.add.
		header.add( X_decompileCoherence(mqMsg) );
		header.add( X_decompileConfig(mqMsg) );
		header.add( X_decompileReporting(mqMsg) );
		header.add( X_decompileIdentContext(mqMsg) );
		header.add( X_decompileOriginContext(mqMsg) );
	}


	/**
	 * Fetch all Coherence-related attribute data and use it to infiltrate the MQMessage. 
	 */
	private static void X_compileCoherence(MQMessage mqMsg, Message grpData)
	{
		MessageField
			msgId     = grpData.get("msgId"),
			correlId  = grpData.get("correlId"),
			groupId   = grpData.get("grpId"),
			msgType   = grpData.get("msgType"),
			msgSeqNum = grpData.get("msgSeqNum"),
			offset    = grpData.get("offset"),
			origLength= grpData.get("origLength");

		// The byte array object itself is stored in the MQMessage, so later changes to that array
		// also show up in the MQ header.
		if (msgId     != null) mqMsg.messageId             = (byte[])  msgId.getValue();
		if (correlId  != null) mqMsg.correlationId         = (byte[])  correlId.getValue();
		if (groupId   != null) mqMsg.groupId               = (byte[])  groupId.getValue();
		// Integer values are unboxed into int fields. A field present with a null value throws
		// NullPointerException, and a value of another type throws ClassCastException.
		if (msgType   != null) mqMsg.messageType           = (Integer) msgType.getValue();
		if (msgSeqNum != null) mqMsg.messageSequenceNumber = (Integer) msgSeqNum.getValue();
		if (offset    != null) mqMsg.offset                = (Integer) offset.getValue();
		if (origLength!= null) mqMsg.originalLength        = (Integer) origLength.getValue();
	}


	/**
	 * Fetch all Config data and use it to infiltrate the MQMessage. 
	 */
	private static void X_compileConfig(MQMessage mqMsg, Message grpData)
	{
		MessageField
		encoding    = grpData.get("encoding"),
		charSet     = grpData.get("charSet"),
		format      = grpData.get("format"),
		priority    = grpData.get("priority"),
		persistence = grpData.get("persistence"),
		msgFlags    = grpData.get("msgFlags");

		if (encoding    != null) mqMsg.encoding      = (Integer) encoding.getValue();
		if (charSet     != null) mqMsg.characterSet  = (Integer) charSet.getValue();
		// The format string is assigned exactly as given, with no padding or trimming here.
		if (format      != null) mqMsg.format        = (String)  format.getValue();
		if (priority    != null) mqMsg.priority      = (Integer) priority.getValue();
		if (persistence != null) mqMsg.persistence   = (Integer) persistence.getValue();
		if (msgFlags    != null) mqMsg.messageFlags  = (Integer) msgFlags.getValue();
	}


	/**
	 * Fetch all Identity Context data and use it to infiltrate the MQMessage. 
	 */
	private static void X_compileIdentContext(MQMessage mqMsg, Message grpData)
	{
		MessageField
		userId     = grpData.get("userId"),
		accToken   = grpData.get("accountingToken"),
		appIdData  = grpData.get("appIdData");

		if (userId   != null) mqMsg.userId          = (String)  userId.getValue();
		if (accToken != null)
		{
			// The accounting token accepts either a String, converted with getBytes() in the
			// platform default charset, or a byte[]. Any other value type is silently ignored and
			// the default token is kept.
			if (accToken.getValue() instanceof String) {
				mqMsg.accountingToken = ((String)accToken.getValue()).getBytes();
			}
			else if (accToken.getValue() instanceof byte[]) {
				mqMsg.accountingToken = (byte[])accToken.getValue();
			}
		}
		if (appIdData!= null) mqMsg.applicationIdData     =             (String)  appIdData.getValue();
	}


	/**
	 * Fetch all Origin Context data and use it to infiltrate the MQMessage. 
	 */
	private static void X_compileOriginContext(MQMessage mqMsg, Message grpData)
	{
		MessageField
		putAppType       = grpData.get("putAppType"),
		putAppName       = grpData.get("putAppName"),
		putDateTime      = grpData.get("putDatTime"),
		appOriginData    = grpData.get("appOriginData");

				
		if (putAppType   != null) mqMsg.putApplicationType               = (Integer)       putAppType.getValue();
		if (putAppName   != null) mqMsg.putApplicationName               = (String)         putAppName.getValue();
		if (putDateTime   != null) 
		{
			// The value must be a java.util.Date. It is wrapped in a GregorianCalendar in the
			// default time zone because MQMessage holds putDateTime as a calendar.
			GregorianCalendar d = new GregorianCalendar();
			d.setTime((Date)putDateTime.getValue());
			mqMsg.putDateTime                   = d;
		}
		if (appOriginData!= null) mqMsg.applicationOriginData     =(String)       appOriginData.getValue();
	}


	/**
	 * Fetch all Reporting data and use it to infiltrate the MQMessage. 
	 */
	private static void X_compileReport(MQMessage mqMsg, Message grpData)
	{
		MessageField
		reportFlags = grpData.get("report"),
		expiry      = grpData.get("expiry"),
		feedback    = grpData.get("feedback"),
		backoutCount= grpData.get("backedOut"),
		replyQueue  = grpData.get("replyQueue"),
		replyQueueMgr=grpData.get("replyQueueMgr");


		if (reportFlags != null) mqMsg.report                    = (Integer) reportFlags.getValue();
		if (expiry      != null) mqMsg.expiry                    = (Integer) expiry.getValue();
		if (feedback    != null) mqMsg.feedback                  = (Integer) feedback.getValue();
		if (backoutCount!= null) mqMsg.backoutCount              = (Integer) backoutCount.getValue();
		if (replyQueue  != null) mqMsg.replyToQueueName          = (String)  replyQueue.getValue();  
		if (replyQueueMgr!=null) mqMsg.replyToQueueManagerName   = (String)  replyQueueMgr.getValue();
	}





	private static DefaultMessageField X_decompileCoherence(MQMessage mqMsg)
	{
		final DefaultMessage msg = new DefaultMessage();

		// The id byte arrays go in as the same array objects, and int fields are boxed to Integer.
		// This matches the casts X_compileCoherence applies.
		msg.add(new DefaultMessageField("msgId",      mqMsg.messageId));
		msg.add(new DefaultMessageField("correlId",   mqMsg.correlationId));
		msg.add(new DefaultMessageField("grpId",      mqMsg.groupId));
		msg.add(new DefaultMessageField("msgType",    mqMsg.messageType));
		msg.add(new DefaultMessageField("msgSeqNum",  mqMsg.messageSequenceNumber));
		msg.add(new DefaultMessageField("offset",     mqMsg.offset));
		msg.add(new DefaultMessageField("origLength", mqMsg.originalLength));

		return new DefaultMessageField("GrpCoherence", msg);
	}


	private static DefaultMessageField X_decompileConfig(MQMessage mqMsg)
	{
		final DefaultMessage msg = new DefaultMessage();

		msg.add(new DefaultMessageField("encoding",    mqMsg.encoding));
		msg.add(new DefaultMessageField("charSet",     mqMsg.characterSet));
		msg.add(new DefaultMessageField("format",      mqMsg.format));
		msg.add(new DefaultMessageField("priority",    mqMsg.priority));
		msg.add(new DefaultMessageField("persistence", mqMsg.persistence));
		msg.add(new DefaultMessageField("msgFlags",    mqMsg.messageFlags));

		return new DefaultMessageField("GrpConfig", msg);
	}


	private static DefaultMessageField X_decompileIdentContext(MQMessage mqMsg)
	{
		final DefaultMessage msg = new DefaultMessage();

		msg.add(new DefaultMessageField("userId",          mqMsg.userId));
		// The token always comes back as a byte[], even when compile was given a String.
		msg.add(new DefaultMessageField("accountingToken", mqMsg.accountingToken));
		msg.add(new DefaultMessageField("appIdData",       mqMsg.applicationIdData));

		return new DefaultMessageField("GrpIdentContext", msg);
	}


	private static DefaultMessageField X_decompileOriginContext(MQMessage mqMsg)
	{
		final DefaultMessage msg = new DefaultMessage();

		msg.add(new DefaultMessageField("putAppType",    mqMsg.putApplicationType));
		msg.add(new DefaultMessageField("putAppName",    mqMsg.putApplicationName));
		// The calendar is turned back into a Date and the field is tagged as the DATETIME native
		// type. The Date is what X_compileOriginContext expects to read.
		msg.add(new DefaultMessageField("putDatTime",    mqMsg.putDateTime.getTime(), NativeTypes.DATETIME.getType()));
		msg.add(new DefaultMessageField("appOriginData", mqMsg.applicationOriginData));

		return new DefaultMessageField("GrpOriginContext", msg);
	}


	private static DefaultMessageField X_decompileReporting(MQMessage mqMsg)
	{
		final DefaultMessage msg = new DefaultMessage();

		msg.add(new DefaultMessageField("report", mqMsg.report));
		msg.add(new DefaultMessageField("expiry", mqMsg.expiry));
		msg.add(new DefaultMessageField("feedback", mqMsg.feedback));
		msg.add(new DefaultMessageField("backedOut", mqMsg.backoutCount));
		// Queue names are trimmed so trailing blanks in the MQ name fields are not carried into
		// the header; for example "REPLY.Q   " becomes "REPLY.Q". Other string fields such as
		// userId and format are copied untrimmed.
		msg.add(new DefaultMessageField("replyQueue", mqMsg.replyToQueueName.trim()));
		msg.add(new DefaultMessageField("replyQueueMgr", mqMsg.replyToQueueManagerName.trim()));

		return new DefaultMessageField("GrpReport", msg);
	}

}
