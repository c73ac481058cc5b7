/*
 * Converts a Broker client event, reached through a BrokerEventAccess, into a DefaultMessage tree
 * of MessageField entries. build and buildHeader are the entry points: build writes a __typeName
 * field, then the event's own fields, then optionally the writable and read-only envelope fields,
 * while buildHeader writes only the envelope fields. Every field goes through writeField and
 * getMessageField, which read the value according to the field's type code and tag it with a meta
 * type. Nested structs and events recurse back into build with envelope fields turned off. Broker
 * query failures surface as InvalidFormatException, while fields that are missing or read with a
 * mismatched type are left out.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerFieldNotFoundException;
import COM.activesw.api.client.BrokerInvalidTypeException;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GeneralUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Has no fields, so one instance can serve many builds; each call creates and returns its own new
 * message.
 */
public class BrokerEventToMessageBuilder {
    /**
     * Builds a <code>Message</code> from the specified
     * <code>BrokerEventAccess</code> object. The new message will have a
     * <code>__typeName</code> field followed by all other fields in the event.
     * If includeEnvelopeFields is true, all envelope fields are appended after
     * those.
     * 
     * @param event
     *            the BrokerEventAccess to build a message from
     * @param includeEnvelopeFields
     *            whether the envelope fields should be included or not
     * @return the Message built from the specified BrokerEventAccess
     * @throws InvalidFormatException
     *             if there is a problem extracting field values from the
     *             specified BrokerEventAccess or if there is an invalid field
     *             value type
     */
    public Message build(final BrokerEventAccess event, final boolean includeEnvelopeFields) throws InvalidFormatException {
        final Message message = new DefaultMessage();
        try {
            // __typeName is added before anything else so it leads the message; nested builds rely
            // on it being present, and the struct case below removes it and adds it again.
            message.add(new MessageField("__typeName", event.getTypeName()));
            writeFields(event, message);
            if (includeEnvelopeFields) {
                // Writable envelope fields are written before the read-only ones, so envelope
                // order follows those two key sets in turn.
                writeWritableEnvelopeFields(event, message);
                writeReadOnlyEnvelopeFields(event, message);
            }
        } catch (final BrokerException e) {
            // Only BrokerException is wrapped here; an InvalidFormatException from a nested build
            // or an unknown type code passes straight through to the caller unchanged.
            throw new InvalidFormatException("The BrokerEvent could not be queried.", e);
        }
        return message;
    }

    /**
     * Builds a header <code>Message</code> from the specified
     * <code>BrokerEventAccess</code> object.
     * 
     * @param event
     *            the BrokerEventAccess to build a header message from
     * @return the header Message built from the specified BrokerEventAccess
     * @throws InvalidFormatException
     *             if there is a problem extracting field values from the
     *             specified BrokerEventAccess or if there is an invalid field
     *             value type
     */
    public Message buildHeader(final BrokerEventAccess event) throws InvalidFormatException {
        // Unlike build, neither a __typeName field nor any of the event's own fields is written,
        // only the two envelope key sets in the same order as build uses.
        final Message header = new DefaultMessage();
        try {
            writeWritableEnvelopeFields(event, header);
            writeReadOnlyEnvelopeFields(event, header);
        } catch (final BrokerException e) {
            throw new InvalidFormatException("The BrokerEvent could not be queried.", e);
        }
        return header;
    }

    private void writeWritableEnvelopeFields(final BrokerEventAccess event, final Message message) throws BrokerException, InvalidFormatException {
        writeFieldNameSet(event, message, BrokerCoder.getEnvelopeFieldKeys());
    }

    private void writeReadOnlyEnvelopeFields(final BrokerEventAccess event, final Message message) throws BrokerException, InvalidFormatException {
        writeFieldNameSet(event, message, BrokerCoder.getReadOnlyEnvelopeFieldKeys());
    }

    /**
     * Fields are written in the iteration order of the given set; a name the event lacks is
     * dropped inside getMessageField rather than ending the loop.
     */
    private void writeFieldNameSet(final BrokerEventAccess event, final Message message, final Set<String> fieldNames) throws BrokerException, InvalidFormatException {
        for (final String fieldName : fieldNames) {
            writeField(event, message, fieldName);
        }
    }

    /**
     * Field names are fetched by calling getFieldNames with null, and the order they come back in
     * becomes the order of fields in the message.
     */
    private void writeFields(final BrokerEventAccess event, final Message message) throws BrokerException, InvalidFormatException {
        for (final String fieldName : event.getFieldNames(null)) {
            // is_Surrogate is never copied into the message, even though the event reports it as
            // one of its fields.
            if ("is_Surrogate".equals(fieldName)) {
                continue;
            }
            writeField(event, message, fieldName);
        }
    }

    /**
     * A null from getMessageField means the field was skipped (not found, mismatched type, type
     * code 0, empty sequence or an element type with no case), so nothing is added.
     */
    private void writeField(final BrokerEventAccess event, final Message message, final String fieldName) throws BrokerException, InvalidFormatException {
        final MessageField field = getMessageField(event, fieldName);
        if (field != null) {
            message.add(field);
        }
    }

    /**
     * Returns one field wrapped as a MessageField with a meta type naming its value kind, or null
     * when it is to be left out. Apart from the wire-tag field, the choice is driven by the short
     * code from getFieldType, each case calling the typed getter that matches its meta type.
     */
    private MessageField getMessageField(final BrokerEventAccess event, final String fieldName) throws BrokerException, InvalidFormatException {
        MessageField field = null;
        // The envelope wire tags are converted by a dedicated builder.
        if ("_env.is_WireTags".equals(fieldName)) {
            // A missing wire-tag field just leaves field null; a BrokerException is rethrown
            // unchanged so build can wrap it with its general text, and any other exception is
            // wrapped here.
            try {
                field = new WireTagToMessageBuilder().getMessage(event);
            } catch (final BrokerFieldNotFoundException e) {
                // the broker event doesn't have wire tags
            } catch (final BrokerException e) {
                throw e;
            } catch (final Exception e) {
                throw new InvalidFormatException("The wire tag data could not be transformed.", e);
            }
        } else {
            try {
                // Broker field type codes
                final short type = event.getFieldType(fieldName);
                switch (type) {
                // Code 0 yields no field, so the name is left out of the message without an error.
                case 0: {
                    break;
                }
                case 33: {
                    // Each scalar case reads the value with its typed getter and records the meta
                    // type, so consumers can tell, for example, a Short from an Integer holding
                    // the same number.
                    field = new MessageField(fieldName, event.getBooleanField(fieldName));
                    field.setMetaType("Boolean");
                    break;
                }
                case 1: {
                    field = new MessageField(fieldName, event.getByteField(fieldName));
                    field.setMetaType("Byte");
                    break;
                }
                case 49: {
                    field = new MessageField(fieldName, event.getCharField(fieldName));
                    field.setMetaType("Character");
                    break;
                }
                case 40: {
                    // Date values are converted through brokerDateToGHDate into a java.util.Date
                    // before being stored.
                    field = new MessageField(fieldName, brokerDateToGHDate(event.getDateField(fieldName)));
                    field.setMetaType("Date-Time");
                    break;
                }
                case 24: {
                    field = new MessageField(fieldName, event.getDoubleField(fieldName));
                    field.setMetaType("Double");
                    break;
                }
                case 20: {
                    field = new MessageField(fieldName, event.getFloatField(fieldName));
                    field.setMetaType("Float");
                    break;
                }
                case 4: {
                    field = new MessageField(fieldName, event.getIntegerField(fieldName));
                    field.setMetaType("Integer");
                    break;
                }
                case 8: {
                    field = new MessageField(fieldName, event.getLongField(fieldName));
                    field.setMetaType("Long");
                    break;
                }
                case 2: {
                    field = new MessageField(fieldName, event.getShortField(fieldName));
                    field.setMetaType("Short");
                    break;
                }
                case 65: {
                    // Single strings go through escapeNulls, so any NUL character in the text is
                    // replaced before the value is stored.
                    field = new MessageField(fieldName, escapeNulls(event.getStringField(fieldName)));
                    field.setMetaType("String");
                    break;
                }
                case 50: {
                    field = new MessageField(fieldName, event.getUCCharField(fieldName));
                    field.setMetaType("UCChar");
                    break;
                }
                case 66: {
                    field = new MessageField(fieldName, escapeNulls(event.getUCStringField(fieldName)));
                    field.setMetaType("UCString");
                    break;
                }
                case 129: {
                    // A size of 0 leaves field null, so an empty sequence is omitted from the
                    // message rather than written as an empty list.
                    final int size = event.getSequenceFieldSize(fieldName);
                    if (size > 0) {
                        // Type of the sequence elements.
                        final short elementType = event.getFieldType(fieldName + "[]");
                        // Element types with no case here leave field null, so the whole sequence
                        // is dropped without an error.
                        switch (elementType) {
                        case 33: {
                            // Most element types become a nested DefaultMessage whose children
                            // have empty names and keep sequence order; elements are read one at a
                            // time as name[i], e.g. flags[0] and flags[1] for a size of 2.
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getBooleanField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Boolean");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Boolean[]");
                            break;
                        }
                        case 1: {
                            // Byte sequences are stored as Base64 text.
                            final byte[] value = event.getByteSeqField(fieldName, 0, size);
                            final String base64Value = GeneralUtils.toBase64(value);
                            field = new MessageField(fieldName, base64Value);
                            field.setMetaType("Byte[]");
                            break;
                        }
                        case 49: {
                            // Character elements are read as one array and joined into a single
                            // String, so a size of 3 gives a three-character text.
                            field = new MessageField(fieldName, new String(event.getCharSeqField(fieldName, 0, size)));
                            field.setMetaType("Character[]");
                            break;
                        }
                        case 40: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", brokerDateToGHDate(event.getDateField(String.format("%s[%d]", fieldName, Integer.valueOf(i)))));
                                elementField.setMetaType("Date-Time");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Date-Time[]");
                            break;
                        }
                        case 24: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getDoubleField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Double");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Double[]");
                            break;
                        }
                        case 20: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getFloatField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Float");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Float[]");
                            break;
                        }
                        case 4: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getIntegerField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Integer");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Integer[]");
                            break;
                        }
                        case 8: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getLongField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Long");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Long[]");
                            break;
                        }
                        case 2: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getShortField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("Short");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Short[]");
                            break;
                        }
                        case 65: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getStringField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("String");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("String[]");
                            break;
                        }
                        case 66: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final MessageField elementField = new MessageField("", event.getUCStringField(String.format("%s[%d]", fieldName, Integer.valueOf(i))));
                                elementField.setMetaType("UCString");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("UCString[]");
                            break;
                        }
                        case 50: {
                            // Like the Character case, the whole sequence is read at once from
                            // offset 0 and kept as one String.
                            field = new MessageField(fieldName, new String(event.getUCCharSeqField(fieldName, 0, size)));
                            field.setMetaType("UCChar[]");
                            break;
                        }
                        case 130: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final String eventName = String.format("%s[%d]", fieldName, Integer.valueOf(i));
                                // Each struct element is built with build(subAccess, false),
                                // giving it its own __typeName and fields but no envelope fields;
                                // recursion goes as deep as the structs are nested.
                                final BrokerEventAccess subAccess = event.getEventAccessFromStructField(eventName);
                                final Message subMessage = build(subAccess, false);
                                final MessageField elementField = new MessageField("", subMessage);
                                elementField.setMetaType("Struct");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("Struct[]");
                            break;
                        }
                        case 32767: {
                            final Message sequence = new DefaultMessage();
                            for (int i = 0; i < size; i++) {
                                final String eventName = String.format("%s[%d]", fieldName, Integer.valueOf(i));
                                // Elements are reached through getEventAccessFromEventField
                                // instead of the struct accessor; otherwise they are handled like
                                // struct elements.
                                final BrokerEventAccess subAccess = event.getEventAccessFromEventField(eventName);
                                final Message subMessage = build(subAccess, false);
                                final MessageField elementField = new MessageField("", subMessage);
                                elementField.setMetaType("BrokerEvent");
                                sequence.add(elementField);
                            }
                            field = new MessageField(fieldName, sequence);
                            field.setMetaType("BrokerEvent[]");
                            break;
                        }

                        }
                    }
                    // Ends the outer sequence case; without it control would fall into the
                    // single-struct case below.
                    break;
                }
                case 130: {
                    // The struct is built without envelope fields and its whole message becomes
                    // this field's value.
                    final BrokerEventAccess subAccess = event.getEventAccessFromStructField(fieldName);
                    final Message subMessage = build(subAccess, false);
                    // Replace the __typeName field with the struct's type name.
                    subMessage.remove("__typeName");
                    subMessage.add(new MessageField("__typeName", subAccess.getTypeName()));
                    field = new MessageField(fieldName, subMessage);
                    field.setMetaType("Struct");
                    break;
                }
                case 32767: {
                    // Handled like the struct case but through the event accessor, and the
                    // __typeName written by build is kept as is.
                    final BrokerEventAccess subAccess = event.getEventAccessFromEventField(fieldName);
                    final Message subMessage = build(subAccess, false);
                    field = new MessageField(fieldName, subMessage);
                    field.setMetaType("BrokerEvent");
                    break;
                }
                default: {
                    // An unknown type code aborts the whole build with InvalidFormatException
                    // instead of skipping the field, unlike the not-found and invalid-type
                    // exceptions caught below.
                    throw new InvalidFormatException("Invalid type for field name: " + fieldName);
                }
                }
            } catch (final BrokerFieldNotFoundException e) {
                // the field is skipped
            } catch (final BrokerInvalidTypeException e) {
                // the field is skipped
            }
        }
        // Null here tells writeField to leave the field out.
        return field;
    }

    /**
     * Look for null characters (0x00) in the text and replace with special
     * text.
     */
    private String escapeNulls(final String text) {
        // replaceAll takes a regular expression, and \x00 matches the NUL character; each one
        // becomes the 21-character literal, so "a", NUL, "b" turns into aREPLACEMENT_TEXT_0x00b.
        return text.replaceAll("\\x00", "REPLACEMENT_TEXT_0x00");
    }

    private Date brokerDateToGHDate(final BrokerDate brokerDate) throws BrokerException {
        // The Broker date is read as a Java Calendar, and only its epoch-millisecond instant is
        // copied onto the Date returned by GHDate.createDateTime, replacing the time that Date was
        // created with.
        final Calendar cal = brokerDate.getJavaCalendar();
        final Date ghDate = GHDate.createDateTime();
        ghDate.setTime(cal.getTimeInMillis());
        return ghDate;
    }
}
