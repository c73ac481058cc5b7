package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.wmis.common.MetaDataDecoratedIDataCoder;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates formatting routines for IData objects.
 * 
 * Supported type of field values are:
 * <pre>
 * String
 * String[]
 * null
 * IData
 * IData[]
 * IDataCodable
 * IDataCodable[]
 * IDataPortable
 * IDataPortable[]
 * Vector
 * Table
 * Byte
 * Short
 * Integer
 * Long
 * Float
 * Double
 * Boolean
 * Date
 * byte[]
 * Stream
 * Object[]      The elements will still be the above types
 * </pre>
 *
 */
public class WMISMessageFormatter extends AbstractMessageFormatter {
    private final static Logger LOG = Logger.getLogger(WMISMessageFormatter.class.getName());

    private static Set<String> fieldsToIgnore;
    
    public WMISMessageFormatter() {
    }

    public final static String
        FORMATTER_ID = "webMethods Integration Server";

    private final static String
        DESCRIPTION = "webMethods Integration Server";

    private final static String
        MESSAGE_FORMAT="com.wm.data.IData",
        IDATA_TYPE="IData",
        IDATACODABLE_TYPE="IDataCodable",
        IDATAPORTABLE_TYPE="IDataPortable",
        ARRAY_OF_STRING_TYPE="String[]",
        ARRAY_OF_IDATA_TYPE="IData[]",
        ARRAY_OF_IDATACODABLE_TYPE="IDataCodable[]",
        ARRAY_OF_IDATAPORTABLE_TYPE="IDataPortable[]",
        ARRAY_OF_OBJECT_TYPE="Object[]",
        VECTOR_TYPE = "Vector",
        TABLE_TYPE= "Table",
        TYPE="type",
        DATA="data";

    // fields we can ignore
    static {
    	// Unset property means nothing is ignored; a blank value drops only "@version" and
    	// "@encoding"; otherwise the comma list is used, skipping blank entries, so "a,,b" yields
    	// {a, b}.
    	final String toDrop = System.getProperty("zaldarex.wmis.drop.xml.attributes");
    	if (toDrop!=null) {
    		fieldsToIgnore = new HashSet<String>();
    		if (StringUtils.isBlank(toDrop)) {
        		fieldsToIgnore.add("@version");
        		fieldsToIgnore.add("@encoding");
    		} else {
    			for (final String attrib : toDrop.split(",")) {
    				if (StringUtils.isNotBlank(attrib)) { fieldsToIgnore.add(attrib); }
    			}
    		}
    	} else {
    		fieldsToIgnore = null;
    	}
    }
    
    @Override
    public String getCompiledType() {
        return MESSAGE_FORMAT;
    }

    
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    
    @Override
    public String getID() {
        return FORMATTER_ID;
    }
	
    /**
     * Compiles the body of the message into an IData.
     * 
     * @param message
     *            the message to compile
     * @return the compiled IData, decorated with meta data if any stream fields were found.
     * @exception GHException
     *                if the message or its body is missing.
     */
    @Override
    public Object compile(A3Message message) throws GHException {
    	if (message == null) {
    		throw new GHException("IData Message Error", "Missing message.");
    	}
    	
    	Message body = message.getBody();
    	if (body == null) {
    		throw new GHException("IData Message Error", "Missing message body.");
    	}
    	
        // Keys are the 1-based positions of stream fields in compile order; values are their meta
        // types.
        Map<Integer, String> metatypeMap = new HashMap<>();
    	IntHolder counter = new IntHolder();
    	
        Object ret = compile(body, counter, metatypeMap);
        // The IData is only wrapped when a stream was seen, so a message without streams compiles
        // to a plain IData.
        if ( ! metatypeMap.isEmpty()) {
        	ret = new IDataDecoratedWithMetaData(MetaDataDecoratedIDataCoder.encode((IData) ret, metatypeMap));
        }
        
        return ret;
    }

    /**
     * Mutable counter shared by every recursive compileField call so all fields, however deeply
     * nested, get one running index.
     */
    private static class IntHolder {
        int value=0;
    }
    
    private IData compile(final Message body, final IntHolder counter, final Map<Integer, String> metatypeMap) {
        IData idata = IDataFactory.create(); 
        IDataCursor cursor = idata.getCursor();
        // Each field is inserted after the cursor, so body order is kept in the resulting IData.
        cursor.first();
        try {
            Iterator<MessageField> iter = body.iterator();
            while (iter.hasNext()) {
                MessageField field = iter.next();
                cursor.insertAfter(field.getName(), compileField(field, counter, metatypeMap));
            }
    
            return idata;
        } finally {
            // The cursor is destroyed even if a field fails to compile.
            cursor.destroy();
        }
    }

    /**
     * Compiles a message field into a webMethods value. If the source field has a meta type, then the compiled
     * value will be of that type. Otherwise, the field value is used as it is.
     * 
     * @param field
     *            the field to compile
     * @param counter
     *            the running index of compiled fields
     * @param metatypeMap
     *            collects the indexes of stream fields
     * @return the compiled value.
     */
    private Object compileField(final MessageField field, final IntHolder counter, final Map<Integer, String> metatypeMap) {
    	// The counter advances for every field, including container fields and array elements, so
    	// a stream's index depends on the whole traversal order up to it.
    	counter.value++;	// NB: all IDataFormat values are indexed from 1 -- hence we increment the counter prior to processing.
        String metatype = field.getMetaType();
        Object fieldValue = field.getValue(); 
        try {
            Object value = null;
            if (metatype == null) {
                value = fieldValue;
            } else if (fieldValue instanceof GHDate) {
                value = new Date(((GHDate)fieldValue).getTime());
            } else if (ARRAY_OF_STRING_TYPE.equals(metatype)) {
                Message outerMessage = (Message) fieldValue;

                // Create array of appropriate type
                Object firstElement=null;
                if (outerMessage.isEmpty()) {
                    value = new String[0];		// release an empty array
                } else {
                    // Grab the first entry to get the actual insertable class
                    firstElement = compileField((MessageField)outerMessage.get(0), counter, metatypeMap);
                    if (firstElement == null) {
                        // If the first entry is null, fall back on String[] because
                        // nulls are only possible with object arrays.
                        // TODO: consider recording null elements. The impact is that these fields would be lost through 
                        // a decompile / compile operation unless we provide a lookup table.
                        value = new String[outerMessage.size()];
                    } else {
                        // Later elements of another class make Array.set throw, which is logged
                        // and rethrown below.
                        value = Array.newInstance(firstElement.getClass(), outerMessage.size());
                    }
                    Array.set(value, 0, firstElement);

                    // Insert remaining entries
                    for (int i=1; i<outerMessage.size(); i++) {
                        Array.set(value, i, compileField((MessageField)outerMessage.get(i), counter, metatypeMap));
                    }
                }
            } else if (IDATA_TYPE.equals(metatype)) {
                Message msg = (Message) fieldValue;
                if (msg.size() == 2 && msg.getChild(TYPE) != null && msg.getChild(DATA) != null) {
                	// a type and data pair is treated as an IDataCodable
                    value = compileIDataCodable(fieldValue, counter, metatypeMap);
                } else {
                	// no, so just this interpret the message as an idata.
                	value = compile(msg, counter, metatypeMap);
                }
            } else if (ARRAY_OF_IDATA_TYPE.equals(metatype)) {
                Message outerMessage = (Message) fieldValue;

                // All elements must be WMIS Objects of type IData
                IData[] array = new IData[outerMessage.size()];
                for (int i=0; i<outerMessage.size(); i++) {
                    array[i] = (IData) compileField((MessageField)outerMessage.get(i), counter, metatypeMap);
                }

                value = array;
            } else if (IDATACODABLE_TYPE.equals(metatype)) {
                value = compileIDataCodable(fieldValue, counter, metatypeMap);
            } else if (ARRAY_OF_IDATACODABLE_TYPE.equals(metatype)) {
                Message outerMessage = (Message) fieldValue;

                // All elements must be WMIS Objects of type IDataCodable
                IDataCodable[] array = new IDataCodable[outerMessage.size()];
                for (int i=0; i<outerMessage.size(); i++) {
                    array[i] = (IDataCodable) compileField((MessageField)outerMessage.get(i), counter, metatypeMap);
                }

                value = array;
            } else if (IDATAPORTABLE_TYPE.equals(metatype)) {
                // Expects children "type" (class name) and "data" (message); if either is absent
                // the lookup fails with an exception.
                Message message = (Message) fieldValue;
                String className = (String)message.getChild(TYPE).getValue();
                Message idata = (Message)message.getChild(DATA).getValue();

                // The data is compiled before the class is tried, so its fields are counted even
                // when the fallback is taken.
                IData codableData = compile(idata, counter, metatypeMap);
                try {
                    // The class needs a public no-argument constructor; if it can't be loaded or
                    // built, the plain compiled IData is used instead.
                    IDataPortable iDataPortable = (IDataPortable) Class.forName(className).newInstance();
                    iDataPortable.setFromData(codableData);

                    value = iDataPortable;
                } catch (Exception e) {
                    // Not able to load up the class just return the data
                    value = codableData;
                }
            } else if (ARRAY_OF_IDATAPORTABLE_TYPE.equals(metatype)) {
                Message outerMessage = (Message) fieldValue;

                // All elements must be WMIS Objects of type IDataPortable
                IDataPortable[] array = new IDataPortable[outerMessage.size()];
                for (int i=0; i<outerMessage.size(); i++) {
                    array[i] = (IDataPortable) compileField((MessageField)outerMessage.get(i), counter, metatypeMap);
                }

                value = array;
            } else if (VECTOR_TYPE.equals(metatype)) {
                Message outerMessage = (Message) fieldValue;

                Vector<Object> vector = new Vector<Object>(outerMessage.size());
                for (int i=0; i<outerMessage.size(); i++) {
                    vector.add(compileField((MessageField)outerMessage.get(i), counter, metatypeMap));
                }

                value = vector;
            } else if (fieldValue instanceof Message){
                Message outerMessage = (Message) fieldValue;
                // A first child named "0" marks a list; every element is then cast to IData, so a
                // non-IData element throws.
                if ( ! outerMessage.isEmpty()
                    && "0".equals(((MessageField) outerMessage.get(0)).getName())) {
                        // Container of IData objects
                    
                        // All elements must be WMIS Objects of type IData[]
                        IData[] array = new IData[outerMessage.size()];
                        for (int i=0; i<outerMessage.size(); i++) {
                            array[i] = (IData) compileField((MessageField)outerMessage.get(i), counter, metatypeMap);
                        }

                        value = array;
                    } else {
                        value = compile((Message) fieldValue, counter, metatypeMap);
                    }
            } else if (TABLE_TYPE.equals(metatype)) {
                Message tableMessage = (Message) fieldValue;

                // Construct a WMIS Table object
                Table table = new Table();

                if (field.getName().length() > 0 ) {
                    table.setValue("name", field.getName());
                }

                Object child = tableMessage.getChild("sizes");
                if (child != null) {
                    table.setValue("sizes", compileField((MessageField) child, counter, metatypeMap));
                }
                child = tableMessage.getChild("cols");
                if (child != null) {
                    table.setValue("cols", compileField((MessageField) child, counter, metatypeMap));
                }
                child = tableMessage.getChild("rows");
                if (child != null) {
                    table.setValue("rows", compileField((MessageField) child, counter, metatypeMap));
                }

                value = table;
            } else {
                // Stream fields are recorded by index so they can be restored as streams
            	if ("Stream".equals(metatype)) {
            		// Only the "Stream" meta type is recorded; the value itself is passed on
            		// unchanged.
            		metatypeMap.put(counter.value, metatype);
            	}
            	value = fieldValue;
            }

            return value;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Unable to process field '" + field.getName()+
	    	    		" [" + field.getMetaType() + "] " +
	    	    		(fieldValue == null ? "which is null." : "of actual type " + fieldValue.getClass()), e);
            throw e;
        }
    }

    /**
     * Same type/data layout and fallback to plain IData as the IDataPortable branch, but calls
     * setIData instead of setFromData.
     */
    private Object compileIDataCodable(Object fieldValue, IntHolder counter, Map<Integer, String> metatypeMap) {
        Message message = (Message) fieldValue;
        String className = (String)message.getChild(TYPE).getValue();
        Message idata = (Message)message.getChild(DATA).getValue();

        IData codableData = compile(idata, counter, metatypeMap);
        
        Object value;
        try {
            IDataCodable iDataCodable = (IDataCodable) Class.forName(className).newInstance();
            iDataCodable.setIData(codableData);

            value = iDataCodable;
        } catch (Exception e) {
            // Not able to load up the class just return the data
            value = codableData;
        }
        
        return value;
    }

    /**
     * Decompiles an IData into an A3 message.
     * 
     * @param obj
     *            the IData to decompile.
     * @return the decompiled message.
     * @exception GHException
     *                if the object is missing or is not an IData.
     */
    @Override
    public A3Message decompile(Object obj) throws GHException {
    	if (obj == null) {
    		throw new GHException("WMIS Message Error", "Message is missing- cannot decompile.");
    	}
    	if (!(obj instanceof IData)) {
    		throw new GHException("WMIS Message Error", "Message is not a webMethods IData- cannot decompile.");
    	}
    	
        Message body = decompile((IData) obj);
        A3Message a3 = new A3Message(new DefaultMessage(), body);
        // The top-level message has an empty name and is tagged IData so compile can read it back.
        a3.setName(""); 
        a3.setMetaType(IDATA_TYPE);
        return a3;
    }


    private Message decompile(IData idata) {
        Message body = new DefaultMessage();
        IDataCursor cursor = idata.getCursor();
        try {
            while (cursor.next()) {
                final String key = cursor.getKey();
                // Ignored keys are matched exactly, with no case folding.
                if (fieldsToIgnore!=null && fieldsToIgnore.contains(key)) { continue; }

                body.add(decompileField(key, cursor.getValue()));
            }

            return body;
        } finally {
            cursor.destroy();
        }
    }
    
    /**
     * Decompiles a wMIS object into a message field.
     * 
     * @param value
     *            the wMIS object to decompile.
     * @return the resulting MessageField containing the decompiled WMIS value.
     */
    private MessageField decompileField(final String key, Object value) {
        MessageField field;
        // An IData Table is a special kind of WMIS object which we represent here
        // as a message of its rows, cols and sizes with an appropriate meta data tag.
        if (value instanceof Table) {
        	// Checked before the array test; a Table's own name is used and the key is discarded.
        	field = decompileTable((Table) value);
        } else if (value != null && value.getClass().isArray()) {
            field = decompileArrayField(key, value);
        } else if (value instanceof Vector) {
        	field = decompileVector(key, (Vector<Object>) value);
        } else if (value instanceof InputStream) {
        	// The stream is read to its end and closed, so the caller's stream can't be read
        	// again.
        	field = decompileStream(key, (InputStream) value); 
        } else {
        	field = decompileNonArrayField(key, value);        	
        }

        return field;
    }

	private MessageField decompileTable(final Table value) {
		Table table = value;
		Message tableMessage = new DefaultMessage();

		String name = "";
		Object tableName = table.getValue("name");
		if (tableName != null) {
			name = tableName.toString();
		}

		Object rows = table.getValue("rows");
		if (rows != null) {
			tableMessage.add(decompileField("rows", rows));
		}

		Object cols = table.getValue("cols");
		if (cols != null) {
			tableMessage.add(decompileField("cols", cols));
		}

		Object sizes = table.getValue("sizes");
		if (sizes != null) {
			tableMessage.add(decompileField("sizes", sizes));
		}

		MessageField field = new MessageField(name, tableMessage);
		field.setMetaType(TABLE_TYPE);
		return field;
	}

	private MessageField decompileStream(final String key, final InputStream value) {
		InputStream is = value;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int nread;
		byte[] buffer = new byte[4096];
		try {
			while ((nread = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, nread);
			}
			bis.close();
			bos.close();
		} catch (IOException e) {
			// On a read error the unread stream object is kept as a plain field with meta type
			// Object, and any bytes already read are lost.
			return decompileNonArrayField(key, value);
		}

		MessageField ret = decompileArrayField(key, bos.toByteArray());
		ret.setMetaType("Stream");
		return ret;
	}

    private MessageField decompileArrayField(final String key, Object value) {
        Class<?> clazz = value.getClass();
        Message arrayMessage = new DefaultMessage();
        
        // byte[] is the only primitive array handled; any other primitive array fails the Object[]
        // cast below.
        if (value instanceof byte[]) {
            return new MessageField(key, value, NativeTypes.BYTE_ARRAY.getName());
        }

        Object[] objects = (Object[]) value;
        for (Object obj : objects) {
            // Elements get empty names; the array's type is recorded only by the meta type set
            // below.
            arrayMessage.add(decompileField("", obj));
        }

        MessageField field = new MessageField(key, arrayMessage);
        if (String.class == clazz.getComponentType()) {
            field.setMetaType(ARRAY_OF_STRING_TYPE);
        } else if (IData.class.isAssignableFrom(clazz.getComponentType())) {
            field.setMetaType(ARRAY_OF_IDATA_TYPE);
        } else if (IDataCodable.class.isAssignableFrom(clazz.getComponentType())) {
            field.setMetaType(ARRAY_OF_IDATACODABLE_TYPE);
        } else if (IDataPortable.class.isAssignableFrom(clazz.getComponentType())) {
            field.setMetaType(ARRAY_OF_IDATAPORTABLE_TYPE);
        } else {
            // Arrays of other component types, including Object[] holding mixed values, fall back
            // to Object[].
            field.setMetaType(ARRAY_OF_OBJECT_TYPE);
        }

        return field;
    }

    private MessageField decompileVector(final String key, final Vector<Object> value) {
        Message collectionMessage = new DefaultMessage();
        for (Iterator<?> it = value.iterator(); it.hasNext(); ) {
            collectionMessage.add(decompileField("", it.next()));
        }

        MessageField field = new MessageField(key, collectionMessage);
        field.setMetaType(VECTOR_TYPE);
        return field;
    }

    private MessageField decompileNonArrayField(final String key, Object value) {
		MessageField field = null;
		if (value instanceof String) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.STRING.getName());
		} else if (value instanceof Byte) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.BYTE.getName());
		} else if (value instanceof Short) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.SHORT.getName());
		} else if (value instanceof Integer) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.INT.getName());
		} else if (value instanceof Long) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.LONG.getName());
		} else if (value instanceof Float) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.FLOAT.getName());
		} else if (value instanceof Double) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.DOUBLE.getName());
		} else if (value instanceof Boolean) {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.BOOLEAN.getName());
		} else if (value instanceof Date) {
		    field = new MessageField(key, GHDate.createDateTime((Date) value));
		    field.setMetaType(NativeTypes.DATETIME.getName());
		} else if (value == null) {
		    field = new MessageField(key, null);
		    field.setMetaType(NativeTypes.OBJECT.getName());
		} else if (value instanceof IData) {
		    field = new MessageField(key, decompile((IData) value));
		    field.setMetaType(IDATA_TYPE);
		} else if (value instanceof IDataCodable) {
		    String type = value.getClass().getName();
		    Message data = decompile(((IDataCodable) value).getIData());

		    Message contents = new DefaultMessage();
		    contents.add(new MessageField(TYPE,type));
		    contents.add(new MessageField(DATA, data));

		    field = new MessageField(key, contents);
		    field.setMetaType(IDATACODABLE_TYPE);
		} else if (value instanceof IDataPortable) {
		    String type = value.getClass().getName();
		    Message data = decompile(((IDataPortable) value).getAsData());

		    Message contents = new DefaultMessage();
		    contents.add(new MessageField(TYPE,type));
		    contents.add(new MessageField(DATA, data));

		    field = new MessageField(key, contents);
		    field.setMetaType(IDATAPORTABLE_TYPE);
		} else {
		    field = new MessageField(key, value);
		    field.setMetaType(NativeTypes.OBJECT.getName());
		}
		return field;
    }

}
