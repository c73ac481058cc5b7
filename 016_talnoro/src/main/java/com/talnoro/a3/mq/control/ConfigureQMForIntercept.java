/*
 * Registers and removes message-recording rules in an intercept namelist on a queue manager,
 * reached through a QueueManagerAdministrator that the injected factory creates for each call.
 * Both public configure overloads wrap a RecordingQueuePreparation, set isMirrorQueuing and
 * delegate to the private configure. That method takes the namelist lock, prepares the recording
 * queue, and appends a triple (encoded pattern, recording queue, queue manager) to each relevant
 * namelist, pruning triples whose queue has gone. On z/OS it then puts a notice on a command
 * queue. deconfigure removes the matching triple and can delete the recording queue.
 * isMirrorQueuing and isSharedQueue are instance fields rewritten on every call, so calls running
 * concurrently on one instance share them.
 */
package com.talnoro.a3.mq.control;

import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.NamelistCorruptedException;
import com.talnoro.a3.mq.control.pcf.exception.QmgrNameException;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * This class configures the QM to intercept the message flow from the
 * QUEUES returned by the given pattern.
 */

public class ConfigureQMForIntercept {

    private final Logger LOGGER = Logger.getLogger(ConfigureQMForIntercept.class.getName());

	/**
	 * First field of every z/OS notification; when a rule is added, the pattern, queue and queue
	 * manager follow it, separated by commas.
	 */
	private static final String GH_ZOS_DUPLICATE = "DUPLICATE";

    /**
     * getNamelistName upper-cases this on z/OS, and the lock, lookups and alters all go through
     * that method so they name the same list.
     */
    private static final String GH_INTERCEPT_NAMELIST_NAME = "com.zaldarex.intercept";
	/**
	 * Base command queue name; with shared queue support a ".<queue manager>" suffix is added per
	 * member.
	 */
	public static final String GH_COMMAND_QUEUE = "COM.ZALDAREX.COMMAND.QUEUE";


	/**
	 * Access to this queue is verified instead of the pattern itself when the encoded pattern
	 * starts with "%", as every blank or wildcard pattern does after encodeRegex.
	 */
	public static final String GH_GENERIC_AUTH_QUEUE = "COM.ZALDAREX.ALLOW.GENERIC.QNAMES";

	/**
	 * Disposition codes passed to the administrator; this class uses only SHARED for queue checks,
	 * COPY for namelist reads and GROUP for namelist writes.
	 */
	public static final int MQQSGD_Q_MGR = 0;
	public static final int MQQSGD_COPY = 1;
	public static final int MQQSGD_SHARED = 2;
	public static final int MQQSGD_GROUP = 3;
	public static final int MQQSGD_PRIVATE = 4;
	public static final int MQQSGD_LIVE = 6;


	private final QueueManagerAdministratorFactory qmAdministratorFactory;
	private final Base64 base64 = new Base64();

	/**
	 * Set by each public configure overload before delegating, and read by the private configure
	 * to choose prepare or prepareShared and which namelists to touch.
	 */
	private boolean isMirrorQueuing = false;
	/**
	 * Recomputed on every private configure call from whether the raw pattern names a shared
	 * queue.
	 */
	private boolean isSharedQueue = false;

	public ConfigureQMForIntercept(QueueManagerAdministratorFactory qmAdministratorFactory) {
		this.qmAdministratorFactory = qmAdministratorFactory;
	}

	/**
	 * Configures recording to a dynamic queue created from the given model queue
	 * and returns that queue.
	 */
	public MQQueue configure(final String pattern, final String modelQueueName, final String modelQueueOpenOptions, final String prefix,
	                         final String monitorID, final MonitorEventListener mel, final String pcfModelQueue, final String pcfModelQueuePrefix) throws MQException, ConfigurationException, IOException {
	    // An anonymous class cannot assign a local, so the created queue is passed out through
	    // this one-element array and read after configure returns.
	    final MQQueue[] recordingQueueHolder = new MQQueue[1];
		final RecordingQueuePreparation queuePrep = new RecordingQueuePreparation() {
            public String prepare(final QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException {
                final MQQueue recordingQueue = qmAdministrator.createTemporaryQueue(modelQueueName, modelQueueOpenOptions, prefix);
                recordingQueueHolder[0] = recordingQueue;
                LOGGER.log(Level.FINE, "Created dynamic queue for recording: "+recordingQueue.name);
                return recordingQueue.name;
            }
            // prepareShared is chosen only when isMirrorQueuing is true, and this overload sets it
            // to false.
            public String prepareShared(final QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException {
                return null;
            }
        };

        // Must be set before delegating, because the private configure reads it to choose the
        // preparation and the namelist targets.
        isMirrorQueuing = false;
        configure(pattern, queuePrep, monitorID, mel, pcfModelQueue, pcfModelQueuePrefix);
		return recordingQueueHolder[0];
	}

	/**
	 * Sets up a mirror queue to intercept messages from the queues specified by
	 * the regex pattern and paste them to the specified recording queue
	 */
	public void configure(final String regex, final String recordingQueueName, final boolean purgeQueueOnStart, final String monitorID, final MonitorEventListener mel, final String pcfModelQueue, final String pcfModelQueuePrefix)
			throws MQException, ConfigurationException, IOException {

        // The recording queue is created as a local queue only if missing, and its messages are
        // deleted on every call when purgeQueueOnStart is true, even when the queue already
        // existed.
        final RecordingQueuePreparation queuePrep = new RecordingQueuePreparation() {
            public String prepare(final QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException {
                if (!qmAdministrator.checkQueueExists(recordingQueueName)) {
                    qmAdministrator.createLocalQueue(recordingQueueName);
                    LOGGER.log(Level.FINE, "Created local queue for recording: "+recordingQueueName);

                }
                if (purgeQueueOnStart) {
                    qmAdministrator.deleteMessagesFromQueue(recordingQueueName);
                }
                return recordingQueueName;
            }

            public String prepareShared(final QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException {
                // The existence check uses the shared disposition, so a same-named non-shared
                // queue does not stop a shared one from being created.
                if (!qmAdministrator.checkQueueExists(recordingQueueName, MQQSGD_SHARED)) {
                    qmAdministrator.createSharedQueue(recordingQueueName);
                    LOGGER.log(Level.FINE, "Created shared queue for recording: "+recordingQueueName);
                }
                if (purgeQueueOnStart) {
                    qmAdministrator.deleteMessagesFromQueue(recordingQueueName);
                }
                return recordingQueueName;
            }
        };

        isMirrorQueuing = true;
        configure(regex, queuePrep, monitorID, mel, pcfModelQueue, pcfModelQueuePrefix);

	}

    /*
     * Shared implementation of the public configure methods: adds the recording
     * rule to the intercept namelist(s) and notifies z/OS of the change.
     */
    private void configure(final String regex, final RecordingQueuePreparation queuePrep, final String monitorID, final MonitorEventListener mel, final String pcfModelQueue,
			final String pcfModelQueuePrefix) throws MQException, ConfigurationException, IOException {

        LOGGER.log(Level.FINE, "Configuring QM for recording with regex: "+regex);

		// The encoded form is both what is stored in the namelist and what existing entries are
		// compared against.
		final String encodedRegex = encodeRegex(regex);

		// Stays plain DUPLICATE unless a new rule is added, so an unchanged namelist still sends a
		// bare notice.
		String notifyZOSMessageData = GH_ZOS_DUPLICATE;

		QueueManagerAdministrator qmAdministrator = null;

		try {

	        qmAdministrator = qmAdministratorFactory.create(pcfModelQueue, pcfModelQueuePrefix);



			// The lock is taken before the name check, so a QmgrNameException still reaches the
			// finally block that releases it.
			qmAdministrator.obtainNamelistLock(getNamelistName(qmAdministrator));

			// Check QMgr name - if we don't have what we consider to be a QMgr name
	        // then we cannot create the namelist and alterQMgr fails as well
	        if ((qmAdministrator.getName() == null) || (qmAdministrator.getName().equals(""))) {
	            throw new QmgrNameException();
	        }

            // Ensure that the user has permissions to connect to the service queues on zOS
			if (qmAdministrator.iszOS()) {
	            if ( encodedRegex.startsWith("%") ) {
	                qmAdministrator.verifyQueueAccess(GH_GENERIC_AUTH_QUEUE, 32);
	            } else {
	                qmAdministrator.verifyQueueAccess(encodedRegex, 32);
	            }
	        }

	        // Create namelist if needed
	        if ((qmAdministrator.getQsgName().isEmpty() | !qmAdministrator.isSharedQueueSupportEnabled()) & (!qmAdministrator.checkNamelistExists(getNamelistName(qmAdministrator)))) {
	            // The single shared namelist is created only when the queue manager is outside a
	            // sharing group or lacks shared support, and the list is missing; with | and &
	            // every check in the condition is evaluated.
	            qmAdministrator.createNameList(getNamelistName(qmAdministrator));
	        }

			//Establish if rule is targeting a shared queue or not
		    isSharedQueue = regex != null & !qmAdministrator.getQsgName().isEmpty() ? qmAdministrator.checkQueueExists(regex, MQQSGD_SHARED) : false;

	        //Shared queue recording from all QMgrs is only available for mirror queuing, so warn otherwise
	        if( qmAdministrator.isSharedQueueSupportEnabled() & !isMirrorQueuing) {

	            // The warning goes both to the monitor listener under monitorID and to the log.
	            final String msgText = "Recording messages from all QMGRs to a shared queue is only supported for mirror queue recording. If any queues being recorded are shared queues, only messages from " + qmAdministrator.getLocalQMName() + " will be captured.";
                mel.information(monitorID, msgText, 1, null);
	            LOGGER.log(Level.WARNING, msgText);
	        }

	        //Warn when the QMgr is in a queue sharing group but shared queue support is not configured
	        if( !qmAdministrator.isSharedQueueSupportEnabled() & !qmAdministrator.getQsgName().isEmpty() ) {
	            final String msgText = qmAdministrator.getLocalQMName() +
	                " is part of queue sharing group, however, shared queue support is not configured. If any queues being recorded are shared queues, only messages from " + qmAdministrator.getLocalQMName() + " will be captured.";
	            mel.information(monitorID, msgText, 1, null);
	            LOGGER.log(Level.WARNING, msgText);
	        }

	        // The shared preparation runs only when shared support, mirror queuing and a shared
	        // target queue all hold; every other case uses prepare.
	        final String recordingQueueName = qmAdministrator.isSharedQueueSupportEnabled() && isMirrorQueuing && isSharedQueue ? queuePrep.prepareShared(qmAdministrator) : queuePrep.prepare(qmAdministrator);


	        LOGGER.log(Level.FINE, "Configuring recording to queue: "+recordingQueueName);

	        ArrayList<String> qmgrs;

	        if(isMirrorQueuing & qmAdministrator.isSharedQueueSupportEnabled() & isSharedQueue) {
	            // A shared queue under mirror queuing gets one namelist entry per group member;
	            // every other case gets a single entry.
	            qmgrs = qmAdministrator.getListOfQmgrsInGroup();
	        } else {
	            //Just create the entry for the local qm and update the namelist
	            if(qmAdministrator.isSharedQueueSupportEnabled()) {
	                qmgrs = new ArrayList<>();
	                qmgrs.add(qmAdministrator.getLocalQMName());
	            } else {
	                //For non shared queue support the namelist name does not depend on the QMgr
	                qmgrs = new ArrayList<>();
	                // Without shared support there is one unsuffixed namelist, and getName fills
	                // the third field of the triple.
	                qmgrs.add(qmAdministrator.getName());
	            }

	        }

	        // Each queue manager has its own namelist when shared support is on, named with a
	        // suffix, for example "com.zaldarex.intercept.QM1". Without shared support there is
	        // one list whose third field is the connection name.
	        for(String nlQmgr : qmgrs) {

		        // Stays empty without shared support, so the corruption message names the bare
		        // namelist.
		        String nlSuffix = "";

		        final NamelistDetails namelist;
		        if(qmAdministrator.isSharedQueueSupportEnabled()) {
		            nlSuffix = "." + nlQmgr;
		            // Per-member lists are read with the COPY disposition and written back with
		            // GROUP.
		            namelist = qmAdministrator.getNamelistDetails(getNamelistName(qmAdministrator) + nlSuffix,MQQSGD_COPY);
		        } else {
		            namelist = qmAdministrator.getNamelistDetails(getNamelistName(qmAdministrator));
		        }

				List<String> names = namelist.getNames();

				// Entries are stored as triples; for example 7 names gives 7 % 3 = 1, and the
				// whole call fails before anything is altered.
				if (names.size() % 3 != 0) {
					LOGGER.log(Level.WARNING, "Number of namelist entries unexpected. Cannot configure for recording. Number of entries: "+names.size());
					throw new NamelistCorruptedException(MessageFormat.format(GHMessages.ConfigureQMForIntercept_invalidNumberOfNamelistEntries, getNamelistName(qmAdministrator) + nlSuffix));
				}


				boolean ruleExists = false;

				// Holds the starting index of each triple to drop, in ascending order because k
				// only increases.
				List<Integer> invalidEntriesToRemoveIndices = new ArrayList<>();
				for (int k = 0; k < names.size(); k += 3) {
					final String existingRegex = names.get(k);
					final String mirrorQueueName = names.get(k + 1);

					// A rule matches on pattern and queue only; the queue manager field at k + 2
					// is not compared.
					if (existingRegex.equals(encodedRegex) && recordingQueueName.equals(mirrorQueueName)) {
						// The rule actually exists
						ruleExists = true;
						LOGGER.log(Level.FINE, "Recording rule already exists in namelist");
					}

					// remove rules that reference non-existent queues - applying the remove to the whole rule entry
					if (!qmAdministrator.checkQueueExists(mirrorQueueName)) {
						// The triple is removed even if it is the matching rule, but a prepared
						// recording queue normally exists by now.
						invalidEntriesToRemoveIndices.add(k);
						LOGGER.log(Level.INFO, "Namelist recording rule contains non-existent queue: "+mirrorQueueName);
					}
				}

				// remove invalid rules entries starting with the largest index first
				if ((invalidEntriesToRemoveIndices.size() > 0) || (!ruleExists)) {

					// Removal runs from the largest index down so earlier indices stay valid: with
					// bad triples at 0 and 6 in nine names, 6..8 goes first, then 0..2; in the
					// other order the second triple would have shifted to 3.
					for (int i = invalidEntriesToRemoveIndices.size() - 1; i >= 0 ; i--) {
						final int invalidRuleIndex = invalidEntriesToRemoveIndices.get(i);
						LOGGER.log(Level.FINE, "Removing invalid namelist rule starting from entry: "+invalidRuleIndex);
						// Clearing the subList view removes the three entries from names itself.
						names.subList(invalidRuleIndex, invalidRuleIndex + 3).clear();
					}

					if (!ruleExists) {
						LOGGER.log(Level.FINE, "Adding new recording rule to namelist");
						// The new triple is appended after the pruning, so it always lands at the
						// end.
						names.add(encodedRegex);
						names.add(recordingQueueName);
						names.add(nlQmgr);
						// For example "DUPLICATE,%QSo_,REC.Q,QM1"; the value is not reset per
						// namelist, so a later list that is only pruned reuses it.
						notifyZOSMessageData = String.format("%s,%s,%s,%s",GH_ZOS_DUPLICATE, encodedRegex, recordingQueueName, nlQmgr);
					}

					if(qmAdministrator.isSharedQueueSupportEnabled()) {
					    qmAdministrator.alterNamelist(getNamelistName(qmAdministrator) + nlSuffix, names, MQQSGD_GROUP);
					} else {
					    qmAdministrator.alterNamelist(getNamelistName(qmAdministrator), names);
					}
					// Sent once per altered namelist to that namelist's queue manager; refreshAll
					// is false here.
					notifyNamelistChangeForZOS(qmAdministrator, nlQmgr, false, notifyZOSMessageData);
				}
	        }
		} finally {
			// Null when the factory failed; otherwise the lock is released and the connection
			// closed, whatever the outcome.
			if (qmAdministrator != null) {
			    qmAdministrator.releaseNamelistLock(getNamelistName(qmAdministrator));
			    qmAdministrator.disconnect();
            }
		}

	}

    /**
     * Removes the first triple matching the encoded pattern and the trimmed queue from each
     * namelist, sends one z/OS notice, then optionally purges and deletes the recording queue;
     * recordingQueue must be non-null. A QueueInUseException is raised when the delete fails with
     * reason 4004.
     */
    public void deconfigure(String regex, final String recordingQueue, final boolean deleteQueue, final String pcfModelQueue,
            final String pcfModelQueuePrefix) throws MQException, ConfigurationException, IOException, QueueInUseException {
        // Encoded with the same scheme as configure, so the stored form can be matched.
        regex = encodeRegex(regex);
        final String recordingQueueName = recordingQueue.trim();

        String notifyZOSMessageData = GH_ZOS_DUPLICATE;

        QueueManagerAdministrator qmAdministrator = null;

        try {
            qmAdministrator = qmAdministratorFactory.create(pcfModelQueue, pcfModelQueuePrefix);

            qmAdministrator.obtainNamelistLock(getNamelistName(qmAdministrator));

            // if neither SQG config or namelist exists, then we cannot deconfigure
            if (!qmAdministrator.isSharedQueueSupportEnabled() & !qmAdministrator.checkNamelistExists(getNamelistName(qmAdministrator))) {
                // Returning here still runs the finally block, which releases the lock and
                // disconnects.
                return;
            }

            ArrayList<String> qmgrs;

            // Passed as refreshAll, so with shared support every member's command queue is
            // notified.
            boolean isSQGCompatible;
            // check if it shared queue compatible config
            if (qmAdministrator.isSharedQueueSupportEnabled()) {
                isSQGCompatible = true;
                // Unlike configure, this visits every member's namelist, whatever the type of the
                // recording queue.
                qmgrs = qmAdministrator.getListOfQmgrsInGroup();
            } else {
                isSQGCompatible = false;
                qmgrs = new ArrayList<>();
                qmgrs.add(qmAdministrator.getName());
            }

            for (String nlQmgr : qmgrs) {
                String nlSuffix = "";
                final NamelistDetails namelist;
                if (qmAdministrator.isSharedQueueSupportEnabled()) {
                    nlSuffix = "." + nlQmgr;
                    namelist = qmAdministrator.getNamelistDetails(getNamelistName(qmAdministrator) + nlSuffix,MQQSGD_COPY);
                } else {
                    namelist = qmAdministrator.getNamelistDetails(getNamelistName(qmAdministrator));
                }

                final List<String> names = namelist.getNames();

                // Stays -1 when no triple matches; only the first match is removed.
                int index = -1;
                for (int k = 0; k < names.size(); k += 3) {
                    final String name = names.get(k);
                    if (name.equals(regex)) {
                        final String mirrorToQueue = names.get(k + 1);
                        if (recordingQueueName.equals(mirrorToQueue)) {
                            index = k;
                            break;
                        }
                    }
                }

                if (index != -1) {
                    // Three removals at one index drop pattern, queue and queue manager, because
                    // each removal shifts the rest down.
                    names.remove(index);
                    names.remove(index);
                    names.remove(index);
                    if(qmAdministrator.isSharedQueueSupportEnabled()) {
                        qmAdministrator.alterNamelist(getNamelistName(qmAdministrator) + nlSuffix, names, MQQSGD_GROUP);
                    } else {
                        qmAdministrator.alterNamelist(getNamelistName(qmAdministrator), names);
                    }
                }
            }
            // Sent even when no namelist changed, always with the bare DUPLICATE text.
            notifyNamelistChangeForZOS(qmAdministrator, null, isSQGCompatible, notifyZOSMessageData);

            if (deleteQueue) {

                boolean recordingQueueExists = false;
                boolean isSharedRecordingQueue = false;
                // Inside a sharing group the shared disposition is tried first, and the local
                // check only if no shared queue exists.
                if (qmAdministrator.getQsgName().isEmpty()) {
                    recordingQueueExists = qmAdministrator.checkQueueExists(recordingQueueName);
                } else {
                    // in theory the queue would be a shared queue, however, checkQueueExists will determine that
                    if (qmAdministrator.checkQueueExists(recordingQueueName, MQQSGD_SHARED)) {
                        isSharedRecordingQueue = true;
                        recordingQueueExists = true;
                    } else {
                        recordingQueueExists = qmAdministrator.checkQueueExists(recordingQueueName);
                    }
                }

                if (recordingQueueExists) {
                    // The queue is emptied before the delete is attempted.
                    qmAdministrator.deleteMessagesFromQueue(recordingQueueName);
                    //Handle any shared queues
                    try {
                        if(isSharedRecordingQueue) {
                            qmAdministrator.deleteQueue(recordingQueueName,MQQSGD_SHARED);
                        } else {
                            qmAdministrator.deleteQueue(recordingQueueName);
                        }
                    } catch (final MQException e) {
                        // reason code 4004: the queue is in use
                        if (e.reasonCode == 4004) {
                            throw new QueueInUseException(recordingQueueName);
                        }
                        // Any other reason code is rethrown unchanged.
                        throw e;
                    }
                }
            }

        } finally {
            if (qmAdministrator != null) {
                qmAdministrator.releaseNamelistLock(getNamelistName(qmAdministrator));
                qmAdministrator.disconnect();
            }
        }
    }

	/**
	 * Does nothing off z/OS. It puts one string message on each group member's command queue when
	 * refreshAll is set. Otherwise, with shared support it puts one on the suffixed queue of
	 * qmName, or of the local queue manager when qmName is blank. Without shared support it uses
	 * the unsuffixed command queue.
	 */
	private void notifyNamelistChangeForZOS(
			final QueueManagerAdministrator qmAdministrator, final String qmName, final boolean refreshAll, final String messageData)
			throws MQException, IOException {
		if (qmAdministrator.iszOS()) {
			// Opened for output only, and the open fails if the queue manager is quiescing.
			int sendOptions = MQC.MQOO_OUTPUT | MQC.MQOO_FAIL_IF_QUIESCING;

			//put onto the command queues of all qmgrs in the group
			if(refreshAll) {
	            // Each group member listens on its own command queue, named with a suffix, for
	            // example "COM.ZALDAREX.COMMAND.QUEUE.QM1".
	            for(String cmdQueueSuffix : qmAdministrator.getListOfQmgrsInGroup()) {
	                String cmdQueue = GH_COMMAND_QUEUE.concat(".").concat(cmdQueueSuffix);
	                final MQQueue queue = qmAdministrator.getQM().accessQueue(cmdQueue, sendOptions);

	                final MQMessage message = new MQMessage();
	                // The message is marked as string format so the receiver reads messageData as
	                // text.
	                message.format = MQC.MQFMT_STRING;

	                message.writeString(messageData);
	                queue.put(message);
	                queue.close();
	            }
			} else {
	            //Else just put message on one qmgr
	            if(qmAdministrator.isSharedQueueSupportEnabled()) {
	                //determine queue for the applicable queue manager
	                String cmdQueue = StringUtils.isNotBlank(qmName) ?
	                        GH_COMMAND_QUEUE.concat(".").concat(qmName) :
	                        GH_COMMAND_QUEUE.concat(".").concat(qmAdministrator.getLocalQMName());

	                // With qmName "QM1" this opens "COM.ZALDAREX.COMMAND.QUEUE.QM1".
	                final MQQueue queue = qmAdministrator.getQM().accessQueue(cmdQueue, sendOptions);

	                final MQMessage message = new MQMessage();
	                message.format = MQC.MQFMT_STRING;

	                message.writeString(messageData);
	                queue.put(message);
	                queue.close();
	            } else {
	                //namelist behaviour
        			final MQQueue queue = qmAdministrator.getQM().accessQueue(GH_COMMAND_QUEUE, sendOptions);

        			final MQMessage message = new MQMessage();
        			message.format = MQC.MQFMT_STRING;

        			message.writeString(messageData);
        			queue.put(message);
        			queue.close();
	            }
			}
		}
	}

	/**
	 * A blank pattern becomes "%", and one without '*' is returned unchanged. Otherwise the
	 * US-ASCII bytes are Base64-encoded and prefixed with "%", with '+' turned into '.' and '='
	 * into '_'. For example "A*" gives bytes 0x41 0x2A, encoded as "QSo=", so the result is
	 * "%QSo_". Characters outside US-ASCII become '?' before encoding.
	 */
	private String encodeRegex(String regex) {
		if (StringUtils.isBlank(regex)) {
			return "%";
		} else if (regex.indexOf('*') == -1) {
			return regex;
		} else {
			final Charset usAscii = Charset.forName("us-ascii");
			final byte[] encoded = this.base64.encode(regex.getBytes(usAscii));
			String result = new String(encoded, usAscii);
			result = "%"+result;
			// Only '+' and '=' are mapped; any '/' in the Base64 output stays as it is.
			result = result.replaceAll("\\+", ".");
			result = result.replaceAll("=","_");
			return result;
		}
	}

	private String getNamelistName(QueueManagerAdministrator qmAdministrator) {

	    if(qmAdministrator.iszOS()) {
	        return GH_INTERCEPT_NAMELIST_NAME.toUpperCase();
	    } else {
	        return GH_INTERCEPT_NAMELIST_NAME;
	    }
	}

	/**
	 * prepare returns the name of the recording queue to store in the rule, and prepareShared does
	 * the same for a shared queue.
	 */
	private interface RecordingQueuePreparation {
	    public String prepare(QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException;

	    public String prepareShared(QueueManagerAdministrator qmAdministrator) throws ConfigurationException, MQException, IOException;
	}

}
