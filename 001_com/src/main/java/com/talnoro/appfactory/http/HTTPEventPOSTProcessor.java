/*
 * Receives the events sent by HTTPEventAPI as HTTP POSTs and passes them to an
 * ApplicationFactoryEventProcessor. The constructor fixes five exact paths under the listening
 * URL's path. processPOSTRequest compares the request's path and query against them and parses the
 * form body. It then dispatches to one X_do method, which validates the parameters, fires the
 * event and returns 200 or 400. That status is sent back as a bare Reply. Requests matching no
 * path return false and get no reply.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.URLUtils;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

public class HTTPEventPOSTProcessor implements POSTProcessor {

    private final ApplicationFactoryEventProcessor m_processor;

    private final String m_applicationStartedPath;
    private final String m_applicationExitedPath;
    private final String m_applicationHeartbeatPath;
    private final String m_applicationSuspendedPath;
    private final String m_applicationMessagePath;

    /**
     * A null listeningURL leaves the prefix empty, so the paths become "/applicationStarted" and
     * so on. A path of "/events/" gives "/events/applicationStarted". Only one trailing slash is
     * trimmed, so "/events//" keeps a double slash.
     */
    public HTTPEventPOSTProcessor(ApplicationFactoryEventProcessor processor, URL listeningURL) {
        m_processor = processor;

        String prefix = "";
        if (listeningURL!=null) {
            prefix = listeningURL.getPath();
            if (prefix.endsWith("/")) {
                //Trim trailing slash.
                prefix = prefix.substring(0,prefix.length()-1);
            }
        }

        m_applicationStartedPath = prefix + "/applicationStarted";
        m_applicationExitedPath = prefix + "/applicationExited";
        m_applicationHeartbeatPath = prefix + "/applicationHeartbeat";
        m_applicationSuspendedPath = prefix + "/applicationSuspended";
        m_applicationMessagePath = prefix + "/applicationMessage";
    }

    public boolean processPOSTRequest(Request request, byte[] data, Socket s) throws IOException {
        // Because the query is included, "/applicationStarted?x=1" matches no path, and the method
        // returns false.
        String reqURL = request.getPathAndQuery();
        // The body is parsed before the path is checked, so this also runs for requests that are
        // not handled here.
        Map<String, String> parameters = URLUtils.parseURLParameters(data, RequestUtils.getContentTypeCharset(request));


        int status;
        if (reqURL.equals(m_applicationExitedPath)) {
            status = X_doApplicationExited(parameters);
        } else if (reqURL.equals(m_applicationStartedPath)) {
            status = X_doApplicationStarted(parameters);
        } else if (reqURL.equals(m_applicationHeartbeatPath)) {
            status = X_doApplicationHeartbeat(parameters);
        } else if (reqURL.equals(m_applicationSuspendedPath)) {
            status = X_doApplicationSuspended(parameters);
        } else if (reqURL.equals(m_applicationMessagePath)) {
            status = X_doApplicationMessage(parameters);
        } else {
            //This was not for us.
            return false;
        }
        //Create a reply.
        Reply rep = new Reply();
        // The reply carries only the status code, with no body.
        rep.setResponseCode(status);
        rep.send(s);

        // True means the request was answered, even when the status was 400.
        return true;
    }

    private int X_doApplicationExited(Map<String, String> params) {
        Integer exitCode = null;
        Integer processId = null;
        // If exitCode fails to parse, processId is never read and stays null. The catch turns bad
        // numbers such as "exitCode=abc" into a 400 instead of an exception.
        try {
            exitCode = Utils.getParameterInteger(params, "exitCode");
            processId = Utils.getParameterInteger(params, "processId");
        } catch (NumberFormatException ex) {
            //Invalid PID or exit code
        }
        if (exitCode == null || processId == null) {
            return 400;
        }
        m_processor.applicationExited(new ApplicationExitedEvent(processId, exitCode));
        return 200;
    }

    private int X_doApplicationStarted(Map<String, String> params) {
        // eventURL is optional here: a missing value is passed on as null. Only processId is
        // required.
        String eventURL = Utils.getParameterString(params, "eventURL");
        Integer processId = null;
        try {
            processId = Utils.getParameterInteger(params, "processId");
        } catch (NumberFormatException ex) {
            //Invalid PID
        }
        if (processId == null) {
            return 400;
        }
        m_processor.applicationStarted(new ApplicationStartedEvent(processId, eventURL));
        return 200;
    }

    private int X_doApplicationSuspended(Map<String, String> params) {
        Integer processId = null;
        try {
            processId = Utils.getParameterInteger(params, "processId");
        } catch (NumberFormatException ex) {
            //Invalid pid
        }
        if (processId == null) {
            return 400;
        }
        m_processor.applicationSuspended(new ApplicationSuspendedEvent(processId));
        return 200;
    }

    private int X_doApplicationHeartbeat(Map<String, String> params) {
        Integer processId= null;
        try {
            processId = Utils.getParameterInteger(params, "processId");
        } catch (NumberFormatException ex) {
            //Invalid PID
        }
        if (processId ==null) {
            return 400;
        }
        m_processor.applicationHeartbeat(new ApplicationHeartbeatEvent(processId));
        return 200;
    }

    private int X_doApplicationMessage(Map<String, String> params) {
        Integer processId= null;
        Integer msgLevel = null;
        try {
            processId = Utils.getParameterInteger(params, "processId");
            msgLevel = Utils.getParameterInteger(params, "messageLevel");
        } catch (NumberFormatException ex) {
            //Invalid PID or msg level
        }
        // Unlike the started event, message and eventURL are required here. Both are URL-unescaped
        // by Utils.getParameterString.
        String message= Utils.getParameterString(params, "message");
        String eventURL = Utils.getParameterString(params, "eventURL");
        if (processId ==null||eventURL==null||msgLevel==null || message==null) {
            return 400;
        }
        m_processor.applicationMessage(new ApplicationMessageEvent(processId, eventURL, message,msgLevel));
        return 200;
    }

}
