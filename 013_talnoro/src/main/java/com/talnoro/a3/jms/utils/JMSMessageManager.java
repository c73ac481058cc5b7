/*
 * Builds, once per class load, a registry of JMS message plugins gathered from the service
 * registry and from custom message definitions, then answers lookups from it. Every plugin passes
 * through X_register, which files it under its template type, indexes its message type and its
 * formatter by id, and publishes any schema the type provides. getMessageTypeIDs lists the ids for
 * one template type, getMessageType wraps a stored type in an adaptor for the editor, and
 * getFormatter returns the formatter for an id. The three maps are filled only during static
 * initialisation and are only read afterwards.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.jms.JMSMessagePlugin;
import com.talnoro.a3.jms.messages.BytesJMSMessageType;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageType;
import com.talnoro.a3.jms.messages.MapJMSMessageType;
import com.talnoro.a3.jms.messages.ObjectJMSMessageType;
import com.talnoro.a3.jms.messages.StreamJMSMessageType;
import com.talnoro.a3.jms.messages.TextJMSMessageType;
import com.talnoro.a3.jms.messages.custom.CustomJMSMessageFormatter;
import com.talnoro.a3.jms.messages.custom.CustomJMSMessageType;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.ibm.rational.rit.jms.message.JMSMessageDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * Single-constant enum used as the process-wide instance; the constant is built before the static
 * block runs, so its maps already exist when registration starts.
 */
public enum JMSMessageManager {
    INSTANCE;

    public static JMSMessageManager getMessageManager() {
        return INSTANCE;
    }

    /**
     * Template type to the plugins registered for it, kept in registration order.
     */
    private final Map<String, java.util.List<JMSMessagePlugin>> m_pluginMappings = new HashMap<String, java.util.List<JMSMessagePlugin>>();

    /**
     * Message type id to type; a later plugin with the same id replaces the earlier entry here,
     * though both stay in the plugin lists.
     */
    private final Map<String, JMSMessageType> m_messageTypes = new HashMap<String, JMSMessageType>();

    /**
     * Keyed by the formatter's own message type, not by the plugin's template type.
     */
    private final Map<String, JMSMessageFormatter> m_formatters = new HashMap<String, JMSMessageFormatter>();

    private JMSMessageManager() {
    }

    static {
        for (ServiceReference<JMSMessagePlugin> ext : ServiceRegistry.getServiceReferences(JMSMessagePlugin.EXTENSION_POINT_ID)) {
            try {
                // A plugin whose classes cannot be loaded is dropped, and the loop carries on with
                // the next reference.
                INSTANCE.X_register(ext.getService());
            } catch (NoClassDefFoundError e) {
                // plugin classes unavailable, skip it
            }
        }
        // Custom definitions become plugins too, each wrapping a standard JMS message type chosen
        // from the class or interface the definition declares.
        for (JMSMessageDefinition def : CustomMessageTypeLoader.getCustomMessageTypes(JMSMessageManager.class.getClassLoader())) {
            if (def.getMessageClassOrInterface() == null) {
                continue;
            }
            
            JMSMessageType baseType = null;
            // The checks run in a fixed order, so a class implementing both TextMessage and
            // MapMessage gets the text base type; a class matching none of the five is not
            // registered at all.
            if (TextMessage.class.isAssignableFrom(def.getMessageClassOrInterface())) {
                baseType = new TextJMSMessageType();
            } else if (BytesMessage.class.isAssignableFrom(def.getMessageClassOrInterface())) {
                baseType = new BytesJMSMessageType();
            } else if (MapMessage.class.isAssignableFrom(def.getMessageClassOrInterface())) {
                baseType = new MapJMSMessageType();
            } else if (StreamMessage.class.isAssignableFrom(def.getMessageClassOrInterface())) {
                baseType = new StreamJMSMessageType();
            } else if (ObjectMessage.class.isAssignableFrom(def.getMessageClassOrInterface())) {
                baseType = new ObjectJMSMessageType();
            }
            
            if (baseType != null) {
                CustomJMSMessageType messageType = new CustomJMSMessageType(def.getMessageTypeId(), def.getDisplayName(), baseType);                
                CustomJMSMessageFormatter formatter = new CustomJMSMessageFormatter(def.getMessageTypeId(), def.getFactory(), baseType);
                // This template type string is the one getMessageTypeIDs must be asked for to list
                // the custom types.
                JMSMessagePlugin plugin = new JMSMessagePlugin("jms.transport.temaplate", messageType, formatter);
                INSTANCE.X_register(plugin);
            }
        }
    }

    /**
     * Null plugins are ignored; otherwise the plugin is always appended to its template list, even
     * when its type id was registered before.
     */
    private void X_register(JMSMessagePlugin plugin) {
        if (plugin == null) {
            return;
        }
        String templateType = plugin.getTemplateType();
        List<JMSMessagePlugin> list;
        if (m_pluginMappings.containsKey(templateType)) {
            list = m_pluginMappings.get(templateType);
            list.add(plugin);

        } else {
            list = new ArrayList<JMSMessagePlugin>();
            list.add(plugin);
            m_pluginMappings.put(templateType, list);
        }
        
        JMSMessageType type = plugin.getJMSMessageType();
        m_messageTypes.put(type.getID(), type);
        
        // Types that return no schema source are still indexed but publish no schema; otherwise
        // both the message schema and its source go to the static provider.
        SchemaSource source = type.createMessageSchemaSource();
        if (source != null) {
            StaticSchemaProvider.registerMessageSchema(new DefaultMessageSchema(type.getID(), source, type.getSchemaTypes()));
            StaticSchemaProvider.registerSchemaSource(source);
        }

        JMSMessageFormatter formatter = plugin.getJMSMessageFormatter();
        m_formatters.put(formatter.getMessageType(), formatter);
    }

    /**
     * Get the message ids which can be used with this template type
     * 
     * @return a <code>List</code> of <code>String</code>, never
     *         <code>null</code>
     */
    List<String> getMessageTypeIDs(String templateType) {
        // Walks every template bucket and keeps plugins whose template type equals the argument;
        // as buckets are keyed by template type, only the matching bucket contributes, in
        // registration order. An unknown or null template type gives an empty list, and an id
        // registered twice for one template appears twice.
        List<String> list = new ArrayList<String>();
        List<JMSMessagePlugin> currentList;

        Iterator<String> it = m_pluginMappings.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            currentList = m_pluginMappings.get(key);

            if (list != null) {
                for (int i = 0; i < currentList.size(); i++) {
                    JMSMessagePlugin plugin = currentList.get(i);
                    if (plugin.getTemplateType().equals(templateType)) {
                        list.add(plugin.getJMSMessageType().getID());
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns null for an unregistered id; otherwise a new adaptor on each call, so callers never
     * share one.
     */
    public MessageType getMessageType(String id) {
        MessageType messageType;
        JMSMessageType type = null;

        if (!m_messageTypes.containsKey(id)) {
            return null;
        }

        type = m_messageTypes.get(id);
        messageType = new MessageTypeAdaptor(type);

        return messageType;
    }

    /**
     * Null when no formatter was registered under msgType.
     */
    public JMSMessageFormatter getFormatter(String msgType) {
        return m_formatters.get(msgType);
    }

    /**
     * Presents a JMSMessageType through the editor's AbstractMessageType, forwarding its id,
     * display name and schema types.
     */
    private class MessageTypeAdaptor extends AbstractMessageType {

        private final JMSMessageType m_messageType;

        public MessageTypeAdaptor(JMSMessageType messageType) {
            m_messageType = messageType;
        }

        public String getSchema(String currentSchemaName) {
            // A fresh schema source is created on every call; null means the type has no schema,
            // otherwise the base class picks an id compatible with the current schema name.
            SchemaSource source = m_messageType.createMessageSchemaSource();
            if (source == null) {
                return null;
            }

            return getCompatibleSchemaSourceId(currentSchemaName, source.getID());
        }

        public SchemaType[] getSchemaTypes() {
            return m_messageType.getSchemaTypes();
        }

        @Override
        public String getID() {
            return m_messageType.getID();
        }

        public String getDisplayName() {
            return m_messageType.getDisplayName();
        }
    }
}
