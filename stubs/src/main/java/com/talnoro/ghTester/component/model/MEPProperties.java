/*
 * Stand-in for the host's operation endpoints: for each endpoint (0 = the request side, 1 = the
 * reply or publish side) its transport, message header and header settings.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MEPProperties {

    private final List<EndpointGetter> m_endpoints;

    public MEPProperties(List<EndpointGetter> endpoints) {
        m_endpoints = endpoints;
    }

    public EndpointGetter getTestEndpointGetter(int index) {
        return m_endpoints.get(index);
    }

    private final Map<Integer, EndpointSetter> m_testSetters = new HashMap<>();
    private final Map<Integer, EndpointSetter> m_stubSetters = new HashMap<>();

    /** The settings of a test (client) endpoint, made on first use. */
    public EndpointSetter getTestEndpointSetter(int index) {
        return m_testSetters.computeIfAbsent(index, i -> new EndpointSetter());
    }

    /** The settings of a stub (server) endpoint, made on first use. */
    public EndpointSetter getStubEndpointSetter(int index) {
        return m_stubSetters.computeIfAbsent(index, i -> new EndpointSetter());
    }

    /** A stub endpoint as set through getStubEndpointSetter (its header settings), or null where none was. */
    public EndpointGetter getStubEndpointGetter(int index) {
        EndpointSetter setter = m_stubSetters.get(index);
        if (setter == null) {
            return null;
        }
        Object header = setter.getHeader();
        return new EndpointGetter(setter.getTransportID(), header instanceof MessageFieldNode ? (MessageFieldNode) header : null,
                header instanceof Config ? (Config) header : null);
    }

    /** The settings of one endpoint that an operation's maker sets: its message formatter. */
    public static class EndpointSetter {

        private String m_formatterID;
        private Object m_header;

        /** The header: a message tree (test endpoints) or settings (stub endpoints). */
        public void setHeader(com.talnoro.a3.a3utils.MessageFieldNode header) {
            m_header = header;
        }

        public void setHeader(Config header) {
            m_header = header;
        }

        /** A recorded message's header tree. */
        public void setHeader(com.talnoro.a3.a3utils.A3MsgNode message) {
            m_header = message.getHeader();
        }

        public Object getHeader() {
            return m_header;
        }

        public void setFormatterID(String formatterID) {
            m_formatterID = formatterID;
        }

        public String getFormatterID() {
            return m_formatterID;
        }

        private String m_dynamicFormatterID;

        /** The formatter chosen per message (null: the fixed formatter applies). */
        public void setDynamicFormatterID(String dynamicFormatterID) {
            m_dynamicFormatterID = dynamicFormatterID;
        }

        public String getDynamicFormatterID() {
            return m_dynamicFormatterID;
        }

        // Members added for 014's integration server: the endpoint's transport.
        private String m_transportID;

        public void setTransportID(String transportID) {
            m_transportID = transportID;
        }

        public String getTransportID() {
            return m_transportID;
        }
    }

    /** One endpoint of an operation. */
    public static class EndpointGetter {

        private final String m_transportID;
        private final MessageFieldNode m_headerNode;
        private final Config m_headerConfig;

        public EndpointGetter(String transportID, MessageFieldNode headerNode, Config headerConfig) {
            m_transportID = transportID;
            m_headerNode = headerNode;
            m_headerConfig = headerConfig;
        }

        public String getTransportID() {
            return m_transportID;
        }

        public MessageFieldNode getHeaderNode() {
            return m_headerNode;
        }

        public Config getHeaderConfig() {
            return m_headerConfig;
        }
    }
}
