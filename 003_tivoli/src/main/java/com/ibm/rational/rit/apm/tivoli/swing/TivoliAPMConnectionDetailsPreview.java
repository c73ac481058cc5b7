/*
 * Read-only panel showing a Tivoli connection's name, base URL, default provider, default data
 * source and default data set. Each value is read from the presenter once, at construction. The
 * five labels sit in column 0 and the five non-editable text fields in column 2, on rows 0, 2, 4,
 * 6 and 8 of a grid built by getMasterTableLayoutSize. getDetailsPanel hands back the panel
 * itself.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsPreview;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnectionPresenter;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

public class TivoliAPMConnectionDetailsPreview extends JPanel implements APMConnectionDetailsPreview {

  private static final long serialVersionUID = 1L;
  private JTextField nameTextControl;
  private JTextField baseURLTextControl;
  private JTextField defaultTivoliProviderControl;
  private JTextField defaultTivoliDataSourceControl;
  private JTextField defaultTivoliDataSetControl;
  private final TivoliAPMConnectionPresenter presenter;

  public TivoliAPMConnectionDetailsPreview(final TivoliAPMConnectionPresenter presenter) {
    // The layout is built by a static method because the superclass constructor must run before
    // any instance code.
    super(new TableLayout(getMasterTableLayoutSize()));
    SwingRealm.createDefault();

    this.presenter = presenter;
    setBorder(new EmptyBorder(5,5,5,5));

    // Column 1 is a 5-pixel gap between label and field, and odd rows are 5-pixel gaps, so each
    // label and field pair sits on an even row.
    add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_name), "0, 0");
    add(createNameTextControl(), "2, 0");

    add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_url), "0, 2");
    add(createBaseUrlTextControl(), "2, 2");

    add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultProvider), "0, 4");
    add(createDefaultProviderControl(), "2, 4");

    add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultDataSource), "0, 6");
    add(createDefaultDataSourceControl(), "2, 6");

    add(new JLabel(GHMessages.TivoliAPMConnectionDetailsView_defaultDataSet), "0, 8");
    add(createDefaultDataSetControl(), "2, 8");
  }

  /**
   * Each create method stores its field, fills it from the presenter once and makes it read-only,
   * so later presenter changes are not shown.
   */
  private Component createDefaultDataSetControl() {
    this.defaultTivoliDataSetControl = new JTextField();
    this.defaultTivoliDataSetControl.setText(this.presenter.getDefaultDataSetName());
    this.defaultTivoliDataSetControl.setEditable(false);
    return this.defaultTivoliDataSetControl;
  }

  private Component createDefaultDataSourceControl() {
    this.defaultTivoliDataSourceControl = new JTextField();
    this.defaultTivoliDataSourceControl.setText(this.presenter.getDefaultDataSourceName());
    this.defaultTivoliDataSourceControl.setEditable(false);
    return this.defaultTivoliDataSourceControl;
  }

  private Component createDefaultProviderControl() {
    this.defaultTivoliProviderControl = new JTextField();
    this.defaultTivoliProviderControl.setText(this.presenter.getDefaultProviderName());
    this.defaultTivoliProviderControl.setEditable(false);
    return this.defaultTivoliProviderControl;
  }

  private Component createBaseUrlTextControl() {
    this.baseURLTextControl = new JTextField();
    this.baseURLTextControl.setText(this.presenter.getBaseURL());
    this.baseURLTextControl.setEditable(false);
    return this.baseURLTextControl;
  }

  private Component createNameTextControl() {
    this.nameTextControl = new JTextField();
    this.nameTextControl.setText(this.presenter.getName());
    this.nameTextControl.setEditable(false);
    return this.nameTextControl;
  }

  @Override
  public JPanel getDetailsPanel() {
    return this;
  }

  /**
   * Columns are preferred width, a 5-pixel gap, then fill, so the field column takes the rest of
   * the width. With 8 elements the row array has 17 entries.
   */
  private static double[][] getMasterTableLayoutSize() {
    final int numberOfElements = 8;
    final double[][] size = new double[2][];
    size[0] = new double[] { TableLayout.PREFERRED, 5, TableLayout.FILL};
    size[1] = new double[2 * numberOfElements + 1];

    // Example: i = 3 sets row 6 to preferred height and row 7 to a 5-pixel gap.
    for (int i = 0; i < numberOfElements; i++) {
      size[1][2 * i] = TableLayout.PREFERRED;
      size[1][2 * i + 1] = 5;
    }
    // Row 16 takes the remaining height, which keeps the rows above it packed at the top.
    size[1][2 * numberOfElements] = TableLayout.FILL;

    return size;
  }
}
