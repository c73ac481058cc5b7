package com.talnoro.a3.mq.divert;

import com.ibm.mq.MQException;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * The DivertManager holds all the information about the diverts that have been started.
 */
public interface DivertManager
{
  /**
   * Creates a divert for a given real queue and qmgr.
   * 
   * @return The ID for the new divert. This ID can be used to destroy the divert (using
   *         destroyDivert) at a later date.
   */
  String createDivert(Log loggingService, String realQueueName, String realQueueQmgr);

  /**
   * Destroy the divert associated with the given ID.
   */
  void destroyDivert(Log loggingService, String divertId);

  /**
   * Destroy all the diverts that were started using this divert manager.
   */
  void destroyAllDiverts(Log loggingService);

  /**
   * Works out from the given option strings which open options should be used.
   */
  void setQueueOpenOptions(
      String stubModelQOpenOptionString,
      String divertedModelQOpenOptionString,
      String realQOpenOptionString,
      String fixedStubQueueOpenOptionString,
      String fixedStubQueueSuffix,
      String fixedDivertQueueOpenOptionString,
      String fixedDivertQueueSuffix
      );

  /**
   * @return the real queue open options.
   */
  int getRealQOptionOptions();
  
  /**
   * Gets the divert with the specified divert ID.
   */
  Divert getDivert(String divertId);
  /**
   * Restarts a dead divert.
   * 
   * @throws MQException if a queue manager connection cannot be made.
   * @throws DivertConfigurationException if the divert cannot be restarted.
   */
  void restartDeadDivert(Log loggingService, String divertId) throws MQException, DivertConfigurationException;
}
