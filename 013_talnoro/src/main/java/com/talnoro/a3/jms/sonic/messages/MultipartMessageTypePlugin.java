/*
 * Type plugin for the multipart message type. It lists the native types the endpoint accepts:
 * string, byte array and message. Its mapper turns any other field type into the string type.
 */
package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.HashSet;
import java.util.Set;

public class MultipartMessageTypePlugin extends AbstractTypePlugin {

	public Set<Type> getTypes() {
		Set<Type> list = new HashSet<Type>();
		list.add(NativeTypes.STRING.getInstance());
		list.add(NativeTypes.BYTE_ARRAY.getInstance());
		list.add(NativeTypes.MESSAGE.getInstance());
		return list;
	}

	public TypeMapper getTypeMapper() {
		return new TypeMapper(){

			Set<Type> supporttedFieldTypes;
			{
				// The instance initializer copies the plugin's type set once, when the mapper is
				// built, so each mapper keeps its own set.
				supporttedFieldTypes= MultipartMessageTypePlugin.this.getTypes();
			}
			
			public Type mapType(Type type) {
				//we want to map the type for any types that are not supported by the message end point.
    			if (!supporttedFieldTypes.contains(type)){
    				return NativeTypes.STRING.getInstance();
    			} 
    			return type;
			}};
			
		}

	/**
	 * Must equal MultipartMessageFormatter.getMessageType so the plugin and the formatter refer to
	 * the same message type.
	 */
	public String getMessageFormatterID() {
		return SonicMultipartJMSMessageType.MESSAGE_TYPE_NAME;
	}
	
}
