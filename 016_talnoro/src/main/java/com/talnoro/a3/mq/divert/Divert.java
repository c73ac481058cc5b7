package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * An individual divert that has responsibility for managing the message that get diverted onto a
 * stubbed queue.
 */
public interface Divert
{
  /**
   * Starts a divert for diverting a given queue.
   */
  void start(Log loggingService) throws DivertConfigurationException;

  /**
   * Stops a divert.
   */
  void stop(Log loggingService);
  
  /**
   * Attempts to get a message from the queue. Returns false if the queue
   * has no message. Returns false if the task has been cancelled.
   */
  boolean receive(MQMessage message, MQGetMessageOptions getOptions, Wait wait, QueueReaderCancel cancellationType) throws MQException;

  /**
   * Called when a message has been handled on a stub Queue.
   */
  void messageHandled(byte[] messageID) throws MQException;

  /**
   * Called when a diverted message has attempted, but failed, to return a response.
   */
  void messageNotHandled(byte[] messageID) throws MQException;
  
  /**
   * Clears the unhandled messages, optionally re-publishing them. This method returns the
   * number of messages cleared.
   */
  int clearUnhandledMessages(Log loggingService, boolean rePublish);
}
