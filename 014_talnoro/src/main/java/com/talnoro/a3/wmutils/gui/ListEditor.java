/*
 * A Swing panel for editing an ordered list of strings, shown as a one-column table with Add, Edit
 * and Delete buttons beneath it. The table model is the list's only store: setList clears it and
 * appends the given strings, getList reads the rows back in row order, and the add and edit
 * actions change it through input dialogs parented on the owner component. A selection listener
 * turns the edit and delete actions on only while a row is selected. Because the table allows a
 * single selection, the selected row is the row those actions work on.
 */
package com.talnoro.a3.wmutils.gui;

import com.talnoro.wm.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ListEditor extends JPanel 
{
    private static final long serialVersionUID = -5402721616014017028L;

    /**
     * Parent component for the add and edit input dialogs.
     */
    protected Component owner;

    private JTable table;

    /**
     * These action instances are held in fields because the selection listener must enable and
     * disable the same objects the buttons use.
     */
    EditAction editAction = new EditAction();

    DeleteAction deleteAction = new DeleteAction();
    
    /**
     * Message text shown in the add dialog; editCaption plays the same role in the edit dialog.
     */
    String addCaption;
    
    String editCaption;

    private String columnHeading;

    public ListEditor(Component _owner, String columnHeading, String _addCaption, String _editCaption) 
    {
        owner = _owner;
        this.columnHeading = columnHeading;
        addCaption = _addCaption;
        editCaption = _editCaption;
        init();
    }

    protected void init() 
    {

        // The model starts with no rows and a single column titled columnHeading. setList and all
        // three actions cast the model to DefaultTableModel, so a table set through setTable needs
        // that model type.
        setTable(new JTable(new DefaultTableModel(new Object[][] {},
            new String[] {this.columnHeading})));
        getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTable().getSelectionModel().addListSelectionListener(
            new ListSelectionListener() 
            {
                public void valueChanged(ListSelectionEvent e) 
                {
                    // getSelectedRow returns -1 when nothing is selected, which disables both
                    // actions.
                    editAction.setEnabled(getTable().getSelectedRow() >= 0);
                    deleteAction.setEnabled(getTable().getSelectedRow() >= 0);
                }
            });

        JButton addButton = new JButton(new AddAction());
        JButton editbutton = new JButton(editAction);
        JButton deleteButton = new JButton(deleteAction);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(editbutton);
        buttonPanel.add(deleteButton);

        setLayout(new BorderLayout());
        add(new JScrollPane(getTable()), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public String[] getList() 
    {

        String[] list = new String[getTable().getRowCount()];
        for (int i = 0; i < list.length; i++) 
        {
            // Each cell holds a String, because this class only ever adds strings. Row i of the
            // view maps to element i, and no sorter is installed here to reorder it.
            list[i] = (String) getTable().getValueAt(i, 0);
        }
        return list;

    }

    public void setList(String[] list) 
    {
        DefaultTableModel model = ((DefaultTableModel) getTable().getModel());

        // Rows are removed from the top until none remain, then the array is appended in order, so
        // the table mirrors the array exactly; an empty array leaves an empty table.
        while (model.getRowCount() > 0) 
        {
            model.removeRow(0);
        }

        for (String item : list) 
        {

            model.addRow(new Object[] { item });
        }
    }

    public void setTable(JTable table) 
    {
        this.table = table;
    }

    public JTable getTable() 
    {
        return table;
    }

    private class DeleteAction extends AbstractAction 
    {
        private static final long serialVersionUID = -5656754960133971946L;

        public DeleteAction() 
        {
            putValue(NAME, GHMessages.ListEditor_delete);
            // Disabled until a row is selected, so actionPerformed always sees a valid selected
            // row.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) 
        {
            DefaultTableModel model = ((DefaultTableModel) getTable()
                .getModel());

            int selectedRow = getTable().getSelectedRow();
            model.removeRow(selectedRow);

        }
    }

    private class EditAction extends AbstractAction 
    {
        private static final long serialVersionUID = -7492857598923887817L;

        public EditAction() 
        {
            putValue(NAME, GHMessages.ListEditor_edit);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) 
        {
            DefaultTableModel model = ((DefaultTableModel) getTable()
                .getModel());

            int selectedRow = getTable().getSelectedRow();
            String selectedService = (String) model
                .getValueAt(selectedRow, 0);
            // The dialog opens with the current value filled in and returns null when it is
            // cancelled.
            String newItem = (String) JOptionPane.showInputDialog(
                owner, editCaption, selectedService);

            // A cancel leaves the row untouched. An empty entry is still stored.
            if (newItem != null) 
            {
                model.setValueAt(newItem, selectedRow, 0);
                // The edited row is selected again so that Edit and Delete stay enabled for it.
                getTable().getSelectionModel().setSelectionInterval(
                    selectedRow,
                    selectedRow);
            }
        }
    }

    private class AddAction extends AbstractAction 
    {
        private static final long serialVersionUID = -5332624707495916432L;

        public AddAction() 
        {
            putValue(NAME, GHMessages.ListEditor_add);
        }

        public void actionPerformed(ActionEvent e) 
        {
            // The dialog starts with empty text.
            String newItem = (String) JOptionPane.showInputDialog(owner,
                addCaption,
                "");

            if (newItem != null) 
            {
                DefaultTableModel model = ((DefaultTableModel) getTable()
                    .getModel());
                model.addRow(new Object[] { newItem });
                // The new row is always appended last and then selected; with three rows, the new
                // one is index 3. Selecting it enables Edit and Delete.
                getTable().getSelectionModel().setSelectionInterval(
                    model.getRowCount() - 1,
                    model.getRowCount() - 1);
            }

        }
    }

}
