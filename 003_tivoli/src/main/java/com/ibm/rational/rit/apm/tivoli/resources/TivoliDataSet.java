package com.ibm.rational.rit.apm.tivoli.resources;

/**
 * A data set of a data source. The no-argument form serves as the Comparator that sorts them by label.
 */
public class TivoliDataSet extends TivoliItem {

  public TivoliDataSet() {
    this(null, null);
  }

  public TivoliDataSet(String id, String label) {
    super(id, label);
  }
}
