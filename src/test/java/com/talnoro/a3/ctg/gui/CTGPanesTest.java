/*
 * Tests the GUI panes that the factory registered under "ctg.guifactory" builds: the transport,
 * producer, consumer and reply panes, plus the pass-through error editor. Each test builds a pane
 * and inspects its Swing tree for labels or controls. It then pushes values in through
 * restoreState or setMessage and reads them back through saveState or getMessage, so the config
 * keys and message field names must round-trip. In the transport test the authentication manager
 * has to reach the pane through contextAttributeChanged before restoreState, because the SSL
 * password is found through it.
 */
package com.talnoro.a3.ctg.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.ctg.CTGPassThroughFactory;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.password.Password;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The panes of 017, made by its GUI factory from the registry, with their labels and settings. */
class CTGPanesTest {

    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * lookup of the factory.
     */
    private final A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "ctg.guifactory");

    /**
     * Walks the tree depth first, adding a JLabel's text before visiting its children, and returns
     * the same list it was given. The list-equality assertions depend on this component order.
     */
    private static List<String> labels(Component c, List<String> into) {
        if (c instanceof JLabel) {
            into.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                labels(child, into);
            }
        }
        return into;
    }

    @Test
    void transportPaneSavesSettingsAndTheSslKeyStore() {
        A3GUIPane pane = factory.getTransportConfigPane(new TagSupport());
        JTabbedPane tabs = (JTabbedPane) pane.getComponent();
        // The SSL settings sit on the second tab, and index 0 holds the connection fields checked
        // next.
        assertEquals("SSL", tabs.getTitleAt(1));
        // This is an exact match: these five labels, in this order, and nothing else on the first
        // tab.
        assertEquals(List.of("Host", "Port", "Server Name", "User", "Password"), labels(tabs.getComponentAt(0), new ArrayList<>()));

        AuthenticationManager am = new AuthenticationManager();
        am.addIdentityStore(new IdentityStoreResource("stores/ctg.p12", "storepass"));
        ContextInfo context = new ContextInfo();
        context.setAttribute("authenticationManager", am);
        // This must come before restoreState. The input config carries no SSLPwd, so the SSL
        // password saved at the end can only come from the identity store registered above.
        pane.contextAttributeChanged(context, "authenticationManager");

        Config in = new SimpleXMLConfig();
        in.set("Host", "gw");
        in.set("Port", "8050");
        in.set("Server", "CICSA");
        // Passwords go into the config encrypted, and the assertion below decrypts the saved value
        // back to "secret".
        in.set("Pwd", GeneralUtils.getEncryptedPassword("secret"));
        in.set("UseSSL", true);
        in.set("Keystore", "stores/ctg.p12");
        pane.restoreState(in);
        Config out = new SimpleXMLConfig();
        pane.saveState(out);
        assertEquals("CICSA", out.getString("Server"));
        assertEquals("secret", GeneralUtils.getPlainTextPassword(out.getString("Pwd")));
        assertTrue(out.getBoolean("UseSSL", false));
        // The relative keystore path is saved resolved against the working directory.
        assertEquals(new File("stores/ctg.p12").getAbsolutePath(), out.getString("Keystore"));
        // The keystore password is stored encrypted, and it decrypts to the "storepass" of the
        // identity store added earlier.
        assertTrue(Password.isEncrypted(out.getString("SSLPwd")));
        assertEquals("storepass", GeneralUtils.getPlainTextPassword(out.getString("SSLPwd")));
    }

    @Test
    void producerConsumerAndReplyPanesEditTheHeader() {
        A3GUIPane producer = factory.getProducerPane(null, new TagSupport());
        // containsAll rather than equals, because the producer pane may carry further labels.
        assertTrue(labels(producer.getComponent(), new ArrayList<>()).containsAll(List.of("Program", "Transaction Name", "LUW Control", "LUW Token", "Response Data Length")));
        DefaultMessage in = new DefaultMessage();
        in.add(new DefaultMessageField("Program", "P1"));
        in.add(new DefaultMessageField("Tpn Name", "TPN1"));
        in.add(new DefaultMessageField("LUW Mode", 2));
        in.add(new DefaultMessageField("Commarea Length", 80));
        producer.setMessage(in);
        DefaultMessage out = new DefaultMessage();
        producer.getMessage(out);
        assertEquals("TPN1", out.get("Tpn Name").getValue());
        assertEquals(2, out.get("LUW Mode").getValue());
        // The length set as the integer 80 under "Commarea Length" is read back as the string "80"
        // under a different field name, while "LUW Mode" keeps its integer 2.
        assertEquals("80", out.get("Response Data Length").getValue());

        A3GUIPane consumer = factory.getConsumerPane(null, new TagSupport());
        Config config = new SimpleXMLConfig();
        config.set("Program", "P2");
        // Only "Program" is set, and the check is that it survives a restore followed by a save.
        consumer.restoreState(config);
        Config saved = new SimpleXMLConfig();
        consumer.saveState(saved);
        assertEquals("P2", saved.getString("Program"));

        A3GUIPane reply = factory.getSendReplyPanel(null, new TagSupport());
        assertEquals(List.of("CICS Return Code", "Abend Code", "LUW Token"), labels(reply.getComponent(), new ArrayList<>()));
        DefaultMessage r = new DefaultMessage();
        // Nothing was set on the reply pane, so these are its defaults: the return code is the
        // integer 0 and the token is the string "0".
        reply.getMessage(r);
        assertEquals(0, r.get("CICS Return Code").getValue());
        assertEquals("0", r.get("LUW Token").getValue());
    }

    @Test
    void passThroughEditorOffersReturnCodesAndTheAbendCodeOnlyForAnAbend() {
        CTGPassThroughFactory pt = new CTGPassThroughFactory();
        PassThroughProperties props = pt.createDefaultProperties();
        // The default behaviour is DELAY, so the properties are switched to SIMULATE_ERROR before
        // the editor is built, which makes it show the error controls.
        assertEquals(PassThroughBehaviour.DELAY, props.getBehaviour());
        props.setBehaviourProperties(pt.createBehaviourProperties(PassThroughBehaviour.SIMULATE_ERROR));
        Container editor = (Container) pt.getEditComponent(props, new DefaultTagDataStore());
        // Children are found by position, index 2 for the return-code combo and index 4 for the
        // abend control. Changing the editor's layout order breaks these casts.
        JComboBox<?> codes = (JComboBox<?>) editor.getComponent(2);
        assertEquals("ERR_INVALID_DATA_LENGTH (-1)", codes.getItemAt(0).toString());
        Component abend = editor.getComponent(4);
        assertFalse(abend.isEnabled());
        // Entry 6 is the transaction abend (-7), and selecting it enables the abend control that
        // started out disabled.
        codes.setSelectedIndex(6);
        assertEquals("ERR_TRANSACTION_ABEND (-7)", codes.getSelectedItem().toString());
        assertTrue(abend.isEnabled());
        Config saved = new SimpleXMLConfig();
        ((SimulateErrorProperties) props.getBehaviourProperties()).save(saved);
        // The combo selection is written straight into the behaviour properties, so saving them
        // yields cicsRC -7 with no further step.
        assertEquals(-7, saved.getInt("cicsRC", 0));
    }
}
