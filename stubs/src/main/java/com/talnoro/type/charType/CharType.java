/*
 * Stand-in for the host's character value type.
 */
package com.talnoro.type.charType;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public class CharType extends Type {

    protected CharType() {
        super(NativeTypes.CHAR);
    }
}
