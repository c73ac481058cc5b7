package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.message.MQContentHandlers;
import com.talnoro.a3.mq.schema.MQMessageSchemaSource;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MQDynamicFormatter extends AbstractMessageFormatter {

	public static final String MQ_MSG_FORMAT = "mq_msg";
	public static final String ID = "mq_dynamic_msg_formatter";

	/**
	 * Single shared instance returned by getInstance; the private constructor means no other
	 * instance is made.
	 */
	private static MQDynamicFormatter INSTANCE = new MQDynamicFormatter();

	public static MQDynamicFormatter getInstance() {
		return INSTANCE;
	}

	private MQDynamicFormatter() {
	}

	/**
	 * Always throws, because compiling needs an MQMessage to write into; the two-argument overload
	 * does the work.
	 */
	@Override
	public Object compile(A3Message message) throws GHException {
		throw new UnsupportedOperationException("Cannot compile the message using the MQDynamic Formatter without an MQMessage as context.");
	}

	/**
	 * Writes each body field into output through its handler and returns that same output object.
	 * Throws GHException when a field has no handler or a handler fails.
	 */
	public MQMessage compile(A3Message message, MQMessage output) throws GHException {
		String nextFormat = "";
		Message body = message.getBody();

		int currentMsgIndex = 0;
		// currentMsgIndex only moves on after a handler call succeeds; any failure leaves through
		// an exception.
		while (currentMsgIndex < body.size()) {
			MessageField mf = (MessageField) body.get(currentMsgIndex);

			// if the message after me returns null (i.e. the MQFMT_NONE)
			// set the message format of the current message to the content
			// description of the next message...
			nextFormat = extractNextMessageFormat(message, currentMsgIndex);

			// Handlers are found by field name, so every body field must be named after a known
			// content type.
			MQContentHandlers.MQContentHandler handler = MQContentHandlers.getHandlerByFieldName(mf.getName());
			if (handler == null) {
				throw new GHException("Unable to find a content handler for type " + mf.getName());
			}

			try {
				// If we are processing the first Message, set the format
				// The format of the first message needs to be in the header.
				// Once this has been set, no more messages, however, may set
				// the format
				if (currentMsgIndex == 0) {
					// A handler with no format of its own falls back to the field name as the MQ
					// format.
					String fmt = handler.getFormat();
					if (fmt == null) {
						fmt = mf.getName();
					}

					// If we're dealing with the last message, check the header for
					// an overriding data portion format
					if (currentMsgIndex + 1 == body.size()) {
						// This branch runs only for a one-part body, where index 0 is also the
						// last index; there a header dataPortionFormat replaces the handler's
						// format.
						String dataPortionFormat = findDataFormatHeaderValue(message.getHeader());
						if (dataPortionFormat != null) {
							fmt = dataPortionFormat;
						}
					}

					// Only the first part sets output.format; later parts get their format through
					// the nextFormat passed to the handler before them.
					output.format = fmt;
				}

				// NOTE - the only child message we can process is the
				// container for the rfh2 children (i.e. it is the container
				// RFH2). This should be encapsulated better.
				handler.compile(mf.containsMessage() ? (Message) mf.getValue() : body, output, nextFormat);
				currentMsgIndex++;

			} catch (Exception e) {
				throw new GHException("Error whilst trying to compile MQ Content", e);
			}
		}

		return output;
	}

	/**
	 * Returns the format of the part after currentMessageIndex, or null when that index is the
	 * last part. A handler with no format gives the field name. When the next part is the final
	 * one and its handler has a format, a header dataPortionFormat replaces it; for a three-part
	 * body at index 1, part 2 is looked up and the override applies.
	 */
	private String extractNextMessageFormat(A3Message message, int currentMessageIndex) {
		Message body = message.getBody();
		// if the message after me returns null (i.e. the MQFMT_NONE)
		// set the message format of the current message to the content
		// description of the next message...
		String nextFormat = null;
		if (currentMessageIndex + 1 < body.size()) {
			MessageField nextMf = (MessageField) body.get(currentMessageIndex + 1);

			// if there is only one more message, parse the raw data
			// field according to any header information (double parsing)
			MQContentHandlers.MQContentHandler handler = MQContentHandlers.getHandlerByFieldName(nextMf.getName());

			nextFormat = handler != null ? handler.getFormat() : null;
			if (nextFormat == null) {
				nextFormat = nextMf.getName();
			} else if (currentMessageIndex + 2 == body.size()) {
				String dataPortionFormat = findDataFormatHeaderValue(message.getHeader());

				if (dataPortionFormat != null) {
					nextFormat = dataPortionFormat;
				}
			}
		}
		return nextFormat;
	}

	/**
	 * Reads GrpConfig/dataPortionFormat from the header; returns null when the group or field is
	 * absent or the field is not of string type.
	 */
	private String findDataFormatHeaderValue(Message messageHeader) {
		Message msgConfigGroup = messageHeader.getChildMessage("GrpConfig");
		if (msgConfigGroup != null) {
			MessageField dataPortionFormatField = msgConfigGroup.getChild("dataPortionFormat");
			if (dataPortionFormatField != null && dataPortionFormatField.getType() == NativeTypes.STRING.getType()) {
				return ((String) dataPortionFormatField.getValue());
			}
		}
		return null;
	}

	@Override
	public A3Message decompile(Object obj) throws GHException {
		return decompile(obj, false);
	}

	/**
	 * Returns null when obj is not an MQMessage. Any Throwable while parsing is logged and
	 * rethrown as a GHException carrying only its message text. When treatMqStringAsBytes is true,
	 * string-format parts are parsed by the handler for MQFMT_NONE.
	 */
	public A3Message decompile(Object obj, boolean treatMqStringAsBytes) throws GHException {
		try {
			if (obj instanceof MQMessage) {
				MQMessage message = (MQMessage) obj;

				Message body = new DefaultMessage();

				// nextFormat picks the handler on each pass; lastFormat keeps the latest non-null
				// format for the dataPortionFormat header.
				String nextFormat = message.format;
				String lastFormat = message.format;
				// we need to do this to enable rolling back to the start of the
				// message if
				// we need to assemble a monster like the (Rfh2 / FFD Dynamic)
				message.seek(0);

				// Keep handing the remaining data to content handlers until
				// the whole message has been read.
				while (message.getDataLength() > 0) {
					// The loop ends only when the remaining data length reaches zero, so each
					// handler must read part of the data.
					MQContentHandlers.MQContentHandler handler = MQContentHandlers.getHandlerByFormat(resolveMessageFormat(nextFormat, treatMqStringAsBytes), message);
					if (handler != null) {
						// A null return leaves lastFormat unchanged, and the next pass looks up a
						// handler for a null format.
						nextFormat = handler.decompile(message, body, nextFormat);
						if (nextFormat != null) {
							lastFormat = nextFormat;
						}
					} else {
						// Never expect to get here, there is bound to be a
						// default handler
						Logger.getLogger(MQDynamicFormatter.class.getName()).log(Level.SEVERE, "Error whilst trying to decompile MQ Content, no handler for type " + nextFormat);
					}
				}

				// The result has an empty header and is named after the MQ schema type.
				A3Message msg = new A3Message(new DefaultMessage(), body);
				msg.setName(MQMessageSchemaSource.SCHEMA_TYPE.text());

				// Keep the final format information within the message when it
				// differs from the format used for parsing
				if (!resolveMessageFormat(lastFormat, treatMqStringAsBytes).equals(lastFormat)) {
					// Added only when resolving changed the format, that is when the last format
					// was the string format and treatMqStringAsBytes was true.
					msg.getHeader().add(new MessageField("dataPortionFormat", lastFormat, NativeTypes.STRING.getType()));
				}

				return msg;
			}
		} catch (Throwable t) {
			Logger.getLogger(MQDynamicFormatter.class.getName()).log(Level.SEVERE, "Error whilst trying to decompile MQ Content", t);
			throw new GHException("Could not decompile the received message: " + t.getMessage());
		}

		return null;
	}

	/**
	 * Maps the string format to MQFMT_NONE only when the flag is set; every other format, null
	 * included, is returned unchanged.
	 */
	private static String resolveMessageFormat(String originalMsgFormat, boolean treatMqStrAsBytes) {
		if (MQC.MQFMT_STRING.equals(originalMsgFormat) && treatMqStrAsBytes) {
			return MQC.MQFMT_NONE;
		}
		return originalMsgFormat;
	}

	@Override
	public String getCompiledType() {
		return MQ_MSG_FORMAT;
	}

	public String getDescription() {
		return "WebSphereMQ";
	}

	@Override
	public String getID() {
		return ID;
	}

}
