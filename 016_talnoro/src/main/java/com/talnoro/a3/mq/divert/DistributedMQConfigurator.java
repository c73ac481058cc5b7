/*
 * Stores each divert rule as its own MQ namelist, and lists those rule namelists in one shared
 * rules namelist, all through a QueueManagerAdministrator. Adding a rule creates a namelist under
 * a unique name and writes the marker, stub queue, diverted message queue and diverted queue into
 * it. It then appends that name, which is the rule ID, to the rules namelist under a lock.
 * Removing deletes the namelist and takes its name out of the rules namelist. During a locked add,
 * rules found invalid are dropped from the rules namelist and their namelists are deleted on a
 * background thread.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.utils.MQConnectionUtils;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configures divert rules for distributed MQ.
 */
public class DistributedMQConfigurator extends AbstractDivertRuleConfigurator
{
  public DistributedMQConfigurator(String rulesNamelist, QueueManagerAdministrator qMgr )
  {
    super(rulesNamelist, qMgr);
  }

  /**
   * Adds a divert rule for the specified queue.
   * 
   * @return The rule ID.
   */
  @Override
  public String add(final Log loggingService, String divertedQueue, String stubQ, String divertedMessageQ) throws DivertConfigurationException
  {
    // Non-null once a namelist exists on the queue manager, so the finally block knows there is
    // something to delete.
    String ruleNamelist = null;
    boolean rulesUpdated = false;

    try
    {
      ruleNamelist = createRuleNamelist();
      configureRule(ruleNamelist, stubQ, divertedMessageQ, divertedQueue);
      rulesUpdated = addRule(loggingService, ruleNamelist);
    }
    finally
    {
      // Runs when configureRule or addRule threw, so a created namelist is deleted while the
      // exception still propagates; a failed delete is only logged.
      if (rulesUpdated == false && ruleNamelist != null)
      {
        // Don't leave this namelist hanging around if something has gone wrong
        try
        {
          qMgr.deleteNameList(ruleNamelist);
        }
        catch (Exception ex)
        {
          loggingService.logWarning(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedToDeleteNamelist, ruleNamelist), new Object[]{});
          Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to delete namelist: " + ruleNamelist, ex); //$NON-NLS-1$
        }
        ruleNamelist = null;
      }
    }

    return ruleNamelist;
  }

  /**
   * Removes the rule, specified by its rule ID.
   */
  @Override
  public void remove(final Log loggingService, final String ruleId)
  {
    // Delete the namelist
    try
    {
      // The two steps are independent: a failed delete is logged and the rules namelist is still
      // updated.
      qMgr.deleteNameList(ruleId);
    }
    catch (MQCommunicationsFailure | MQException | IOException e)
    {
      logException(loggingService, e);
    }

    // Update the rules namelist
    try
    {
      qMgr.alterLockedNamelist(rulesNamelist, new QueueManagerAdministrator.LockedNamelistAlterCommand()
      {
        @Override
        public List<String> execute(List<String> names)
        {
          // Returns the changed list only when the ID was present, and null otherwise.
          if (names.remove(ruleId))
          {
            return names;
          }
          return null;
        }
      });
    }
    catch (MQCommunicationsFailure | MQException | IOException | QueueManagerAdministrator.CannotLockNamelistException e)
    {
      logException(loggingService, e);
    }
  }

  private boolean addRule(final Log loggingService, final String ruleList) throws DivertConfigurationException
  {
    try
    {
      // The rules namelist must already exist; it is never created here.
      if (qMgr.checkNamelistExists(rulesNamelist) == false)
      {
        throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_rulesNamelistDoesNotExist, rulesNamelist), null);
      }
      qMgr.alterLockedNamelist(rulesNamelist, new QueueManagerAdministrator.LockedNamelistAlterCommand()
      {
        @Override
        public List<String> execute(List<String> names)
        {
          // Invalid entries are pruned inside the locked update, before the new rule is appended.
          List<String> removedNames = removeInvalidRules(names);
          if (removedNames != null)
          {
            // The pruned namelists are deleted on a new thread, outside the locked update.
            scheduleCleanRules(loggingService, removedNames);
          }

          names.add(ruleList);
          return names;
        }
      });
      // Reached only once the alter succeeded, which tells add to keep the namelist.
      return true;
    }
    catch (MQException e)
    {
      throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedAddingRuleWithMQInfo, rulesNamelist, MQErrorMapper.map(e)), e);
    }
    catch (MQCommunicationsFailure | IOException | QueueManagerAdministrator.CannotLockNamelistException e)
    {
      throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedAddingRule, rulesNamelist), e);
    }
  }
  
  /**
   * Each name is deleted in turn; a failure is logged and the loop moves on to the next name.
   */
  private void scheduleCleanRules(final Log loggingService, final List<String> removedNames)
  {
    new Thread("Distributed MQ Configurator - scheduleCleanRules") {
      @Override
      public void run(){
        for(String name: removedNames)
        {
          try
          {
            qMgr.deleteNameList(name);
          }
          catch (MQCommunicationsFailure | MQException | IOException e)
          {
            logException(loggingService, e);
          }  
        }
      }
    }.start();
  }

  @Override
  protected final boolean isRuleInvalid(NamelistDetails details)
  {
    List<String> ruleDetails = details.getNames();
    // An empty namelist counts as invalid.
    if (ruleDetails.size() == 0)
    {
      Logger.getLogger(getClass().getName()).log(Level.FINE, "rule is invalid (empty)"); //$NON-NLS-1$
      return true;
    }
    // The marker is the first entry configureRule writes, and such a rule always has four entries,
    // so any other size is invalid. A well-formed rule is judged by its stub queue, the second
    // entry.
    if (ruleDetails.get(0).equals(DRT_QUEUE_NAME))
    {
      // Distributed MQ divert rule
      if (ruleDetails.size() != 4)
      {
        Logger.getLogger(getClass().getName()).log(Level.FINE, "rule is invalid (wrong size)"); //$NON-NLS-1$
        return true;
      }
      return isStubQueueInvalid(ruleDetails.get(1));
    }

    // Some other rule
    return false;
  }

  @Override
  protected String getRuleNamelistBase()
  {
    return RULE_NAMELIST_BASE;
  }

  @Override
  protected void removeInvalidRuleNamelist(final Log loggingService, NamelistDetails details)
  {
    // Goes through remove, so the namelist is deleted and its name is also dropped from the rules
    // namelist.
    remove(loggingService, details.getNamelistName());
  }

  private void configureRule(String ruleNamelist, String stubQ, String divertedMessageQ, String divertedQueue) throws DivertConfigurationException
  {
    try
    {
      // Entry order matters, because isRuleInvalid reads the marker at index 0 and the stub queue
      // at index 1.
      qMgr.alterNamelist(ruleNamelist, Arrays.asList(new String[] { DRT_QUEUE_NAME, stubQ, divertedMessageQ, divertedQueue }));
    }
    catch (MQException e)
    {
      throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedAlteringNamelistWithMQInfo, ruleNamelist, MQErrorMapper.map(e)), e);
    }
    catch (MQCommunicationsFailure | IOException e)
    {
      throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedAlteringNamelist, ruleNamelist), e);
    }
  }

  private String createRuleNamelist() throws DivertConfigurationException
  {
    // Try to create a namelist up to 10 times
    long now = System.currentTimeMillis();
    // Names are the base plus the current time in milliseconds plus i. For example, with a time of
    // 5000 it tries rit.divertrule.5000 up to rit.divertrule.5009 and takes the first one that
    // doesn't exist yet.
    for (int i = 0; i < 10; ++i)
    {
      String namelist = RULE_NAMELIST_BASE + (now + i);
      if (createNamelist(namelist))
      {
        return namelist;
      }
    }
    throw new DivertConfigurationException(GHMessages.DistributedMQConfigurator_failedToCreateNewNamelist,  null);
  }

  private boolean createNamelist(String namelistName) throws DivertConfigurationException
  {
    // True if the namelist was created, false if it already exists.
    try
    {
      qMgr.createNameList(namelistName);
      return true;
    }
    catch (MQException e)
    {
      // Only the already-exists reason codes return false, so the caller tries the next name; any
      // other MQ error stops the search.
      switch (e.reasonCode)
      {
      case 2100:
      case 4001:
        // Namelist already exists.
        return false;

      default:
        // Fall through to report the failure
      }
      
      DivertConfigurationException.DivertConfigurationFailureReason failureCause = null;
      // Errors that suggest a dead connection are tagged BAD_QM_CONNECTION so callers can tell
      // them apart. Others pass a null reason, which the exception stores as UNSPECIFIED.
      if(MQConnectionUtils.suggestsDeadConnection(e))
      {
        failureCause = DivertConfigurationException.DivertConfigurationFailureReason.BAD_QM_CONNECTION;
      }
      
      throw new DivertConfigurationException(MessageFormat.format(GHMessages.DistributedMQConfigurator_failedToCreateNewRuleNamelistWithMQInfo, MQErrorMapper.map(e)), e, failureCause);
    }
    catch (MQCommunicationsFailure | IOException e)
    {
      throw new DivertConfigurationException(GHMessages.DistributedMQConfigurator_failedToCreateNewRuleNamelist, e);
    }
  }

  private static void logException(final Log loggingService, Exception e)
  {
    // Always logged with the stack trace; passed to the user log only when the exception has a
    // message.
    Logger.getLogger(DistributedMQConfigurator.class.getName()).log(Level.WARNING, null, e);
    String warningMsg = e.getMessage();
    if (warningMsg != null)
    {
      loggingService.logWarning(warningMsg, new Object[]{});
    }
  }

  private static final String DRT_QUEUE_NAME = "DRT_QUEUE_NAME"; //$NON-NLS-1$

  private static final String RULE_NAMELIST_BASE = "rit.divertrule."; //$NON-NLS-1$

  @Override
  public void reset(MQQueueManager newConnection) throws MQException
  {
    // Hands the new connection to the administrator, so later namelist changes go through it.
    qMgr.reset(newConnection);    
  }

  @Override
  public boolean isHealthy()
  {
    return qMgr.connectionIsHealthy();
  }
}
