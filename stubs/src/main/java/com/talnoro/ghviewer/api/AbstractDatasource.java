/*
 * Stand-in for the host viewer's datasource base class: a logger, a schema factory, a data
 * factory, and onData, which hands each sample to the listeners the viewer added.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.ghviewer.api.impl.DefaultDatasourceData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

public abstract class AbstractDatasource implements IDatasource {

    private final Logger m_log = Logger.getLogger(getClass().getName());
    private final List<Consumer<DefaultDatasourceData>> m_listeners = new CopyOnWriteArrayList<>();

    public Logger getLOG() {
        return m_log;
    }

    public void addDataListener(Consumer<DefaultDatasourceData> listener) {
        m_listeners.add(listener);
    }

    protected void onData(DefaultDatasourceData data) {
        for (Consumer<DefaultDatasourceData> l : m_listeners) {
            l.accept(data);
        }
    }

    protected SchemaFactory getDatasourceSchemaFactory() {
        return (rootId, name, description) -> new Schema(rootId);
    }

    public DataFactory getDatasourceDataFactory() {
        return source -> new DefaultDatasourceData();
    }

    /** A sample of rows (IDatasourceData) handed to the data listeners. */
    public void onData(IDatasourceData data) {
        onData((DefaultDatasourceData) data);
    }

    /** Reports an error of the datasource (logged). */
    public void onError(String message) {
        m_log.severe(message);
    }

    /** Reports an alert of the datasource (logged at WARNING). */
    public void onAlert(AlertLevelEnum level, String message) {
        m_log.warning(level + ": " + message);
    }

    /** Makes the schema of a datasource from its root sub-source. */
    public interface SchemaFactory extends IDatasourceSchemaFactory {
        IDatasourceSchema createDatasourceSchema(String rootId, String name, String description) throws DatasourceSchemaException;
    }

    /** Makes an empty sample. */
    public interface DataFactory {
        DefaultDatasourceData createDatasourceData(Object source) throws DatasourceSchemaException;
    }

    /** Sub-sources, each with its counter ids in order. */
    private static final class Schema implements IDatasourceSchema {

        private final Map<String, List<String>> m_counters = new LinkedHashMap<>();

        Schema(String rootId) {
            m_counters.put(rootId, new ArrayList<>());
        }

        @Override
        public void addSubSource(String ssid, String name, String description) throws DatasourceSchemaException {
            if (m_counters.putIfAbsent(ssid, new ArrayList<>()) != null) {
                throw new DatasourceSchemaException("Sub-source " + ssid + " is defined twice");
            }
        }

        @Override
        public void addCounter(String ssid, String id, String name, String description, int type, int size, int flags) throws DatasourceSchemaException {
            List<String> counters = m_counters.get(ssid);
            if (counters == null) {
                throw new DatasourceSchemaException("No sub-source " + ssid);
            }
            counters.add(id);
        }

        @Override
        public ICounter addCounter(String ssid, String id, String name, String description, int type) throws DatasourceSchemaException {
            return addCounter(ssid, id, name, description, type, 0);
        }

        @Override
        public ICounter addCounter(String ssid, String id, String name, String description, int type, int size) throws DatasourceSchemaException {
            addCounter(ssid, id, name, description, type, size, 0);
            return new ICounter() {
                int m_attributes;

                @Override
                public void addAttribute(int attribute) {
                    m_attributes |= attribute;
                }

                @Override
                public void removeAttribute(int attribute) {
                    m_attributes &= ~attribute;
                }
            };
        }
    }
}
