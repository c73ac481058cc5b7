package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.tags.TagSupport;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base for one tab of the MQ publish editor: subclasses map their Swing fields into and out of a
 * shared Message, and the response flag is held for them to query.
 */
public abstract class MQPublishComponentPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    
    private final TagSupport m_tagSupport;
    private final boolean    m_isResponse;
    
    public MQPublishComponentPanel(TagSupport store, boolean isResponse) {
        m_tagSupport = store;
        m_isResponse = isResponse;
        // A 5-pixel empty border on every side keeps the subclass fields off the tab edge.
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }
    
    /**
     * Returns the tag support object which permits tags to be added
     * @return tag support object
     */
    protected TagSupport getTagSupport() {
        return m_tagSupport;
    }
    
    /**
     * Sets the listener on the panel to listen for changes on any of the fields
     * @param factory
     */
    public abstract void setListeners(ListenerFactory factory);
    
    /**
     * Gets a message from the panel to be used in sending. The panel should call into this method
     * passing the message which it is changing
     * @param message the message to be changed
     */
    public abstract void getMessage(Message message);
    
    /**
     * Sets a message to be represented by the panel. The panel should call into this method
     * passing the message which it is changing
     * @param message the message to set
     */
    public abstract void setMessage(Message message);
    
    /**
     * The title of the panel to be used in the tabs/drop downs
     * @return the title as a string
     */
    public abstract String getTitle();
    
    /**
     * Set the enabled state of the panel
     * @param enabled set to true for enabled
     */
    @Override
    public abstract void setEnabled(boolean enabled);

    /**
     * Updates the named field in place when present, otherwise appends a new one, so repeated
     * calls never add a duplicate field for the same property.
     */
    protected void setMessageProperty(Message message, String property, Object value) {
        MessageField field = message.get(property);
        if (field != null) {
            field.setValue(value);
        } else {
            message.add(new MessageField(property, value));
        }
    }

    /**
     * Same upsert as above, but the field's type is also written, both on the existing field and
     * on a new one.
     */
    protected void setMessageProperty(Message message, String property, Object value, int type) {
        MessageField field = message.get(property);
        if (field != null) {
            field.setValue(value, type);
        } else {
            message.add(new MessageField(property, value, type));
        }
    }

    /**
     * Returns the child message with this name, creating and attaching an empty DefaultMessage
     * first when it is absent; the field value is then cast to Message.
     */
    protected Message getEnsuredChildMessage(Message message, String name) {
        MessageField childMessageField = message.getChild(name);
        if (childMessageField == null) {
            childMessageField = new MessageField(name, new DefaultMessage());
            message.add(childMessageField);
        }
        
        Message childMessage =  (Message)(childMessageField.getValue());
        return childMessage;
    }

    protected boolean isResponse() {
        return m_isResponse;
    }
}
