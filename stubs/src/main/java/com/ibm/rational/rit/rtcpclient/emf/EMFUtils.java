/*
 * Stand-in for the control-server client's model (de)serialiser. The vendor's XML form is not known;
 * the stand-in model objects are beans and travel as java.beans XML (XMLEncoder), which names each
 * object's class. Only classes of the stand-in model are read back.
 */
package com.ibm.rational.rit.rtcpclient.emf;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

public final class EMFUtils {

    private static final Pattern CLASS = Pattern.compile("class=\"([^\"]+)\"");

    private EMFUtils() {
    }

    public static String toXML(EObject object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XMLEncoder e = new XMLEncoder(out, "UTF-8", true, 0)) {
            e.writeObject(object);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static EObject getFromXML(String xml) throws ReadException {
        Matcher m = CLASS.matcher(xml);
        while (m.find()) {
            String c = m.group(1);
            if (!c.startsWith("com.zaldarex.vie.comms") && !c.startsWith("java.")) {
                throw new ReadException("Not a model class: " + c, null);
            }
        }
        try (XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null,
                e -> { throw new IllegalArgumentException(e); })) {
            return (EObject) d.readObject();
        } catch (RuntimeException e) {
            throw new ReadException("Cannot read the model object", e);
        }
    }
}
