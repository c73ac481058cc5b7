/*
 * Sets up message diverts by giving each one two queue manager connections: one owns the stub
 * queue and the other opens the real queue. The stub queue is either a fixed queue named from the
 * real queue plus a suffix, or a dynamic queue created from a model queue. createDivert wraps the
 * opened queues in a ZosDivert that shares this manager's configurator and stores the result under
 * a new id; when setup fails it stores an unconnected entry instead. restartDeadDivert rebuilds
 * the connections for a stored id and either reuses the old divert or creates a new one.
 * Fixed-queue mode depends on setQueueOpenOptions having run, because the fixed suffix and options
 * have no defaults.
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

public class ZosDivertManager extends AbstractDivertManager {

	/**
	 * Shared by every ZosDivert this manager creates; restartDeadDivert locks on it while checking
	 * its health and replacing its connection.
	 */
	private final DivertRuleConfigurator configurator;
	/**
	 * Both option fields keep these defaults until setQueueOpenOptions replaces them.
	 */
	private int stubModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
	private int realQOpenOptions = DEFAULT_REAL_Q_OPEN_OPTIONS;
	/**
	 * No initializer: stays 0 until setQueueOpenOptions sets it, and is used only when fixed
	 * queues are on.
	 */
	private int fixedStubQueueOpenOptions;
	/**
	 * Appended as-is to the real queue name, e.g. "APP.IN" with ".STUB" opens "APP.IN.STUB"; it is
	 * not checked for null.
	 */
	private String fixedStubQueueSuffix;
	
	public ZosDivertManager(ThrowingFactory<MQQueueManager, MQException> qmFactory, String stubQueueModelQueue, DivertRuleConfigurator configurator, boolean republishUnhandled, boolean useFixedQueues) {
		super(qmFactory, stubQueueModelQueue, republishUnhandled, useFixedQueues);
		this.configurator = configurator;
	}

	/**
	 * The real queue is always opened with MQOO_SET_ALL_CONTEXT in addition
	 * to the configured open options.
	 */
	@Override
	public void setQueueOpenOptions(String stubModelQOpenOptions,
			String divertedModelQOpenOptions, String realQOpenOptions,
			String fixedStubQueueOpenOptions, String fixedStubQueueSuffix, String fixedDivertQueueOpenOptions, String fixedDivertQueueSuffix) {
		
		// Each string is parsed by getQueueOpenOptions, which takes a description for its messages
		// and a fallback value.
		this.stubModelQOpenOptions = getQueueOpenOptions(stubModelQOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
		// The OR is applied after parsing, so the flag is present even when the fallback default
		// was used.
		this.realQOpenOptions = getQueueOpenOptions(realQOpenOptions, "pass through queue", DEFAULT_REAL_Q_OPEN_OPTIONS) | MQC.MQOO_SET_ALL_CONTEXT;
		this.fixedStubQueueOpenOptions = getQueueOpenOptions(fixedStubQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
		this.fixedStubQueueSuffix = fixedStubQueueSuffix;
		// not applicable
		getQueueOpenOptions(fixedDivertQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
	}

	@Override
	public final String createDivert(Log loggingService, String realQueueName, String realQueueQmgr) {
		DivertInfo newDivertInfo;
		// Any setup failure is absorbed here, so the caller always gets an id back, even for a
		// divert with no connections.
		try {
			DivertConnectionInfo connectionInfo = createDivertConnections(loggingService, realQueueName, realQueueQmgr);
			Divert newDivert = new ZosDivert(configurator, connectionInfo.stubQ, connectionInfo.realQ);
			newDivertInfo = new DivertInfo(newDivert, realQueueName, connectionInfo, realQueueQmgr);
		} catch (DivertConfigurationException e) {
			// Only the queue name is kept; no queue manager name is passed.
			newDivertInfo = createUnconnectedDivertInfo(realQueueName);
		}
		
		// storeDivertInfo registers the entry and supplies the id that is returned.
		String newDivertId = storeDivertInfo(newDivertInfo);
		return newDivertId;
	}

	/**
	 * Opens resources in a fixed order: both connections, then the stub queue, then the real
	 * queue. On each failure it releases whatever was already opened before throwing.
	 */
	private DivertConnectionInfo createDivertConnections(Log loggingService, String realQueueName, String realQueueQmgr) throws DivertConfigurationException {
		
		// Starts as null so the catch below can refer to it even when the first connect throws.
		MQQueueManager stubQmgr = null;
		MQQueueManager sharedQmgr;
		
		// create the two queue manager connections
		try {
			stubQmgr = createQMConnection();
			sharedQmgr = createQMConnection();
		} catch (MQException e) {
			// If the second connect failed, only the first connection exists; sharedQmgr was never
			// assigned, so there is nothing else to release.
			disconnectLogError(stubQmgr);
			throw new DivertConfigurationException(MessageFormat.format(GHMessages.ZosDivertManager_failedToCreateQMConnection, realQueueName, MQErrorMapper.map(e)), e);
		}
		
		
		MQQueue stubQ;
		// create the stub queue first
		if (usingFixedQueues()) {
			try {
				// Example: real queue "APP.IN" with suffix ".STUB" opens the existing queue
				// "APP.IN.STUB" with the fixed stub options.
				stubQ = stubQmgr.accessQueue(realQueueName + fixedStubQueueSuffix, fixedStubQueueOpenOptions);
			} catch (MQException e) {
				disconnectLogError(stubQmgr);
				disconnectLogError(sharedQmgr);
				throw new DivertConfigurationException(MessageFormat.format(GHMessages.ZosDivertManager_failedToOpenFixedStubQueue, realQueueName + fixedStubQueueSuffix, MQErrorMapper.map(e)), e);
			}
		} else {
			try {
				// Creates a dynamic queue from the model queue on the stub connection, passing the
				// "AMQ.RIT.STUB." prefix string.
				stubQ = createQueue(stubQmgr, getStubQModelQName(), "AMQ.RIT.STUB.", stubModelQOpenOptions);
			} catch (MQException mqe) {
				disconnectLogError(stubQmgr);
				disconnectLogError(sharedQmgr);
				throw new DivertConfigurationException(MessageFormat.format(GHMessages.ZosDivertManager_failedToOpenDynamicStubQueue, getStubQModelQName(), MQErrorMapper.map(mqe)), mqe);
			}
		}
		
		// now connect to the 'real' queue
		MQQueue realQ;
		try {
			// use the qmgr name if one was given
			if (realQueueQmgr == null) {
				// With no queue manager name, the queue is resolved on the connected queue
				// manager.
				realQ = sharedQmgr.accessQueue(realQueueName, realQOpenOptions);
			} else {
				// The extra arguments are the target queue manager name, then a null dynamic queue
				// name and a null alternate user id.
				realQ = sharedQmgr.accessQueue(realQueueName, realQOpenOptions, realQueueQmgr, null, null);
			}
		} catch (MQException mqe) {
			// ensure that we cleanup the stub queue
			closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
			// The stub queue is closed before its queue manager is disconnected.
			disconnectLogError(stubQmgr);
			disconnectLogError(sharedQmgr);
			throw new DivertConfigurationException(MessageFormat.format(GHMessages.ZosDivertManager_failedToOpenSUTQueue, realQueueName, MQErrorMapper.map(mqe)), mqe);
		}
		
		
		// The fourth slot is left null; this manager opens no queue for it.
		DivertConnectionInfo connectionInfo = new DivertConnectionInfo(stubQmgr, sharedQmgr, stubQ, null, realQ);
		return connectionInfo;
	}
	
	@Override
	protected void closeQueueConnections(Log loggingService, DivertConnectionInfo connectionInfo) {
		// Only the stub and real queues are closed here.
		closeQueueLogError(loggingService, connectionInfo.stubQ, DivertQueueType.STUB);
		closeQueueLogError(loggingService, connectionInfo.realQ, DivertQueueType.REAL);
	}
	
	@Override
	public int getRealQOptionOptions() {
		// After setQueueOpenOptions this always includes MQOO_SET_ALL_CONTEXT.
		return realQOpenOptions;
	}
	
	@Override
	public void restartDeadDivert(Log loggingService, String divertId) throws MQException, DivertConfigurationException {
		// An unknown id yields null, which leads to the exception in the else branch.
		DivertInfo divertInfo = this.getDivertInfo(divertId);
		if (divertInfo != null) {
			// if the queue manager connection associated with the rule
			// configurator has died, we must recreate it
			synchronized (this.configurator) {
				// The check and the reset happen under one lock, so concurrent restarts sharing
				// this configurator can't both replace its connection.
				if (!this.configurator.isHealthy()) {
					this.configurator.reset(this.createQMConnection());
				}
			}
			
			// recreate the list of queue connections
			DivertConnectionInfo newConnectionInfo = createDivertConnections(loggingService, divertInfo.realQueueName, divertInfo.realQueueQmgr);
			
			ZosDivert divert;
			// if the old divert is still valid, then reset its connections;
			// only if the divert is totally dead should we create a new one.
			if (isValidDivert(divertInfo.divert)) {
				// Reusing the divert keeps its own state; only its queues are swapped for the
				// newly opened ones.
				divert = (ZosDivert) divertInfo.divert;
				divert.resetConnections(newConnectionInfo.stubQ, newConnectionInfo.realQ);
				// Messages collected before the restart are cleared from the reused divert.
				clearDivertedMessages(loggingService, divert);
			} else {
				divert = new ZosDivert(configurator, newConnectionInfo.stubQ, newConnectionInfo.realQ);
			}
			
			DivertInfo newDivertInfo = new DivertInfo(divert, divertInfo.realQueueName, newConnectionInfo, divertInfo.realQueueQmgr);
			// The stored entry is replaced under the same id before the divert starts.
			updateDivertInfo(divertId, newDivertInfo);
			
			// Started last, after the new connection info is stored.
			divert.start(loggingService);
		} else {
			throw new DivertConfigurationException(MessageFormat.format("Cannot restart dead divert. Unknown divert ID: {0}", divertId)); //$NON-NLS-1$
		}
	}

}
