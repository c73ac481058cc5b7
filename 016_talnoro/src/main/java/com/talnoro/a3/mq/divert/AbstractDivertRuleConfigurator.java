/*
 * Finds and deletes stale divert routing rules stored as namelists on a queue manager, through the
 * administration interface. Subclasses supply the namelist name prefix, the test for whether a
 * rule is invalid, and how an invalid namelist is removed. This class scans the namelists that
 * match the prefix, filters a caller's list of rule names in place, and checks whether a stub
 * queue still has a reader. Query failures other than the recognised not-found reason codes are
 * logged and treated as not invalid, so nothing is removed on uncertain information.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.ibm.mq.MQException;
import com.ibm.rational.rit.spi.common.util.Log;
import com.ibm.rational.rit.spibridge.common.DelegatingLog;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractDivertRuleConfigurator implements DivertRuleConfigurator {
    protected final QueueManagerAdministrator qMgr;
    protected final String rulesNamelist;

    protected AbstractDivertRuleConfigurator(final String rulesNamelist, final QueueManagerAdministrator qMgr) {
        this.rulesNamelist = rulesNamelist;
        this.qMgr = qMgr;
    }

    /**
     * Returns whether the namelist is invalid. Implementations should differentiate between Version 6 and 7+ rules.
     *
     * @param details the namelist
     * @return true if invalid, false otherwise
     */
    protected abstract boolean isRuleInvalid(NamelistDetails details);

    /**
     * Returns the base name for the namelist
     *
     * @return the base name. Never null.
     */
    protected abstract String getRuleNamelistBase();

    /**
     * Removes any invalid rules from the list or the queue manager. Implementations should differentiate between
     * Version 6 and 7+ rules.
     *
     * @param ruleNamelists the list of rules to check against.
     * @return a list of invalid rules or null if there were none
     */
    protected final List<String> removeInvalidRules(final List<String> ruleNamelists) {
        final Logger logger = Logger.getLogger(getClass().getName());
        List<String> invalidRules = null;
        // An explicit iterator is used so that invalid entries can be removed from the caller's
        // list during the loop. The list must therefore support Iterator.remove; a fixed-size list
        // would throw UnsupportedOperationException on the first invalid rule.
        for (Iterator<String> itRuleNamelists = ruleNamelists.iterator(); itRuleNamelists.hasNext();) {
            final String rule = itRuleNamelists.next();
            boolean ruleInvalid = false;
            try {
                logger.log(Level.FINE, "Checking rule validity: " + rule);
                final NamelistDetails details = qMgr.getNamelistDetails(rule);
                // A namelist with zero or one name is invalid without consulting the subclass,
                // while two or more names go to isRuleInvalid. For example, [A] is removed, and
                // for [A, B] the subclass decides.
                if (details.getNames().size() > 1) {
                    ruleInvalid = isRuleInvalid(details);
                    logger.log(Level.FINE, "isRuleInvalid() returned: " + ruleInvalid);
                } else {
                    logger.warning("Rule does not contain enough entries, invalid");
                    ruleInvalid = true;
                }
            } catch (final MQCommunicationsFailure e) {
                // Communication and I/O failures leave ruleInvalid false, so the rule stays in the
                // list.
                logger.log(Level.WARNING, null, e);
            } catch (final MQException e) {
                // a failure with rc 2085 (0x0825) or rc 3200 (0xc80) marks the rule as invalid;
                // any other error is only reported
                if (e.completionCode == MQException.MQCC_FAILED && (e.reasonCode == 2085 | e.reasonCode == 3200)) {
                    logger.log(Level.FINEST, "Rule is invalid, exception getting details - rc: " + e.reasonCode);
                    ruleInvalid = true;
                } else {
                    logger.log(Level.WARNING, null, e);
                }
            } catch (final IOException e) {
                logger.log(Level.WARNING, null, e);
            }

            if (ruleInvalid) {
                // The result list is created only when needed, so the method returns null when
                // every rule passes, including when the input list is empty.
                if (invalidRules == null) {
                    invalidRules = new ArrayList<String>();
                }
                invalidRules.add(rule);
                itRuleNamelists.remove();
            }

        }

        if (invalidRules != null && logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "invalidRules: " + Arrays.toString(invalidRules.toArray()));
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "ruleNamelists: " + Arrays.toString(ruleNamelists.toArray()));
        }
        // Afterwards ruleNamelists holds only the rules that were kept, and the returned list
        // holds the removed ones in their original order.
        return invalidRules;
    }

    /**
     *
     * @param queueName name of the queue to inspect
     * @return true if the queue is deemed to be invalid; false otherwise
     */
    protected final boolean isStubQueueInvalid(final String queueName) {
        Logger.getLogger(getClass().getName()).log(Level.FINE, "Testing if stub queue is invalid: " + queueName);
        String tmpQueueName = queueName;
        try {
            QueueDetails details;
            // Follows a chain of aliases one link at a time until it reaches a queue that is not
            // an alias. The open input count is then read from that target queue.
            do {
                details = qMgr.getQueueDetails(tmpQueueName);
                if (details.isAlias()) {
                    Logger.getLogger(getClass().getName()).log(Level.FINE, MessageFormat.format("{0} is an Alias for {1}", tmpQueueName, details.getTargetName()));
                    tmpQueueName = details.getTargetName();
                }
            } while (details.isAlias());

            // A count of zero is treated as invalid and any other count as valid. For example, a
            // count of 1 returns false and a count of 0 returns true.
            if (details.getOpenInputCount() != 0) {
                // there is at least one queue reader listening on the queue so it is not invalid
                return false;
            }

            Logger.getLogger(getClass().getName()).log(Level.FINE, "queue is invalid, open input count is 0");
            // no queue readers so it should be invalid
            return true;

        } catch (final MQCommunicationsFailure e) {
            // Any failure other than a not-found reason returns false, so the caller does not
            // treat the stub queue as abandoned when the query itself failed.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            return false;
        } catch (final NotMQ7Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            return false;
        } catch (final IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            return false;
        } catch (final MQException e) {
            // Completion code 2 is the same MQCC_FAILED check used in removeInvalidRules, so a
            // stub queue that is missing counts as invalid.
            if (e.getCompCode() == 2) {
                if (e.getReason() == 2085
                    || e.getReason() == 3200) {
                    Logger.getLogger(getClass().getName()).log(Level.FINE, "stub queue not found (rc=" + e.reasonCode + ")");
                    return true;
                }
            }

            // some other MQ error - don't attempt to delete queue
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            return false;
        }
    }

    /**
     * removes the namelist entry from the queue manager
     *
     * @param loggingService the logging service
     * @param details the namelist details
     */
    protected abstract void removeInvalidRuleNamelist(Log loggingService, NamelistDetails details);

    @Override
    public final void removeOldRules() {
        try {
            // The trailing '*' selects every namelist whose name starts with the base. Each one is
            // judged only by isRuleInvalid, without the entry-count check in removeInvalidRules.
            // With no user log available here, removals report through a DelegatingLog that wraps
            // this class's logger.
            for (final NamelistDetails details : qMgr.getMatchingNamelistDetails(getRuleNamelistBase() + '*')) {
                if (isRuleInvalid(details)) {
                    removeInvalidRuleNamelist(new DelegatingLog(Logger.getLogger(getClass().getName())), details);
                }
            }
        } catch (MQException | MQCommunicationsFailure | IOException e) {
            // If the namelist query throws, the failure is logged and nothing is removed.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }
    }
}
