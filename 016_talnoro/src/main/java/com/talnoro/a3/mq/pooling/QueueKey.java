/*
 * Identifies a queue by its name, open options and queue manager name, so that instances can serve
 * as keys in hashed collections. Instances come only from get, which turns a blank manager name
 * into null, and equals and hashCode both compare all three fields.
 */
package com.talnoro.a3.mq.pooling;

import org.apache.commons.lang.StringUtils;

/**
 * Uniquely identifies IBM MQ Queue instances.
 *
 */
public class QueueKey {
    private final String qName;
    private final int openOptions;
    private final String qMgr;

    private QueueKey(String qName, int openOptions, String qMgr) {
        this.qName = qName;
        this.openOptions = openOptions;
        this.qMgr = qMgr;
    }

    /**
     * A null, empty or whitespace-only qMgr becomes null, so get("Q", 8, " ") and get("Q", 8,
     * null) are equal and hash alike.
     */
    public static QueueKey get(String qName, int openOptions, String qMgr) {
        return new QueueKey(qName, openOptions, StringUtils.isBlank(qMgr) ? null : qMgr);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0, which matches equals treating two null fields as equal.
        result = prime * result + openOptions;
        result = prime * result + (qMgr == null ? 0 : qMgr.hashCode());
        result = prime * result + (qName == null ? 0 : qName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueueKey other = (QueueKey) obj;
        if (openOptions != other.openOptions) {
            return false;
        }
        // A null qMgr matches only another null.
        if (qMgr == null) {
            if (other.qMgr != null) {
                return false;
            }
        } else if (!qMgr.equals(other.qMgr)) {
            return false;
        }
        if (qName == null) {
            if (other.qName != null) {
                return false;
            }
        } else if (!qName.equals(other.qName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("QueueKey [qName=").append(qName)
                .append(", openOptions=").append(openOptions).append(", qMgr=")
                .append(qMgr).append("]").toString();
    }

}
