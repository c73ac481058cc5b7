/*
 * Stand-in for the host's base of type plug-ins: the types a plug-in adds for its message formatter.
 */
package com.talnoro.type;

import java.util.Set;

public abstract class AbstractTypePlugin implements TypePlugin {

    public abstract Set<Type> getTypes();

    /** Maps a field's type to one the formatter's messages offer: each type kept as it is unless a plug-in says otherwise. */
    public TypeMapper getTypeMapper() {
        return type -> type;
    }
}
