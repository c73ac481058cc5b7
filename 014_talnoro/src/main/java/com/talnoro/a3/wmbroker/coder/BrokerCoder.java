package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerEvent;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.wmbroker.BrokerWrapper;
import com.talnoro.utils.throwable.GHException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Converts between Message and broker events and holds the envelope field tables. The type-name
 * constants are the labels used for field types.
 */
public class BrokerCoder {

	public static final String BYTE_TYPE = "Byte";

	public static final String SHORT_TYPE = "Short";

	public static final String INTEGER_TYPE = "Integer";

	public static final String CHAR_TYPE = "Character";

	public static final String LONG_TYPE = "Long";

	public static final String FLOAT_TYPE = "Float";

	public static final String DOUBLE_TYPE = "Double";

	public static final String DATE_TYPE = "Date-Time";

	public static final String BOOLEAN_TYPE = "Boolean";

	public static final String STRING_TYPE = "String";

	public static final String UCSTRING_TYPE = "UCString";

	public static final String UCCHAR_TYPE = "UCChar";

	public static final String BROKEREVENT_TYPE = "BrokerEvent";

	public static final String STRUCT_TYPE = "Struct";

	public static final String BYTE_SEQUENCE_TYPE = "Byte[]";

	public static final String SHORT_SEQUENCE_TYPE = "Short[]";

	public static final String INTEGER_SEQUENCE_TYPE = "Integer[]";

	public static final String CHAR_SEQUENCE_TYPE = "Character[]";

	public static final String LONG_SEQUENCE_TYPE = "Long[]";

	public static final String FLOAT_SEQUENCE_TYPE = "Float[]";

	public static final String DOUBLE_SEQUENCE_TYPE = "Double[]";

	public static final String DATE_SEQUENCE_TYPE = "Date-Time[]";

	public static final String BOOLEAN_SEQUENCE_TYPE = "Boolean[]";

	public static final String STRING_SEQUENCE_TYPE = "String[]";

	public static final String UCSTRING_SEQUENCE_TYPE = "UCString[]";

	public static final String UCCHAR_SEQUENCE_TYPE = "UCChar[]";

	public static final String BROKEREVENT_SEQUENCE_TYPE = "BrokerEvent[]";

	public static final String STRUCT_SEQUENCE_TYPE = "Struct[]";

	/**
	 * This key is also stored in the writable envelope table below.
	 */
	public static final String WIRE_TAG_KEY = "_env.is_WireTags";

	/**
	 * Envelope fields for broker event.
	 */
	private static Map<String, Short> _envFields = new Hashtable<String, Short>();

	static {
		_envFields.put ("_env.activation", (short) 66);
		_envFields.put ("_env.appSeqn", (short) 4);
		_envFields.put ("_env.appLastSeqn", (short) 4);
		_envFields.put ("_env.appPassword", (short) 66);
		_envFields.put ("_env.appUsername", (short) 66);
		_envFields.put ("_env.businessContext", (short) 66);
		_envFields.put ("_env.controlLabel", (short) 129);
		_envFields.put ("_env.errorsTo", (short) 66);
		_envFields.put ("_env.errorRequestsTo", (short) 66);
		_envFields.put ("_env.flags", (short) 4);
		_envFields.put ("_env.locale", (short) 66);
		_envFields.put ("_env.maxResults", (short) 4);
		_envFields.put ("_env.replyTo", (short) 66);
		_envFields.put ("_env.signature", (short) 129);
		_envFields.put ("_env.signatureType", (short) 66);
		_envFields.put ("_env.startResult", (short) 4);
		_envFields.put ("_env.tag", (short) 4);
		_envFields.put ("_env.trackId", (short) 66);
		_envFields.put ("_env.transactionId", (short) 66);
		_envFields.put ("_env.transformState", (short) 66);
		_envFields.put ("_env.is_WireFormatVersion", (short) 4);
		_envFields.put (WIRE_TAG_KEY, (short) 129);
	}

	/**
	 * Read-only envelope fields for broker event.
	 */
	private static Map<String, Short> _readonlyEnvFields;
	static {
		_readonlyEnvFields = new Hashtable<String, Short>();
		_readonlyEnvFields.put ("_env.age", (short) 4);
		_readonlyEnvFields.put ("_env.connectionIntegrity", (short) 66);
		_readonlyEnvFields.put ("_env.destId", (short) 66);
		_readonlyEnvFields.put ("_env.enqueueTime", (short) 40);
		_readonlyEnvFields.put ("_env.logBroker", (short) 4);
		_readonlyEnvFields.put ("_env.logHost", (short) 4);
		_readonlyEnvFields.put ("_env.pubDistinguishedName", (short) 66);
		_readonlyEnvFields.put ("_env.pubId", (short) 66);
		_readonlyEnvFields.put ("_env.pubNetAddr", (short) 129);
		_readonlyEnvFields.put ("_env.pubSeqn", (short) 8);
		_readonlyEnvFields.put ("_env.pubLabel", (short) 129);
		_readonlyEnvFields.put ("_env.recvTime", (short) 40);
		_readonlyEnvFields.put ("_env.uuid", (short) 66);
	}

    /**
     * @param key
     *        the name of the tag
     * @return if the envelope field is read only
     */
    public static boolean isReadOnlyEnvelopeField (final String key) {
        return _readonlyEnvFields.containsKey(key);
    }

    /**
     * Return the set of all envelope field keys.
     *
     * @return The set of all envelope field keys.
     */
    public static Set<String> getEnvelopeFieldKeys() {
        return _envFields.keySet();
    }

    /**
     * Return the set of read-only envelope field keys.
     *
     * @return The set of read-only envelope field keys.
     */
    public static Set<String> getReadOnlyEnvelopeFieldKeys() {
        return _readonlyEnvFields.keySet();
    }

    /**
     * Return the type of the specified field.
     *
     * @param key The field key.
     *
     * @return the type of the specified field.
     */
    public static short getTypeOfEnvelopeField (final String key) {
        return _envFields.get(key).shortValue();
    }

    /**
     * Return the type of the specified field.
     *
     * @param key The field key.
     *
     * @return the type of the specified field.
     */
    public static short getTypeOfReadOnlyEnvelopeField (final String key) {
        return _readonlyEnvFields.get(key).shortValue();
    }

	private BrokerEventFromMessageBuilder fromMessageBuilder;
	private BrokerEventToMessageBuilder toMessageBuilder;

	/**
	 * The client goes only to the builder that creates events from messages; reading events back
	 * needs no client.
	 */
	public BrokerCoder (BrokerWrapper client) {

		fromMessageBuilder = new BrokerEventFromMessageBuilder(client);
		toMessageBuilder = new BrokerEventToMessageBuilder();
	}

    /**
     * Decodes a Message to a BrokerEvent object.
     *
     * @param message
     *            the Message to be converted to a BrokerEvent.
     * @return A BrokerEvent object built from the Message.
     * @throws GHException
     *             when the message cannot be unpacked.
     */
	public BrokerEventAccess decodeDocument(Message message) throws GHException {
		try {
			return fromMessageBuilder.build(message, false);
		} catch (InvalidFormatException ex) {
			// The message text is put into the thrown exception.
			throw getUnpackedFormatException(message, ex);
		}
	}

	/**
	 * No cause means no builder took the input; otherwise only the deepest cause's message is
	 * kept, and the chain is dropped.
	 */
	private GHException getUnpackedFormatException(Message message,
			InvalidFormatException originalException) {

		if (originalException.getCause() == null) {
			return new GHException(
				"There are no registered builders that can build a broker event from the input: " + message,
				originalException);
		} else {
			Throwable rootCause = originalException;
			Throwable cause = originalException;

			// Walks getCause to the end; rootCause stays the original exception when there is no
			// deeper cause.
			while ((cause = cause.getCause()) != null) {
				rootCause = cause;
			}

			return new GHException("There was a problem instantiating a broker event: " + rootCause.getMessage());
		}
	}

	/**
	 * Unlike the checked variant, both branches keep the original exception as the cause. Builder
	 * format errors become unchecked, so encode callers declare nothing.
	 */
	private RuntimeException getUnpackedFormatRuntimeException(InvalidFormatException originalException) {
		if (originalException.getCause() == null) {
			return new RuntimeException(
				"There are no registered builders that can build XML from the broker event.",
				originalException);
		} else {
			Throwable rootCause = originalException;
			Throwable cause = originalException;

			while ((cause = cause.getCause()) != null) {
				rootCause = cause;
			}

			return new RuntimeException("There was a problem unpacking a broker event.",
					originalException);
		}
	}

    /**
     * Encodes a BrokerEvent into a Message.
     *
     * @see #encodeDocument(BrokerEventAccess, boolean)
     *
     * @param event
     *            the BrokerEvent to decode.
     * @param includeEnvFields
     *            whether or not the envelope fields should be included
     * @return A Message decoded from the BrokerEvent.
     */
	public Message encodeDocument(BrokerEvent event, boolean includeEnvFields) {
		// Wraps the raw event in the default accessor before encoding.
		return encodeDocument(new DefaultBrokerEventAccess(event), includeEnvFields);
	}

    /**
     * Encodes a BrokerEventAccess into a Message.
     *
     * @param event
     *            the BrokerEventAccess to decode.
     * @param includeEnvFields
     *            whether or not the envelope fields should be included
     * @return A Message decoded from the BrokerEvent.
     */
	public Message encodeDocument(BrokerEventAccess event, boolean includeEnvFields) {
	    try {
	        return toMessageBuilder.build(event, includeEnvFields);
	    } catch (InvalidFormatException ex) {
	        throw getUnpackedFormatRuntimeException(ex);
	    }
	}

    /**
     * Encodes the header of a BrokerEvent into a Message.
     *
     * @param event
     *            the BrokerEvent to decode.
     * @return A Message decoded from the BrokerEvent.
     * @see #encodeDocument(BrokerEventAccess, boolean)
     */
	public Message encodeDocumentToHeader(BrokerEventAccess event) {
		try {
			return toMessageBuilder.buildHeader(event);
		} catch (InvalidFormatException ex) {
			throw getUnpackedFormatRuntimeException(ex);
		}
	}
}
