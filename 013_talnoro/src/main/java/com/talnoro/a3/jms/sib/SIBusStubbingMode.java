/*
 * Names the two SIB stubbing modes, each paired with localized display text from GHMessages.
 * DIRECT is returned as the default the resource factory uses when config names none.
 */
package com.talnoro.a3.jms.sib;

import com.talnoro.jms.nls.GHMessages;

public enum SIBusStubbingMode {
    DIRECT(GHMessages.SIBusStubbingMode_directMode), 
    MEDIATION(GHMessages.SIBusStubbingMode_UseSiftAndPadThru),
    ;
    private final String displayText;
    SIBusStubbingMode(String displayText) {
        this.displayText = displayText;
    }
    
    public String getDisplayText() {
        return displayText;
    }
    

    public static SIBusStubbingMode getDefault() {
        return DIRECT;
    }
    
}
