/*
 * Adapts one wrapped BrokerEvent to the BrokerEventAccess interface, and most methods simply
 * forward to that event and return its result. Several methods do more. clearFieldInternal finds
 * its target method by reflection, and print trims the event's text. The update and sequence
 * helpers move events between accessors: they unwrap accessors to BrokerEvent with toBrokerEvent,
 * or wrap nested events in new accessors. All calls read or change the same event, so a change
 * made through this object is seen by anyone holding that BrokerEvent reference, including the one
 * returned by toBrokerEvent.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerField;
import COM.activesw.api.client.BrokerTypeDef;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Delegating implementation whose only state is the wrapped event, so instances are exactly as
 * thread-safe as the underlying BrokerEvent.
 */
class DefaultBrokerEventAccess implements BrokerEventAccess {
	/**
	 * Assigned once in the constructor and never reassigned by any method here, so every forwarded
	 * call reaches the same event.
	 */
	private BrokerEvent event;
	/**
	 * Stores the reference without copying it and without a null check, so a null event is only
	 * noticed when a forwarded call dereferences it.
	 */
	public DefaultBrokerEventAccess(BrokerEvent event) {
		this.event = event;
	}
	public String getTypeName() {
		return event.getTypeName();
	}

	public String getBaseTypeName() {
		return event.getBaseTypeName();
	}

	public String getScopeTypeName() {
		return event.getScopeTypeName();
	}

	public BrokerClient getClient() {
		return event.getClient();
	}

	/**
	 * Like the other forwarding methods, any BrokerException from the event reaches the caller
	 * unchanged, with no wrapping or translation here.
	 */
	public BrokerTypeDef getTypeDef() throws BrokerException {
		return event.getTypeDef();
	}

	public Object getStorageObject() {
		return event.getStorageObject();
	}

	public void toObject(Object obj) throws BrokerException {
		event.toObject(obj);
	}

	public void fromObject(Object obj, boolean readonly) throws BrokerException {
		event.fromObject(obj, readonly);		
	}

	public void fromObject(Object obj) throws BrokerException {
		event.fromObject(obj);		
	}

	public long getPublishSequenceNumber() {
		return event.getPublishSequenceNumber();
	}

	public void setPublishSequenceNumber(long seqn) {
		event.setPublishSequenceNumber(seqn);
	}

	public long getReceiptSequenceNumber() {
		return event.getReceiptSequenceNumber();
	}

	public long getEventId() {
		return event.getEventId();
	}

	public int[] getSubscriptionIds() {
		return event.getSubscriptionIds();
	}

	/**
	 * The typed setters from here down pass the field name and value straight to the event; the
	 * event alone decides whether the name exists and whether the type matches.
	 */
	public short getFieldType(String field_name) throws BrokerException {
		return event.getFieldType(field_name);
	}

	public void setByteField(String field_name, byte value)
			throws BrokerException {
		event.setByteField(field_name, value);
	}

	public void setShortField(String field_name, short value)
			throws BrokerException {
		event.setShortField(field_name, value);
	}

	public void setIntegerField(String field_name, int value)
			throws BrokerException {
		event.setIntegerField(field_name, value);
	}

	public void setLongField(String field_name, long value)
			throws BrokerException {
		event.setLongField(field_name, value);
	}

	public void setFloatField(String field_name, float value)
			throws BrokerException {
		event.setFloatField(field_name, value);
	}

	public void setDoubleField(String field_name, double value)
			throws BrokerException {
		event.setDoubleField(field_name, value);
	}

	public void setBooleanField(String field_name, boolean value)
			throws BrokerException {
		event.setBooleanField(field_name, value);
	}

	public void setDateField(String field_name, BrokerDate value)
			throws BrokerException {
		event.setDateField(field_name, value);
	}

	public void setCharField(String field_name, char value)
			throws BrokerException {
		event.setCharField(field_name, value);
	}

	public void setUCCharField(String field_name, char value)
			throws BrokerException {
		event.setUCCharField(field_name, value);
	}

	public void setStringField(String field_name, String value)
			throws BrokerException {
		event.setStringField(field_name, value);
	}

	public void setUCStringField(String field_name, String value)
			throws BrokerException {
		event.setUCStringField(field_name, value);
	}

	public void setStringFieldToSubstring(String field_name, int offset,
			int nc, String value) throws BrokerException {
		event.setStringFieldToSubstring(field_name, offset, nc, value);
	}

	public void setUCStringFieldToSubstring(String field_name, int offset,
			int nc, String value) throws BrokerException {
		event.setUCStringFieldToSubstring(field_name, offset, nc, value);
	}

	/**
	 * The sequence setters pass src_offset, dest_offset and n through unchanged; no range checking
	 * happens in this class, so out-of-range values are handled only by the event.
	 */
	public void setByteSeqField(String field_name, int src_offset,
			int dest_offset, int n, byte[] value) throws BrokerException {
		event.setByteSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setShortSeqField(String field_name, int src_offset,
			int dest_offset, int n, short[] value) throws BrokerException {
		event.setShortSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setIntegerSeqField(String field_name, int src_offset,
			int dest_offset, int n, int[] value) throws BrokerException {
		event.setIntegerSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setLongSeqField(String field_name, int src_offset,
			int dest_offset, int n, long[] value) throws BrokerException {
		event.setLongSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setFloatSeqField(String field_name, int src_offset,
			int dest_offset, int n, float[] value) throws BrokerException {
		event.setFloatSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setDoubleSeqField(String field_name, int src_offset,
			int dest_offset, int n, double[] value) throws BrokerException {
		event.setDoubleSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setBooleanSeqField(String field_name, int src_offset,
			int dest_offset, int n, boolean[] value) throws BrokerException {
		event.setBooleanSeqField(field_name, src_offset, dest_offset,n, value);
	}

	public void setDateSeqField(String field_name, int src_offset,
			int dest_offset, int n, BrokerDate[] value) throws BrokerException {
		event.setDateSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setCharSeqField(String field_name, int src_offset,
			int dest_offset, int n, char[] value) throws BrokerException {
		event.setCharSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setUCCharSeqField(String field_name, int src_offset,
			int dest_offset, int n, char[] value) throws BrokerException {
		event.setUCCharSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setStringSeqField(String field_name, int src_offset,
			int dest_offset, int n, String[] value) throws BrokerException {
		event.setStringSeqField(field_name, src_offset, dest_offset, n, value);
	}

	public void setUCStringSeqField(String field_name, int src_offset,
			int dest_offset, int n, String[] value) throws BrokerException {
		event.setUCStringSeqField(field_name, src_offset, dest_offset, n,value);
	}

	/**
	 * Generic form of the typed sequence setters: the element type comes in as field_type and the
	 * array as an untyped Object, both forwarded as given.
	 */
	public void setSequenceField(String field_name, short field_type,
			int src_offset, int dest_offset, int n, Object value)
			throws BrokerException {
		event.setSequenceField(field_name, field_type, src_offset, dest_offset, n, value);
	}

	/**
	 * Only resizes the sequence field; it writes no elements, so a later sequence setter is needed
	 * to fill it.
	 */
	public void setSequenceFieldSize(String field_name, int size)
			throws BrokerException {
		event.setSequenceFieldSize(field_name, size);
	}

	/**
	 * Copies nothing itself: the given BrokerEvent goes to the wrapped event, which stores it as
	 * the struct field's contents.
	 */
	public void setStructFieldFromEvent(String field_name, BrokerEvent value)
			throws BrokerException {
		event.setStructFieldFromEvent(field_name, value);
	}

	public void setStructSeqFieldFromEvents(String field_name, int src_offset,
			int dest_offset, int n, BrokerEvent[] value) throws BrokerException {
		event.setStructSeqFieldFromEvents(field_name, src_offset, dest_offset, n, value);
	}

	public void setField(String field_name, short field_type, Object value)
			throws BrokerException {
		event.setField(field_name, field_type, value);
	}

	public void setField(String field_name, BrokerField field)
			throws BrokerException {
		event.setField(field_name, field);
	}

	public byte getByteField(String field_name) throws BrokerException {
		return event.getByteField(field_name);
	}

	public short getShortField(String field_name) throws BrokerException {
		return event.getShortField(field_name);
	}

	public int getIntegerField(String field_name) throws BrokerException {
		return event.getIntegerField(field_name);
	}

	public long getLongField(String field_name) throws BrokerException {
		return event.getLongField(field_name);
	}

	public float getFloatField(String field_name) throws BrokerException {
		return event.getFloatField(field_name);
	}

	public double getDoubleField(String field_name) throws BrokerException {
		return event.getDoubleField(field_name);
	}

	public boolean getBooleanField(String field_name) throws BrokerException {
		return event.getBooleanField(field_name);
	}

	public BrokerDate getDateField(String field_name) throws BrokerException {
		return event.getDateField(field_name);
	}

	public char getCharField(String field_name) throws BrokerException {
		return event.getCharField(field_name);
	}

	public char getUCCharField(String field_name) throws BrokerException {
		return event.getUCCharField(field_name);
	}

	public String getStringField(String field_name) throws BrokerException {
		return event.getStringField(field_name);
	}

	public String getUCStringField(String field_name) throws BrokerException {
		return event.getUCStringField(field_name);
	}

	/**
	 * The sequence getters forward offset and max_n unchanged, so the size of the returned array
	 * is decided entirely by the event.
	 */
	public byte[] getByteSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getByteSeqField(field_name, offset, max_n);
	}

	public short[] getShortSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getShortSeqField(field_name, offset, max_n);
	}

	/**
	 * Forwards straight to the event's internal variant, unlike clearFieldInternal below, which
	 * has to look up its target at runtime.
	 */
	public short[] getShortSeqFieldInternal(String field_name, int offset,
			int max_n) throws BrokerException {
		return event.getShortSeqFieldInternal(field_name, offset, max_n);
	}

	public int[] getIntegerSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getIntegerSeqField(field_name, offset, max_n);
	}

	public long[] getLongSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getLongSeqField(field_name, offset, max_n);
	}

	public float[] getFloatSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getFloatSeqField(field_name, offset, max_n);
	}

	public double[] getDoubleSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getDoubleSeqField(field_name, offset, max_n);
	}

	public boolean[] getBooleanSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getBooleanSeqField(field_name, offset, max_n);
	}

	public BrokerDate[] getDateSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getDateSeqField(field_name, offset, max_n);
	}

	public char[] getCharSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getCharSeqField(field_name, offset, max_n);
	}

	public char[] getUCCharSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getUCCharSeqField(field_name, offset, max_n);
	}

	public String[] getStringSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getStringSeqField(field_name, offset, max_n);
	}

	public String[] getUCStringSeqField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getUCStringSeqField(field_name, offset, max_n);
	}

	/**
	 * Pairs with getSequenceField and the typed sequence getters when a caller needs the full
	 * length before choosing offset and max_n.
	 */
	public int getSequenceFieldSize(String field_name) throws BrokerException {
		return event.getSequenceFieldSize(field_name);
	}

	public BrokerField getSequenceField(String field_name, int offset, int max_n)
			throws BrokerException {
		return event.getSequenceField(field_name, offset, max_n);
	}

	public BrokerEvent getStructFieldAsEvent(String field_name)
			throws BrokerException {
		return event.getStructFieldAsEvent(field_name);
	}

	public BrokerEvent[] getStructSeqFieldAsEvents(String field_name,
			int offset, int max_n) throws BrokerException {
		return event.getStructSeqFieldAsEvents(field_name, offset, max_n);
	}

	public BrokerField getField(String field_name) throws BrokerException {
		return event.getField(field_name);
	}

	/**
	 * Takes a field name rather than no argument, so the names listed are chosen by the event's
	 * own rules for that argument.
	 */
	public String[] getFieldNames(String field_name) throws BrokerException {
		return event.getFieldNames(field_name);
	}

	/**
	 * isFieldSet and isFieldSetInternal are forwarded separately and may answer differently; each
	 * result comes directly from the event.
	 */
	public boolean isFieldSet(String field_name) throws BrokerException {
		return event.isFieldSet(field_name);
	}

	public boolean isFieldSetInternal(String field_name) throws BrokerException {
		return event.isFieldSetInternal(field_name);
	}

	/**
	 * Clears the shared wrapped event itself, so other holders of the same BrokerEvent see the
	 * cleared state too.
	 */
	public void clear() {
		event.clear();
	}

	public void clearField(String field_name) throws BrokerException {
		event.clearField(field_name);
	}

	// The signature of clearFieldInternal differs between Broker API versions, so it is looked up reflectively.
	public void clearFieldInternal(String field_name) throws BrokerException {
		// Uses the event's runtime class, so the lookup finds public methods declared on the
		// actual subclass as well as on BrokerEvent.
		Class<? extends BrokerEvent> clazz = event.getClass();
		try
		{
			// The one-argument form is tried first, and the lookup is repeated on every call
			// because no Method is cached.
			Method method = clazz.getMethod( "clearFieldInternal", String.class);
			method.invoke(event, field_name);
		} catch (NoSuchMethodException e) {
			// Reached only when the one-argument form is absent. For example, if the class
			// declares only clearFieldInternal(String, boolean), the call becomes
			// clearFieldInternal(field_name, false).
			try {
				Method method = clazz.getMethod( "clearFieldInternal", String.class, boolean.class);
				// The boolean is always passed as false; this method offers no way for a caller to
				// choose another value.
				method.invoke(event, field_name, false);

			} catch (InvocationTargetException e1) {
				// Unwraps the reflective wrapper so that a BrokerException thrown by the target
				// still reaches callers as the declared checked exception; any other cause is
				// rethrown inside a RuntimeException.
				if (e1.getCause() instanceof BrokerException)
					throw (BrokerException)e1.getCause();
				throw new RuntimeException(e1.getCause());
			} catch (Exception e1) {
				// Covers failures of the fallback lookup itself, such as the two-argument form
				// also being absent or not accessible; these become unchecked exceptions rather
				// than BrokerException.
				throw new RuntimeException(e1);
			}
		} catch (InvocationTargetException e) {
			// Same unwrapping for the one-argument path, so both paths report errors from the
			// target method in the same way.
			if (e.getCause() instanceof BrokerException)
				throw (BrokerException)e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			// NoSuchMethodException was already caught above, so this catches the remaining
			// reflection failures of the first attempt, such as IllegalAccessException.
			throw new RuntimeException(e);
		}
	}

	public void validate(BrokerClient client) throws BrokerException {
		event.validate(client);
	}

	public int getTag() throws BrokerException {
		return event.getTag();
	}

	public void setTag(int tag) throws BrokerException {
		event.setTag(tag);
	}

	/**
	 * The reply checks are forwarded directly; only isLastReply declares BrokerException, and the
	 * other three cannot throw it.
	 */
	public boolean isLastReply() throws BrokerException {
		return event.isLastReply();
	}

	public boolean isErrorReply() {
		return event.isErrorReply();
	}

	public boolean isAckReply() {
		return event.isAckReply();
	}

	public boolean isNullReply() {
		return event.isNullReply();
	}

	/**
	 * The modification flag lives in the wrapped event, so setting or clearing it here affects
	 * every holder of that event.
	 */
	public boolean hasBeenModified() {
		return event.hasBeenModified();
	}

	public void clearModificationFlag() {
		event.clearModificationFlag();
	}

	public void setModificationFlag() {
		event.setModificationFlag();
	}

	public String toString() {
		return event.toString();
	}

	/**
	 * Returns the same text as toString with leading and trailing whitespace removed; for example,
	 * a trailing newline in the event's text is dropped.
	 */
	public String print() {
		return event.toString().trim();
	}
	
	public String toString(Locale locale) {
		return event.toString(locale);
	}

	public String toString(int indent_level) {
		return event.toString(indent_level);
	}

	public String toString(int indent_level, Locale locale) {
		return event.toString(indent_level, locale);
	}

	public String toLocalizedString() {
		return event.toLocalizedString();
	}

	public String toFormattedString(String formatString)
			throws BrokerException {
		return event.toFormattedString(formatString);
	}

	public String toFormattedString(String formatString, Locale locale)
			throws BrokerException {
		return event.toFormattedString(formatString, locale);
	}

	public String toLocalizedFormattedString(String formatString)
			throws BrokerException {
		return event.toLocalizedFormattedString(formatString);
	}

	/**
	 * The binary and wire-format methods are forwarded unchanged, and no encoding is done in this
	 * class.
	 */
	public byte[] toBinData() {
		return event.toBinData();
	}

	public void setWireEvent(byte[] w_event) {
		event.setWireEvent(w_event);
	}

	public byte[] toWireEvent() throws BrokerException {
		return event.toWireEvent();
	}
	public BrokerEvent getEventField(String field_name) throws BrokerException {
		return event.getEventField(field_name);
	}
	public void setEventField(String field_name, BrokerEvent value) throws BrokerException {
		event.setEventField(field_name, value);
	}
	public BrokerEvent[] getEventSeqField(String field_name, int offset, int max_n) throws BrokerException {
		return event.getEventSeqField(field_name, offset, max_n);
	}
	public void setEventSeqField(String field_name, int src_offset, int dest_offset, int n, BrokerEvent[] value) throws BrokerException {
		event.setEventSeqField(field_name, src_offset, dest_offset, n, value);
	}
	/**
	 * Works in the opposite direction to the setters: it writes this wrapped event into the
	 * target's field named key, so the target is changed and this accessor is not.
	 */
	public void updateEventField(BrokerEventAccess target, String key) throws BrokerException {
		target.setEventField(key, event);
		
	}
	/**
	 * Same as updateEventField, but it stores this event as a struct field of the target instead
	 * of an event field.
	 */
	public void updateStructureField(BrokerEventAccess target, String key) throws BrokerException {
		target.setStructFieldFromEvent(key, event);
	}
	public void setEventSequenceField(String key, BrokerEventAccess[] values) throws BrokerException {
		
		// The unwrapped array always matches the input length, so an empty values array writes a
		// zero-length sequence, and a null values array fails with NullPointerException.
		BrokerEvent[] events = new BrokerEvent[values.length];
		
		// Each accessor is unwrapped through toBrokerEvent, so no copying happens here; the events
		// passed on are the same objects the accessors wrap.
		for (int i=0; i<events.length; i++)
			events[i] = values[i].toBrokerEvent();
		
		// Source and destination offsets of zero with n equal to the array length write every
		// element in order; for example, three accessors fill positions 0, 1 and 2.
		event.setEventSeqField(key, 0, 0, events.length, events);
	}
	/**
	 * Same unwrapping and zero-offset write as setEventSequenceField, but the events are stored as
	 * struct sequence elements.
	 */
	public void setStructureSequenceField(String key, BrokerEventAccess[] values) throws BrokerException {
		BrokerEvent[] events = new BrokerEvent[values.length];
		
		for (int i=0; i<events.length; i++)
			events[i] = values[i].toBrokerEvent();
		
		 event.setStructSeqFieldFromEvents(key, 0, 0, events.length, events);
	}
	/**
	 * Returns the wrapped reference itself, which is how the sequence setters of other accessors
	 * reach the underlying event.
	 */
	public BrokerEvent toBrokerEvent() {
		return event;
	}
	/**
	 * Creates a new wrapper on every call, so two calls for the same field give separate accessor
	 * objects. Whatever getEventField returns is wrapped as-is.
	 */
	public BrokerEventAccess getEventAccessFromEventField(String field_name) throws BrokerException {
		return new DefaultBrokerEventAccess(getEventField(field_name));

	}
	/**
	 * Struct counterpart of getEventAccessFromEventField: the result of getStructFieldAsEvent is
	 * wrapped in a new accessor without any check.
	 */
	public BrokerEventAccess getEventAccessFromStructField(String field_name)
			throws BrokerException {
		return new DefaultBrokerEventAccess(getStructFieldAsEvent(field_name));
	}

}
