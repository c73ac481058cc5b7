/*
 * Stand-in for the host's editable endpoints of an operation: its exchange pattern, the settings of
 * its test and stub endpoints, and its payloads (schema, formatter and root of each message).
 */
package com.talnoro.ghTester.component.model;

import java.util.ArrayList;
import java.util.List;

public class EditableMEPProperties extends MEPProperties {

    /** The schema of one message of the operation. */
    public static class Payload {
        private String m_schema;
        private String m_nodeFormatter;
        private String m_root;

        public String getSchema() {
            return m_schema;
        }

        public void setSchema(String schema) {
            m_schema = schema;
        }

        public String getNodeFormatter() {
            return m_nodeFormatter;
        }

        public void setNodeFormatter(String formatter) {
            m_nodeFormatter = formatter;
        }

        public String getRoot() {
            return m_root;
        }

        public void setRoot(String root) {
            m_root = root;
        }
    }

    private MEPType m_mepType = MEPType.IN_ONLY;
    private final List<Payload> m_payloads = new ArrayList<>();

    public EditableMEPProperties() {
        super(new ArrayList<>());
    }

    public MEPType getMEPType() {
        return m_mepType;
    }

    public void setMEPType(MEPType type) {
        m_mepType = type;
    }

    /** The payload of message index, made on first use. */
    public Payload getPayload(int index) {
        while (m_payloads.size() <= index) {
            m_payloads.add(new Payload());
        }
        return m_payloads.get(index);
    }

    /** One setter that sets each of the setters given. */
    public static EndpointSetter asAggregate(EndpointSetter[] setters) {
        return new EndpointSetter() {
            @Override
            public void setFormatterID(String formatterID) {
                for (EndpointSetter s : setters) {
                    s.setFormatterID(formatterID);
                }
            }

            @Override
            public void setTransportID(String transportID) {
                for (EndpointSetter s : setters) {
                    s.setTransportID(transportID);
                }
            }
        };
    }
}
