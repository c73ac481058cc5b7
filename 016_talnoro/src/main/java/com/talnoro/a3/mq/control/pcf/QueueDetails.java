/*
 * Mutable holder that QueueAccessor fills from one inquiry reply and AliasQueueMapper reads to
 * pick its next lookup. It holds the alias flag, the target name and type for aliases, and the
 * open input count for type 1 queues.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.ibmmq.nls.GHMessages;

import java.text.MessageFormat;

public class QueueDetails {

  /**
   * These values are the integers QueueAccessor compares with and sends as parameter 193.
   */
  public static enum TargetType {
    Queue(1), Topic(8);

    private final int mqType;

    private TargetType(int mqType) {
      this.mqType = mqType;
    }

    public int getMqType() {
      return mqType;
    }

  }

  private boolean alias;

  private String targetName;

  /**
   * Stays null for non-alias queues and for aliases whose base type matches neither constant.
   */
  private TargetType targetType;

  /**
   * Number of handles open for input. Only set for local queues.
   */
  private int openInputCount;

  public void setAlias(boolean isAlias) {
    this.alias = isAlias;
  }

  public boolean isAlias() {
    return alias;
  }

  public String getTargetName() {
    return targetName;
  }

  public void setTargetName(String targetQueueName) {
    this.targetName = targetQueueName;
  }

  public TargetType getTargetType() {
    return targetType;
  }

  public void setTargetType(TargetType targetType) {
    this.targetType = targetType;
  }

  public int getOpenInputCount() {
    return openInputCount;
  }

  public void setOpenInputCount(int openInputCount) {
    this.openInputCount = openInputCount;
  }

  @Override
  public String toString() {
    // Formats all four fields through a localized pattern; a null field prints as "null".
    return MessageFormat.format(GHMessages.QueueDetails_queueDetails, alias, targetName, targetType, openInputCount);
  }

}
