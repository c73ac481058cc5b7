/*
 * Checks how createArgs turns the child elements of an args element into launch arguments, and how
 * getValue fills them with a process id and an event URL.
 */
package com.zaldarex.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class ApplicationConfigArgTest {

    @Test
    void argsExpandPropertiesAndTakeIdsAtLaunch() throws Exception {
        System.setProperty("cfgarg.test", "X");
        // Each ${ name } is trimmed and replaced by the system property. An unknown property and
        // ${} both become empty. The processId and EventURL ids take the getValue arguments, and
        // an unknown id gives null. The blank value and the note element add no argument, so four
        // values result.
        Element args = new SAXBuilder().build(new StringReader("<args>"
                + "<arg value='-d${ cfgarg.test }/${no.such.property}${}'/><arg id='processId'/><arg id='EventURL'/>"
                + "<arg id='other'/><arg value='  '/><note value='skipped'/></args>")).getRootElement();
        List<String> values = new ArrayList<>();
        for (ApplicationConfigArg a : ApplicationConfigArg.createArgs(args)) {
            values.add(a.getValue(7, "http://127.0.0.1:9/"));
        }
        assertEquals(java.util.Arrays.asList("-dX/", "7", "http://127.0.0.1:9/", null), values);
    }
}
