package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;

/**
 * This class represents a message part in a sonic multi-part message
 */
public class SonicMessagePart {
       
    /** user defined header */
    private final HashMap<String, String> m_userDefinedheaders = new HashMap<String, String>();
    
    /** the content type and id of the part */
    private String m_contentId, m_contentType;
    
    /** the data associated with this part */
    private Object m_data;
    
    // A3 fields
    public static final String PART = "Part";
    public static final String MESSAGE_PART = "Message Part";

    
    /**
     * Creates a new instance of SonicMessagePart by populating
     * the fields with the values defined in the given MessagePart
     * 
     * @param part
     *            The MessagePart from which the fields should be populated.
     */
    public SonicMessagePart(Message part) {
        // Header and data are read eagerly, so the part holds plain copies of its values once
        // constructed.
        X_setFromMessage(part);
    }
    
    /**
     * Does nothing.
     * 
     * @param message
     *            Ignored.
     */
    public void appendPart(Object message) throws JMSException {
    }
    /**
     * Builds Part > (unnamed message) > Header + Data under the given message; header fields come
     * first, then user headers, then data is added after the header container.
     */
    public void appendPart(Message message) {
        

        DefaultMessage messagePart = new DefaultMessage();
        MessageField container = new MessageField();
        container.setName(PART);
        container.setValue(messagePart);
        
        MessageField data = new MessageField();
        data.setName("Data");

        if (m_data instanceof String) {
            data.setValue(m_data, NativeTypes.STRING.getType());
        } else if (m_data instanceof byte[]) {
            data.setValue(m_data, NativeTypes.BYTE_ARRAY.getType());
        } else if (m_data != null) {
            // Data that is neither String nor byte[] is replaced by a text note naming its class.
            // A null m_data skips this branch, leaving the Data field without a value.
            data.setValue(MessageFormat.format(GHMessages.SonicMessagePart_couldNotDecompileData, m_data.getClass().getName()));
        
        }

        DefaultMessage header = new DefaultMessage();
        MessageField headerContainer = new MessageField();
        headerContainer.setName("Header");
        headerContainer.setValue(header);
        
        MessageField contentType = new MessageField();
        contentType.setName("ContentType");
        contentType.setValue(m_contentType, NativeTypes.STRING.getType());
        
        MessageField contentId = new MessageField();
        contentId.setName("ContentId");
        contentId.setValue(m_contentId, NativeTypes.STRING.getType());
        
        header.add(contentType);
        header.add(contentId);
                
        // User headers follow ContentType and ContentId, in HashMap order, which is not stable
        // between runs.
        X_populateHeaders(header);        
        messagePart.add(headerContainer);
        messagePart.add(data);
        
        message.add(container);
    }
    
    /**
     * Node-tree form of the same Part layout; the part container is given an empty name, matching
     * the unnamed DefaultMessage in the other overload.
     */
    public void appendPart(NodeBuilder message) {
        
        NodeBuilder container = message.addContainer(PART);
        NodeBuilder messagePart = container.addContainer("");
        NodeBuilder header = messagePart.addContainer("Header");
        header.addLeaf("ContentType", m_contentType);
        header.addLeaf("ContentId", m_contentId);
        
        
        
        X_populateHeaders(header);
        
        if (m_data instanceof String) {
            messagePart.addLeaf("Data", "String",  m_data);
        } else if (m_data instanceof byte[]) {
            messagePart.addLeaf("Data", "ByteArray",  m_data);
        } else if (m_data != null) {
            // Same fallback as the Message overload; a null m_data adds no Data leaf.
            messagePart.addLeaf("Data", MessageFormat.format(GHMessages.SonicMessagePart_couldNotDecompileData, m_data.getClass().getName()));
        
        }
    }
    
    /**
     * Sets the parts Header and Data information
     * 
     * @param part
     *            The MessagePart from which the information should be set.
     */
    private void X_setFromMessage(Message part) {
        
        // A part without a Data child leaves every field unset, including content type, content ID
        // and user headers.
        MessageField data = part.getChild("Data");
        
        if (data != null) {
            m_data = data.getValue();
            
            // Assumes a Header child exists whenever Data does; a missing Header throws
            // NullPointerException here.
            MessageField header = part.getChild("Header");
            
            // A Header that is not a nested message is ignored, but m_data is already set.
            if (header.containsMessage() == false) {
                return;
            }

            Message headerMessage = (Message) header.getValue();
            
            for (int i=0; i<headerMessage.size(); i++) {
                MessageField headerField = (MessageField)headerMessage.get(i);
                // Fields with a null name or null value are skipped, so they never reach the user
                // header map.
                if (headerField.getName() == null || headerField.getValue() == null) {
                    continue;
                        
                }
                // Assign content type and id if they exist
                if (headerField.getName().equals("ContentType")) {
                    m_contentType = String.valueOf(headerField.getValue());
                } else if (headerField.getName().equals("ContentId")) {
                    m_contentId = String.valueOf(headerField.getValue());
                    
                // Otherwise we treat this header item as a user defined header
                } else {
                    // A repeated header name keeps only the last value seen.
                    m_userDefinedheaders.put(headerField.getName(), String.valueOf(headerField.getValue()));
                }
                
            }
        }
    }
    
   
    /**
     * Adds the user defined headers to the given header message as string fields.
     */
    private void X_populateHeaders(Message header) {
        // Run through the user defined headers and add them to the DefaultMessage
        Iterator i = m_userDefinedheaders.keySet().iterator();
        // Values are already strings, so String.valueOf only turns a null into "null".
        while (i.hasNext()) {
            String key = (String) i.next();
            
            MessageField headerField = new MessageField();
            headerField.setName(key);
            headerField.setValue(String.valueOf(m_userDefinedheaders.get(key)), NativeTypes.STRING.getType());
            header.add(headerField);
        }
    }
    
    /**
     * NodeBuilder counterpart of the header copy above, with the same unordered iteration.
     */
    private void X_populateHeaders(NodeBuilder header) {
        // Run through the user defined headers and add them as leaves of the header node
        Iterator i = m_userDefinedheaders.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            
            header.addLeaf(key, String.valueOf(m_userDefinedheaders.get(key)));
        }
    }
}
