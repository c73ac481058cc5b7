/*
 * Supplies a single shared CharType named UCCharacter through getInstance.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.type.Type;
import com.talnoro.type.charType.CharType;

public class UCCharacterType extends CharType {

    public static final String UCCHARACTER_NAME = "UCCharacter";

    private static final Type S_instance = new UCCharacterType();
    
    /**
     * Private, so the object built into S_instance when the class loads stays the only instance.
     */
    private UCCharacterType() {
        setName(UCCHARACTER_NAME);
    }
    
    
    public static Type getInstance() {
        return S_instance;
    }
}
