package com.talnoro.a3.iata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.plugins.ServiceRegistry;
import org.junit.jupiter.api.Test;

class IATAFormatterTest {

    private final MessageFormatter formatter =
            ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, IATAFormatter.FORMATTER_ID);

    @Test
    void knownTypeRoundTrips() throws Exception {
        // The first line names the type and ENDLDM closes it. Each slash-separated line becomes a
        // section labelled by its code, and its values fill the named fields in order; FLT
        // supplies no station, so Station is empty.
        String text = "LDM\nFLT/BA0123/15/GBLHR\nCFG/J12Y140/2/6\nDST/JFK/120/8/2/1500\nENDLDM\n";
        A3Message message = formatter.decompile(text.getBytes());
        assertEquals("LDM", message.getName());
        assertEquals("Flight[FLT](Flight Number=BA0123;Day=15;Registration=GBLHR;Station=;);"
                + "Configuration[CFG](Version=J12Y140;Cockpit Crew=2;Cabin Crew=6;);"
                + "Destination Load[DST](Station=JFK;Adults=120;Children=8;Infants=2;Total Deadload=1500;);",
                tree(message.getBody()));
        assertEquals(text, formatter.compile(message));
    }

    @Test
    void unknownTypeGivesGenericLines() throws Exception {
        // An unrecognised first line gives a GENERIC message in which each remaining line is one
        // unnamed field, kept whole with its slash. compile drops the type line and ends every
        // line with a newline.
        A3Message message = formatter.decompile("ABC\nfirst line\nsecond/line");
        assertEquals(IATAFormatter.GENERIC, message.getName());
        assertEquals("=first line;=second/line;", tree(message.getBody()));
        assertEquals("first line\nsecond/line\n", formatter.compile(message));
    }

    @Test
    void valuesBeyondTheDefinitionAreNumberedFields() throws Exception {
        // Values past the named fields are numbered by position: PX has one named field, Total, so
        // 5 becomes field_2. The unknown code ZZ keeps its own name, and its only value becomes
        // field_1.
        A3Message message = formatter.decompile("mvt\nPX/120/5\nZZ/1\nENDmvt");
        assertEquals("Passengers[PX](Total=120;field_2=5;);ZZ[ZZ](field_1=1;);", tree(message.getBody()));
        assertEquals("mvt\nPX/120/5\nZZ/1\nENDmvt\n", formatter.compile(message));
    }

    @Test
    void aLineWithoutValuesIsKept() throws Exception {
        // ZZ carries no values but must still compile as its own line, in its original place.
        A3Message message = formatter.decompile("mvt\nZZ\nPX/120\nENDmvt");
        assertEquals("mvt\nZZ\nPX/120\nENDmvt\n", formatter.compile(message));
    }

    @Test
    void emptyPayloadGivesEmptyGeneric() throws Exception {
        // Empty input yields a GENERIC message with no fields, and compiling it gives an empty
        // string with no trailing newline.
        A3Message message = formatter.decompile("");
        assertEquals(IATAFormatter.GENERIC, message.getName());
        assertEquals("", tree(message.getBody()));
        assertEquals("", formatter.compile(message));
    }

    /**
     * Writes name=value; for a leaf and name[metaType](children); for a nested Message, recursing
     * into the children. An empty message gives "".
     */
    private static String tree(Message message) {
        StringBuilder out = new StringBuilder();
        for (MessageField field : message) {
            out.append(field.getName());
            if (field.getValue() instanceof Message) {
                out.append('[').append(field.getMetaType()).append("](").append(tree((Message) field.getValue()))
                        .append(')');
            } else {
                out.append('=').append(field.getValue());
            }
            out.append(';');
        }
        return out.toString();
    }
}
