/*
 * Base for block handlers that matches a handler to a format name and reads typed fields out of a
 * message tree with defaults. Each public getter goes through one private lookup, which returns
 * null when the child is absent, holds another native type or has a null value. The getter then
 * substitutes a default. The string getters also fit a found value to a fixed width with
 * makeStringOfLength.
 */
package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.message.MQContentHandlers.MQContentHandler;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

public abstract class AbstractMQContentHandler implements MQContentHandler {
	/**
	 * The match is exact and case-sensitive against getFormat(), so trailing spaces in the format
	 * count.
	 */
	@Override
	public boolean accepts(String format, MQMessage message) throws Exception {
		return getFormat().equals(format);
	}

	protected int getIntFieldValueFromMessage(Message container, String fieldName, int defaultValue) {
		Integer fieldValue = getIntFieldValueFromMessage(container, fieldName);
		if (fieldValue == null) {
			fieldValue = defaultValue;
		}
		return fieldValue;
	}
	
	private Integer getIntFieldValueFromMessage(Message container, String fieldName) {
		return getFieldFromMessage(container, Integer.class, NativeTypes.INT, fieldName);
	}

	/**
	 * The default is returned as given, without being fitted to length; only a value found in the
	 * message is padded or cut.
	 */
	protected String getStringFieldValueFromMessage(Message container, String fieldName, int length, String defaultValue) {
		String fieldValue = getStringFieldValueFromMessage(container, fieldName);

		if (fieldValue == null) {
			fieldValue = defaultValue;
		} else {
			fieldValue = makeStringOfLength(fieldValue, length);
		}

		return fieldValue;
	}

	/**
	 * When the field is missing and allowNull is false, the result is length spaces, so length 8
	 * gives eight blanks; with allowNull true the result is null.
	 */
	protected String getStringFieldValueFromMessage(Message container, String fieldName, int length, boolean allowNull) {
		String fieldValue = getStringFieldValueFromMessage(container, fieldName);

		if ( fieldValue == null ) {
			if ( !allowNull ) {
				fieldValue = makeStringOfLength("", length);
			}
		} else {
			fieldValue = makeStringOfLength(fieldValue, length);
		}

		return fieldValue;
	}
	private String getStringFieldValueFromMessage(Message container, String fieldName) {
		return getFieldFromMessage(container, String.class, NativeTypes.STRING, fieldName);
	}

	/**
	 * For example, ("AB", 4) is padded to "AB  " and ("ABCDEF", 4) is cut to "ABCD". A length of
	 * zero never reaches the format call, because any non-empty string takes the substring branch.
	 */
	protected String makeStringOfLength(String fieldValue, int requiredLength) {
		String result;
		if (fieldValue == null) {
			throw new IllegalArgumentException("Null String passed to makeStringOfLength");
		}

		if ( fieldValue.length() != requiredLength ) {
			if ( fieldValue.length() > requiredLength) {
				result = fieldValue.substring(0, requiredLength);
			} else {
				result = String.format("%1$-" + requiredLength + "s", fieldValue);
			}
		} else {
			result = fieldValue;
		}
		return result;
	}

	protected byte[] getByteArrayFieldValueFromMessage(Message container, String fieldName, byte[] defaultValue) {
		byte[] fieldValue = getByteArrayFieldValueFromMessage(container, fieldName);
		if (fieldValue == null) {
			fieldValue = defaultValue;
		}
		return fieldValue;
	}
	
	private byte[] getByteArrayFieldValueFromMessage(final Message container, final String fieldName) {
		return getFieldFromMessage(container, byte[].class, NativeTypes.BYTE_ARRAY, fieldName);		
	}
	
	/**
	 * The check is on the field's native type code, not on clazz, which only fixes the type of the
	 * returned cast.
	 */
	private <T> T getFieldFromMessage(final Message container, final Class<T> clazz, final NativeTypes nativeType, final String field) {
		final MessageField datum = container.getChild(field);
		if (datum == null || datum.getType() != nativeType.getType() || datum.getValue() == null) {
			return null;
		}
		
		return (T) datum.getValue();
	}
}
