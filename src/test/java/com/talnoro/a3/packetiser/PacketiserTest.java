package com.talnoro.a3.packetiser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class PacketiserTest {

    private final List<String> got = new ArrayList<>();

    private Packetiser make(String type, String... settings) {
        Config config = new SimpleXMLConfig();
        config.set(PacketiserFactory.TYPE_KEY, type);
        for (int i = 0; i < settings.length; i += 2) {
            config.set(settings[i], settings[i + 1]);
        }
        Packetiser p = A3PacketiserUtils.getFactoryForCoreTypes().create(config);
        p.addPacketiserListener(new PacketiserListener() {
            public void onCompleteMessage(byte[] m, boolean broken) {
                got.add(new String(m, StandardCharsets.ISO_8859_1) + (broken ? "!" : ""));
            }

            public void onInvalidData(String error, byte[] contents) {
                got.add("invalid:" + new String(contents, StandardCharsets.ISO_8859_1));
            }
        });
        return p;
    }

    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void eachRuleSplitsAcrossReadsAndFramesForSending() throws Exception {
        Packetiser token = make("Token", "token", "\\r\\n");
        token.processBytes(b("ab\r"));
        token.processBytes(b("\ncd\r\nef"), true);
        Packetiser split = make("SplitToken", "token", "|");
        split.processBytes(b("x|y|"));
        Packetiser delim = make("Delim");
        delim.processBytes(b("\u0002he"));
        delim.processBytes(b("llo\u0003"));
        Packetiser length = make("Length", "lengthBytes", "2");
        length.processBytes(new byte[] {0, 3, 'a'});
        length.processBytes(b("bc"), 2);
        assertEquals(List.of("ab\r\n", "cd\r\n", "ef!", "x", "y", "hello", "abc"), got);
        assertArrayEquals(b("q|"), split.prepareMessage(b("q"), false));
        assertArrayEquals(b("\u0002q\u0003"), delim.prepareMessage(b("q"), false));
        assertArrayEquals(new byte[] {0, 1, 'q'}, length.prepareMessage(b("q"), false));
    }

    @Test
    void invalidDataIsReported() throws Exception {
        make("Delim").processBytes(b("zz\u0002ok\u0003\u0002cut"), true);
        make("Length", "lengthBytes", "1", "lengthIncludesHeader", "true").processBytes(new byte[] {0, 'x'});
        assertEquals(List.of("invalid:zz", "ok", "invalid:\u0002cut", "invalid:\u0000x"), got);
    }

    @Test
    void allAvailableBytesWaitsForTheEndOfStreamWhenAsked() throws Exception {
        Packetiser all = make("AllAvailableBytes");
        all.processBytes(b("one"));
        all.setReadUntilEndOfStream(true);
        all.processBytes(b("tw"));
        all.processBytes(b("o"), true);
        assertEquals(List.of("one", "two"), got);
    }

    @Test
    void settingsSurviveSaveAndRestore() {
        Packetiser length = make("Length", "lengthBytes", "1", "lengthIncludesHeader", "true");
        length.setWriteEnabled(false);
        Config saved = new SimpleXMLConfig();
        length.saveState(saved);
        Packetiser again = A3PacketiserUtils.getFactoryForAllTypes().create(saved);
        Config resaved = new SimpleXMLConfig();
        again.saveState(resaved);
        assertEquals("Length", again.getPacketiserType());
        assertEquals(false, again.isWriteEnabled());
        assertEquals("1", resaved.getString("lengthBytes", null));
        assertEquals("true", resaved.getString("lengthIncludesHeader", null));
    }

    @Test
    void unknownTypeGivesNullAndNoTypeTheDefault() {
        assertEquals(null, A3PacketiserUtils.getFactoryForCoreTypes().create("Nope", null));
        assertEquals("AllAvailableBytes", ForwardingPacketiserFactory
                .overrideDefaultType(new DefaultPacketiserFactory(), "AllAvailableBytes").create(null).getPacketiserType());
    }
}
