/*
 * Checks that typing in the agent search dialog narrows, orders and selects its list.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class AgentSearchDialogTest {

  @Test
  void typingNarrowsSortsAndSelectsTheFirstAgent() {
    AgentSearchDialog dialog = new AgentSearchDialog(List.of("web02", "db01", "web01", "web01"));
    JPanel panel = dialog.getPanel();
    JList<?> list = TivoliAPMConnectionDetailsViewTest.find(panel, JList.class).get(0);
    TivoliAPMConnectionDetailsViewTest.find(panel, JTextField.class).get(0).setText("web");
    // Three of the four names contain web, but web01 is listed twice, so two rows means the repeat
    // shows once.
    assertEquals(2, list.getModel().getSize());
    assertEquals("web01", dialog.getSelectedOption());
  }
}
