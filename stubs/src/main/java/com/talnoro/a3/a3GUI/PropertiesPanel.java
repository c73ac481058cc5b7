/*
 * Stand-in for the host's panel editing a table of typed properties, with Add and Remove buttons.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PropertiesPanel extends JPanel {

    private final PropertiesTableModel m_model;

    public PropertiesPanel(PropertiesTableModel model, boolean readOnly, TagSupport tagSupport, StandardMessagePropertyEditorFactory editors) {
        super(new BorderLayout());
        m_model = model;
        JTable table = new JTable(model);
        add(new JScrollPane(table), BorderLayout.CENTER);
        if (!readOnly) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JButton add = new JButton("Add");
            add.addActionListener(e -> model.setProperty("property" + (model.getRowCount() + 1), NativeTypes.STRING.getType(), ""));
            JButton remove = new JButton("Remove");
            remove.addActionListener(e -> {
                if (table.getSelectedRow() >= 0) {
                    model.removeRow(table.getSelectedRow());
                }
            });
            buttons.add(add);
            buttons.add(remove);
            add(buttons, BorderLayout.SOUTH);
        }
    }

    /** The value of the property called name, or null. */
    public String getPropertyValue(String name) {
        for (MessageProperty p : m_model.getPropertiesArray()) {
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    /** Sets a header property, adding it where there is none. */
    public void updateHeaderProperty(String name, int type, String value) {
        m_model.setProperty(name, type, value);
    }

    public void setProperties(MessageProperty[] properties) {
        m_model.setProperties(properties);
    }
}
