/*
 * Stand-in for the host's stream follower: reads a stream line by line on a daemon thread and hands
 * each line to a callback.
 */
package com.talnoro.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class StreamGobbler {

    public interface Callback {
        /** discardedEOL is true when the line ended with a line break, which is not passed on. */
        void onLine(String line, boolean discardedEOL);
    }

    private StreamGobbler() {
    }

    public static Thread follow(InputStream in, Callback callback, String charset) {
        return follow("stream-gobbler", in, callback, charset);
    }

    public static Thread follow(String name, InputStream in, Callback callback, String charset) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.forName(charset)))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    callback.onLine(line, true);
                }
            } catch (IOException e) {
                // the stream was closed
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
