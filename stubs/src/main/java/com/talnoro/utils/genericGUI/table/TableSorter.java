/*
 * Stand-in for the host's sorting table model: a view of another table model with its rows sorted
 * on one column (ascending or descending, as text); edits go to the model's row.
 */
package com.talnoro.utils.genericGUI.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class TableSorter extends AbstractTableModel {

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel m_model;
    private final List<Integer> m_rows = new ArrayList<>();
    private int m_column = -1;
    private int m_status = NOT_SORTED;

    public TableSorter(TableModel model) {
        m_model = model;
        model.addTableModelListener(e -> {
            sort();
            fireTableChanged(new TableModelEvent(this));
        });
        sort();
    }

    public void setSortingStatus(int column, int status) {
        m_column = column;
        m_status = status;
        sort();
        fireTableDataChanged();
    }

    public void setTableHeader(JTableHeader header) {
    }

    private void sort() {
        m_rows.clear();
        for (int i = 0; i < m_model.getRowCount(); i++) {
            m_rows.add(i);
        }
        if (m_status != NOT_SORTED && m_column >= 0) {
            Comparator<Integer> c = Comparator.comparing(r -> String.valueOf(m_model.getValueAt(r, m_column)));
            m_rows.sort(m_status == ASCENDING ? c : c.reversed());
        }
    }

    public int modelIndex(int viewRow) {
        return m_rows.get(viewRow);
    }

    @Override
    public int getRowCount() {
        return m_rows.size();
    }

    @Override
    public int getColumnCount() {
        return m_model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return m_model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return m_model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return m_model.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return m_model.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        m_model.setValueAt(value, modelIndex(row), column);
    }
}
