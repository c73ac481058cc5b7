/*
 * A mutable holder for the import choices. Each setter stores its value unchanged, each getter
 * returns it, and every field starts null. Nothing checks that the fields agree with one another.
 */
package com.ibm.rational.rit.apm.tivoli.resources;

import java.util.Date;

/**
 * What the import page chose: agent, transaction group, operation, filters, timestamp column and
 * either a date range or a period.
 */
public class TivoliExtractorProperties {

  private String agentName;
  private String transactionGroup;
  private String operationName;
  private String filters;
  private String timestampColumn;
  /**
   * The Date objects are stored and returned by reference. A caller that changes one after setting
   * it also changes the value held here.
   */
  private Date fromDate;
  private Date toDate;
  /**
   * Both a date range and a period can be set at once. Choosing between them is left to the code
   * that reads this holder.
   */
  private String period;

  public String getAgentName() {
    return agentName;
  }

  public void setAgentName(String agentName) {
    this.agentName = agentName;
  }

  public String getTransactionGroup() {
    return transactionGroup;
  }

  public void setTransactionGroup(String transactionGroup) {
    this.transactionGroup = transactionGroup;
  }

  public String getOperationName() {
    return operationName;
  }

  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }

  public String getFilters() {
    return filters;
  }

  public void setFilters(String filters) {
    this.filters = filters;
  }

  public String getTimestampColumn() {
    return timestampColumn;
  }

  public void setTimestampColumn(String timestampColumn) {
    this.timestampColumn = timestampColumn;
  }

  public Date getFromDate() {
    return fromDate;
  }

  public void setFromDate(Date fromDate) {
    this.fromDate = fromDate;
  }

  public Date getToDate() {
    return toDate;
  }

  public void setToDate(Date toDate) {
    this.toDate = toDate;
  }

  public String getPeriod() {
    return period;
  }

  public void setPeriod(String period) {
    this.period = period;
  }
}
