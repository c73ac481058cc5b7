/*
 * Records divert rules as MQ namelists on a queue manager: each rule gets its own namelist holding
 * a marker, the stub queue, the diverted message queue and the diverted queue, and its name is
 * appended to a shared rules namelist. add creates and fills the rule namelist, then edits the
 * rules namelist under a lock, pruning rules whose namelists are gone, too short or point at a
 * missing stub queue. Pruned namelists are deleted on a background thread. remove deletes a rule
 * namelist and drops its name from the rules namelist, and both methods share the one QueueManager
 * and rules namelist name given at construction.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueManager;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.ibm.mq.MQException;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A rule configurator that uses local namelists to configure divert rules
 *
 */
public class LocalConfigurator implements DivertRuleConfigurator {
	private final String rulesNamelist;
	private final QueueManager qMgr;

	/**
	 * Marker placed first in every rule namelist; isRuleInvalid only judges lists that start with
	 * it.
	 */
	private static final String DRT_QUEUE_NAME = "DRT_QUEUE_NAME";

	public LocalConfigurator(String rulesNamelist, QueueManager qMgr) {
		this.rulesNamelist = rulesNamelist;
		this.qMgr = qMgr;
	}

	@Override
    public String add(final Log loggingService, String divertedQueue, String stubQ, String divertedMessageQ) throws DivertCreationException {
		// Kept outside the try so the finally block can delete the created namelist if the rule
		// never reaches the rules namelist.
		String ruleNamelist = null;
		boolean rulesUpdated = false;
		try {
			ruleNamelist = createRuleNamelist();
			configureRule(ruleNamelist, stubQ, divertedMessageQ, divertedQueue);

			rulesUpdated = addRule(loggingService, ruleNamelist);

		} finally {
			// addRule only returns true or throws, so this branch runs only when a step threw; the
			// half-built namelist is deleted and the exception still propagates, so the return
			// below is reached only on success.
			if (rulesUpdated == false && ruleNamelist != null) {
				try {
					qMgr.deleteNameList(ruleNamelist);
				} catch (Exception ex) {
					loggingService.logWarning("Failed to delete namelist: " + ruleNamelist, new Object[0]);
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to delete namelist: " + ruleNamelist, ex);
				}
				ruleNamelist = null;
			}
		}

		return ruleNamelist;
	}

	@Override
    public void remove(final Log loggingService, final String ruleId) {
		// The two steps are independent: a failure deleting the rule namelist is logged and the
		// name is still removed from the rules namelist.
		try {
			qMgr.deleteNameList(ruleId);
		} catch (MQCommunicationsFailure e) {
			logException(loggingService, e);
		} catch (MQException e) {
			logException(loggingService, e);
		} catch (IOException e) {
			logException(loggingService, e);
		}

		try {
			qMgr.alterLockedNamelist(this.rulesNamelist, new QueueManager.LockedNamelistAlterCommand() {

				@Override
				public List<String> execute(List<String> names) {
					// The edited list is handed back only when ruleId was present; otherwise null
					// is returned.
					if (names.remove(ruleId)) {
						return names;
					}

					return null;
				}
			});
		} catch (MQCommunicationsFailure e) {
			logException(loggingService, e);
		} catch (MQException e) {
			logException(loggingService, e);
		} catch (IOException e) {
			logException(loggingService, e);
		} catch (QueueManager.CannotLockNamelistException e) {
			logException(loggingService, e);
		}
	}

	private boolean addRule(final Log loggingService, final String ruleList) throws DivertCreationException {
		try
		{

			// Fails early with a message telling the user to create the rules namelist; add then
			// deletes the new rule namelist.
			if(qMgr.checkNamelistExists(this.rulesNamelist) == false){
				throw new DivertCreationException("The rules namelist (" + this.rulesNamelist + ")" +
						" does not exist, this needs to be created on the Queue Manager in order" +
						" to use Sift & Pass Through functionality", null);
			}

			qMgr.alterLockedNamelist(this.rulesNamelist, new QueueManager.LockedNamelistAlterCommand() {

				@Override
				public List<String> execute(List<String> names) {

					// Stale entries are pruned from the list in place before appending, so the
					// list written back holds the surviving rules plus the new one.
					List<String> removedNames = removeInvalidRules(names);
					if (removedNames != null) {
						// Deletion runs on another thread, so the locked edit returns without
						// waiting on those deletes.
						scheduleCleanRules(loggingService, removedNames);
					}
					names.add(ruleList);
					return names;

				}
			});

			return true;
		}
		catch (MQCommunicationsFailure e) {
			throw new DivertCreationException("CommunicationFailure adding rule to rules namelist", e);
		} catch (MQException e) {
			throw new DivertCreationException("MQException adding rule to rules namelist, rc=" + e.reasonCode, e);
		} catch (IOException e) {
			throw new DivertCreationException("IOException adding rule to rules namelist", e);
		} catch (QueueManager.CannotLockNamelistException e) {
			throw new DivertCreationException("Could not lock rules namelist: " + this.rulesNamelist, null);
		}
	}

	private void scheduleCleanRules(final Log loggingService, final List<String> removedNames) {
		Thread cleanRuleTask = new Thread("MQ Local Configurator - scheduleCleanRules") {
			@Override
			public void run() {
				// Remove namelists for invalid rules
				for (String name : removedNames) {
					try {
						// Each failure is logged and the loop moves on to the next name.
						qMgr.deleteNameList(name);
					} catch (MQCommunicationsFailure e) {
						logException(loggingService, e);
					} catch (MQException e) {
						logException(loggingService, e);
					} catch (IOException e) {
						logException(loggingService, e);
					}
				}

			}
		};
		cleanRuleTask.start();
	}

	/**
	 * Looks up each listed rule namelist and removes bad ones through the iterator, so the
	 * caller's list is changed in place; returns the removed names, or null when none were
	 * removed.
	 */
	private List<String> removeInvalidRules(List<String> ruleNamelists) {
		List<String> invalidRules = null;
		Iterator<String> itRuleNamelists = ruleNamelists.iterator();
		while (itRuleNamelists.hasNext()) {
			String rule = itRuleNamelists.next();
			boolean ruleInvalid = false;
			try {
				NamelistDetails details = qMgr.getNamelistDetails(rule);
				// A namelist with zero or one entry cannot hold a rule and counts as invalid, e.g.
				// an empty namelist is pruned with no further checks.
				if (details.getNames().size() > 1) {
					ruleInvalid = isRuleInvalid(details.getNames());
				} else {
					ruleInvalid = true;
				}

			} catch (MQCommunicationsFailure failure) {
				// assume rule is valid since we cannot communicate with
				// QMgr.
			} catch (MQException e) {
				// 2085: unknown object name
				if (e.reasonCode == 2085) {
					// The rule is invalid so clean up rule list
					ruleInvalid = true;
				}
			} catch (IOException e) {
				// assume rule is valid if there is a non MQ exception
			}

			if (ruleInvalid) {
				if (invalidRules == null) {
					invalidRules = new ArrayList<String>();
				}

				invalidRules.add(rule);

				// Iterator.remove keeps the walk valid while deleting from the same list.
				itRuleNamelists.remove();
			}
		}
		return invalidRules;
	}

	private boolean isRuleInvalid(List<String> ruleDetails) {
		// Only lists led by DRT_QUEUE_NAME are checked; any other first entry is treated as valid.
		if (ruleDetails.get(0).equals(DRT_QUEUE_NAME)) {
			// configureRule always writes exactly four entries, so any other count marks a damaged
			// rule.
			if (ruleDetails.size() != 4) {
				return true;
			} else {
				try {
					// A rule is invalid if the stub queue doesn't exist.
					return !qMgr.checkQueueExists(ruleDetails.get(1));
				} catch (MQCommunicationsFailure e) {
				} catch (MQException e) {
				} catch (IOException e) {
				} catch (NotMQ7Exception nme_ex) {
				}
			}
		}
		// Also reached when the stub queue check throws, so a rule is kept whenever its stub queue
		// cannot be checked.
		return false;
	}

	/**
	 * Entry order matters: isRuleInvalid reads the stub queue from index 1.
	 */
	private void configureRule(String ruleNamelist, String stubQ, String divertedMessageQ, String divertedQueue) throws DivertCreationException {
		try {
			qMgr.alterNamelist(ruleNamelist,
			                    Arrays.asList(DRT_QUEUE_NAME,
			                                  stubQ,
			                                  divertedMessageQ,
			                                  divertedQueue));
		}
		catch (MQCommunicationsFailure e) {
			throw new DivertCreationException("CommunicationFailure configuring rule namelist", e);
		} catch (MQException e) {
			throw new DivertCreationException("MQException configuring rule namelist, rc=" + e.reasonCode, e);
		} catch (IOException e) {
			throw new DivertCreationException("IOException configuring rule namelist", e);
		}
	}

	private String createRuleNamelist() throws DivertCreationException {

		// Up to ten names are tried from the current millisecond upward; with now = 1000 the
		// candidates run from rit.divertrule.1000 to rit.divertrule.1009, and a name already taken
		// moves on to the next.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 10; i++) {
			String namelist = "rit.divertrule." + (now + i);
			if(createNamelist(namelist)){
				return namelist;
			}
		}

		// Reached only when all ten names already existed.
		throw new DivertCreationException("Failed to create namelist for divert rule", null);
	}

	private boolean createNamelist(String namelistName) throws DivertCreationException {
		try {
			qMgr.createNameList(namelistName);
			return true;
		}
		catch (MQCommunicationsFailure e) {
			throw new DivertCreationException("CommunicationsFailure creating namelist: " + namelistName, e);
		} catch (MQException e) {
			// 2100 / 4001: the object already exists, so try another name
			if(e.reasonCode == 2100 || e.reasonCode == 4001) {
				// False tells createRuleNamelist to try the next name; every other failure aborts
				// the whole add.
				return false;
			}
			throw new DivertCreationException("Create namelist failed, compCode=" + e.completionCode + ", rc=" + e.reasonCode, e);
		} catch (IOException e) {
			throw new DivertCreationException("IOException creating namelist: " + namelistName, e);
		}
	}

	private static void logException(final Log loggingService, Exception e) {
		// The full exception goes to java.util.logging; the user-facing Log gets only the message,
		// and nothing when the message is null.
		Logger.getLogger(LocalConfigurator.class.getName()).log(Level.WARNING, null, e);
		String warningMsg = e.getMessage();
		if (warningMsg != null) {
			loggingService.logWarning(warningMsg, new Object[0]);
		}
	}

}
