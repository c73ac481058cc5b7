/*
 * Supplies a single shared StringType named UCString through getInstance.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.type.Type;
import com.talnoro.type.stringType.StringType;

public class UCStringType extends StringType {
    public static final String UCSTRING_NAME = "UCString";
    private static final Type S_instance = new UCStringType();

    /**
     * Private, so S_instance, created when the class loads, stays the only instance.
     */
    private UCStringType() {
        setName(UCSTRING_NAME);
    }


    public static Type getInstance() {
        return S_instance;
    }
}
