package com.ibm.rational.rit.apm.tivoli.resources;

/**
 * A data provider of the server. The no-argument form serves as the Comparator that sorts them by label.
 */
public class TivoliProvider extends TivoliItem {

  public TivoliProvider() {
    this(null, null);
  }

  public TivoliProvider(String id, String label) {
    super(id, label);
  }
}
