/*
 * Registry that picks a block handler by format name or by message field name, falling back to a
 * shared unknown-type handler when nothing matches. register fills both indexes.
 * getHandlerByFormat asks each handler registered for a format, in registration order, whether it
 * accepts the message.
 */
package com.talnoro.a3.mq.message;

import com.talnoro.a3.mq.message.MQContentHandlers.MQContentHandler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ibm.mq.MQMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class DefaultMQContentHandlers {
	private static final Logger LOGGER = Logger.getLogger(DefaultMQContentHandlers.class.getName());

	/**
	 * ArrayListMultimap keeps several handlers per format in insertion order, so a handler
	 * registered later is tried only after earlier ones decline.
	 */
	private final Multimap<String, MQContentHandler> m_handlersByFormat = ArrayListMultimap.create();
	/**
	 * Holds one handler per field name; registering another with the same name replaces the
	 * earlier one.
	 */
	private final Map<String, MQContentHandler> m_handlersByFieldName = new HashMap<String, MQContentHandler>();
	private static MQContentHandler s_unknownTypeHandler = new UnknownTypeContentHandler();
	
	public DefaultMQContentHandlers() {
		register(new NoTypeContentHandler());
	}
	
	public void register(final MQContentHandler handler) {
		m_handlersByFormat.put(handler.getFormat(), handler);
		m_handlersByFieldName.put(handler.getFieldName(), handler);
	}
	
	public MQContentHandler getHandlerByFormat(final String format, final MQMessage message) {
		String key = format;
		// A blank or null format is looked up under the no-type handler's format, and that
		// substituted key, not the original, is passed to accepts.
		if (StringUtils.isBlank(format)) {
			key = NoTypeContentHandler.FORMAT;
		}
		
		MQContentHandler handler = null;
		
		Collection<MQContentHandler> handlers = m_handlersByFormat.get(key);
		for (MQContentHandler handlerToCheck: handlers) {
			try {
				if (handlerToCheck.accepts(key, message)) {
					handler = handlerToCheck;
					break;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception thrown when seeing if content handler accepts MQ Message.", e);
			}
		}
		
		return handler != null ? handler : s_unknownTypeHandler;
	}
	
	public MQContentHandler getHandlerByFieldName(final String fieldName) {
		final MQContentHandler handler = m_handlersByFieldName.get(fieldName);
		return handler != null ? handler : s_unknownTypeHandler;
	}
}
