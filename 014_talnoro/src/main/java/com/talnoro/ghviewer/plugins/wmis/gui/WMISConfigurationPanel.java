/*
 * Configuration panel with a sample-rate field above a ServiceListEditor, arranged in a
 * TableLayout grid. Whenever the rate field loses focus, its text is corrected to a positive
 * integer, and getSampleRate parses whatever text the field holds at the time of the call.
 * setChangeProperty ties edits in the field or in the service table to a property-change event on
 * this panel, so listeners hear about changes only after it has been called.
 */
package com.talnoro.ghviewer.plugins.wmis.gui;

import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.talnoro.wm.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class WMISConfigurationPanel extends JPanel {

    private static final long serialVersionUID = 5971889691735282775L;
    /**
     * Sample-rate text field; it is built in init and shared by the focus check, the accessors and
     * the change listeners.
     */
    private GHTextComponent sample;
    private ServiceListEditor serviceListEditor;
    private final Component parentComponent;
    private final IComponentFactory componentFactory;

    public WMISConfigurationPanel() {
        this(null, null);
    }

    public WMISConfigurationPanel(Component parentComponent, IComponentFactory componentFactory) {
        this.parentComponent = parentComponent;
        this.componentFactory = componentFactory;
        init();
    }

    private void init() {
        // Without a component factory, a plain ten-column JTextField is wrapped; otherwise the
        // factory's integer field is used.
        sample = componentFactory == null ? GHTextComponents.create(new JTextField(10)) :
                componentFactory.getTextComponentFactory().createIntegerTextField();
        // Fixes the preferred width at 50 pixels while keeping the component's own preferred
        // height.
        sample.asComponent().setPreferredSize(new Dimension(50, sample.asComponent().getPreferredSize().height));
        sample.setText("1");

        sample.getTextComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                // Defaults to 1, so unparseable text shows one message and falls back to 1: "abc"
                // becomes "1", "0" or "-3" shows the message and becomes "1", and "5" is written
                // back unchanged.
                int sampleRate = 1;
                try {
                    sampleRate = Integer.parseInt(sample.getText());
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(
                            WMISConfigurationPanel.this,
                            GHMessages.WMISConfigurationPanel_sampleRatePositiveInteger);
                }

                if (sampleRate < 1) {
                    JOptionPane.showMessageDialog(
                            WMISConfigurationPanel.this,
                            GHMessages.WMISConfigurationPanel_sampleRatePositiveInteger);
                    sampleRate = 1;
                }

                sample.setText(String.valueOf(sampleRate));
            }
        });

        serviceListEditor = new ServiceListEditor(parentComponent);
        SwingFactory.setPreferredHeight(serviceListEditor, 100.0);

        // Columns and rows both run zero-width edge, preferred-size cell, 5-pixel gap, fill cell,
        // zero-width edge, so "1,1" is the label cell, "3,1" the field cell, and "1,3,3,3" spans
        // the editor across columns 1 to 3 of the fill row.
        setLayout(new TableLayout(new double[][] {
                new double[] {0,TableLayout.PREFERRED,5,TableLayout.FILL,0},
                new double[] {0,TableLayout.PREFERRED,5,TableLayout.FILL,0}}));
        JLabel sampleLabel = new JLabel(GHMessages.WMISConfigurationPanel_collectStatisticsEvery);
        add(sampleLabel, "1,1");
        add(sample.asComponent(), "3,1");
        add(serviceListEditor, "1,3,3,3");
    }

    public int getSampleRate() {
        try {
            return Integer.parseInt(sample.getText());
        } catch (NumberFormatException e) {
            // No range check happens here, so the result is whatever integer the field holds,
            // including a value below 1 set by setSampleRate or typed without focus leaving the
            // field.
            throw new IllegalStateException("Sample rate must be a number.");
        }
    }

    public String[] getServices() {
        return serviceListEditor.getServices();
    }

    public void setSampleRate(int sampleRate) {
        sample.setText(String.valueOf(sampleRate));
    }

    public void setServices(String[] services) {
        serviceListEditor.setServices(services);
    }

    public void setChangeProperty(final String changeProperty) {
        // With a null name nothing is wired; each non-null call adds another document listener and
        // table listener, so calling twice fires every change twice.
        if (changeProperty != null) {
            sample.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    // Old value false and new value true always differ, so firePropertyChange
                    // never suppresses the event as unchanged.
                    firePropertyChange(changeProperty, false, true);
                }

                public void insertUpdate(DocumentEvent e) {
                    firePropertyChange(changeProperty, false, true);
                }

                public void removeUpdate(DocumentEvent e) {
                    firePropertyChange(changeProperty, false, true);
                }

            });
            // Table model events also include the row removals from setServices, one for each
            // cleared row.
            serviceListEditor.serviceTable.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    firePropertyChange(changeProperty, false, true);
                }
            });
        }
    }

}
