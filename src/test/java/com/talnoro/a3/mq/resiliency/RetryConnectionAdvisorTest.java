/*
 * Tests the reconnect advisor built from MQReconnectParameters. It checks which MQException reason
 * codes are advised for retry, and what awaitRetryInterval returns for an attempt within or past
 * the limit, a set cancel flag, or a wait with no time left.
 */
package com.talnoro.a3.mq.resiliency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ibm.mq.MQException;
import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.utils.Wait;

class RetryConnectionAdvisorTest {

    /**
     * The set adds reason code 2035 to the codes advised for retry, as the second assertion below
     * expects.
     */
    private final MQReconnectAdvisor advisor = MQReconnectAdvisorFactory.create(new MQReconnectParameters(true, 2, 10, Set.of(2035)));

    @Test
    void adviceByReasonCode() {
        assertTrue(advisor.shouldRetryAfterFailure(new MQException(2, 2009, this)));
        assertTrue(advisor.shouldRetryAfterFailure(new MQException(2, 2035, this)));
        assertFalse(advisor.shouldRetryAfterFailure(new MQException(2, 2085, this)));
        // NO_RESILIENCY refuses even a code the configured advisor retries.
        assertFalse(MQReconnectAdvisorFactory.create(MQReconnectParameters.NO_RESILIENCY).shouldRetryAfterFailure(new MQException(2, 2009, this)));
    }

    @Test
    void retryThenExpireAfterMaxAttemptsAndCancelOnReset() {
        assertEquals(MQRetryConnectionAdvice.RETRY, advisor.awaitRetryInterval(1, Wait.forever(), null));
        assertEquals(MQRetryConnectionAdvice.EXPIRE, advisor.awaitRetryInterval(3, Wait.forever(), null));
        QueueReaderCancel reset = new QueueReaderCancel();
        reset.set(true);
        // A set cancel flag gives CANCEL even for a first attempt with an unlimited wait.
        assertEquals(MQRetryConnectionAdvice.CANCEL, advisor.awaitRetryInterval(1, Wait.forever(), reset));
        // A zero-millisecond wait gives EXPIRE at attempt 1, so the time left is checked as well
        // as the attempt count.
        assertEquals(MQRetryConnectionAdvice.EXPIRE, advisor.awaitRetryInterval(1, Wait.forMillis(0), null));
    }
}
