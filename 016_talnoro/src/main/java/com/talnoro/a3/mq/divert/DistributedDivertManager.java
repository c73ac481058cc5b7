/*
 * Creates and restarts MQ queue diverts on distributed queue managers. For each real queue it
 * opens a stub queue on one queue manager connection, and a divert queue plus the real queue on a
 * second, shared connection. These are either fixed queues named by suffix or dynamic queues made
 * from model queues. The opened handles are wrapped in a DistributedDivert bound to the shared
 * rule configurator and stored under a divert ID by the base class. setQueueOpenOptions should run
 * before diverts are created, because the fixed-queue options and suffixes it sets are read every
 * time connections are made.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.lang.ThrowingFactory;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DistributedDivertManager extends AbstractDivertManager
{
  /**
   * Model queue that dynamic divert queues are created from; not read when fixed queues are in
   * use.
   */
  private final String divertedQueueModelQueueName;
  /**
   * Shared by every divert this manager creates, and locked and reset in restartDeadDivert, so an
   * unhealthy connection is replaced once for all diverts.
   */
  private final DivertRuleConfigurator configurator;

  /**
   * These defaults hold until setQueueOpenOptions replaces them.
   */
  private int stubModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
  private int divertedModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
  private int realQOpenOptions = DEFAULT_REAL_Q_OPEN_OPTIONS;
  /**
   * The fixed-queue options and suffixes have no defaults and stay zero or null until
   * setQueueOpenOptions runs.
   */
  private int fixedStubQueueOpenOptions;
  private String fixedStubQueueSuffix;
  private int fixedDivertQueueOpenOptions;
  private String fixedDivertQueueSuffix;

  public DistributedDivertManager(ThrowingFactory<MQQueueManager, MQException> qmFactory, String stubModelQName, String divertedQueueModelQueueName, DivertRuleConfigurator configurator,
      boolean rePublishUnhandledMessages,
      boolean useFixedModelQueues)
  {
    super(qmFactory, stubModelQName, rePublishUnhandledMessages, useFixedModelQueues);
    this.divertedQueueModelQueueName = divertedQueueModelQueueName;
    this.configurator = configurator;
  }

  /**
   * @see com.talnoro.a3.mq.divert.DivertManager#setQueueOpenOptions(java.lang.String,
   *      java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String,
   *      java.lang.String)
   */
  @Override
  public void setQueueOpenOptions(String stubModelQOpenOptions, String divertedModelQOpenOptions,
      String realQOpenOptions, String fixedStubQueueOpenOptions, String fixedStubQueueSuffix,
      String fixedDivertQueueOpenOptions, String fixedDivertQueueSuffix)
  {
    // Each string is turned into an int by getQueueOpenOptions, which is given a label and the
    // default to fall back on.
    this.stubModelQOpenOptions = getQueueOpenOptions(stubModelQOpenOptions, "stub model queue",
        DEFAULT_MODEL_Q_OPEN_OPTIONS);
    this.divertedModelQOpenOptions = getQueueOpenOptions(divertedModelQOpenOptions,
        "diverted model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
    this.realQOpenOptions = getQueueOpenOptions(realQOpenOptions, "pass through queue",
        DEFAULT_REAL_Q_OPEN_OPTIONS);
    // Set-all-context is always added to the given real queue options, so messages put on the real
    // queue can carry full context.
    this.realQOpenOptions |= MQC.MQOO_SET_ALL_CONTEXT;

    this.fixedStubQueueOpenOptions = getQueueOpenOptions(fixedStubQueueOpenOptions,
        "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
    // The suffix is appended to the real queue name; for example real queue APP.IN with suffix
    // .STUB opens APP.IN.STUB.
    this.fixedStubQueueSuffix = fixedStubQueueSuffix;
    this.fixedDivertQueueOpenOptions = getQueueOpenOptions(fixedDivertQueueOpenOptions,
        "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
    this.fixedDivertQueueSuffix = fixedDivertQueueSuffix;
  }

  /**
   * Opens the three queues and wraps them in a new DistributedDivert. If any open fails, the
   * exception is not passed on; an unconnected entry is stored instead, so the caller always gets
   * an ID that restartDeadDivert can later use.
   */
  @Override
  public final String createDivert(Log loggingService, String realQueueName,
      String realQueueQmgr)
  {
    DivertInfo newDivertInfo;
    try
    {
      DivertConnectionInfo connectionInfo = createDivertConnections(loggingService, realQueueName, realQueueQmgr);
      DistributedDivert newDivert = new DistributedDivert(configurator,
          connectionInfo.stubQ, connectionInfo.divertQ, connectionInfo.realQ);
      newDivertInfo = new DivertInfo(newDivert, realQueueName, connectionInfo, realQueueQmgr);
    }
    catch (DivertConfigurationException e)
    {
      newDivertInfo = createUnconnectedDivertInfo(realQueueName);
    }
    String newDivertId = storeDivertInfo(newDivertInfo);
    return newDivertId;
  }

  /**
   * Returns the current real queue options, which include set-all-context once setQueueOpenOptions
   * has run.
   */
  @Override
  public int getRealQOptionOptions()
  {
    return this.realQOpenOptions;
  }

  /**
   * Opens queues in the order stub, divert, real. When a later open fails, the queues already
   * opened are closed before the exception is thrown, so a failure leaves no open queue handles
   * behind.
   */
  private DivertConnectionInfo createDivertConnections(Log loggingService, String realQueueName, String realQueueQmgr) throws DivertConfigurationException
  {
    MQQueueManager stubQmgr = null;
    MQQueueManager sharedQmgr;
    try
    {
      // The stub queue gets its own connection, while the divert and real queues share the second
      // one.
      stubQmgr = createQMConnection();
      sharedQmgr = createQMConnection();
    }
    catch (MQException e)
    {
      disconnectLogError(stubQmgr);
      String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToCreateQMConnection, realQueueName, MQErrorMapper.map(e));
      throw new DivertConfigurationException(message, e);
    }

    MQQueue stubQ;
    if (usingFixedQueues())
    {
      try
      {
        stubQ = stubQmgr.accessQueue(realQueueName + this.fixedStubQueueSuffix, fixedStubQueueOpenOptions);
      }
      catch (MQException e)
      {
        disconnectLogError(stubQmgr);
        disconnectLogError(sharedQmgr);
        String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToOpenFixedStubQueue,
            realQueueName + this.fixedStubQueueSuffix, MQErrorMapper.map(e));
        throw new DivertConfigurationException(message, e);
      }
    }
    else
    {
      try
      {
        // Dynamic mode opens a new queue from the stub model queue with the string AMQ.RIT.STUB.
        stubQ = createQueue(stubQmgr, getStubQModelQName(), "AMQ.RIT.STUB.", stubModelQOpenOptions);
      }
      catch (MQException mqe)
      {
        disconnectLogError(stubQmgr);
        disconnectLogError(sharedQmgr);
        String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToOpenDynamicStubQueue, getStubQModelQName(), MQErrorMapper.map(mqe));
        throw new DivertConfigurationException(message, mqe);
      }
    }

    MQQueue divertedMessageQ;
    if (usingFixedQueues())
    {
      try
      {
        divertedMessageQ = sharedQmgr.accessQueue(realQueueName + this.fixedDivertQueueSuffix, fixedDivertQueueOpenOptions);
      }
      catch (MQException mqe)
      {
        closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
        disconnectLogError(stubQmgr);
        disconnectLogError(sharedQmgr);
        String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToOpenFixedDivertQueue,
            realQueueName + this.fixedDivertQueueSuffix, MQErrorMapper.map(mqe));
        throw new DivertConfigurationException(message, mqe);
      }
    }
    else
    {
      try
      {
        divertedMessageQ = createQueue(sharedQmgr, divertedQueueModelQueueName, "AMQ.RIT.DIVERTED.", divertedModelQOpenOptions);
      }
      catch (MQException mqe)
      {
        closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
        disconnectLogError(stubQmgr);
        disconnectLogError(sharedQmgr);
        String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToOpenDynamicDivertQueue, divertedQueueModelQueueName, MQErrorMapper.map(mqe));
        throw new DivertConfigurationException(message, mqe);
      }
    }

    MQQueue realQ;
    try
    {
      // A null queue manager name opens the real queue on the shared connection's own queue
      // manager. Otherwise the name is passed as the target queue manager, with no dynamic queue
      // name and no alternate user.
      if (realQueueQmgr == null)
      {
        realQ = sharedQmgr.accessQueue(realQueueName, realQOpenOptions);
      }
      else
      {
        realQ = sharedQmgr.accessQueue(realQueueName, realQOpenOptions, realQueueQmgr, null, null);
      }
    }
    catch (MQException mqe)
    {
      closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
      closeQueueLogError(loggingService, divertedMessageQ, DivertQueueType.DIVERTED);
      disconnectLogError(stubQmgr);
      disconnectLogError(sharedQmgr);

      String message = MessageFormat.format(GHMessages.DistributedDivertManager_failedToOpenSUTQueue, realQueueName, MQErrorMapper.map(mqe));
      throw new DivertConfigurationException(message, mqe);
    }

    // Both connections are returned along with the queues, so the caller holds them from here on.
    DivertConnectionInfo connectionInfo = new DivertConnectionInfo(stubQmgr, sharedQmgr, stubQ,
        divertedMessageQ, realQ);
    return connectionInfo;
  }

  @Override
  protected void closeQueueConnections(Log loggingService,
      DivertConnectionInfo connectionInfo)
  {
    // Closes only the three queues; the queue manager connections in connectionInfo are not closed
    // here.
    closeQueueLogError(loggingService, connectionInfo.stubQ, DivertQueueType.STUB);
    closeQueueLogError(loggingService, connectionInfo.realQ, DivertQueueType.REAL);
    closeQueueLogError(loggingService, connectionInfo.divertQ, DivertQueueType.DIVERTED);
  }

  @Override
  public void restartDeadDivert(Log loggingService, String divertId)
      throws MQException, DivertConfigurationException
  {
    DivertInfo divertInfo = getDivertInfo(divertId);
    if (divertInfo != null)
    {
      // make a new configurator connection if necessary
      synchronized (configurator)
      {
        // Locking the shared configurator stops two restarts from both seeing it unhealthy and
        // resetting it twice.
        if (!configurator.isHealthy())
        {
          configurator.reset(createQMConnection());
        }
      }

      // New connections are made before the old divert is touched, so if this throws, the existing
      // divert and its stored info are left unchanged.
      DivertConnectionInfo newConnectionInfo = createDivertConnections(loggingService, divertInfo.realQueueName, divertInfo.realQueueQmgr);

      DistributedDivert divert;
      // An existing valid divert is reused and rewired; otherwise a fresh DistributedDivert is
      // built on the new queues.
      if (isValidDivert(divertInfo.divert))
      {
        divert = (DistributedDivert) divertInfo.divert;
        DivertConnectionInfo oldConnectionInfo = divertInfo.connectionInfo;

        // reset the connections in memory
        divert.resetConnections(newConnectionInfo.stubQ, newConnectionInfo.divertQ, newConnectionInfo.realQ);

        // Diverted messages are cleared after rewiring, so the clear works through the new
        // connections.
        clearDivertedMessages(loggingService, divert);

        // With fixed queues the old and new divert queue are the same named queue, so only a
        // dynamic divert queue from the old connection is closed.
        if(!usingFixedQueues())
        {
          closeOldDivertQueue(loggingService, newConnectionInfo.sharedQmgr, oldConnectionInfo.divertQ);
        }
        
        // Stopped before the stored info is replaced and start is called below, so the divert runs
        // again on the new queues.
        divert.stop(loggingService);
      }
      else
      {
        divert = new DistributedDivert(configurator, newConnectionInfo.stubQ, newConnectionInfo.divertQ, newConnectionInfo.realQ);
      }

      // update the connection information
      DivertInfo newDivertInfo = new DivertInfo(divert, divertInfo.realQueueName, newConnectionInfo, divertInfo.realQueueQmgr);
      updateDivertInfo(divertId, newDivertInfo);

      // start the updated divert
      divert.start(loggingService);
    }
    else
    {
      // An ID with no stored info cannot be restarted.
      throw new DivertConfigurationException(String.format("Cannot restart dead divert. Unknown divert ID: %s", divertId)); //$NON-NLS-1$
    }
  }

  /**
   * Reopens the divert queue of the previous connection on the new connection and closes it.
   */
  private void closeOldDivertQueue(Log loggingService, MQQueueManager newConnection, MQQueue oldDivertQ)
  {
    try
    {
      // The name is read from the old handle, which belongs to the previous connection; reopening
      // it with shared input gives a handle that can be closed on the new connection.
      String qName = oldDivertQ.getName();
      oldDivertQ = newConnection.accessQueue(qName, MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_INPUT_SHARED);
      closeQueueLogError(loggingService, oldDivertQ, DivertQueueType.DIVERTED);
    }
    catch (MQException e)
    {
      // Failure here is only logged at FINE, so the restart carries on.
      LOGGER.log(Level.FINE, "Could not close divert queue from previous divert connection", e);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(DistributedDivertManager.class.getName());
}
