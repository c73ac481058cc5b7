/*
 * Swing panel that edits an ordered list of service names held in a one-column table, with Add,
 * Edit and Delete buttons beneath it. Each button runs an inner action that changes the shared
 * DefaultTableModel directly, prompting through JOptionPane dialogs parented on the owner
 * component. A selection listener keeps Edit and Delete enabled only while a row is selected, and
 * getServices and setServices copy the list out of and into the model.
 */
package com.talnoro.ghviewer.plugins.wmis.gui;

import com.talnoro.wm.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ServiceListEditor extends JPanel {
    private static final long serialVersionUID = -1303883040202431830L;
    /**
     * Parent for the input dialogs; when it is null, JOptionPane falls back to its default frame.
     */
    private final Component owner;
    
    /**
     * Package-visible so WMISConfigurationPanel can listen on its model for changes.
     */
    JTable serviceTable;

    /**
     * Field initializers run before the constructor calls init, so the selection listener and
     * buttons built there receive non-null actions.
     */
    EditAction editAction = new EditAction();
    DeleteAction deleteAction = new DeleteAction();
    
    public ServiceListEditor(Component owner) {
        this.owner = owner;
        
        init();
    }
    
    private void init() {
        serviceTable = new JTable(new DefaultTableModel(
                new Object[][] {},
                new String[] {GHMessages.ServiceListEditor_service}
        ));
        // Single selection keeps getSelectedRow meaningful for Edit and Delete, which each act on
        // exactly one row.
        serviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // getSelectedRow returns -1 when no row is selected, so both actions stay disabled
                // until the user picks a row.
                editAction.setEnabled(serviceTable.getSelectedRow() >= 0);
                deleteAction.setEnabled(serviceTable.getSelectedRow() >= 0);
            }});
        
        JButton addButton = new JButton(new AddAction());
        JButton editbutton = new JButton(editAction);
        JButton deleteButton = new JButton(deleteAction);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(editbutton);
        buttonPanel.add(deleteButton);
        
        setLayout(new BorderLayout());
        add(new JScrollPane(serviceTable), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public String[] getServices() {
        // Reads the single column of each row in table order; an empty table yields an empty
        // array.
        String[] services = new String[serviceTable.getRowCount()];
        for (int i = 0; i < services.length; i++) {
            services[i] = (String)serviceTable.getValueAt(i, 0);
        }
        return services;
    }

    public void setServices(String[] services) {
        DefaultTableModel model = (DefaultTableModel)serviceTable.getModel();
        
        // Clears the table by repeatedly removing the first row, which fires one removal event per
        // row, then appends the new entries in array order; a null array throws
        // NullPointerException only after the table has been emptied.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        
        for (String service : services) {
            model.addRow(new Object[] {service});
        }
    }
    
    private class AddAction extends AbstractAction {
        private static final long serialVersionUID = -5332624707495916432L;

        public AddAction() {
            putValue(Action.NAME, GHMessages.ServiceListEditor_add);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Returns null only when the dialog is cancelled or closed; OK with an empty field
            // gives an empty string, which is still added as a row.
            String newService = JOptionPane.showInputDialog(
                    owner, 
                    GHMessages.ServiceListEditor_newServiceToMonitor, 
                    GHMessages.ServiceListEditor_input, 
                    JOptionPane.QUESTION_MESSAGE);
            
            if (newService != null) {
                DefaultTableModel model = (DefaultTableModel)serviceTable.getModel();
                model.addRow(new Object[] {newService});
                // Selects the appended last row: with three rows before the add, the count becomes
                // 4 and index 3 is selected, which also enables Edit and Delete through the
                // selection listener.
                serviceTable.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
            }
        }
    }

   private class EditAction extends AbstractAction {
        private static final long serialVersionUID = -7492857598923887817L;
        
        public EditAction() {
            putValue(Action.NAME, GHMessages.ServiceListEditor_edit);
            // Starts disabled because the table starts with no selection; only the selection
            // listener enables it.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            DefaultTableModel model = (DefaultTableModel)serviceTable.getModel();
            // The action is enabled only while a row is selected, so selectedRow is expected to be
            // 0 or more here.
            int selectedRow = serviceTable.getSelectedRow();
            String selectedService = (String)model.getValueAt(selectedRow, 0);
            // This overload pre-fills the field with the current name; cancelling returns null and
            // leaves the row unchanged.
            String newService = JOptionPane.showInputDialog(
                    owner, 
                    GHMessages.ServiceListEditor_serviceToMonitor, 
                    selectedService);
            
            if (newService != null) {
                model.setValueAt(newService, selectedRow, 0);
                // Selects the edited row again after the cell update.
                serviceTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        }
    }

    private class DeleteAction extends AbstractAction {
        private static final long serialVersionUID = -5656754960133971946L;

        public DeleteAction() {
            putValue(Action.NAME, GHMessages.ServiceListEditor_delete);
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            DefaultTableModel model = (DefaultTableModel)serviceTable.getModel();
            int selectedRow = serviceTable.getSelectedRow();
            // Removing the row changes the selection, and the selection listener then decides
            // again whether Edit and Delete stay enabled.
            model.removeRow(selectedRow);
        }
    }
}
