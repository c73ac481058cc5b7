/*
 * Builds and tears down z/OS diverts for one real queue. create opens a stub queue on the stub
 * queue manager, either a fixed queue named from the real queue plus a suffix or a dynamic queue
 * from a model queue, then opens the real queue on the shared queue manager and wraps both in a
 * ZosDivert with the rule configurator. setQueueOpenOptions overrides the default open options;
 * fixed-queue mode depends on it having been called, because the fixed stub options and suffix
 * have no defaults. destroy first stops the divert, then closes the stub queue, drains leftover
 * diverted messages and closes the real queue.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default divert implementation for connecting to MQ z/OS
 */
public class ZosDivertFactory implements DivertFactory {

	/**
	 * Kinds of queue a divert holds; the label only appears in close-failure warnings.
	 */
	private enum DivertQueueType {
		STUB("stub"),
		DIVERTED("diverted message"),
		REAL("real");

		private final String qName;
		private DivertQueueType(String qName) {
			this.qName = qName;
		}

		public String getQName() {
			return this.qName;
		}
	}

	private static final int DEFAULT_MODEL_Q_OPEN_OPTIONS = MQC.MQOO_FAIL_IF_QUIESCING
																 | MQC.MQOO_INPUT_SHARED;
	private static final int DEFAULT_REAL_Q_OPEN_OPTIONS = MQC.MQOO_FAIL_IF_QUIESCING
																| MQC.MQOO_OUTPUT;

	private final String stubQueueModelQueue;
	private final DivertRuleConfigurator configurator;
	private final boolean republishUnhandled;
	/**
	 * Start at the defaults so create works before any call to setQueueOpenOptions.
	 */
	private int stubModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
	private int realQOpenOptions = DEFAULT_REAL_Q_OPEN_OPTIONS | MQC.MQOO_SET_ALL_CONTEXT;
	private final boolean useFixedQueues;
	private int fixedStubQueueOpenOptions;
	private String fixedStubQueueSuffix;

	/**
	 * Constructs a new instance.
	 *
	 * @param stubQueueModelQueue      the model queue to use for dynamic stub queues.
	 * @param configurator             the DivertRuleConfigurator used to add/remove rules.
	 * @param republishUnhandled       if true, messages that are unhandled will be republished,
	 *                                 otherwise they will be deleted.
	 * @param useFixedQueues           if true, a fixed stub queue is opened instead of a dynamic one.
	 */
	public ZosDivertFactory(String stubQueueModelQueue, DivertRuleConfigurator configurator, boolean republishUnhandled, boolean useFixedQueues) {
		this.stubQueueModelQueue = stubQueueModelQueue;
		this.configurator = configurator;
		this.republishUnhandled = republishUnhandled;
		this.useFixedQueues = useFixedQueues;
	}

	@Override
	public void setQueueOpenOptions(String stubModelQOpenOptions, String divertedModelQOpenOptions, String realQOpenOptions,
			String fixedStubQueueOpenOptions, String fixedStubQueueSuffix,
			String fixedDivertQueueOpenOptions, String fixedDivertQueueSuffix) {

		this.stubModelQOpenOptions = getQueueOpenOptions(stubModelQOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
		// The parsed or default value is then ORed with 0x800, so a user value without that bit
		// still gets it.
		this.realQOpenOptions = getQueueOpenOptions(realQOpenOptions, "pass through queue", DEFAULT_REAL_Q_OPEN_OPTIONS);

		// Ensure that the real Q is always opened with 'set all context' (0x800)
		this.realQOpenOptions |= 0x800;

		this.fixedStubQueueOpenOptions = getQueueOpenOptions(fixedStubQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
		// Stored as given; create appends it to the real queue name, so real queue Q with suffix
		// .STUB opens Q.STUB.
		this.fixedStubQueueSuffix = fixedStubQueueSuffix;

		getQueueOpenOptions(fixedDivertQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);

	}

	/**
	 * Trims and parses the string as a decimal int: " 12 " gives 12, "" gives defaultOptions
	 * silently, and "abc" logs a warning and also gives defaultOptions.
	 */
	private int getQueueOpenOptions(String openOptions, String optionsFor, int defaultOptions) {
		String options = openOptions.trim();
		if (options.length() > 0) {
			try {
				return Integer.parseInt(options);
			} catch (NumberFormatException e) {
				Logger.getLogger(getClass().getName()).warning(
							"Invalid openOptions value for " + optionsFor + " ("
							+ openOptions + ") reverting to default (" + defaultOptions + ")");
			}
		}
		return defaultOptions;
	}

	@Override
	public final Divert create(Log loggingService, MQQueueManager stubQmgr, MQQueueManager sharedQmgr, String realQueue)
																		throws DivertCreationException {
		MQQueue stubQ;

		//Use fixed queue or model queue for stub
		if(this.useFixedQueues)
		{
			try {
				stubQ = stubQmgr.accessQueue(realQueue + this.fixedStubQueueSuffix, this.fixedStubQueueOpenOptions);
			}
			catch (MQException e) {
				 throw new DivertCreationException("Failed to open queue for stub : " + realQueue + this.fixedStubQueueSuffix + ", rc=" + e.reasonCode, e);
			}
		}
		else
		{
			try {
				// The model queue yields a new dynamic queue whose name starts with AMQ.RIT.STUB.
				stubQ = createQueue(stubQmgr, this.stubQueueModelQueue, "AMQ.RIT.STUB.", this.stubModelQOpenOptions);
			} catch (MQException mqe) {
				throw new DivertCreationException("Failed to create queue for stub using model queue: " + this.stubQueueModelQueue + ", rc=" + mqe.reasonCode, mqe);
			}
		}

		// Connect to the real queue using the shared Queue Manager
		MQQueue realQ;
		try {
			// After setQueueOpenOptions, realQOpenOptions always includes the 0x800 bit.
			realQ = sharedQmgr.accessQueue(realQueue, this.realQOpenOptions);
		} catch (MQException mqe) {
			// The stub queue is already open, so it is closed before the failure is reported.
			closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB); // Close the stub queue
			throw new DivertCreationException("Failed to connect to real queue: "+ realQueue +", rc=" + mqe.reasonCode, mqe);
		}

		return new ZosDivert(this.configurator, stubQ, realQ);
	}

	@Override
	public void destroy(Log loggingService, Divert divertIn) {
		// Stop the divert first so that no further messages are diverted
		divertIn.stop(loggingService);

		// Queue cleanup applies only to ZosDivert instances; any other Divert is just stopped.
		if(divertIn instanceof ZosDivert){
			ZosDivert divert = (ZosDivert)divertIn;
			// Close the stub queue
			closeQueueLogError(loggingService, divert.getStubQueue(), DivertQueueType.STUB);

			// Runs while the real queue is still open; that queue is closed only afterwards.
			clearDivertedMessages(loggingService, divert);

			// Close the real queue
			closeQueueLogError(loggingService, divert.getRealQueue(), DivertQueueType.REAL);
		}
	}

	private void clearDivertedMessages(Log loggingService, ZosDivert divert) {
		// Clear out any leftover diverted messages
		int handledMessages = 0;
		// Either republish or delete, chosen by the constructor flag; the returned count drives
		// the warning below.
		if (this.republishUnhandled) {
			handledMessages = divert.clearUnhandledMessages(loggingService, true);
		} else {
			handledMessages = divert.clearUnhandledMessages(loggingService, false);
		}
		// Zero handled messages logs nothing; otherwise 1 gives "1 message deleted" and 3 with
		// republishing gives "3 messages passed through".
		if (handledMessages != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf(handledMessages) + " message");
			if (handledMessages > 1) {
				sb.append("s");
			}
			if (this.republishUnhandled) {
				sb.append(" passed through");
			} else {
				sb.append(" deleted");
			}
			loggingService.logWarning(sb.toString(), new Object[0]);
		}
	}

	/**
	 * Errors are logged rather than thrown, so destroy always goes on to its remaining steps.
	 */
	private void closeQueueLogError(Log loggingService, MQQueue queue, DivertQueueType type) {
		try {
			// Default close options apply to every queue except a dynamic diverted one.
			int options = 0;
			if(type == DivertQueueType.DIVERTED && !this.useFixedQueues){
				// delete the dynamic queue on close
				options = 1;
			}

			queue.setCloseOptions(options);
			queue.close();

		} catch (MQException mqce) {
			String msg = "Failed to close " + type.getQName() + " queue: " + queue.name + " (rc=" + mqce.reasonCode + ")";
			Logger.getLogger(ZosDivertFactory.class.getName()).log(Level.WARNING, msg, mqce);
			loggingService.logWarning(msg, new Object[0]);
		}
	}

	private static MQQueue createQueue(MQQueueManager qMgr, String modelQueue, String prefix, int openOptions) throws MQException {
		// Opening a model queue with a dynamic name of prefix plus "*" makes the queue manager
		// create a new queue and complete its name after the prefix.
		return qMgr.accessQueue(modelQueue,
						openOptions,
						null, // Use default queue manager name,
						prefix + "*",
						null); // no alternate user id
	}

	@Override
	public int getRealQOptionOptions() {
		// Reflects the last setQueueOpenOptions call, including the 0x800 bit, or the default if
		// it was never called.
		return this.realQOpenOptions;
	}

}
