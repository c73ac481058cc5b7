/*
 * Registers a message formatter for Sonic JMS messages under the ID "Sonic_JMS_Message". It
 * produces the "sonic.jms.message" compiled type, the same type SonicTransportTemplate reports.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.AbstractMessageFormatter;

public class SonicTransportMessageFormatter extends AbstractMessageFormatter {

    public SonicTransportMessageFormatter() {

    }

    @Override
    public String getCompiledType() {
        return "sonic.jms.message";
    }

    @Override
    public String getDescription() {
        return "Sonic";
    }

    @Override
    public String getID() {
        return "Sonic_JMS_Message";
    }

    public boolean isDynamic() {
        return true;
    }

}
