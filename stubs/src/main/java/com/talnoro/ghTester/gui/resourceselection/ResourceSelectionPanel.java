/*
 * Stand-in for the host's resource selection panel: the chosen resource's id shown as text (by the
 * label's rendering strategy) and a "Select" menu of the selectable resources of the project plus
 * the panel's extra actions; a new choice fires property "resourceSelected".
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ResourceSelectionPanel extends JPanel {

    private final ResourceSelectionPanelBuilder m_builder;
    private final ResourceLabel m_label = new ResourceLabel();
    private String m_resourceID;
    private InputResourceSelectionModel m_model;

    public ResourceSelectionPanel(ResourceSelectionPanelBuilder builder) {
        super(new BorderLayout(5, 0));
        m_builder = builder;
        add(m_label, BorderLayout.CENTER);
        JButton select = new JButton("Select...");
        select.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();
            for (String type : m_builder.m_selectableTypes) {
                for (IApplicationItem item : m_builder.m_project.getApplicationModel().getItemsOfType(type)) {
                    JMenuItem choice = new JMenuItem(item.getName());
                    choice.addActionListener(x -> setResourceID(item.getID()));
                    menu.add(choice);
                }
            }
            for (Action action : getExtraActions()) {
                menu.add(action);
            }
            menu.show(select, 0, select.getHeight());
        });
        add(select, BorderLayout.EAST);
    }

    protected List<Action> getExtraActions() {
        return Collections.emptyList();
    }

    public String getResourceID() {
        return m_resourceID;
    }

    public void setResourceID(String id) {
        String old = m_resourceID;
        m_resourceID = id;
        m_label.refresh();
        if (!Objects.equals(old, id)) {
            firePropertyChange("resourceSelected", old, id);
        }
    }

    public void setResourceSelectionModel(InputResourceSelectionModel model) {
        m_model = model;
    }

    public ResourceLabel getResourceLabel() {
        return m_label;
    }

    /** The label showing the chosen resource. */
    public class ResourceLabel extends JLabel {

        private PhysicalRenderingStrategy m_strategy = new PhysicalRenderingStrategy(null);

        public void setRenderingMode(PhysicalRenderingStrategy strategy) {
            m_strategy = strategy;
            refresh();
        }

        void refresh() {
            if (m_strategy != null) {
                setText(m_strategy.getDisplayText(m_builder.m_project, m_resourceID));
            }
        }
    }
}
