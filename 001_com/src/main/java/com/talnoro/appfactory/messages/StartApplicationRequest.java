/*
 * Holds a request to start an application: its name, program arguments, JVM arguments and event
 * URL. Arrays are cloned on the way in and out. The JVM arguments are copied into a private list
 * and exposed read-only, so caller changes never reach the stored state.
 */
package com.talnoro.appfactory.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StartApplicationRequest {

    private final String m_eventURL;
    private final String[] m_args;
    private final List<String> jvmArgs;
    private final String m_application;

    public StartApplicationRequest(String application, String[] programArgs, List<String> jvmArgs, String eventURL) {
        m_application = application;
        // programArgs must not be null. A null jvmArgs, by contrast, becomes an empty list.
        m_args = programArgs.clone();
        this.jvmArgs = new ArrayList<>();
        if (jvmArgs != null) {
            this.jvmArgs.addAll(jvmArgs);
        }
        m_eventURL = eventURL;
    }

    public StartApplicationRequest(String application, String[] args, String eventURL) {
        this(application, args, null, eventURL);
    }

    public String getApplication() {
        return m_application;
    }

    public String[] getArgs() {
        return m_args.clone();
    }

    public List<String> getJvmArgs() {
        return Collections.unmodifiableList(jvmArgs);
    }

    public String getEventURL() {
        return m_eventURL;
    }

}
