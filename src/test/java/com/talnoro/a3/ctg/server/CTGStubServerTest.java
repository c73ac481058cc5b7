/*
 * Tests the singleton stub server's HTTP callback. A POST's X-GH-ActivityID header selects the
 * transport that registered a request listener under that activity id in its config. Each case is
 * answered with status 200: an unknown id gets an empty body and a logged problem, and an
 * undecodable body is sent back unchanged with an error event for the listener.
 */
package com.talnoro.a3.ctg.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.ctg.CTGTransport;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.problems.ProblemsModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

/** The stub server routes POSTs by activity id; what no listener takes, or can't be decoded, is still answered. */
class CTGStubServerTest {

    /**
     * Posts the body to the server's own callback address and port with the activity id header. It
     * asserts a 200 status and returns the response bytes.
     */
    private static byte[] post(String activityId, byte[] body) throws Exception {
        CTGStubServer server = CTGStubServer.getInstance();
        HttpURLConnection c = (HttpURLConnection) new URL("http", server.getCallbackAddress(), server.getCallbackPort(), "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-GH-ActivityID", activityId);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    @Test
    void unknownIdsAndUndecodableBodies() throws Exception {
        BlockingQueue<TransportMessageEvent> events = new LinkedBlockingQueue<>();
        TransportMessageListener listener = events::add;
        SimpleXMLConfig config = new SimpleXMLConfig();
        // The transport registers its listener under this activityId, "stub-1".
        config.set("activityId", "stub-1");
        CTGTransport transport = new CTGTransport(config);
        transport.addRequestMessageListener(null, listener, config, null);

        // The problem count is taken before posting, so the new entry is found at this index even
        // if earlier tests logged problems.
        int problems = ProblemsModel.getGlobalModel().getProblems().size();
        assertArrayEquals(new byte[0], post("nobody", new byte[] {1}));
        assertEquals("No listener found for id nobody, message discarded.",
                ProblemsModel.getGlobalModel().getProblems().get(problems).getDetails());

        // not a recorded event: the listener hears of the error and the body comes back
        assertArrayEquals(new byte[] {(byte) 0xff}, post("stub-1", new byte[] {(byte) 0xff}));
        TransportMessageEvent error = events.take();
        assertNull(error.getMessage());
        // Only the first 28 characters are compared, because the rest of the text comes from the
        // decoder.
        assertEquals("Error decoding the request: ", error.getError().substring(0, 28));

        transport.removeRequestMessageListener(null, listener);
        // Once the listener is removed the id is unknown again, so the answer is empty.
        assertArrayEquals(new byte[0], post("stub-1", new byte[] {1}));
    }
}
