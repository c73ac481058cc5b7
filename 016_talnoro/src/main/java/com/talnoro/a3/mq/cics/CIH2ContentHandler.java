/*
 * Handles the version 2 MQCIH header by running the version 1 read and write paths, then four
 * extra integers: cursor position, error offset, input item and a reserved word. Its values go
 * under a child named CIHv2. The base class accepts only headers whose version field reads 2 in
 * either byte order.
 */
package com.talnoro.a3.mq.cics;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQMessage;

public class CIH2ContentHandler extends CIH1Contenthandler {

  private static final String CICS_V2_HEADER_MESSAGE_FIELD_NAME = "CIHv2";
  private static final String RESERVED4_FIELD_NAME = "Reserved4";
  private static final String INPUT_ITEM_FIELD_NAME = "InputItem";
  private static final String ERROR_OFFSET_FIELD_NAME = "ErrorOffset";
  private static final String CURSOR_POSITION_FIELD_NAME = "CursorPosition";

  @Override
  protected int getCIHVersion() {
    return MQC.MQCIH_VERSION_2;
  }

  @Override
  protected int getCIHStrucLength() {
    return MQC.MQCIH_STRUC_LENGTH_2;
  }

  @Override
  public String getFieldName() {
    return CICS_V2_HEADER_MESSAGE_FIELD_NAME;
  }

  @Override
  public String decompile(final MQMessage mqMsg, Message body, String format)
      throws Exception {
    
    // Same encoding switch as the version 1 handler: the header's integers are read with the
    // encoding from setIntEncoding, and the message's own encoding is restored once both field
    // groups are read.
    setIntEncoding(mqMsg); 
    int originalMDEncoding = mqMsg.encoding;
    mqMsg.encoding = cihEncoding;
 
    Message cihMessage = new DefaultMessage();

    // Read the value of each of the v1 fields and put them into the message
    final String nextFormat = readVersion1FieldsIntoMessageAndGetNextFormat(
        mqMsg, cihMessage);

    // Read each of the v2 set of fields and add them to the message
    readVersion2Fields(mqMsg, cihMessage);
    body.add(new MessageField(CICS_V2_HEADER_MESSAGE_FIELD_NAME, cihMessage));
    
    mqMsg.encoding = originalMDEncoding;

    return nextFormat;
  }

  private void readVersion2Fields(final MQMessage mqMsg, Message cihMessage)
      throws Exception {
    // These getters use the mqcih object the version 1 step just built, so readVersion2Fields must
    // run after readVersion1FieldsIntoMessageAndGetNextFormat on the same message.
    final int cursorPosition = mqcih.getCursorPosition();
    final int errorOffset = mqcih.getErrorOffset(); 
    final int inputItem = mqcih.getInputItem(); 
    final int reserved4 = 0;

    cihMessage.add(new MessageField(CURSOR_POSITION_FIELD_NAME, cursorPosition));
    cihMessage.add(new MessageField(ERROR_OFFSET_FIELD_NAME, errorOffset));
    cihMessage.add(new MessageField(INPUT_ITEM_FIELD_NAME, inputItem));
    cihMessage.add(new MessageField(RESERVED4_FIELD_NAME, reserved4));       
  }

  @Override
  public void compile(Message container, MQMessage body, String nextFormat)
      throws Exception {
    writeVersion1Fields(container, body, nextFormat);
    // The extra fields must come after the version 1 fields because they follow them in the
    // structure, and the length written at the start is the version 2 length.
    writeVersion2Fields(container, body);
   }

  private void writeVersion2Fields(final Message container, final MQMessage body)
      throws Exception {  
    body.writeInt(getIntFieldValueFromMessage(container, CURSOR_POSITION_FIELD_NAME, 0));
    body.writeInt(getIntFieldValueFromMessage(container, ERROR_OFFSET_FIELD_NAME, 0));
    body.writeInt(getIntFieldValueFromMessage(container, INPUT_ITEM_FIELD_NAME, 0));
    body.writeInt(getIntFieldValueFromMessage(container, RESERVED4_FIELD_NAME, 0));
  }
}
