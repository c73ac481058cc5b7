/*
 * Stand-in for the host's string value type.
 */
package com.talnoro.type.stringType;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public class StringType extends Type {

    protected StringType() {
        super(NativeTypes.STRING);
    }
}
