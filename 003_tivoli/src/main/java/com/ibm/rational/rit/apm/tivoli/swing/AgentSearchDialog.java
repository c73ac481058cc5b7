package com.ibm.rational.rit.apm.tivoli.swing;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Builds a panel with a search field and a single-selection list of agents that narrows as the
 * user types.
 */
public class AgentSearchDialog {

  private final List<String> agents;

  private JList<String> agentList;
  private DefaultListModel<String> agentListModel;
  private JTextField agentSearchTextField;

  public AgentSearchDialog(final List<String> tivoliAgents) {
    agents = tivoliAgents;
  }

  public JPanel getPanel() {
    final JPanel agentSearchPanel = new JPanel();
    // Six element rows give thirteen row sizes; components sit at rows 0, 2 and 6, and the list
    // row is PREFERRED, not FILL.
    agentSearchPanel.setLayout(new TableLayout(getMasterTableLayoutSize(6)));
    agentSearchPanel.setBorder(GeneralGUIUtils.emptyBorder());

    // search bar
    agentSearchTextField = new JTextField();
    agentSearchTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent e) {
        updateListFilter(agentSearchTextField.getText());
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        updateListFilter(agentSearchTextField.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        updateListFilter(agentSearchTextField.getText());
      }
    });

    // searchable list model
    agentListModel = new DefaultListModel<String>();
    // The first fill keeps the given order; only after the first edit is the list sorted.
    for (String agent : agents) {
      agentListModel.addElement(agent);
    }
    agentList = new JList<String>(agentListModel);
    agentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    final JScrollPane agentListScrollPane = new JScrollPane(agentList);

    // add components
    agentSearchPanel.add(new JLabel(GHMessages.AgentSearchDialog_agentSearchMessage), "0,0");
    agentSearchPanel.add(agentSearchTextField, "0,2");
    agentSearchPanel.add(agentListScrollPane, "0,6");
    
    return agentSearchPanel;
  }

  /**
   * Get whichever option is selected
   * 
   * @return string of entry selected. null if none selected
   */
  public String getSelectedOption() {
    // Must be called after getPanel, since agentList is created there.
    return agentList.getSelectedValue();
  }

  /**
   * Update the agent list based on the current filter text. Case sensitive search.
   */
  private void updateListFilter(String filterText) {
    // A TreeSet sorts by natural String order and drops duplicate agent names.
    final SortedSet<String> sortedAgentSet = new TreeSet<String>();

    // remove current elements
    agentListModel.removeAllElements();

    // filter and sort by name
    for (String agent : agents) {
      // An empty filter matches every agent, so clearing the field restores the full list, sorted
      // and de-duplicated.
      if (agent.contains(filterText)) {
        sortedAgentSet.add(agent);
      }
    }
    
    // add them to the list, in alphabetical order
    final Iterator<String> agentIterator = sortedAgentSet.iterator();
    while (agentIterator.hasNext()) {
      agentListModel.addElement(agentIterator.next());
    }

    // select first result
    agentList.setSelectedIndex(0);
  }

  /**
   * Configure a TableLayout matrix for the right size given the number of elements that will be
   * displayed.
   */
  private static double[][] getMasterTableLayoutSize(int numberOfElements) {
    // Rows alternate PREFERRED content and 5-pixel gaps, ending in a FILL row; for 6 elements that
    // is 13 entries with FILL at index 12.
    final double[][] size = new double[2][];
    size[0] = new double[] {
        TableLayout.PREFERRED
    };
    size[1] = new double[2 * numberOfElements + 1];

    for (int i = 0; i < numberOfElements; i++) {
      size[1][2 * i] = TableLayout.PREFERRED;
      size[1][2 * i + 1] = 5;
    }
    size[1][2 * numberOfElements] = TableLayout.FILL;

    return size;
  }
}
