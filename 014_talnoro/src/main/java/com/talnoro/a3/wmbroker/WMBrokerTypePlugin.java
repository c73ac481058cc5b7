/*
 * Registers two broker type aliases, UCString over the native string type and UCCharacter over the
 * native char type, for the formatter id "webMethods Broker".
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.HashSet;
import java.util.Set;

public class WMBrokerTypePlugin extends AbstractTypePlugin {

    public static final String UCSTRING_TYPE_NAME = "UCString";
	public static final Type UCSTRING_TYPE = NativeTypes.STRING.createAlias( UCSTRING_TYPE_NAME );

	public static final String UCCHARACTER_TYPE_NAME = "UCCharacter";
	public static final Type UCCHARACTER_TYPE = NativeTypes.CHAR.createAlias( UCCHARACTER_TYPE_NAME );

	@Override
	public String getMessageFormatterID() {
		return "webMethods Broker";
	}

	@Override
	public Set<Type> getTypes() {
		// A new set is built on each call, so a caller that changes it leaves the shared constants
		// untouched.
		Set<Type> list = new HashSet<Type>();

		list.add(UCCHARACTER_TYPE);
		list.add(UCSTRING_TYPE);
		return list;
	}

}
