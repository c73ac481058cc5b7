/*
 * Stand-in for the host's base type plug-in: the value types a formatter's messages offer and the
 * mapper of the others (each type kept as it is unless a plug-in says otherwise).
 */
package com.talnoro.type;

import java.util.Set;

public abstract class AbstractTypePlugin implements TypePlugin {

    public abstract Set<Type> getTypes();

    public TypeMapper getTypeMapper() {
        return type -> type;
    }
}
