/*
 * Stand-in for the vendor resource adapter's interaction spec: the verb (0 send only, 4 receive,
 * else send-receive), the commit mode (0 commit-then-send, 1 send-then-commit) and the timeout.
 */
package com.ibm.connector2.ims.ico;

import javax.resource.cci.InteractionSpec;

public class IMSInteractionSpec implements InteractionSpec {

    int commitMode = 1;
    int executionTimeout;
    int interactionVerb = 1;

    public void setCommitMode(int commitMode) {
        this.commitMode = commitMode;
    }

    public void setExecutionTimeout(int millis) {
        executionTimeout = millis;
    }

    public void setTransExpiration(boolean expiration) {
    }

    public void setInteractionVerb(int verb) {
        interactionVerb = verb;
    }
}
