/*
 * Records a queue by having ConfigureQMForIntercept reconfigure the queue manager so that a proxy
 * queue receives the monitored queue's messages, which a QListener then reads. createQListener
 * opens a connection, reconfigures, and builds a listener whose shutdown strategy later reverses
 * the configuration on its own connection. On the dynamic path the configurator returns the proxy
 * queue and the strategy keeps the open connection. On the static path the connection is closed at
 * once and the strategy opens a new one at shutdown. Setup and teardown failures become
 * EventMonitorExceptions combining a heading, a description and any MQException found in the cause
 * chain.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.control.ConfigureQMForIntercept;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NoSuchObjectException;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.control.pcf.exception.QmgrNameException;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.a3.mq.utils.QListenerShutdownStrategy;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records an MQ queue by configuring the queue manager to mirror its messages onto a queue that is listened to.
 */
public class MQMirrorQBasedRecorder extends MQSubscribeBasedRecorder {
	/**
	 * Used by the configurator only on the dynamic path, and given to the error builder so that a
	 * missing-object error can name it.
	 */
	private final String m_modelQueueName;
	/**
	 * Chooses between the two configure calls, the two QListener constructors and the deconfigure
	 * mode in doShutdown.
	 */
	private final boolean m_usingDynamicQueues;
	private final String m_openOptions;
	private final String m_prefix;
	/**
	 * Read once from the transport and passed to both configure and deconfigure.
	 */
	private final String m_pcfModelQueue;
	private final String m_pcfModelQueuePrefix;

	/**
	 * Overwritten by every createQListener call and read by X_reconfigure, so it holds the monitor
	 * ID of the latest call.
	 */
	private String monID;

	public MQMirrorQBasedRecorder(MQTransport mqTransport, boolean usingDynamicQueues, String modelQueueName, String openOptions, String prefix) throws EventMonitorException {
		super(mqTransport, usingDynamicQueues);
		m_modelQueueName = modelQueueName;
		m_usingDynamicQueues = usingDynamicQueues;
		m_openOptions = openOptions;
		m_prefix = prefix;
		m_pcfModelQueue = mqTransport.getPcfModelQueue();
		m_pcfModelQueuePrefix = mqTransport.getPcfModelQueuePrefix();
	}

	@Override
	protected QListener createQListener(String monitorID, String logicalCallbackQueueName, String proxyRecordQueueName, QListener.QRecv browse, MonitorEventListener mel) throws EventMonitorException {
		// Must be assigned before X_reconfigure, which passes monID to the configurator.
		monID = monitorID;
		MQQueueManager queueManager = X_createQueueManager(monitorID);

		// On failure X_reconfigure closes queueManager before throwing, so no cleanup is needed
		// here.
		MQQueue proxyQueue = X_reconfigure(queueManager, logicalCallbackQueueName, proxyRecordQueueName, mel);

		try {
			QListenerShutdownStrategy shutdownStrategy;
			//Chose the appropriate QListener construction parameters based on whether we are recording dynamic queues.
			if(m_usingDynamicQueues){
				// The strategy keeps this open connection and closes it before deconfiguring. The
				// proxy name comes from the queue the configurator created.
				shutdownStrategy = new MQMirrorQListenerShutdownStrategy(queueManager, logicalCallbackQueueName, proxyQueue.name, monitorID);
				// The listener reads the already opened proxy queue, wrapped by
				// JavaApiConnectionFactory, instead of opening it by name.
				return new QListener(getTransport(), logicalCallbackQueueName, JavaApiConnectionFactory.createQueue(proxyQueue), browse, shutdownStrategy);
			}else{
				X_closeQueueManager(queueManager);//we don't need one anymore, all necessary resources will be created in the shutdown strategy call.
				// A null connection makes doShutdown skip its close step and rely only on the
				// connection it opens itself.
				shutdownStrategy = new MQMirrorQListenerShutdownStrategy(null, logicalCallbackQueueName, proxyRecordQueueName, monitorID);
				return new QListener(getTransport(), logicalCallbackQueueName, proxyRecordQueueName, browse, shutdownStrategy, mel);
			}

		} catch (GHException e) {
			// A GHException from building the listener releases the connection and is reported
			// with the logical queue name.
			X_closeQueueManager(queueManager);
			throw new EventMonitorException(monitorID,
					"Could not mirrorq queue (" + logicalCallbackQueueName + "):", e);
		}
	}

	/**
	 * Returns the proxy MQQueue on the dynamic path, or null on the static path, where the
	 * listener opens proxyRecordQueueName itself. Each checked exception the configurator can
	 * raise picks a builder constructor by its type. Any of them closes the connection and throws
	 * an EventMonitorException headed with the logical queue name.
	 */
	private MQQueue X_reconfigure(MQQueueManager qm, String logicalCallbackQueueName, String proxyRecordQueueName, MonitorEventListener mel) throws EventMonitorException {

		ConfigureQMForIntercept configurator = new ConfigureQMForIntercept(new QueueManagerAdministratorFactory(qm));
		EventMonitorExceptionBuilder builder;
		try {
			if(m_usingDynamicQueues){
				return configurator.configure(logicalCallbackQueueName, m_modelQueueName, m_openOptions, m_prefix, monID, mel, m_pcfModelQueue, m_pcfModelQueuePrefix);
			}
			// The true argument matches the !m_usingDynamicQueues value that doShutdown gives
			// deconfigure, so setup and teardown run in the same mode.
			configurator.configure(logicalCallbackQueueName, proxyRecordQueueName, true, monID, mel, m_pcfModelQueue, m_pcfModelQueuePrefix);
			return null;
		} catch (MQException e) {
			// Only MQException failures receive both queue names, so the hint text can refer to
			// them.
			builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName, m_modelQueueName);
		} catch (IOException e) {
			builder = new EventMonitorExceptionBuilder(e);
		} catch (NoSuchObjectException e) {
			builder = new EventMonitorExceptionBuilder(e);
		} catch (MQCommunicationsFailure e) {
			builder = new EventMonitorExceptionBuilder(e);
		} catch (NotMQ7Exception e) {
			builder = new EventMonitorExceptionBuilder(e);
		} catch (QmgrNameException e) {
			builder = new EventMonitorExceptionBuilder(e);
		} catch (QueueInUseException e){
			// The proxy queue name is shown in the message where the queue name would
			// be.
			builder = new EventMonitorExceptionBuilder(e, proxyRecordQueueName);
		} catch (ConfigurationException e) {
			builder = new EventMonitorExceptionBuilder(e);
		}

		// Reached only through one of the catch blocks, so builder has always been assigned here.
		X_closeQueueManager(qm);
		throw builder.heading(
				"Could not start monitoring of " + logicalCallbackQueueName + ".")
				.build();
	}

	/**
	 * Any exception from the transport, checked or unchecked, is wrapped together with the monitor
	 * ID.
	 */
	private MQQueueManager X_createQueueManager(String monitorID) throws EventMonitorException {
		try {
			return getTransport().createQueueManager();
		} catch( Exception e ) {
			throw new EventMonitorException(monitorID, "Failed to open a new QueueManager", e);
		}
	}

	/**
	 * close runs before disconnect. If close throws, disconnect is not attempted, and the failure
	 * is logged as a warning instead of thrown, so callers on error paths keep their own
	 * exception.
	 */
	private void X_closeQueueManager(MQQueueManager queueManager) {
		try{
			queueManager.close();
			queueManager.disconnect();
		}catch(MQException ex){
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to close queueManager", ex);
		}
	}

	/**
	 * Collects a description and an optional MQException for a single failure, then build() joins
	 * them under the heading. There is one constructor per failure type, so the catch blocks
	 * select the message by exception type.
	 */
	private static class EventMonitorExceptionBuilder{
		private MQException mqException;
		private String heading;
		private String description;

		/**
		 * Each applicable hint is wrapped by the separator message and inserted into the
		 * with-hints template, and both hints can appear together. modelQueueName is null on the
		 * shutdown path, so the model-queue hint can only appear during setup.
		 */
		public EventMonitorExceptionBuilder(MQException mqe, String queueName, String modelQueueName){
			List<String> errorHints = new ArrayList<>();
			// reason code 2085: unknown object name
			if(modelQueueName != null && mqe.reasonCode == 2085){
				errorHints.add(MessageFormat.format(GHMessages.MQMirrorQBasedRecorder_checkModelQueueExistsProblemHint, modelQueueName));
			}
			if(mqe.getReason() == MQC.MQRC_NO_MSG_AVAILABLE){
				errorHints.add(GHMessages.MQMirrorQBasedRecorder_checkCommandServerRunningProblemHint);
			}

			if(!errorHints.isEmpty()){
				StringBuilder stringBuilder = new StringBuilder();
				for(String hint : errorHints){
					stringBuilder.append(MessageFormat.format(GHMessages.MQMirrorQBasedRecorder_problemHintWithSeparator, hint));
				}
				this.description = MessageFormat.format(GHMessages.MQMirrorQBasedRecorder_problemRecordingQueueWithHints, queueName, stringBuilder.toString());
			}else{
				this.description = MessageFormat.format(GHMessages.MQMirrorQBasedRecorder_problemRecordingQueue, queueName);
			}
			X_setMQExceptionData(mqe);
		}

		/**
		 * No cause chain is searched here, so only the IOException's own message is shown.
		 */
		public EventMonitorExceptionBuilder(IOException ioe) {
			description = ioe.getMessage();
		}

		public EventMonitorExceptionBuilder(MQCommunicationsFailure e) {
			description = "There was a failure coummunicating with the Queue Manager";
			// Searches the cause chain for an MQException whose message build() appends.
			X_setMQExceptionData(e);
		}

		public EventMonitorExceptionBuilder(NotMQ7Exception e) {
			description = "The recording type of this transport is Mirror Queues, this is only supported if the Queue Manager to which you are connecting is version 7.";
			X_setMQExceptionData(e);
		}

		public EventMonitorExceptionBuilder(NoSuchObjectException e) {
			description = e.getMessage();
			X_setMQExceptionData(e);
		}

		public EventMonitorExceptionBuilder(QmgrNameException e) {
			description = e.getMessage();
			X_setMQExceptionData(e);
		}

		public EventMonitorExceptionBuilder(ConfigurationException e) {
			description = e.getMessage();
			X_setMQExceptionData(e);
		}

		public EventMonitorExceptionBuilder(QueueInUseException e, String queueName) {
			description = "Integration Tester could not remove the queue (" + queueName + ") because it is " +
					"currently in use.  This may be because a application has " +
					"an open connection, this needs to be closed in order to allow Integration Tester to " +
					"remove the queue";
			X_setMQExceptionData(e);
		}

		/**
		 * Must be called before build, because new StringBuilder(String) throws
		 * NullPointerException when given null.
		 */
		public EventMonitorExceptionBuilder heading(String heading) {
			this.heading = heading;
			return this;
		}

		/**
		 * For example, heading "H", description "D" and MQException message "M" give
		 * "H\n\nD\n\nM". With no description the result is "H\n\nM", and with neither it is
		 * "H\n\n".
		 */
		public EventMonitorException build() {
			StringBuilder sb = new StringBuilder(heading);
			sb.append("\n\n");
			if (description != null)
				sb.append(description);
			if (mqException != null) {
				if (description != null)
					sb.append("\n\n");
				sb.append(mqException.getMessage());
			}

			return new EventMonitorException(sb.toString());
		}

		/**
		 * Selected at compile time for arguments typed as MQException, which are stored directly.
		 */
		private void X_setMQExceptionData(MQException mqe) {
			this.mqException = mqe;
		}
		/**
		 * Follows getCause links and stores every MQException it meets, so the deepest one found
		 * is kept. The visited set ends the walk if a cause chain loops back to an earlier
		 * throwable.
		 */
		private void X_setMQExceptionData(Throwable t) {
			Set<Throwable> visited = new HashSet<>();

			while(t != null && !visited.contains(t)){
				visited.add(t);
				if (MQException.class.isAssignableFrom(t.getClass())) {
					X_setMQExceptionData((MQException)t);
				}
				t = t.getCause();
			}
		}
	}

	/**
	 * Reverses the intercept configuration when the listener shuts down, using a connection of its
	 * own. As an inner class it reads the outer recorder's dynamic-queue flag and PCF model queue
	 * settings.
	 */
	private class MQMirrorQListenerShutdownStrategy implements QListenerShutdownStrategy {
		/**
		 * Set in the finally block, so the strategy reports completion even when deconfiguring
		 * failed, and later doShutdown calls do nothing.
		 */
		private final AtomicBoolean shutdownComplete = new AtomicBoolean(false);
		private final MQQueueManager queueManager;
		private final String logicalCallbackQueueName;
		private final String proxyRecordQueueName;
		private final String monitorId;

		private MQMirrorQListenerShutdownStrategy(MQQueueManager Qmgr, String logicalCallbackQueueName, String proxyRecordQueueName, String monitorId){
			this.queueManager = Qmgr;
			this.logicalCallbackQueueName = logicalCallbackQueueName;
			this.proxyRecordQueueName = proxyRecordQueueName;
			this.monitorId = monitorId;
		}

		@Override
		public void notifyShutdownException(Exception e) {
			onException(monitorId, e);
		}

		@Override
		public boolean isShutdownComplete() {
			return shutdownComplete.get();
		}

		@Override
		public void doShutdown() {
			EventMonitorExceptionBuilder builder = null;
			MQQueueManager qmgr = null;//need another connection for the new shutdown strategy.

			try {
				if(!shutdownComplete.get()){
					// Only the dynamic path leaves a connection here; the static path passes null.
					if(queueManager != null){
						// Close the current connection in preparation for the deconfigure logic in the configurator.
						X_closeQueueManager(queueManager);
					}

					// A new connection is always opened for deconfiguring and is closed in the
					// finally block.
					qmgr = getTransport().createQueueManager();

					ConfigureQMForIntercept configurator = new ConfigureQMForIntercept(new QueueManagerAdministratorFactory(qmgr));
					configurator.deconfigure(logicalCallbackQueueName, proxyRecordQueueName, !m_usingDynamicQueues, m_pcfModelQueue, m_pcfModelQueuePrefix);
				}
			} catch (MQException e) {
				builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName, null);
			} catch (IOException e) {
				builder = new EventMonitorExceptionBuilder(e);
			} catch (MQCommunicationsFailure e) {
				builder = new EventMonitorExceptionBuilder(e);
			} catch (NotMQ7Exception e) {
				builder = new EventMonitorExceptionBuilder(e);
			} catch (QueueInUseException e) {
				builder = new EventMonitorExceptionBuilder(e, proxyRecordQueueName);
			} catch (Exception e) {
				// Other exceptions are reported and logged at once without a builder, so the block
				// after finally does nothing for them.
				notifyShutdownException(e);
				Logger.getLogger(MQMirrorQBasedRecorder.class.getName()).log(Level.SEVERE, "Failure to deconfigure mirrorq queue (" + logicalCallbackQueueName + "):", e);
			} finally {
				shutdownComplete.set(true);
				if(qmgr != null){
					X_closeQueueManager(qmgr);
				}
			}

			// Mapped failures are logged and reported only after the finally block has closed the
			// connection and marked shutdown complete.
			if(builder != null){
				EventMonitorException e = builder
						.heading("Could not deconfigure monitoring of " + logicalCallbackQueueName + ".")
						.build();

				Logger.getLogger(MQMirrorQBasedRecorder.class.getName()).log(Level.SEVERE, "Failure to deconfigure mirrorq queue (" + logicalCallbackQueueName + "):", e);
				notifyShutdownException(e);
			}
		}
	}
}
