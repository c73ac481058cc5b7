package com.ibm.rational.rit.apm.tivoli.resources;

/**
 * A data source of a provider. The no-argument form serves as the Comparator that sorts them by label.
 */
public class TivoliDataSource extends TivoliItem {

  public TivoliDataSource() {
    this(null, null);
  }

  public TivoliDataSource(String id, String label) {
    super(id, label);
  }
}
