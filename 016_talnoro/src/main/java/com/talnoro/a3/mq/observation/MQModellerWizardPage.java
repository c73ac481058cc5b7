/*
 * Builds a wizard page that shows one row for each entry in dataList. Each row holds the
 * invocation's description, where it was matched (an existing application item's name or another
 * observed invocation) and a checkbox that starts selected. getMainPanel creates the rows and
 * records their checkboxes in dataList order. validate then copies each checkbox state, by index,
 * onto the matching invocation's ignore-when-modelling flag, so getMainPanel has to run first for
 * any flag to change. validate always reports success.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.a3.mq.observation.MQObservationModeller.PreProcessingData;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.rational.rit.observation.model.ModellerWizardPage;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MQModellerWizardPage implements ModellerWizardPage {

    /**
     * Rows are built in this list's order, and that order is what pairs each entry with its
     * checkbox.
     */
    private final List<PreProcessingData> dataList;
    private final IApplicationModel appModel;

    /**
     * Filled by getMainPanel in dataList order, so index i of both lists refers to the same
     * observation. Each call to getMainPanel appends a further set, and validate reads only the
     * first dataList.size() entries.
     */
    private final List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();
    public MQModellerWizardPage(List<PreProcessingData> dataList, IApplicationModel appModel) {
        this.dataList = dataList;
        this.appModel = appModel;
    }

    @Override
    public String getTitle() {
        return GHMessages.MQModellerWizardPage_title;
    }

    @Override
    public String getDescription() {
        return GHMessages.MQModellerWizardPage_description;
    }


    @Override
    public JPanel getMainPanel() {

        JPanel main = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL },                                                           //cols
                { TableLayout.PREFERRED, 10, TableLayout.FILL }             //rows
        })); 
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        
        // Columns are description, gap, where-specified, gap and checkbox. The description column
        // starts at 250 pixels until the resize listener below replaces it.
        JPanel observations = new JPanel(new TableLayout(new double[][] {
                { 150 + 100, 5, TableLayout.FILL, 5, TableLayout.FILL },    //cols
                { TableLayout.PREFERRED }                                   //rows
        }));
        observations.setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));
        
        main.add(new JLabel(GHMessages.MQModellerWizardPage_explanation), "0,0");
        
        JLabel l = new JLabel("<html><b>" + GHMessages.MQModellerWizardPage_observedInvocation + "</b></html>"); 
        l.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
        l.setBackground(Color.WHITE);
        l.setOpaque(true);
        observations.add(l, "0,0");
        
        l = new JLabel("<html><b>" + GHMessages.MQModellerWizardPage_whereSpecified + "</b></html>");
        l.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
        l.setBackground(Color.WHITE);
        l.setOpaque(true);
        observations.add(l, "2,0");

        l = new JLabel("<html><b>" + GHMessages.MQModellerWizardPage_ignore + "</b></html>");
        l.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
        l.setBackground(Color.WHITE);
        l.setOpaque(true);
        observations.add(l, "4,0");


        MQDetailsRenderer renderer = new MQDetailsRenderer();
        TableLayout layout = (TableLayout) observations.getLayout();
        for (PreProcessingData p : dataList) {

            // Each entry adds a 5-pixel spacer row and then a content row. For the first entry
            // rows 1 and 2 are added, so its content sits on row 2, and the second entry's content
            // lands on row 4.
            layout.insertRow(layout.getNumRow(), 5);
            layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);

            int row = layout.getNumRow() - 1;

            JLabel desc = new JLabel("<html>" + renderer.getDescriptionForInvocation(p.resource, p.invocation) + "</html>");
            desc.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
            desc.setBackground(Color.WHITE);
            desc.setOpaque(true);
            observations.add(desc, "0," + row);


            // Stays empty when the operation id names no item in the application model, which
            // leaves the cell blank.
            String whereVal = "";
            if (p.matchedOperationId != null) {
                IApplicationItem item = appModel.getItem(p.matchedOperationId);
                if (item != null) {
                    whereVal = MessageFormat.format(GHMessages.MQModellerWizardPage_existingOperation, item.getName());
                }
            } else {
                // With no operation id, the match is taken to be another observed invocation,
                // described by the same renderer as column 0.
                whereVal = MessageFormat.format(GHMessages.MQModellerWizardPage_observedInvocation2, renderer.getDescriptionForInvocation(p.matchedInvocationResource, p.matchedInvocation));
            }
            JLabel where = new JLabel("<html>" + whereVal + "</html>");
            where.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
            where.setBackground(Color.WHITE);
            where.setOpaque(true);
            observations.add(where, "2," + row);


            JPanel cbp = new JPanel();
            cbp.setBackground(Color.WHITE);
            JCheckBox ignore = new JCheckBox();
            ignore.setBackground(Color.WHITE);
            // Starts selected, so every observation is ignored when modelling unless the user
            // clears its box.
            ignore.setSelected(true);
            cbp.add(ignore);
            observations.add(cbp, "4," + row);
            
            checkboxes.add(ignore);
        }

        JScrollPane scroll = new JScrollPane();
        // Wraps the grid so that a long list scrolls inside main's fill row instead of stretching
        // the page.
        scroll.getViewport().add(observations);
        main.add(scroll, "0,2");

        // share the available width between the two text columns once the panel is wide enough
        main.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                double wid = e.getComponent().getSize().getWidth();
                // The width comes from main, but the columns changed belong to the observations
                // grid. Example: a width of 650 gives (650 - 100) / 2 = 275 for columns 0 and 2.
                // At 450 or less, the previous widths stay.
                if (wid > 450) {
                    double colWidth = (wid - 100) / 2;
                    layout.setColumn(0, colWidth);
                    layout.setColumn(2, colWidth);
                }
            }
        });

        
        return main;
    }

    @Override
    public boolean validate(List<String> problemsList) {
        for (int i = 0; i < dataList.size(); i++) {
            // Guards against a page that was never built or has fewer checkboxes than entries; the
            // invocations past that point keep their flag unchanged.
            if (i < checkboxes.size()) {
                dataList.get(i).invocation.setIgnoreWhenModelling(checkboxes.get(i).isSelected());
            }
        }
        return true;
    }
}
