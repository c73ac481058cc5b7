// Stands in for the integration server's in-memory pipeline document (com.wm.data, not served): ordered
// name/value pairs; a value is a String, an IData, an array of either, or any other object.
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each document's pairs in two parallel public lists that every cursor of the document reads
 * and moves through by index. The cursor's destroy has an empty body here, whereas the integration
 * server's cursor destroy releases the cursor, so code that never calls it still behaves the same
 * against this stub.
 */
public class ISMemDataImpl implements IData, Serializable {
    private static final long serialVersionUID = 1L;
    public final List<String> names = new ArrayList<String>();
    public final List<Object> values = new ArrayList<Object>();

    public IDataCursor getCursor() {
        return new Cursor();
    }

    public IDataSharedCursor getSharedCursor() {
        return new Cursor();
    }

    public IDataIndexCursor getIndexCursor() {
        return new Cursor();
    }

    public IDataTreeCursor getTreeCursor() {
        return new Cursor();
    }

    public IDataHashCursor getHashCursor() {
        return new Cursor();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < names.size(); i++) {
            Object v = values.get(i);
            b.append(i == 0 ? "" : ", ").append(names.get(i)).append('=')
                    .append(v instanceof Object[] ? java.util.Arrays.deepToString((Object[]) v) : v);
        }
        return b.append('}').toString();
    }

    private class Cursor implements IDataSharedCursor, IDataIndexCursor, IDataTreeCursor, IDataHashCursor {
        private int m_pos = -1;

        private boolean X_at(int pos) {
            m_pos = Math.max(-1, Math.min(pos, names.size()));
            return m_pos >= 0 && m_pos < names.size();
        }

        public boolean first() {
            return X_at(0);
        }

        public boolean first(String key) {
            return X_at(names.indexOf(key));
        }

        public boolean next() {
            return X_at(m_pos + 1);
        }

        public boolean next(String key) {
            for (int i = m_pos + 1; i < names.size(); i++) {
                if (names.get(i).equals(key)) {
                    return X_at(i);
                }
            }
            return false;
        }

        public boolean last() {
            return X_at(names.size() - 1);
        }

        public boolean hasMoreData() {
            return m_pos + 1 < names.size();
        }

        public String getKey() {
            return m_pos >= 0 && m_pos < names.size() ? names.get(m_pos) : null;
        }

        public Object getValue() {
            return m_pos >= 0 && m_pos < names.size() ? values.get(m_pos) : null;
        }

        public void setKey(String key) {
            names.set(m_pos, key);
        }

        public void setValue(Object value) {
            values.set(m_pos, value);
        }

        public boolean delete() {
            if (m_pos < 0 || m_pos >= names.size()) {
                return false;
            }
            names.remove(m_pos);
            values.remove(m_pos);
            return true;
        }

        public void insertAfter(String key, Object value) {
            m_pos = Math.min(m_pos + 1, names.size());
            names.add(m_pos, key);
            values.add(m_pos, value);
        }

        public void insertBefore(String key, Object value) {
            m_pos = Math.max(m_pos, 0);
            names.add(m_pos, key);
            values.add(m_pos, value);
        }

        public void home() {
            m_pos = -1;
        }

        public void destroy() {
        }
    }
}
