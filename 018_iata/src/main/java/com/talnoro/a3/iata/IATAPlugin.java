package com.talnoro.a3.iata;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;

import java.util.Arrays;

/**
 * <p>Plug-in providing the IATA formatter.</p>
 */
public class IATAPlugin extends A3Plugin {

    /**
     * The Description for the IATA Plug-in.
     */
    private final String DESCRIPTION = "IATA Plug-in";

    /**
     * The extensions supported by the IATA Plug-in.
     */
    private final A3Extension[] m_extensions =

            new A3Extension[] {new A3Extension(MessageFormatter.EXTENSION_POINT_ID, IATAFormatter.FORMATTER_ID),};

    /**
     * Main constructor
     */
    public IATAPlugin() {

    }

    /**
     * @see com.talnoro.a3.plugins.A3Plugin#getDescription()
     */
    public String getDescription() {
        // Shown as the plug-in's description text.
        return DESCRIPTION;
    }

    /**
     * @see com.talnoro.a3.plugins.A3Plugin#getExtensions()
     */
    public Iterable<A3Extension> getExtensions() {
        // Exposes the single formatter extension; the list is backed by the array.
        return Arrays.asList(m_extensions);
    }

    /**
     * @see com.talnoro.a3.plugins.A3Plugin#getInstance(java.lang.String)
     */
    public Object getInstance(String extensionID) {
        // A null extensionID throws a NullPointerException; any unknown ID returns null.
        if (extensionID.equals(IATAFormatter.FORMATTER_ID)) {
            // Every call builds a new formatter, which reloads the shared static schema.
            return new IATAFormatter();
        }

        return null;
    }
}
