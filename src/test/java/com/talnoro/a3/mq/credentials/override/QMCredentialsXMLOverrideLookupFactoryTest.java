/*
 * Tests credential override lookup read from MQ_Override.xml in the directory named by the
 * osgi.install.area property, using a temporary directory as that directory. With no file, lookups
 * return null. With a file, a named queue manager gets its channel and username, and any other
 * queue manager is refused unless there is a '*' entry or connect-unknown='true'. A file with an
 * unrecognised element refuses every connect.
 */
package com.talnoro.a3.mq.credentials.override;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QMCredentialsXMLOverrideLookupFactoryTest {

    @TempDir
    Path install;

    private IQMCredentialsOverrideLookup lookup(String xml) throws Exception {
        // The property is set before the factory runs because the factory locates the file through
        // it.
        System.setProperty("osgi.install.area", install.toString());
        // A null xml writes no file; a later call with xml overwrites the same file.
        if (xml != null) {
            Files.writeString(install.resolve("MQ_Override.xml"), xml);
        }
        return QMCredentialsXMLOverrideLookupFactory.createCredentialsOverrideLookup();
    }

    @AfterEach
    void clear() {
        System.clearProperty("osgi.install.area");
    }

    @Test
    void perQueueManagerThenDefaultThenRefused() throws Exception {
        assertNull(lookup(null).getCredentialsOverride("QM1"));
        String xml = "<mq-overrides><override queue-manager='QM1' channel='APP.SVRCONN' username='app'/></mq-overrides>";
        IQMCredentialsOverrideLookup l = lookup(xml);
        assertEquals("APP.SVRCONN", l.getCredentialsOverride("QM1").getChannel());
        assertEquals("app", l.getCredentialsOverride("QM1").getUsername());
        assertThrows(MQQueueManagerCredentialsOverrideLookupException.class, () -> l.getCredentialsOverride("QM2"));

        IQMCredentialsOverrideLookup all = lookup("<mq-overrides><override queue-manager='*' channel='ANY' username='u'/></mq-overrides>");
        assertEquals("ANY", all.getCredentialsOverride("QM2").getChannel());
        // With connect-unknown='true' and no override entries, an unknown queue manager gets null
        // instead of an exception.
        assertNull(lookup("<mq-overrides connect-unknown='true'/>").getCredentialsOverride("QM2"));
    }

    @Test
    void brokenFileRefusesEveryConnect() throws Exception {
        IQMCredentialsOverrideLookup l = lookup("<mq-overrides><typo/></mq-overrides>");
        assertThrows(MQQueueManagerCredentialsOverrideLookupException.class, () -> l.getCredentialsOverride("QM1"));
    }
}
