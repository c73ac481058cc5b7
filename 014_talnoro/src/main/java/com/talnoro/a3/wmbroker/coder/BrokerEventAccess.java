package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerField;
import COM.activesw.api.client.BrokerTypeDef;

import java.util.Locale;

/**
 * Provides access a broker event.
 *
 *
 */
public interface BrokerEventAccess {

	 /**
	 * Get the type name of the event.
	 *
	 * @return the type name of the event.
	 */
	String getTypeName ();

	/**
	* Get the base type name of the event.
	*
	* @return the base type name of the event.
	*/
	String getBaseTypeName ();

	/**
	* Get the scope type name of the event.
	*
	* @return the scope type name of the event.
	*/
	String getScopeTypeName ();

	/**
	 * Get the client associated with the event.
	 *
	 * @return the client associated with the event.
	 */
	BrokerClient getClient ();

	/**
	 * Get the Typedef for the event.
	 *
	 * @return the Typedef for the event.
	 * @throws BrokerException when a broker error occurs.
	 */
	BrokerTypeDef getTypeDef () throws BrokerException;

	/**
	 * Get the async storage object for the event, or null.
	 * @return the async storage object for the event, or null.
	 */
	Object getStorageObject ();

	/**
	 * Write the event to the streaming object.
	 * @param streamer the object to stream to.
	 * @throws BrokerException when a broker error occurs.
	 */
	void toObject (Object streamer) throws BrokerException;

	/**
	 * Read the event from the streaming object.
	 * @param streamer the object to stream from.
	 * @param registerGlobal whether or not to register the global schema
	 * @throws BrokerException when a broker error occurs.
	 */
	void fromObject (Object streamer, boolean registerGlobal) throws BrokerException;

	/**
	 * Read the event from the streaming object.
	 * @param streamer the object to stream from.
	 * @throws BrokerException when a broker error occurs.
	 */
	void fromObject (Object streamer) throws BrokerException;

    /**
     * Get the publish sequence number for the event.
     * @return the publish sequence number for the event.
     */
	long getPublishSequenceNumber ();

	/**
	 * Set the publish sequence number for the event.
	 * @param sequenceNumber a new publish sequence number for this event
	 */
	void setPublishSequenceNumber(long sequenceNumber);

	/**
	 * Get the receipt sequence number for the event.
	 * @return the receipt sequence number for the event.
	 */
	long getReceiptSequenceNumber ();

	/**
     * Get the event Id.
     * @return the event Id.
     */
	long getEventId ();

	/**
	 * Get the subscription Ids.
	 * @return the subscription Ids.
	 */
	int[] getSubscriptionIds ();

    /**
     * Get the field type of the specified field.
     * @param name
     *        the name of the field.
     * @return the field type of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	short getFieldType (String name) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setByteField (String name, byte value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setShortField (String name, short value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setIntegerField (String name, int value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setLongField (String name, long value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setFloatField (String name, float value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setDoubleField (String name, double value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setBooleanField (String name, boolean value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setDateField (String name, BrokerDate value) throws BrokerException;

    /**
     * Sets the value of the specified field.
     *
     * @param name
     *        the fieldname.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setCharField (String name, char value) throws BrokerException;
	/**
	 * Unicode char counterpart of setCharField.
	 */
	void setUCCharField (String name, char value) throws BrokerException;

	/**
	 * Set a String field.
	 * If this field didn't previously exist, it makes no guarantee regarding the initial value in the part of the
	 * field that wasn't set.
	 *
	 * @param name the fieldname.
	 * @param value the new value of the specified field.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setStringField (String name, String value) throws BrokerException;
	/**
	 * Unicode counterpart of setStringField.
	 */
	void setUCStringField (String name, String value) throws BrokerException;

	/**
	 * Writes value into part of the string field, given by offset and length.
	 */
	void setStringFieldToSubstring (String name, int offset, int length, String value) throws BrokerException;
	void setUCStringFieldToSubstring (String name, int offset, int length, String value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setByteSeqField (String name, int start, int length, int offset, byte[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setShortSeqField (String name, int start, int length, int offset, short[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setIntegerSeqField (String name, int start, int length, int offset, int[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setLongSeqField (String name, int start, int length, int offset, long[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setFloatSeqField (String name, int start, int length, int offset, float[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setDoubleSeqField (String name, int start, int length, int offset, double[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setBooleanSeqField (String name, int start, int length, int offset, boolean[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setDateSeqField (String name, int start, int length, int offset, BrokerDate[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setCharSeqField (String name, int start, int length, int offset, char[] value) throws BrokerException;

	/**
	 * Unicode char counterpart of setCharSeqField.
	 */
	void setUCCharSeqField (String name, int start, int length, int offset, char[] value) throws BrokerException;

    /**
     * Sets an element to the sequence.
     *
     * @param name
     *        the fieldname.
     * @param start
     *        is the starting index of the array.
     * @param length
     *        is the length of the array.
     * @param offset
     *        is the offset to start from.
     * @param value
     *        the new value of the specified field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setStringSeqField (String name, int start, int length, int offset, String[] value) throws BrokerException;

	/**
	 * Unicode string counterpart of setStringSeqField.
	 */
	void setUCStringSeqField (String name, int start, int length, int offset, String[] value) throws BrokerException;

    /**
     * Set an array of fields.
     *
     * @param name
     *        the Field to add elements to.
     * @param type
     *        the type to add to the sequence.
     * @param start
     *        the starting position.
     * @param length
     *        the length of the array.
     * @param offset
     *        the offset to start from.
     * @param value
     *        the objects to add to the sequence.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setSequenceField (String name, short type, int start, int length, int offset, Object value) throws BrokerException;

	/**
	 * Sets the number of elements in the named sequence field.
	 */
	void setSequenceFieldSize (String name, int size) throws BrokerException;

	/**
	 * Set a struct field from a BrokerEvent.
	 * @param name the field name.
	 * @param value the BrokerEvent value.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setStructFieldFromEvent (String name, BrokerEvent value) throws BrokerException;

	/**
	 * Sets struct sequence elements from events, with the same start, length and offset meaning as
	 * the other sequence setters.
	 */
	void setStructSeqFieldFromEvents (String name, int start, int length, int offset,
			BrokerEvent[] value) throws BrokerException;

    /**
     * Sets a field.
     *
     * @param name
     *        the Field to add elements to.
     * @param type
     *        the BrokerField type.
     * @param value
     *        the value.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setField (String name, short type, Object value) throws BrokerException;

    /**
     * Sets a field.
     *
     * @param name
     *        the Field to set.
     * @param field
     *        the new Field.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setField (String name, BrokerField field) throws BrokerException;

    /**
     * Returns a single Byte value for the specified field.
     * @param name the fieldname.
     * @return The byte value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	byte getByteField (String name) throws BrokerException;

    /**
     * Returns a single Short value for the specified field.
     * @param name the fieldname.
     * @return The short value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	short getShortField (String name) throws BrokerException;

    /**
     * Returns a single int value for the specified field.
     * @param name the fieldname.
     * @return The int value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	int getIntegerField (String name) throws BrokerException;

    /**
     * Returns a single Long value for the specified field.
     * @param name the fieldname.
     * @return The long value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	long getLongField (String name) throws BrokerException;

    /**
     * Returns a single Float value for the specified field.
     * @param name the fieldname.
     * @return The float value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	float getFloatField (String name) throws BrokerException;

    /**
     * Returns a single Double value for the specified field.
     * @param name the fieldname.
     * @return The field value as a Double.
     * @throws BrokerException when a broker error occurs.
     */
	double getDoubleField (String name) throws BrokerException;

    /**
     * Returns a single boolean value for the specified field.
     * @param name the fieldname.
     * @return The boolean value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	boolean getBooleanField (String name) throws BrokerException;

    /**
     * Returns a single BrokerDate value for the specified field.
     * @param name the fieldname.
     * @return The BrokerDate value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	BrokerDate getDateField (String name) throws BrokerException;

    /**
     * Returns a single Char value for the specified field.
     * @param name the fieldname.
     * @return The char value of the specified field.
     * @throws BrokerException when a broker error occurs.
     */
	char getCharField (String name) throws BrokerException;
	/**
	 * Unicode counterpart of getCharField.
	 */
	char getUCCharField (String name) throws BrokerException;

	/**
	 * Get a single String value for the specified field.
	 * @param name the fieldname.
	 * @return The String value of the specified field.
	 * @throws BrokerException when a broker error occurs.
	 */
	String getStringField (String name) throws BrokerException;
	/**
	 * Unicode counterpart of getStringField.
	 */
	String getUCStringField (String name) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	byte[] getByteSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	short[] getShortSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	short[] getShortSeqFieldInternal (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	int[] getIntegerSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	long[] getLongSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	float[] getFloatSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	double[] getDoubleSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	boolean[] getBooleanSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	BrokerDate[] getDateSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	char[] getCharSeqField (String name, int start, int length) throws BrokerException;
	/**
	 * Unicode counterpart of getCharSeqField.
	 */
	char[] getUCCharSeqField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	String[] getStringSeqField (String name, int start, int length) throws BrokerException;
	/**
	 * Unicode counterpart of getStringSeqField.
	 */
	String[] getUCStringSeqField (String name, int start, int length) throws BrokerException;

	/**
	 * Get the size of the sequence field.
	 * @param name the fieldname.
	 * @return the size of the sequence field.
	 * @throws BrokerException when a broker error occurs.
	 */
	int getSequenceFieldSize (String name) throws BrokerException;

    /**
     * Returns an array with elements from the sequence with the specified fieldname.
     *
     * @param name
     *        is the fieldname and the element in the sequence that will be returned.
     * @param start
     *        i s the offset to start from.
     * @param length
     *        is the length of the array.
     * @return The elements with the specified fieldname.
     * @throws BrokerException when a broker error occurs.
     */
	BrokerField getSequenceField (String name, int start, int length) throws BrokerException;

    /**
     * Returns an Object of the specified field.
     *
     * @param name
     *        the Field to return.
     * @return A field in the event.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	BrokerField getField (String name) throws BrokerException;

    /**
     * Gets all subfield names of a structure.
     *
     * @param name
     *        is the name of a structure.
     * @return An array containing the names of the subfields.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	String[] getFieldNames (String name) throws BrokerException;

    /**
     * Returns true if a field has a value set.
     *
     * @param name
     *        the Field to return.
     * @return boolean Indicating if the field is set, or not.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	boolean isFieldSet (String name) throws BrokerException;

	/**
	 * Return whether the specified field has a value set.
	 * This method is the same as isFieldSet, but does not swallow exceptions.
	 *
	 * @param fieldName the field name.
	 * @return <b>true</b> if the field is set, <b>false</b> otherwise.
	 * @throws BrokerException
	 *         when a broker error occurs.
	 */
	boolean isFieldSetInternal (String fieldName) throws BrokerException;

    /**
     * Clears the Event of all data, but keeps the same type definition. Also clears the contained storage object.
     */
	void clear ();

    /**
     * Clears the specified field in an event.
     *
     * @param name
     *        the Field that will be cleared.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void clearField (String name) throws BrokerException;

	/**
	 * Clears the specified field in an event. This method is the same as clearField, but does not swallow exceptions.
	 * @param name the Field that will be cleared.
	 * @throws BrokerException when a broker error occurs.
	 */
	void clearFieldInternal (String name) throws BrokerException;

	/**
	 * Checks the local type definition against the broker's type definition, and throws a BrokerException when they
	 * differ.
	 * @param client the client to validate with
	 * @exception BrokerException if there is a difference detected, or a broker error occurs.
	 */
	void validate (BrokerClient client) throws BrokerException;

    /**
     * Gets the current tag value.
     *
     * @return A current tag value.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	int getTag () throws BrokerException;

    /**
     * Sets the tag.
     *
     * @param tag
     *        new tag value.
     * @throws BrokerException
     *         when a broker error occurs.
     */
	void setTag (int tag) throws BrokerException;

	/**
	 * Returns true if this is the last event of a sequence of replies.
	 * @return true if this is the last event of a sequence of replies.
	 * @throws BrokerException when a broker error occurs.
	 */
	boolean isLastReply () throws BrokerException;

	/**
	 * Returns true if this is an error reply.
	 * @return true if this is an error reply.
	 */
	boolean isErrorReply ();

	/**
	 * Returns true if this is an ack reply.
	 * @return true if this is an ack reply.
	 */
	boolean isAckReply ();

	/**
	 * Returns true if this is a null reply.
	 * @return true if this is null reply.
	 */
	boolean isNullReply ();

	/**
	 * Returns true if the data in this event has been modified since it was either created (e.g. compiled) or last received from the ESB.
	 * @return True if the data in this event has been modified since it was either created (e.g. compiled) or last received from the ESB; false otherwise.
	 */
	boolean hasBeenModified ();

	/**
	 * Clear, or reset, the 'has been modified' flag.
	 */
	void clearModificationFlag ();

	/**
	 * Set the 'has been modified' flag to true.  It is normally not necessary to call this
	 * method directly as modification will be detected as changes are made to this event.
	 */
	void setModificationFlag ();

	/**
	 * Gives a text form of the event.
	 */
	@Override
	String toString();

    /**
     * Return a string representation of the BrokerEvent.
     *
     * @return A string which represents the BrokerEvent.
     */
	String print ();

	/**
	 * Text form of the event using the given locale.
	 */
	String toString (Locale locale);

	/**
	 * Text form with floating values at the given number of decimal places.
	 */
	String toString( int decimalPlaces);

	/**
	 * Text form with both a decimal-place count and a locale.
	 */
	String toString ( int decimalPlaces, Locale locale);

	/**
	 * Text form using the default locale.
	 */
	String toLocalizedString ();

	/**
	 * Formats the event using the given format string.
	 */
	String toFormattedString (String defaultFormat) throws BrokerException;

	/**
	 * Formats the event using the given format string and locale.
	 */
	String toFormattedString (String defaultFormat, Locale locale) throws BrokerException;

	/**
	 * Formats the event with the given format string, localised to the default locale.
	 */
	String toLocalizedFormattedString (String defaultFormat) throws BrokerException;

	/**
	 * Returns the event's binData as bytes.
	 */
	byte[] toBinData ();

	/**
	 * Populates a broker wire-format binary data equivalent to the binData field of this event.
	 *
	 * @param wireEvent - a byte array to populate.
	 */
	void setWireEvent(byte[] wireEvent);

	/**
	 * Returns a broker wire-format binary data equivalent to the binData field of this event.
	 *
	 * @return A broker wire-format binary data equivalent to the binData field of this event.
	 * @throws BrokerException when a broker error occurs.
	 */
	byte[] toWireEvent () throws BrokerException;

	/**
	 * Returns the BrokerEvent specified by an Event field.
	 *
	 * @param eventFieldName the fieldName of the new Field.
	 * @return The BrokerEvent specified by an Event field.
	 * @throws BrokerException when a broker error occurs.
	 */
	BrokerEvent getEventField (String eventFieldName) throws BrokerException;

	// Both implementations have these two and IgnoreNullsBrokerEventAccess calls them through this interface.
	BrokerEvent getStructFieldAsEvent (String structFieldName) throws BrokerException;

	BrokerEvent[] getStructSeqFieldAsEvents (String structFieldName, int offset, int max_n) throws BrokerException;

	/**
	 * Sets an Event field using the BrokerEvent.
	 *
	 * @param eventFieldName the fieldname.
	 * @param value the new BrokerEvent.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setEventField (String eventFieldName, BrokerEvent value)
			throws BrokerException;

	/**
	 * Returns an array of BrokerEvent objects specified by an Event[] field.
	 *
	 * @param eventFieldName the fieldname.
	 * @param start the offset from where to start reading in the eventSequence
	 * @param length the maximum length of the eventSequence
	 * @return An array of BrokerEvent objects specified by an Event field.
	 * @throws BrokerException when a broker error occurs.
	 */
	BrokerEvent[] getEventSeqField (String eventFieldName, int start, int length)
			throws BrokerException;

	/**
	 * Sets an Event[] field using an array of BrokerEvent objects.
	 *
	 * @param eventFieldName the fieldname.
	 * @param start the offset from where to start reading in the eventSequence
	 * @param length local length of the sequence, usually the result of values.length
	 * @param offset offset to start from
	 * @param values the eventSequence.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setEventSeqField (String eventFieldName, int start, int length,
			int offset, BrokerEvent[] values) throws BrokerException;

	/**
	 * Updates a non-null eventField with the fields from the supplied event.
	 *
	 * @param event the supplied event whose fields should be used as update
	 *        values
	 * @param eventFieldName the BrokerField which is the name of the event field.
	 * @throws BrokerException when a broker error occurs.
	 */
	void updateEventField (BrokerEventAccess event, String eventFieldName)
			throws BrokerException;

	/**
	 * Updates a non-null structure with the fields from the supplied event.
	 *
	 * @param event the supplied event whose fields should be used as update
	 *        values
	 * @param structureFieldName the name of the structure field to update.
	 * @throws BrokerException when a broker error occurs.
	 */
	void updateStructureField (BrokerEventAccess event, String structureFieldName)
			throws BrokerException;

    /**
     * Get an internal BrokerEvent for additional methods on the API.
     */
	BrokerEvent toBrokerEvent();

	/**
	 * Returns the BrokerEventAccess specified by an Event field.
	 *
	 * @param eventFieldName the fieldName of the new Field.
	 * @return The BrokerEventAccess specified by an Event field.
	 * @throws BrokerException when a broker error occurs.
	 */
	BrokerEventAccess getEventAccessFromEventField(String eventFieldName) throws BrokerException;

	/**
	 * Returns the BrokerEventAccess specified by a Struct field.
	 *
	 * @param structFieldName the fieldName of the new Field.
	 * @return The BrokerEventAccess specified by a Struct field.
	 * @throws BrokerException when a broker error occurs.
	 */
	BrokerEventAccess getEventAccessFromStructField(String structFieldName) throws BrokerException;

	/**
	 * Set an event sequence field.
	 *
	 * @param eventSequenceFieldName the field name of the sequence.
	 * @param events and array of event access objects to set.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setEventSequenceField(String eventSequenceFieldName, BrokerEventAccess[] events) throws BrokerException;

	/**
	 * Set a structure sequence field.
	 *
	 * @param structureSequenceFieldName the field name of the sequence.
	 * @param events and array of event access objects to set.
	 * @throws BrokerException when a broker error occurs.
	 */
	void setStructureSequenceField(String structureSequenceFieldName, BrokerEventAccess[] events) throws BrokerException;

}
