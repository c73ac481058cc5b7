package com.talnoro.a3.mq.message.rfh2;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.MQDynamicFormatter;
import com.talnoro.a3.mq.message.AbstractMQContentHandler;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * This class will create a RFH2 MQ Header from the format:
 *
 * <pre>
 *      &lt;MQC.ROOT&gt;
 *              &lt;encoding/&gt;
 *              &lt;codePage/&gt;
 *              &lt;flags/&gt;
 *              &lt;CCSID/&gt;
 *              &lt;folder1/&gt;+
 *              &lt;folder2/&gt;+ (optional)
 *      &lt;/MQC.ROOT&gt;
 *
 * </pre>
 *
 */
public class RFH2ContentHandler extends AbstractMQContentHandler {

    public static final String FIELD_NAME = "RFH2";

    private static final String STRUC_ID = "RFH ";
    /**
     * Size of the fixed part: 4-byte StrucId, 8-byte format name and six 4-byte integers (4 + 8 +
     * 24 = 36).
     */
    private final static int STRUC_LENGTH = 36;

    @Override
    public String getFormat() {
        return MQC.MQFMT_RF_HEADER_2;
    }
    
    @Override
    public String getFieldName() {
        return FIELD_NAME;
    }

    @Override
    public void compile(Message container, MQMessage body, String nextFormat) throws Exception {

        // Defaults used when a setting is absent or is not a non-null int; a CCSID of 1208 selects
        // UTF-8 folder text.
        int encoding = 546;
        int codedCharSetId = MQC.MQCCSI_INHERIT;
        int flags = 0;
        int nameValueCodedCharSetId = 1208;

        // Counts each named setting that is present, even when its value is ignored; processAreas
        // starts at this index, so the settings are expected to be the container's first children.
        int fieldsRead = 0;
        MessageField field = container.getChild("encoding");
        if (field != null) {
            if ( field.getType() == NativeTypes.INT.getType() && field.getValue() != null ) {
                encoding = ((Integer) field.getValue()).intValue();
            }
            fieldsRead ++;
        }

        field = container.getChild("codePage");
        if (field != null) {
            if ( field.getType() == NativeTypes.INT.getType() && field.getValue() != null ) {
                codedCharSetId = ((Integer) field.getValue()).intValue();
            }
            fieldsRead ++;
        }

        field = container.getChild("flags");
        if (field != null) {
            if ( field.getType() == NativeTypes.INT.getType() && field.getValue() != null ) {
                flags = ((Integer) field.getValue()).intValue();
            }
            fieldsRead ++;
        }

        field = container.getChild("CCSID");
        if (field != null) {
            if ( field.getType() == NativeTypes.INT.getType() && field.getValue() != null ) {
                nameValueCodedCharSetId = ((Integer) field.getValue()).intValue();
            }
            fieldsRead ++;
        }
        
        List<byte[]> areas = new ArrayList<>();
        // areasLen includes a 4-byte length prefix per folder, so folders of 40 and 24 bytes give
        // StrucLength 36 + 44 + 28 = 108.
        int areasLen = processAreas(container, areas, nameValueCodedCharSetId, fieldsRead);

        body.writeString(STRUC_ID); // StrucId
        body.writeInt(2); // Version 2
        body.writeInt(RFH2ContentHandler.STRUC_LENGTH + areasLen); // Struclen
        body.writeInt(encoding);
        body.writeInt(codedCharSetId);
        // Padded with spaces to 8 characters; a longer name is written unchanged.
        body.writeString(pad(nextFormat, 8)); // MQ Format  name next header
        body.writeInt(flags);
        body.writeInt(nameValueCodedCharSetId);
        for (byte[] area : areas){
     	   body.writeInt(area.length);
     	   body.write(area);
        }
    }
    
    /**
     * Builds one encoded folder per message-valued child from index fieldsRead onward and returns
     * their total size including length prefixes.
     */
    private int processAreas(Message container, List<byte[]> areas, int nameValueCodedCharSetId, int fieldsRead){
    	int areasLen = 0;
        for (int i = fieldsRead; i < container.size(); i++){
        	MessageField mf = (MessageField)container.get(i);
        	if (mf.containsMessage() && mf.getValue() != null){
        		// A child with a blank name becomes a "usr" folder.
        		RFH2Area area = new RFH2Area(StringUtils.isBlank(mf.getName()) ? "usr":mf.getName());
        		Message areaMsg = (Message)mf.getValue();
        		for (int j = 0; j < areaMsg.size(); j++){
        			MessageField areaValue = (MessageField)areaMsg.get(j);

        			// Children whose names start with "@" become attributes of the folder element;
        			// the rest become properties.
        			if (areaValue.getName().startsWith("@")){
        				area.addAttributes(areaValue.getName(), areaValue.getValue().toString());
        			} else {
          			area.addProperty(areaValue.getName(), areaValue.getValue());
        			}
        		}	
        		   
        		String areaString = area.toString();
        		try {
					byte[] data = areaString.getBytes(nameValueCodedCharSetId == 1208 ? "UTF-8" : "UTF-16BE");
					areasLen += data.length + 4;
					areas.add(data);
				} catch (UnsupportedEncodingException e) {
					Logger.getLogger(MQDynamicFormatter.class.getName()).log(Level.SEVERE,
							"Skipped folder field " + mf.getName() +  " as encoding issue: " + e.getMessage() , e);
				}
                
        	} else {
		    	// Children that are not messages, or whose value is null, are logged and not
		    	// written.
		    	Logger.getLogger(MQDynamicFormatter.class.getName()).log(Level.SEVERE,
		    			"Skipped folder field " + mf.getName() + " as not a message" );
        	}
        }
        return areasLen;
    }

    @Override
    public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {

        String nextFormat = null;
        int strucLength;
        int encoding;
        int codedCharSetId;
        int flags;
        int nameValueCodedCharSetId;

        // StrucId and Version are read only to advance the stream; they are not checked.
        mqMsg.readString(4); // StrucId
        mqMsg.readInt(); // Version
        strucLength = mqMsg.readInt();
        encoding = mqMsg.readInt();
        codedCharSetId = mqMsg.readInt();
        nextFormat = mqMsg.readString(8);
        flags = mqMsg.readInt();
        nameValueCodedCharSetId = mqMsg.readInt();
        
        Message rfh2 = new DefaultMessage();
        rfh2.add(new MessageField("encoding", encoding));
        rfh2.add(new MessageField("codePage", codedCharSetId));
        rfh2.add(new MessageField("flags", flags));
        rfh2.add(new MessageField("CCSID", nameValueCodedCharSetId));
        
        int areaLen;
        int countNonPropertyNameValues = 0;
        // Bytes left for folders; with StrucLength 108 this is 72, and a 40-byte folder then uses
        // 44, leaving 28.
        int remainRFH2Length = strucLength - RFH2ContentHandler.STRUC_LENGTH;
        while (remainRFH2Length > 0){
        	areaLen = mqMsg.readInt();
        	// Rejects a negative length, one that would overrun the remaining header after its
        	// prefix, or one larger than the unread data.
        	if (areaLen < 0 || areaLen > remainRFH2Length - 4 || areaLen > mqMsg.getDataLength()){
        		throw new IOException("Invalid RFH2 folder length " + areaLen);
        	}
        	// A zero-length folder reads no bytes but still consumes its 4-byte prefix below.
        	if (areaLen > 0){
        		byte[] bytes = new byte[areaLen];
        		mqMsg.readFully(bytes);
        		String areaAsString = new String(bytes,  nameValueCodedCharSetId == 1208 ? "UTF-8" : "UTF-16BE");
        		RFHAreaParser parser = new RFHAreaParser();
        		RFH2Area area = parser.parse(areaAsString);
        		// MQ property folders are applied to the MQ message itself instead of being added
        		// to the tree.
        		if (area.getisMQProperty()){
        			area.setMQProperties(mqMsg);
        		} else {
        			area.toMessage(rfh2);
        			countNonPropertyNameValues ++;
        		}
        	}
        	remainRFH2Length -= (areaLen + 4);
        }
        
        // The tree is added only when at least one folder went into it; otherwise the four
        // settings are dropped as well.
        if (countNonPropertyNameValues > 0){
          body.add(new MessageField(FIELD_NAME, rfh2));
        }

        // Returned so the caller can pick the handler for the next header.
        return nextFormat;
    }

    /**
     * A null value is treated as empty, so pad(null, 8) yields eight spaces.
     */
    private String pad(String value, int width){
        StringBuffer nameBuf = new StringBuffer( (value != null) ? value : "");
        int len = (value != null) ? value.length() : 0;
        for(int i = len; i < width; i++)
        {
            nameBuf.append(' ');
        }
        return nameBuf.toString();
    }
        
}
