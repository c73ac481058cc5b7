/*
 * Stand-in for the host's table of typed properties: name, type and value, all editable.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"Name", "Type", "Value"};

    private final List<MessageProperty> m_rows = new ArrayList<>();

    public PropertiesTableModel(MessageProperty[] properties) {
        m_rows.addAll(Arrays.asList(properties));
    }

    /** The rows, first to last. */
    public java.util.Iterator<MessageProperty> getProperties() {
        return new ArrayList<>(m_rows).iterator();
    }

    public MessageProperty[] getPropertiesArray() {
        return m_rows.toArray(new MessageProperty[0]);
    }

    public void setProperties(MessageProperty[] properties) {
        m_rows.clear();
        if (properties != null) {
            m_rows.addAll(Arrays.asList(properties));
        }
        fireTableDataChanged();
    }

    /** Sets the property called name, adding it where there is none. */
    public void setProperty(String name, int type, String value) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (m_rows.get(i).getName().equals(name)) {
                m_rows.set(i, new MessageProperty(name, type, value));
                fireTableRowsUpdated(i, i);
                return;
            }
        }
        m_rows.add(new MessageProperty(name, type, value));
        fireTableRowsInserted(m_rows.size() - 1, m_rows.size() - 1);
    }

    public void removeRow(int row) {
        m_rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getRowCount() {
        return m_rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        MessageProperty p = m_rows.get(row);
        return column == 0 ? p.getName() : column == 1 ? NativeTypes.fromType(p.getType()).name() : p.getValue();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        MessageProperty p = m_rows.get(row);
        String text = String.valueOf(value);
        m_rows.set(row, column == 0 ? new MessageProperty(text, p.getType(), p.getValue())
                : column == 1 ? new MessageProperty(p.getName(), NativeTypes.valueOf(text).getType(), p.getValue())
                : new MessageProperty(p.getName(), p.getType(), text));
        fireTableCellUpdated(row, column);
    }
}
