/*
 * Checks that the import view shows the presenter's saved operation and that its two time modes
 * bind to the presenter: the second radio button clears the from date, disables the date picker
 * and binds the period field, and the first clears the period again.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnection;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMImportPresenter;
import com.talnoro.ghTester.gui.NonEmptyComboBox;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.util.List;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TivoliAPMImportViewTest {

  @Test
  void showsTheSavedOperationAndChoosingThePeriodDropsTheDatesAndBindsTheTypedPeriod() throws Exception {
    TivoliAPMImportPresenter presenter = new TivoliAPMImportPresenter(new TivoliAPMConnection(null, UUID.randomUUID()));
    presenter.setOperation("checkout");
    // The view is built and clicked on the Swing event thread, as Swing components require.
    SwingUtilities.invokeAndWait(() -> {
      JPanel view = new TivoliAPMImportView(presenter).getImportPanel();
      // A from date is already set once the view is built, before any mode is chosen.
      assertNotNull(presenter.getFromDate());
      assertEquals("checkout", TivoliAPMConnectionDetailsViewTest.find(view, NonEmptyComboBox.class).get(1).getSelectedItem());
      List<JRadioButton> modes = TivoliAPMConnectionDetailsViewTest.find(view, JRadioButton.class);
      modes.get(1).doClick();
      assertNull(presenter.getFromDate());
      assertFalse(TivoliAPMConnectionDetailsViewTest.find(view, DatePicker.class).get(0).isEnabled());
      List<JTextField> fields = TivoliAPMConnectionDetailsViewTest.find(view, JTextField.class);
      // The period field is the last text field the search finds.
      JTextField period = fields.get(fields.size() - 1);
      period.setText("PT2H");
      assertEquals("PT2H", presenter.getPeriod());
      modes.get(0).doClick();
      assertNull(presenter.getPeriod());
    });
  }
}
