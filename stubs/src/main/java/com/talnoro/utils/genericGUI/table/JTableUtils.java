/*
 * Stand-in for the host's table helpers: columns sized to their headers and contents.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public final class JTableUtils {

    private JTableUtils() {
    }

    public static void resetColumnWidths(JTable table) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            int width = table.getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            for (int r = 0; r < table.getRowCount(); r++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + 8);
        }
    }
}
