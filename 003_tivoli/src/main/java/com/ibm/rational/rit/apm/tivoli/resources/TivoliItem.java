package com.ibm.rational.rit.apm.tivoli.resources;

import java.util.Comparator;

/**
 * Something the server lists by id and label (a provider, data source or data set). As a
 * Comparator it orders by label, ignoring case, unlabelled ones first.
 */
public abstract class TivoliItem implements Comparator<TivoliItem> {

  private static final Comparator<String> BY_LABEL = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

  private final String id;
  private final String name;

  protected TivoliItem(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compare(TivoliItem a, TivoliItem b) {
    return BY_LABEL.compare(a.getName(), b.getName());
  }

  @Override
  public String toString() {
    return name;
  }
}
