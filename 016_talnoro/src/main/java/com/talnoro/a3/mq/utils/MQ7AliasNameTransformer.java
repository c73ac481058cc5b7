/*
 * Turns an alias queue name into its base queue name by asking the queue manager, and caches each
 * answer in a concurrent map. Later calls for the same name are served from the cache. A failed
 * lookup is logged, thrown as GHException and not cached, so the next call tries again.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MQ7AliasNameTransformer implements AliasNameTransformer {

    private final QueueManagerAdministrator queueManager;

    private final ConcurrentHashMap<String, String> aliasToBase;

    public MQ7AliasNameTransformer(QueueManagerAdministrator qm) {
	this.queueManager = qm;
	this.aliasToBase = new ConcurrentHashMap<>();
    }

    @Override
    public String transform(String queueName) throws GHException {
	// Names beginning with "AMQ." are returned as they are, with no lookup and no caching.
	if (queueName.startsWith("AMQ.")) { //$NON-NLS-1$
	    return queueName;
	}
	String ret = aliasToBase.get(queueName);
	if (ret == null) {
	    try {
		ret = queueManager.getBaseQueueFromAlias(queueName);
	    } catch (Exception e) {
		Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
			"Failed to find base object for alias queue: " + queueName, e); //$NON-NLS-1$
		throw new GHException("Failed to find base object for alias queue: " + queueName, e); //$NON-NLS-1$
	    }
	    // If two threads resolve the same alias at once, the first value stored is kept, but each
	    // caller still returns the value it fetched itself.
	    aliasToBase.putIfAbsent(queueName, ret);
	}
	return ret;
    }

}
