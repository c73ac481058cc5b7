/*
 * Stand-in for the host viewer's datasource sample: the message of values collected.
 */
package com.talnoro.ghviewer.api.impl;

import com.talnoro.a3.a3core.Message;
import com.talnoro.ghviewer.api.IDatasourceData;
import com.talnoro.ghviewer.api.ISubsourceRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultDatasourceData implements IDatasourceData {

    private Message m_message;

    public Message getMessage() {
        return m_message;
    }

    public void setMessage(Message message) {
        m_message = message;
    }

    private final List<Row> m_rows = new ArrayList<>();

    @Override
    public ISubsourceRow createSubsourceRow(String ssid) {
        Row row = new Row(ssid);
        m_rows.add(row);
        return row;
    }

    /** The rows made so far, in order. */
    public List<Row> getRows() {
        return m_rows;
    }

    /** One row of a sub-source: counter id to value. */
    public static final class Row implements ISubsourceRow {
        public final String ssid;
        public final Map<String, Object> values = new LinkedHashMap<>();

        Row(String ssid) {
            this.ssid = ssid;
        }

        @Override
        public void addValue(String counterId, Object value) {
            values.put(counterId, value);
        }
    }
}
