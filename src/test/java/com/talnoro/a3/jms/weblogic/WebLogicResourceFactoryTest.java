/*
 * Checks how a WebLogic resource factory answers destination questions and establishes identity
 * when its configuration names an initial context factory class that the test expects to fail.
 * Topic or queue kind is read from the destination object. A second identity attempt throws just
 * like the first.
 */
package com.talnoro.a3.jms.weblogic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.throwable.GHException;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.Test;

class WebLogicResourceFactoryTest {

    @Test
    void destinationKindIsAskedOfTheDestinationAndIdentityIsRetriedAfterAFailure() {
        Config c = new SimpleXMLConfig("transport");
        // This class name is what makes both establishIdentity calls below end in GHException.
        c.set("icf", "no.such.weblogic.Icf");
        c.set("JNDIUser", "ann");
        WebLogicResourceFactory factory = new WebLogicResourceFactory(c);
        // An ActiveMQ topic is used here, so the answer comes from the destination object and not
        // from any JNDI lookup.
        assertTrue(factory.isTopic(new ActiveMQTopic("t")));
        assertFalse(factory.isQueue(new ActiveMQTopic("t")));
        assertThrows(GHException.class, factory::establishIdentity);
        // the failed attempt is not recorded for the thread, so the next call tries again
        assertThrows(GHException.class, factory::establishIdentity);
    }
}
