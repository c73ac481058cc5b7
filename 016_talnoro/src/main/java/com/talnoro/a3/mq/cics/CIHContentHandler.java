package com.talnoro.a3.mq.cics;

import com.talnoro.a3.mq.message.AbstractMQContentHandler;
import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQMessage;

/**
 * This is part of the CIH content handler framework. It provides an abstract implementation
 * for handling common tasks
 */
public abstract class CIHContentHandler extends AbstractMQContentHandler {

  /**
   * Encoding used for reading this header; only meaningful after setIntEncoding has run on the
   * same message.
   */
  protected int cihEncoding;
  
  protected abstract int getCIHVersion();

  protected abstract int getCIHStrucLength();

  @Override
  public String getFormat() {
    return MQC.MQFMT_CICS;
  }

  @Override
  public boolean accepts(String format, MQMessage mqMsg) throws Exception {
    if (!super.accepts(format, mqMsg)) {
      return false;
    }

    // Read the version field, accepting it in either byte order, then seek
    // back to the original read position.
    final int readPosition = mqMsg.getDataOffset();
    mqMsg.readStringOfCharLength(4); // read the "CIH " string
    int version = mqMsg.readInt();

    // A version that only makes sense byte-swapped is normalised, e.g. 0x02000000 becomes 2, so
    // either byte order is accepted.
    if (Integer.reverseBytes(version) == 1) {
      version = 1;
    }

    if (Integer.reverseBytes(version) == 2) {
      version = 2;
    }
    
    if (Integer.reverseBytes(version) == 3) {
      version = 3;
    }
    
    mqMsg.seek(readPosition); // Reset the read position

    // Return true if the version is the valid one for this instance
    final boolean acceptsMessage = version == getCIHVersion();
    return acceptsMessage;
  }
  
  /**
   * Works out the encoding of the CIH header. If the version field reads correctly with the
   * message's encoding, that encoding is used; otherwise the integer and decimal encodings
   * are swapped between normal and reversed.
   * @param mqMsg
   * @exception Exception
   */
  protected void setIntEncoding(MQMessage mqMsg) throws Exception{
    int readPosition = mqMsg.getDataOffset();
    
    mqMsg.readStringOfCharLength(4); // read the "CIH " string
    int version = mqMsg.readInt();
    
    // Versions 1 to 3 reading correctly means the message encoding already fits; otherwise the
    // header is taken to be in the opposite byte order.
    boolean isLittle = (version == 1 | version == 2 | version == 3);
    
    if (isLittle){
      this.cihEncoding = mqMsg.encoding;
    } else {
      // The encoding packs float, decimal and integer codes in hex digits: e.g. 0x111 (273) gives
      // float 1, decimal 1, integer 1, and swapping yields 0x122 (290). Codes other than 1 are
      // treated as 2's opposite, becoming 1.
      int floatBit = mqMsg.encoding / 256;
      int decimalBit = (mqMsg.encoding % 256) / 16;
      int integerBit = (mqMsg.encoding % 16);
      
      int newIntBit;
      int newDecBit;
      
      if (integerBit == 1){
        newIntBit = 2;
      } else {
        newIntBit = 1;
      }
     
      if (decimalBit == 1){
        newDecBit = 2;
      } else {
        newDecBit = 1;
      }
      this.cihEncoding = (floatBit * 256) + (newDecBit * 16) + newIntBit;
    }
    
    mqMsg.seek(readPosition);
    
  }
  
  
}
