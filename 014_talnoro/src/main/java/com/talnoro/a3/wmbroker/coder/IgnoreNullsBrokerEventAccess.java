/*
 * Wraps another BrokerEventAccess so that listing field names leaves out fields whose value is
 * null, while every other operation is handed unchanged to the wrapped accessor. On construction
 * the wrapped accessor is serialized with toBinData and parsed into a BrokerPacked snapshot.
 * getFieldNames then asks the wrapped accessor for candidate names and keeps only those for which
 * the snapshot holds a non-null value. Requests for nested event or struct accessors return
 * another instance of this class, which pairs the wrapped accessor's nested view with the matching
 * packed sub-value, so the filtering carries down through nested levels. Writes go only to the
 * wrapped accessor and never refresh the snapshot.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerField;
import COM.activesw.api.client.BrokerPacked;
import COM.activesw.api.client.BrokerTypeDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds two views of the same content: the live accessor, which serves all reads and writes, and a
 * fixed packed copy, used only to decide which names getFieldNames reports.
 */
public class IgnoreNullsBrokerEventAccess implements BrokerEventAccess
{
    /**
     * Receives every delegated call and supplies the candidate names and the nested accessors. It
     * is set once and never replaced.
     */
    private final BrokerEventAccess m_decoratedAccessor;

    /**
     * Packed copy consulted only by getFieldNames and X_getPackedFieldValue. For a top-level
     * instance it is built at construction. For a nested instance it is the sub-value taken from
     * the parent's copy, so it also reflects the parent's construction time.
     */
    private final BrokerPacked m_packedEvent;

    /**
     * Public entry point for a top-level wrapper. toBinData is called once here, so the snapshot
     * captures field values as they stand at this moment, and later changes are not seen by
     * getFieldNames. A BrokerException from building the packed form propagates to the caller, and
     * no instance is created.
     */
    public IgnoreNullsBrokerEventAccess(BrokerEventAccess bea)
    throws BrokerException
    {
        this(bea,
            new BrokerPacked(bea.toBinData())
            );
    }

    /**
     * Used for nested levels, where the packed data already exists as a field value in the
     * parent's snapshot, so no second serialization is needed. The two arguments must describe the
     * same structure for filtering to be meaningful; nothing here checks that they match.
     */
    private IgnoreNullsBrokerEventAccess(BrokerEventAccess bea, BrokerPacked bp)
    {
        m_decoratedAccessor = bea;
        m_packedEvent = bp;
    }

    /////////////////////////////////////////////////////////////
    // Overridden methods

    /**
     * @see BrokerEventAccess#getFieldNames(java.lang.String)
     */
    public String[] getFieldNames(String field_name) throws BrokerException
    {
        // The wrapped accessor decides which names are candidates. The snapshot can only remove
        // names, never add them, so the result is a subset of this array in the same order.
        String[] allFields = m_decoratedAccessor.getFieldNames(field_name);
        // Sizing the list to the candidate count avoids growth, since the result can never be
        // longer than the input.
        List<String> ret = new ArrayList<String>(allFields.length);
        for(String fieldName : allFields)
        {
            try
            {
                // Each name is looked up in the packed snapshot rather than through the wrapped
                // accessor's getField, so the null test is made against the packed form.
                BrokerField bf = m_packedEvent.getField(fieldName, false);
                // A name is kept only when the snapshot has an entry for it and that entry carries
                // a value. Example: candidates a, b and c, where b's packed value is null and
                // reading c throws, yield just a.
                if (bf != null && bf.value!=null)
                {
                    ret.add(fieldName);
                }
            }
            catch (BrokerException ex)
            {
                // Fields that can't be read from the packed event are skipped
            }
        }

        // With no candidates, or with none passing the test, this returns an empty array, not
        // null.
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * @see BrokerEventAccess#getEventAccessFromEventField(java.lang.String)
     */
    public BrokerEventAccess getEventAccessFromEventField(String field_name)
    throws BrokerException
    {
        // Both parts of the new wrapper are looked up with the same field_name: the wrapped
        // accessor's nested view and the packed sub-value from this level's snapshot. Java
        // evaluates arguments left to right, so a BrokerException from the wrapped accessor
        // surfaces before the packed lookup is tried. The nested wrapper filters its names against
        // data captured when the top-level wrapper was built.
        return new IgnoreNullsBrokerEventAccess(
                m_decoratedAccessor.getEventAccessFromEventField(field_name),
                X_getPackedFieldValue(field_name));

    }

    /**
     * @see BrokerEventAccess#getEventAccessFromStructField(java.lang.String)
     */
    public BrokerEventAccess getEventAccessFromStructField(String field_name)
    throws BrokerException
    {
        // Uses the same pairing as for event fields, applied to a struct field. The struct's
        // packed sub-value must also be a BrokerPacked.
        return new IgnoreNullsBrokerEventAccess(
                m_decoratedAccessor.getEventAccessFromStructField(field_name),
                X_getPackedFieldValue(field_name));
    }


    /**
     * Callers must pass the name of a field whose snapshot entry exists and holds a BrokerPacked,
     * because the field returned by getField and its value are used directly with a cast. Unlike
     * in getFieldNames, a BrokerException from getField is not caught here.
     */
    private BrokerPacked X_getPackedFieldValue(String field_name) throws BrokerException
    {
       return (BrokerPacked) m_packedEvent.getField(field_name, false).value;
    }

    /////////////////////////////////////////////////////////////
    // Boilerplate delegation

    /**
     * @see BrokerEventAccess#clear()
     */
    public void clear()
    {
        // Clears only the wrapped accessor; the packed snapshot keeps its contents. Afterwards
        // getFieldNames still tests names against values from construction time, applied to
        // whatever names the wrapped accessor now reports.
        m_decoratedAccessor.clear();
    }

    /**
     * @see BrokerEventAccess#clearField(java.lang.String)
     */
    public void clearField(String field_name) throws BrokerException
    {
        // Clearing a single field also leaves the snapshot untouched. If the snapshot had a value
        // for this name, getFieldNames can still list it as long as the wrapped accessor reports
        // it as a candidate.
        m_decoratedAccessor.clearField(field_name);
    }

    /**
     * @see BrokerEventAccess#clearFieldInternal(java.lang.String)
     */
    public void clearFieldInternal(String field_name) throws BrokerException
    {
        // The internal variant is delegated as is; neither clear variant updates m_packedEvent.
        m_decoratedAccessor.clearFieldInternal(field_name);
    }

    /**
     * @see BrokerEventAccess#clearModificationFlag()
     */
    public void clearModificationFlag()
    {
        m_decoratedAccessor.clearModificationFlag();
    }

    /**
     * @see BrokerEventAccess#fromObject(java.lang.Object, boolean)
     */
    public void fromObject(Object obj, boolean readOnly) throws BrokerException
    {
        // Loads values into the wrapped accessor only. A wrapper created before this call keeps
        // filtering with the earlier contents; a wrapper constructed afterwards picks up the
        // loaded values.
        m_decoratedAccessor.fromObject(obj, readOnly);
    }

    /**
     * @see BrokerEventAccess#fromObject(java.lang.Object)
     */
    public void fromObject(Object obj) throws BrokerException
    {
        // The one-argument form follows the same rule: the snapshot is not rebuilt.
        m_decoratedAccessor.fromObject(obj);
    }

    /**
     * @see BrokerEventAccess#getBaseTypeName()
     */
    public String getBaseTypeName()
    {
        // Type names come entirely from the wrapped accessor; no value in the snapshot affects
        // them.
        return m_decoratedAccessor.getBaseTypeName();
    }

    /**
     * @see BrokerEventAccess#getBooleanField(java.lang.String)
     */
    public boolean getBooleanField(String field_name) throws BrokerException
    {
        // Typed getters bypass the null filter. A field omitted from getFieldNames may still be
        // requested here, and the result or error comes from the wrapped accessor.
        return m_decoratedAccessor.getBooleanField(field_name);
    }

    /**
     * @see BrokerEventAccess#getBooleanSeqField(java.lang.String, int, int)
     */
    public boolean[] getBooleanSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        // offset and max_n pass through unchanged, so any range handling is done by the wrapped
        // accessor.
        return m_decoratedAccessor.getBooleanSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getByteField(java.lang.String)
     */
    public byte getByteField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getByteField(field_name);
    }

    /**
     * @see BrokerEventAccess#getByteSeqField(java.lang.String, int, int)
     */
    public byte[] getByteSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getByteSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getCharField(java.lang.String)
     */
    public char getCharField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getCharField(field_name);
    }

    /**
     * @see BrokerEventAccess#getCharSeqField(java.lang.String, int, int)
     */
    public char[] getCharSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getCharSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getClient()
     */
    public BrokerClient getClient()
    {
        // The client returned belongs to the wrapped accessor; this wrapper holds no client of its
        // own.
        return m_decoratedAccessor.getClient();
    }

    /**
     * @see BrokerEventAccess#getDateField(java.lang.String)
     */
    public BrokerDate getDateField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getDateField(field_name);
    }

    /**
     * @see BrokerEventAccess#getDateSeqField(java.lang.String, int, int)
     */
    public BrokerDate[] getDateSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getDateSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getDoubleField(java.lang.String)
     */
    public double getDoubleField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getDoubleField(field_name);
    }

    /**
     * @see BrokerEventAccess#getDoubleSeqField(java.lang.String, int, int)
     */
    public double[] getDoubleSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getDoubleSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getEventField(java.lang.String)
     */
    public BrokerEvent getEventField(String field_name) throws BrokerException
    {
        // Returns the wrapped accessor's BrokerEvent, not a filtering wrapper. Only
        // getEventAccessFromEventField yields a nested instance of this class.
        return m_decoratedAccessor.getEventField(field_name);
    }

    /**
     * @see BrokerEventAccess#getEventId()
     */
    public long getEventId()
    {
        return m_decoratedAccessor.getEventId();
    }

    /**
     * @see BrokerEventAccess#getEventSeqField(java.lang.String, int, int)
     */
    public BrokerEvent[] getEventSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getEventSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getField(java.lang.String)
     */
    public BrokerField getField(String field_name) throws BrokerException
    {
        // Reads the field from the wrapped accessor, not from m_packedEvent. Its value can differ
        // from the one getFieldNames tested if the content changed after construction.
        return m_decoratedAccessor.getField(field_name);
    }

    /**
     * @see BrokerEventAccess#getFieldType(java.lang.String)
     */
    public short getFieldType(String field_name) throws BrokerException
    {
        // Works for any name the wrapped accessor accepts, including fields that getFieldNames
        // filters out.
        return m_decoratedAccessor.getFieldType(field_name);
    }

    /**
     * @see BrokerEventAccess#getFloatField(java.lang.String)
     */
    public float getFloatField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getFloatField(field_name);
    }

    /**
     * @see BrokerEventAccess#getFloatSeqField(java.lang.String, int, int)
     */
    public float[] getFloatSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getFloatSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getIntegerField(java.lang.String)
     */
    public int getIntegerField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getIntegerField(field_name);
    }

    /**
     * @see BrokerEventAccess#getIntegerSeqField(java.lang.String, int, int)
     */
    public int[] getIntegerSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getIntegerSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getLongField(java.lang.String)
     */
    public long getLongField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getLongField(field_name);
    }

    /**
     * @see BrokerEventAccess#getLongSeqField(java.lang.String, int, int)
     */
    public long[] getLongSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getLongSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getPublishSequenceNumber()
     */
    public long getPublishSequenceNumber()
    {
        return m_decoratedAccessor.getPublishSequenceNumber();
    }

    /**
     * @see BrokerEventAccess#getReceiptSequenceNumber()
     */
    public long getReceiptSequenceNumber()
    {
        return m_decoratedAccessor.getReceiptSequenceNumber();
    }

    /**
     * @see BrokerEventAccess#getScopeTypeName()
     */
    public String getScopeTypeName()
    {
        return m_decoratedAccessor.getScopeTypeName();
    }

    /**
     * @see BrokerEventAccess#getSequenceField(java.lang.String, int, int)
     */
    public BrokerField getSequenceField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        // Sequence contents are returned unfiltered. The null filter acts only on field names at
        // one level, not on elements inside a sequence.
        return m_decoratedAccessor.getSequenceField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getSequenceFieldSize(java.lang.String)
     */
    public int getSequenceFieldSize(String field_name) throws BrokerException
    {
        // The size is read from the wrapped accessor's live content, not from the snapshot.
        return m_decoratedAccessor.getSequenceFieldSize(field_name);
    }

    /**
     * @see BrokerEventAccess#getShortField(java.lang.String)
     */
    public short getShortField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getShortField(field_name);
    }

    /**
     * @see BrokerEventAccess#getShortSeqField(java.lang.String, int, int)
     */
    public short[] getShortSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getShortSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getShortSeqFieldInternal(java.lang.String, int, int)
     */
    public short[] getShortSeqFieldInternal(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getShortSeqFieldInternal(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getStorageObject()
     */
    public Object getStorageObject()
    {
        // Exposes the wrapped accessor's storage object. Any change made through it is likewise
        // not reflected in the snapshot.
        return m_decoratedAccessor.getStorageObject();
    }

    /**
     * @see BrokerEventAccess#getStringField(java.lang.String)
     */
    public String getStringField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getStringField(field_name);
    }

    /**
     * @see BrokerEventAccess#getStringSeqField(java.lang.String, int, int)
     */
    public String[] getStringSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getStringSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getStructFieldAsEvent(java.lang.String)
     */
    public BrokerEvent getStructFieldAsEvent(String field_name) throws BrokerException
    {
        // Returns a plain BrokerEvent from the wrapped accessor. Use getEventAccessFromStructField
        // to keep null filtering at the nested level.
        return m_decoratedAccessor.getStructFieldAsEvent(field_name);
    }

    /**
     * @see BrokerEventAccess#getStructSeqFieldAsEvents(java.lang.String, int, int)
     */
    public BrokerEvent[] getStructSeqFieldAsEvents(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getStructSeqFieldAsEvents(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getSubscriptionIds()
     */
    public int[] getSubscriptionIds()
    {
        return m_decoratedAccessor.getSubscriptionIds();
    }

    /**
     * @see BrokerEventAccess#getTag()
     */
    public int getTag() throws BrokerException
    {
        return m_decoratedAccessor.getTag();
    }

    /**
     * @see BrokerEventAccess#getTypeDef()
     */
    public BrokerTypeDef getTypeDef() throws BrokerException
    {
        // The type definition comes from the wrapped accessor and is unaffected by the null
        // filtering this wrapper applies to names.
        return m_decoratedAccessor.getTypeDef();
    }

    /**
     * @see BrokerEventAccess#getTypeName()
     */
    public String getTypeName()
    {
        return m_decoratedAccessor.getTypeName();
    }

    /**
     * @see BrokerEventAccess#getUCCharField(java.lang.String)
     */
    public char getUCCharField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getUCCharField(field_name);
    }

    /**
     * @see BrokerEventAccess#getUCCharSeqField(java.lang.String, int, int)
     */
    public char[] getUCCharSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getUCCharSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#getUCStringField(java.lang.String)
     */
    public String getUCStringField(String field_name) throws BrokerException
    {
        return m_decoratedAccessor.getUCStringField(field_name);
    }

    /**
     * @see BrokerEventAccess#getUCStringSeqField(java.lang.String, int, int)
     */
    public String[] getUCStringSeqField(
            String field_name,
            int offset,
            int max_n)
    throws BrokerException
    {
        return m_decoratedAccessor.getUCStringSeqField(field_name, offset, max_n);
    }

    /**
     * @see BrokerEventAccess#hasBeenModified()
     */
    public boolean hasBeenModified()
    {
        // Modification state is tracked only by the wrapped accessor. A true result does not mean
        // the snapshot has changed.
        return m_decoratedAccessor.hasBeenModified();
    }

    /**
     * @see BrokerEventAccess#isAckReply()
     */
    public boolean isAckReply()
    {
        return m_decoratedAccessor.isAckReply();
    }

    /**
     * @see BrokerEventAccess#isErrorReply()
     */
    public boolean isErrorReply()
    {
        return m_decoratedAccessor.isErrorReply();
    }

    /**
     * @see BrokerEventAccess#isFieldSet(java.lang.String)
     */
    public boolean isFieldSet(String field_name) throws BrokerException
    {
        // Answered from the wrapped accessor's live state. It can disagree with getFieldNames,
        // which tests the snapshot taken at construction.
        return m_decoratedAccessor.isFieldSet(field_name);
    }

    /**
     * @see BrokerEventAccess#isFieldSetInternal(java.lang.String)
     */
    public boolean isFieldSetInternal(String field_name)
    throws BrokerException
    {
        return m_decoratedAccessor.isFieldSetInternal(field_name);
    }

    /**
     * @see BrokerEventAccess#isLastReply()
     */
    public boolean isLastReply() throws BrokerException
    {
        return m_decoratedAccessor.isLastReply();
    }

    /**
     * @see BrokerEventAccess#isNullReply()
     */
    public boolean isNullReply()
    {
        return m_decoratedAccessor.isNullReply();
    }

    /**
     * @see BrokerEventAccess#print()
     */
    public String print()
    {
        // The text comes from the wrapped accessor; this wrapper removes nothing from it, so
        // fields hidden by getFieldNames are not hidden here.
        return m_decoratedAccessor.print();
    }

    /**
     * @see BrokerEventAccess#setBooleanField(java.lang.String, boolean)
     */
    public void setBooleanField(String field_name, boolean value) throws BrokerException
    {
        // Setters write through to the wrapped accessor only. Setting a field that was null at
        // construction does not make getFieldNames list it; build a new wrapper to filter against
        // the updated content.
        m_decoratedAccessor.setBooleanField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setBooleanSeqField(java.lang.String, int, int, int, boolean[])
     */
    public void setBooleanSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            boolean[] value)
    throws BrokerException
    {
        // The source offset, destination offset and count pass through unchanged, and the same
        // snapshot rule as for the scalar setters applies.
        m_decoratedAccessor.setBooleanSeqField(
            field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setByteField(java.lang.String, byte)
     */
    public void setByteField(String field_name, byte value) throws BrokerException
    {
        m_decoratedAccessor.setByteField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setByteSeqField(java.lang.String, int, int, int, byte[])
     */
    public void setByteSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            byte[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setByteSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setCharField(java.lang.String, char)
     */
    public void setCharField(String field_name, char value) throws BrokerException
    {
        m_decoratedAccessor.setCharField(field_name, value);

    }

    /**
     * @see BrokerEventAccess#setCharSeqField(java.lang.String, int, int, int, char[])
     */
    public void setCharSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            char[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setCharSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setDateField(java.lang.String, COM.activesw.api.client.BrokerDate)
     */
    public void setDateField(String field_name, BrokerDate value)
    throws BrokerException
    {
        m_decoratedAccessor.setDateField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setDateSeqField(java.lang.String, int, int, int, COM.activesw.api.client.BrokerDate[])
     */
    public void setDateSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            BrokerDate[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setDateSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setDoubleField(java.lang.String, double)
     */
    public void setDoubleField(String field_name, double value) throws BrokerException
    {
        m_decoratedAccessor.setDoubleField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setDoubleSeqField(java.lang.String, int, int, int, double[])
     */
    public void setDoubleSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            double[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setDoubleSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setEventField(java.lang.String, COM.activesw.api.client.BrokerEvent)
     */
    public void setEventField(String field_name, BrokerEvent value)
    throws BrokerException
    {
        // Replaces a nested event in the wrapped accessor only. Nested wrappers already obtained
        // from getEventAccessFromEventField keep their sub-value from the old snapshot.
        m_decoratedAccessor.setEventField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setEventSeqField(java.lang.String, int, int, int, COM.activesw.api.client.BrokerEvent[])
     */
    public void setEventSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            BrokerEvent[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setEventSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setEventSequenceField(java.lang.String, BrokerEventAccess[])
     */
    public void setEventSequenceField(String key, BrokerEventAccess[] values)
    throws BrokerException
    {
        // The array elements are passed as given, even if some are instances of this class; the
        // wrapped accessor decides how to read them.
        m_decoratedAccessor.setEventSequenceField(key, values);
    }

    /**
     * @see BrokerEventAccess#setField(java.lang.String, COM.activesw.api.client.BrokerField)
     */
    public void setField(String field_name, BrokerField field) throws BrokerException
    {
        // Both setField overloads write through without touching m_packedEvent.
        m_decoratedAccessor.setField(field_name, field);

    }

    /**
     * @see BrokerEventAccess#setField(java.lang.String, short, java.lang.Object)
     */
    public void setField(String field_name, short field_type, Object value)
    throws BrokerException
    {
        m_decoratedAccessor.setField(field_name, field_type, value);
    }

    /**
     * @see BrokerEventAccess#setFloatField(java.lang.String, float)
     */
    public void setFloatField(String field_name, float value) throws BrokerException
    {
        m_decoratedAccessor.setFloatField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setFloatSeqField(java.lang.String, int, int, int, float[])
     */
    public void setFloatSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            float[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setFloatSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setIntegerField(java.lang.String, int)
     */
    public void setIntegerField(String field_name, int value) throws BrokerException
    {
        m_decoratedAccessor.setIntegerField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setIntegerSeqField(java.lang.String, int, int, int, int[])
     */
    public void setIntegerSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            int[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setIntegerSeqField(field_name, src_offset, dest_offset, n, value);

    }

    /**
     * @see BrokerEventAccess#setLongField(java.lang.String, long)
     */
    public void setLongField(String field_name, long value) throws BrokerException
    {
        m_decoratedAccessor.setLongField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setLongSeqField(java.lang.String, int, int, int, long[])
     */
    public void setLongSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            long[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setLongSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setModificationFlag()
     */
    public void setModificationFlag()
    {
        // Marks only the wrapped accessor; m_packedEvent has no flag of its own.
        m_decoratedAccessor.setModificationFlag();
    }

    /**
     * @see BrokerEventAccess#setPublishSequenceNumber(long)
     */
    public void setPublishSequenceNumber(long seqn)
    {
        m_decoratedAccessor.setPublishSequenceNumber(seqn);
    }

    /**
     * @see BrokerEventAccess#setSequenceField(java.lang.String, short, int, int, int, java.lang.Object)
     */
    public void setSequenceField(
            String field_name,
            short field_type,
            int src_offset,
            int dest_offset,
            int n,
            Object value)
    throws BrokerException
    {
        m_decoratedAccessor.setSequenceField(field_name, field_type, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setSequenceFieldSize(java.lang.String, int)
     */
    public void setSequenceFieldSize(String field_name, int size)
    throws BrokerException
    {
        // Resizing affects only the wrapped accessor. The snapshot still holds the sequence as it
        // was at construction.
        m_decoratedAccessor.setSequenceFieldSize(field_name, size);
    }

    /**
     * @see BrokerEventAccess#setShortField(java.lang.String, short)
     */
    public void setShortField(String field_name, short value) throws BrokerException
    {
        m_decoratedAccessor.setShortField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setShortSeqField(java.lang.String, int, int, int, short[])
     */
    public void setShortSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            short[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setShortSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setStringField(java.lang.String, java.lang.String)
     */
    public void setStringField(String field_name, String value) throws BrokerException
    {
        m_decoratedAccessor.setStringField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setStringFieldToSubstring(java.lang.String, int, int, java.lang.String)
     */
    public void setStringFieldToSubstring(String field_name, int offset, int nc, String value) throws BrokerException
    {
        m_decoratedAccessor.setStringFieldToSubstring(field_name, offset, nc, value);
    }

    /**
     * @see BrokerEventAccess#setStringSeqField(java.lang.String, int, int, int, java.lang.String[])
     */
    public void setStringSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            String[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setStringSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setStructFieldFromEvent(java.lang.String, COM.activesw.api.client.BrokerEvent)
     */
    public void setStructFieldFromEvent(String field_name, BrokerEvent value)
    throws BrokerException
    {
        // Like setEventField, this changes the struct only in the wrapped accessor. Existing
        // nested wrappers from getEventAccessFromStructField are not refreshed.
        m_decoratedAccessor.setStructFieldFromEvent(field_name, value);

    }

    /**
     * @see BrokerEventAccess#setStructSeqFieldFromEvents(java.lang.String, int, int, int, COM.activesw.api.client.BrokerEvent[])
     */
    public void setStructSeqFieldFromEvents(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            BrokerEvent[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setStructSeqFieldFromEvents(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setStructureSequenceField(java.lang.String, BrokerEventAccess[])
     */
    public void setStructureSequenceField(String key, BrokerEventAccess[] values)
    throws BrokerException
    {
        // The values are handed over unchanged; any null filtering they apply is their own and is
        // not used by the wrapped accessor here.
        m_decoratedAccessor.setStructureSequenceField(key, values);
    }

    /**
     * @see BrokerEventAccess#setTag(int)
     */
    public void setTag(int tag) throws BrokerException
    {
        // The tag is stored by the wrapped accessor; this wrapper keeps no copy.
        m_decoratedAccessor.setTag(tag);
    }

    /**
     * @see BrokerEventAccess#setUCCharField(java.lang.String, char)
     */
    public void setUCCharField(String field_name, char value) throws BrokerException
    {
        m_decoratedAccessor.setUCCharField(field_name, value);

    }

    /**
     * @see BrokerEventAccess#setUCCharSeqField(java.lang.String, int, int, int, char[])
     */
    public void setUCCharSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            char[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setUCCharSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setUCStringField(java.lang.String, java.lang.String)
     */
    public void setUCStringField(String field_name, String value) throws BrokerException
    {
        m_decoratedAccessor.setUCStringField(field_name, value);
    }

    /**
     * @see BrokerEventAccess#setUCStringFieldToSubstring(java.lang.String, int, int, java.lang.String)
     */
    public void setUCStringFieldToSubstring(String field_name, int offset, int nc, String value) throws BrokerException
    {
        m_decoratedAccessor.setUCStringFieldToSubstring(field_name, offset, nc, value);

    }

    /**
     * @see BrokerEventAccess#setUCStringSeqField(java.lang.String, int, int, int, java.lang.String[])
     */
    public void setUCStringSeqField(
            String field_name,
            int src_offset,
            int dest_offset,
            int n,
            String[] value)
    throws BrokerException
    {
        m_decoratedAccessor.setUCStringSeqField(field_name, src_offset, dest_offset, n, value);
    }

    /**
     * @see BrokerEventAccess#setWireEvent(byte[])
     */
    public void setWireEvent(byte[] w_event)
    {
        // Replaces the wrapped accessor's content from wire bytes, but the snapshot keeps the
        // earlier content, so getFieldNames continues to filter with values captured before this
        // call.
        m_decoratedAccessor.setWireEvent(w_event);
    }

    /**
     * @see BrokerEventAccess#toBinData()
     */
    public byte[] toBinData()
    {
        // Serializes the wrapped accessor's current state. The constructor used the same call to
        // build the snapshot, so the two match only until the next write.
        return m_decoratedAccessor.toBinData();
    }

    /**
     * @see BrokerEventAccess#toBrokerEvent()
     */
    public BrokerEvent toBrokerEvent()
    {
        // The returned event carries whatever fields the wrapped accessor holds; null filtering
        // exists only in getFieldNames.
        return m_decoratedAccessor.toBrokerEvent();
    }

    /**
     * @see BrokerEventAccess#toFormattedString(java.lang.String, java.util.Locale)
     */
    public String toFormattedString(String formatString, Locale locale) throws BrokerException
    {
        // Formatting runs entirely in the wrapped accessor, with the locale passed through
        // unchanged.
        return m_decoratedAccessor.toFormattedString(formatString, locale);
    }

    /**
     * @see BrokerEventAccess#toFormattedString(java.lang.String)
     */
    public String toFormattedString(String formatString) throws BrokerException
    {
        return m_decoratedAccessor.toFormattedString(formatString);
    }

    /**
     * @see BrokerEventAccess#toLocalizedFormattedString(java.lang.String)
     */
    public String toLocalizedFormattedString(String formatString)
    throws BrokerException
    {
        return m_decoratedAccessor.toLocalizedFormattedString(formatString);
    }

    /**
     * @see BrokerEventAccess#toLocalizedString()
     */
    public String toLocalizedString()
    {
        return m_decoratedAccessor.toLocalizedString();
    }

    /**
     * @see BrokerEventAccess#toObject(java.lang.Object)
     */
    public void toObject(Object obj) throws BrokerException
    {
        // Copies from the wrapped accessor's live content, not from the snapshot.
        m_decoratedAccessor.toObject(obj);
    }

    /**
     * @see BrokerEventAccess#toString()
     */
    public String toString()
    {
        // Delegated, so the text describes the wrapped accessor's content and does not indicate
        // that a wrapper is involved.
        return m_decoratedAccessor.toString();
    }

    /**
     * @see BrokerEventAccess#toString(int, java.util.Locale)
     */
    public String toString(int indent_level, Locale locale)
    {
        return m_decoratedAccessor.toString(indent_level, locale);
    }

    /**
     * @see BrokerEventAccess#toString(int)
     */
    public String toString(int indent_level)
    {
        return m_decoratedAccessor.toString(indent_level);
    }

    /**
     * @see BrokerEventAccess#toString(java.util.Locale)
     */
    public String toString(Locale locale)
    {
        return m_decoratedAccessor.toString(locale);
    }

    /**
     * @see BrokerEventAccess#toWireEvent()
     */
    public byte[] toWireEvent() throws BrokerException
    {
        // The wire form is produced from the wrapped accessor's live content; the snapshot plays
        // no part.
        return m_decoratedAccessor.toWireEvent();
    }

    /**
     * @see BrokerEventAccess#updateEventField(BrokerEventAccess, java.lang.String)
     */
    public void updateEventField(BrokerEventAccess target, String key) throws BrokerException
    {
        // target is passed on unchanged. If target is itself an instance of this class, its own
        // snapshot is not updated either.
        m_decoratedAccessor.updateEventField(target, key);

    }

    /**
     * @see BrokerEventAccess#updateStructureField(BrokerEventAccess, java.lang.String)
     */
    public void updateStructureField(BrokerEventAccess target, String key) throws BrokerException
    {
        // Follows the same rule as updateEventField: only the wrapped accessor does the work, and
        // no snapshot is rebuilt.
        m_decoratedAccessor.updateStructureField(target, key);
    }

    /**
     * @see BrokerEventAccess#validate(COM.activesw.api.client.BrokerClient)
     */
    public void validate(BrokerClient client) throws BrokerException
    {
        // Validation runs against the wrapped accessor's content with the given client;
        // m_packedEvent is not consulted.
        m_decoratedAccessor.validate(client);
    }
}
