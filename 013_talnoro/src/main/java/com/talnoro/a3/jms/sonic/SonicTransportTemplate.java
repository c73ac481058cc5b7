/*
 * Base for the Sonic queue and topic templates. It fixes the icon, the single "sonic.jms.message"
 * compiled type, and a long description taken from the connection settings. Subclasses supply
 * names, labels and the transport they create.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.JMSTransportTemplate;
import com.talnoro.config.Config;

import java.util.Collections;
import java.util.Iterator;

/**
 * @see com.talnoro.a3.a3core.TransportTemplate
 */
public abstract class SonicTransportTemplate extends JMSTransportTemplate {

    public static final String TEMPLATE_ID = "sonic.transport.temaplate";

    public SonicTransportTemplate() {

    }

    @Override
    public String getIconURL() {
        return "com/talnoro/jms/16x16_sonicdomain.png";
    }

    @Override
    public Iterator<String> getCompiledType() {
        return Collections.singleton("sonic.jms.message").iterator();
    }

    @Override
    public String getLongDescription(Config config) {
        return getConnectionSpecificLongDescription(config);
    }

}
