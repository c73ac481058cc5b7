/*
 * Sends application lifecycle events to a remote HTTP endpoint. Each fire method copies fields of
 * its event into a ParameterBody under fixed parameter names, then passes it to X_sendEvent along
 * with a path-like event name. X_sendEvent sends the body through a Message built from the
 * destination URL. Any non-200 status, malformed URL or I/O failure is turned into an APIException
 * whose text comes from GHMessages. The names and parameters match what HTTPEventPOSTProcessor
 * expects on the receiving side.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.webclient.Body;
import com.talnoro.webclient.Message;
import com.talnoro.webclient.ParameterBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;

public class HTTPEventAPI {

    //Set url to URL where events go.
    private String m_destinationURL = null;

    /**
     * The URL is stored without checking, so a bad value is only reported when an event is sent,
     * as an APIException.
     */
    public HTTPEventAPI(String destinationURL) {
        m_destinationURL = destinationURL;
    }

    public void fireApplicationStarted(ApplicationStartedEvent event) throws APIException {
        ParameterBody body = new ParameterBody();
        body.addParameter("eventURL",event.getEventURL());
        body.addParameter("processId", Integer.valueOf(event.getProcessId()));
        X_sendEvent("/applicationStarted", body);
    }

    public void fireApplicationExited(ApplicationExitedEvent event) throws APIException {
        ParameterBody body = new ParameterBody();
        // The receiver rejects the request with 400 unless both exitCode and processId parse as
        // integers.
        body.addParameter("exitCode",Integer.valueOf(event.getExitCode()));
        body.addParameter("processId",Integer.valueOf(event.getProcessId()));
        X_sendEvent("/applicationExited", body);
    }

    public void fireApplicationMessage(ApplicationMessageEvent event) throws APIException {
        ParameterBody body = new ParameterBody();
        body.addParameter("eventURL",event.getEventURL());
        body.addParameter("processId",Integer.valueOf(event.getProcessId()));
        body.addParameter("message",event.getMessage());
        // The receiver requires all four parameters here, including eventURL, and returns 400 if
        // any is missing.
        body.addParameter("messageLevel",Integer.valueOf(event.getLevel()));
        X_sendEvent("/applicationMessage", body);
    }

    public void fireApplicationHeartbeat(ApplicationHeartbeatEvent event) throws APIException {
        ParameterBody body = new ParameterBody();
        body.addParameter("processId",Integer.valueOf(event.getProcessId()));
        X_sendEvent("/applicationHeartbeat", body);
    }

    public void fireApplicationSuspended(ApplicationSuspendedEvent event) throws APIException {
        ParameterBody body = new ParameterBody();
        body.addParameter("processId", Integer.valueOf(event.getProcessId()));
        X_sendEvent("/applicationSuspended", body);
    }

    private void X_sendEvent(String eventName, Body body) throws APIException {
        try {
            // The substring drops the leading slash, so "/applicationStarted" becomes
            // "applicationStarted". Every caller passes a name starting with '/', and the slashed
            // form is kept for the error texts.
            Message m = new Message(m_destinationURL,eventName.substring(1));
            int status = m.send(body);
            // Any status other than 200 counts as failure, even another 2xx. The reply's error
            // summary is appended after the formatted text, and there is no cause.
            if (status != 200) {
                throw new APIException(MessageFormat.format(GHMessages.HTTPEventAPI_errorTryingSendException, eventName, m_destinationURL) + m.getErrorSummary(), null);
            }
        } catch (MalformedURLException ex) {
                throw new APIException(MessageFormat.format(GHMessages.HTTPEventAPI_invalidUrlException, m_destinationURL),ex);
        } catch (IOException ex) {
                throw new APIException(MessageFormat.format(GHMessages.HTTPEventAPI_failSendEventException, eventName,  m_destinationURL, ex.getMessage()),ex);
        }
    }

}
