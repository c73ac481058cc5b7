/*
 * Stand-in for the host's expression function: the host's expression parser finds a function by
 * name, calls create() with the parsed argument functions, then evaluate() on the data in scope.
 */
package com.talnoro.ghTester.expressions;

import java.util.Vector;

public abstract class Function {

    public abstract Function create(int nParms, Vector parms);

    public abstract Object evaluate(Object data);

    public String evaluateAsString(Object data) {
        Object value = evaluate(data);
        return value == null ? null : value.toString();
    }
}
