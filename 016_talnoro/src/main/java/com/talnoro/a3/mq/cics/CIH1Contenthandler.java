/*
 * Reads and writes the version 1 MQCIH header of an IBM MQ message. The reading path works out the
 * header's integer encoding with setIntEncoding and switches the message to it. It then loads the
 * structure through the MQCIH class into a child Message named CIHv1, restores the message
 * encoding and returns the header's format name. The writing path emits the structure field by
 * field from a Message and fills absent fields with defaults. The version 2 subclass reuses both
 * paths and relies on the mqcih field left by the read.
 */
package com.talnoro.a3.mq.cics;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQMessage;
import com.ibm.mq.headers.MQCIH;

/**
 * Represents the version 1 Header
 * 
 */
public class CIH1Contenthandler extends CIHContentHandler {

  private static final String CICS_V1_HEADER_MESSAGE_FIELD_NAME = "CIHv1";
  private static final String RESERVED3_FIELD_NAME = "Reserved3";
  private static final String RESERVED2_FIELD_NAME = "Reserved2";
  private static final String NEXT_TRANSACTION_ID_FIELD_NAME = "NextTransactionId";
  private static final String CANCEL_CODE_FIELD_NAME = "CancelCode";
  private static final String START_CODE_FIELD_NAME = "StartCode";
  private static final String ATTENTION_ID_FIELD_NAME = "AttentionId";
  private static final String FACILITY_LIKE_FIELD_NAME = "FacilityLike";
  private static final String TRANSACTION_ID_FIELD_NAME = "TransactionId";
  private static final String REMOTE_TRANS_ID_FIELD_NAME = "RemoteTransId";
  private static final String REMOTE_SYS_ID_FIELD_NAME = "RemoteSysId";
  private static final String REPLY_TO_FORMAT_FIELD_NAME = "ReplyToFormat";
  private static final String RESERVED1_FIELD_NAME = "Reserved1";
  private static final String AUTHENTICATOR_FIELD_NAME = "Authenticator";
  private static final String ABEND_CODE_FIELD_NAME = "AbendCode";
  private static final String FUNCTION_FIELD_NAME = "Function";
  private static final String FACILITY_FIELD_NAME = "Facility";
  private static final String TASK_END_STATUS_FIELD_NAME = "TaskEndStatus";
  private static final String CONVERSATIONAL_TASK_FIELD_NAME = "ConversationalTask";
  private static final String ADS_DESCRIPTOR_FIELD_NAME = "ADSDescriptor";
  private static final String FACILITY_KEEP_TIME_FIELD_NAME = "FacilityKeepTime";
  private static final String OUTPUT_DATA_LENGTH_FIELD_NAME = "OutputDataLength";
  private static final String LINK_TYPE_FIELD_NAME = "LinkType";
  private static final String GET_WAIT_INTERVAL_FIELD_NAME = "GetWaitInterval";
  private static final String UOW_CONTROL_FIELD_NAME = "UOWControl";
  private static final String REASON_FIELD_NAME = "Reason";
  private static final String COMP_CODE_FIELD_NAME = "CompCode";  
  private static final String RETURNCODE_FIELD_NAME = "ReturnCode";
  private static final String FLAG_FIELD_NAME="Flags";
  private static final String CCSID_FIELD_NAME="CodedCharSetId";
  private static final String ENCODING_FIELD_NAME="Encoding";

  /**
   * Set by each read of the version 1 fields and kept afterwards, so a subclass can pull further
   * fields from the same parsed header. It is replaced on every read.
   */
  protected MQCIH mqcih;

  /**
   * CIHContentHandler.accepts compares the version read from the message, in either byte order,
   * with this value, so this handler takes only version 1 headers. The writing path also puts this
   * value into the header.
   */
  @Override
  protected int getCIHVersion() {
    return MQC.MQCIH_VERSION_1;
  }

  /**
   * Written into the length slot right after the version. The version 2 subclass returns its own
   * length because it appends four more integers.
   */
  @Override
  protected int getCIHStrucLength() {
    return MQC.MQCIH_STRUC_LENGTH_1;
  }

  @Override
  public String getFieldName() {
    return CICS_V1_HEADER_MESSAGE_FIELD_NAME;
  }

  @Override
  public String decompile(final MQMessage mqMsg, Message body, String format)
      throws Exception {

    // setIntEncoding reads the version using the message's own encoding; if the result is not 1, 2
    // or 3, it flips the integer and decimal parts. For encoding 273 it finds float 1, decimal 1
    // and integer 1, so a misread version gives 256 + 2*16 + 2 = 290.
    setIntEncoding(mqMsg); 
    int originalMDEncoding = mqMsg.encoding;
    // MQCIH reads its integers using the message encoding, so the header's encoding must be set
    // before the read. The original is saved so it can be put back.
    mqMsg.encoding = cihEncoding;

    Message cihMessage = new DefaultMessage();
    final String nextFormat = readVersion1FieldsIntoMessageAndGetNextFormat(
        mqMsg, cihMessage);
    // All header values sit under one child named CIHv1 in the body rather than being spread
    // across it.
    body.add(new MessageField(CICS_V1_HEADER_MESSAGE_FIELD_NAME, cihMessage));
    
    // Restoring the encoding means later reads of this message see the encoding it had before this
    // handler ran.
    mqMsg.encoding = originalMDEncoding;

    // The returned name comes from the header's Format field, which names the data that follows
    // the header.
    return nextFormat;
  }

  /**
   * This method reads the version 1 CIH fields into the supplied Message.
   * 
   * It is protected, so e.g. the CIH_V2 content handler can reuse this method
   * if required.
   * 
   * It returns the Format name of the next message.
   */
  protected String readVersion1FieldsIntoMessageAndGetNextFormat(
      final MQMessage mqMsg, Message cihMessage) throws Exception {

    // Constructing MQCIH reads the structure from the current read position, so that position must
    // be at the start of the header. setIntEncoding seeks back there before returning.
    mqcih = new MQCIH(mqMsg);
    
    // Read the value of each of the fields and put them into the message
    final int encoding = mqcih.getEncoding();
    final int ccsid = mqcih.getCodedCharSetId();
    // The format is read here but not stored in cihMessage; on writing, it comes from the caller's
    // nextFormat instead.
    final String nextFormat = mqcih.getFormat();
    final int flags = mqcih.getFlags();
    final int returnCode = mqcih.getReturnCode();
    final int compCode = mqcih.getCompCode();
    final int reason = mqcih.getReason();
    final int uowControl = mqcih.getUOWControl();
    final int getWaitInterval = mqcih.getGetWaitInterval();
    final int linkType = mqcih.getLinkType();
    final int outputDataLength = mqcih.getOutputDataLength();
    final int facilityKeepTime = mqcih.getFacilityKeepTime();
    final int adsDescriptor = mqcih.getADSDescriptor();
    final int conversationalTask = mqcih.getConversationalTask();
    final int taskEndStatus = mqcih.getTaskEndStatus();
    byte [] facility = new byte[8];
    facility = mqcih.getFacility();
    final String function = mqcih.getFunction();
    final String abendCode = mqcih.getAbendCode();
    final String authenticator = mqcih.getAuthenticator();
    final String reserved1 = mqcih.getReserved1();
    final String replyToFormat = mqcih.getReplyToFormat();
    final String remoteSysId = mqcih.getRemoteSysId();
    final String remoteTransId = mqcih.getRemoteTransId();
    final String transactionId = mqcih.getTransactionId();
    final String facilityLike = mqcih.getFacilityLike();
    final String attentionId = mqcih.getAttentionId();
    final String startCode = mqcih.getStartCode();
    final String cancelCode = mqcih.getCancelCode();
    final String nextTransactionId = mqcih.getNextTransactionId();
    final String reserved2 = mqcih.getReserved2();
    final String reserved3 = mqcih.getReserved3();
    
    // Fields are added in structure order, the same order writeVersion1Fields writes them in.
    cihMessage.add(new MessageField(ENCODING_FIELD_NAME, encoding));
    cihMessage.add(new MessageField(CCSID_FIELD_NAME, ccsid));
    cihMessage.add(new MessageField(FLAG_FIELD_NAME, flags));
    cihMessage.add(new MessageField(RETURNCODE_FIELD_NAME, returnCode));
    cihMessage.add(new MessageField(COMP_CODE_FIELD_NAME, compCode));
    cihMessage.add(new MessageField(REASON_FIELD_NAME, reason));
    cihMessage.add(new MessageField(UOW_CONTROL_FIELD_NAME, uowControl));
    cihMessage.add(new MessageField(GET_WAIT_INTERVAL_FIELD_NAME, getWaitInterval));
    cihMessage.add(new MessageField(LINK_TYPE_FIELD_NAME, linkType));
    cihMessage.add(new MessageField(OUTPUT_DATA_LENGTH_FIELD_NAME, outputDataLength));
    cihMessage.add(new MessageField(FACILITY_KEEP_TIME_FIELD_NAME, facilityKeepTime));
    cihMessage.add(new MessageField(ADS_DESCRIPTOR_FIELD_NAME, adsDescriptor));
    cihMessage.add(new MessageField(CONVERSATIONAL_TASK_FIELD_NAME, conversationalTask));
    cihMessage.add(new MessageField(TASK_END_STATUS_FIELD_NAME, taskEndStatus));
    // Facility is kept as raw bytes rather than text and is written back with body.write instead
    // of writeString.
    cihMessage.add(new MessageField(FACILITY_FIELD_NAME, facility));
    cihMessage.add(new MessageField(FUNCTION_FIELD_NAME, function));
    cihMessage.add(new MessageField(ABEND_CODE_FIELD_NAME, abendCode));
    cihMessage.add(new MessageField(AUTHENTICATOR_FIELD_NAME, authenticator));
    cihMessage.add(new MessageField(RESERVED1_FIELD_NAME, reserved1));
    cihMessage.add(new MessageField(REPLY_TO_FORMAT_FIELD_NAME, replyToFormat));
    cihMessage.add(new MessageField(REMOTE_SYS_ID_FIELD_NAME, remoteSysId));
    cihMessage.add(new MessageField(REMOTE_TRANS_ID_FIELD_NAME, remoteTransId));
    cihMessage.add(new MessageField(TRANSACTION_ID_FIELD_NAME, transactionId));
    cihMessage.add(new MessageField(FACILITY_LIKE_FIELD_NAME, facilityLike));
    cihMessage.add(new MessageField(ATTENTION_ID_FIELD_NAME, attentionId));
    cihMessage.add(new MessageField(START_CODE_FIELD_NAME, startCode));
    cihMessage.add(new MessageField(CANCEL_CODE_FIELD_NAME, cancelCode));
    cihMessage.add(new MessageField(NEXT_TRANSACTION_ID_FIELD_NAME, nextTransactionId));
    cihMessage.add(new MessageField(RESERVED2_FIELD_NAME, reserved2));
    cihMessage.add(new MessageField(RESERVED3_FIELD_NAME, reserved3));

    return nextFormat;
  }

  /**
   * Writes only the version 1 layout; the version 2 subclass overrides this to add its own fields
   * after these.
   */
  @Override
  public void compile(Message container, MQMessage body, String nextFormat)
      throws Exception {
    writeVersion1Fields(container, body, nextFormat);
  }

  /**
   * Appends the header at body's current write position. Each write must follow the MQCIH field
   * order because a reader takes fields by position, so moving or dropping one shifts every later
   * field.
   */
  protected void writeVersion1Fields(final Message container,
      final MQMessage body, final String nextFormat) throws Exception {

    
    // Write the header
    body.writeString(MQC.MQCIH_STRUC_ID);
    // Version and length come from the overridable methods, so the same writer serves both version
    // 1 and version 2 headers.
    body.writeInt(getCIHVersion());       
    body.writeInt(getCIHStrucLength());    

    // Some of the fields in the header need to have defaults set if the values
    // are not passed in....
    // These must be of the correct length to fit the field, or they may damage
    // the contents of the structure.
  
    body.writeInt(getIntFieldValueFromMessage(container, ENCODING_FIELD_NAME, 0));
    // Integer fields missing from container take the default given; encoding and coded character
    // set id both default to 0.
    body.writeInt(getIntFieldValueFromMessage(container, CCSID_FIELD_NAME, 0));
    // The next format is not taken from container; it comes from the caller and is made 8
    // characters long to fill the Format slot.
    body.writeString(makeStringOfLength(nextFormat, 8));
    // From here on, each missing field falls back to the MQC constant named for it.
    body.writeInt(getIntFieldValueFromMessage(container, FLAG_FIELD_NAME, MQC.MQCIH_NONE));
    body.writeInt(getIntFieldValueFromMessage(container, RETURNCODE_FIELD_NAME, MQC.MQCRC_OK));
    body.writeInt(getIntFieldValueFromMessage(container, COMP_CODE_FIELD_NAME, MQC.MQCC_OK));
    body.writeInt(getIntFieldValueFromMessage(container, REASON_FIELD_NAME, MQC.MQRC_NONE));
    body.writeInt(getIntFieldValueFromMessage(container, UOW_CONTROL_FIELD_NAME, MQC.MQCUOWC_ONLY));
    body.writeInt(getIntFieldValueFromMessage(container, GET_WAIT_INTERVAL_FIELD_NAME, MQC.MQCGWI_DEFAULT));
    body.writeInt(getIntFieldValueFromMessage(container, LINK_TYPE_FIELD_NAME, MQC.MQCLT_PROGRAM));
    body.writeInt(getIntFieldValueFromMessage(container, OUTPUT_DATA_LENGTH_FIELD_NAME, MQC.MQCODL_AS_INPUT));
    body.writeInt(getIntFieldValueFromMessage(container, FACILITY_KEEP_TIME_FIELD_NAME, 0));
    body.writeInt(getIntFieldValueFromMessage(container, ADS_DESCRIPTOR_FIELD_NAME, MQC.MQCADSD_NONE));
    body.writeInt(getIntFieldValueFromMessage(container, CONVERSATIONAL_TASK_FIELD_NAME, MQC.MQCCT_NO));
    body.writeInt(getIntFieldValueFromMessage(container, TASK_END_STATUS_FIELD_NAME, MQC.MQCTES_NOSYNC));
    body.write(getByteArrayFieldValueFromMessage(container, FACILITY_FIELD_NAME, MQC.MQCFAC_NONE));
    // Each string field is given the width of its slot in the structure, either 4 or 8 characters
    // here. Per the note above, a value of the wrong length would shift every field after it.
    body.writeString(getStringFieldValueFromMessage(container, FUNCTION_FIELD_NAME, 4, MQC.MQCFUNC_NONE));
    body.writeString(getStringFieldValueFromMessage(container, ABEND_CODE_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, AUTHENTICATOR_FIELD_NAME, 8, false));
    body.writeString(getStringFieldValueFromMessage(container, RESERVED1_FIELD_NAME, 8, false));
    // Only Function, ReplyToFormat and StartCode have a constant default; the other string fields
    // pass false instead.
    body.writeString(getStringFieldValueFromMessage(container, REPLY_TO_FORMAT_FIELD_NAME, 8, MQC.MQFMT_NONE));
    body.writeString(getStringFieldValueFromMessage(container, REMOTE_SYS_ID_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, REMOTE_TRANS_ID_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, TRANSACTION_ID_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, FACILITY_LIKE_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, ATTENTION_ID_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, START_CODE_FIELD_NAME, 4, MQC.MQCSC_NONE));
    body.writeString(getStringFieldValueFromMessage(container, CANCEL_CODE_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, NEXT_TRANSACTION_ID_FIELD_NAME, 4, false));
    body.writeString(getStringFieldValueFromMessage(container, RESERVED2_FIELD_NAME, 8, false));
    body.writeString(getStringFieldValueFromMessage(container, RESERVED3_FIELD_NAME, 8, false));
  }
}
