/*
 * Routes the controller's resume and stop POSTs to an ApplicationMessageProcessor. The constructor
 * fixes both paths from the listening URL; each matching request is answered with a BodyReply
 * holding the processor's integer status, and any other path is declined by returning false.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.ApplicationMessageProcessor;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;
import com.talnoro.webclient.ParameterBody;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

public class HTTPApplicationPOSTProcessor implements POSTProcessor {
    private final ApplicationMessageProcessor m_processor;
    private final String m_resumeApplicationPath;
    private final String m_stopApplicationPath;
    
    
    public HTTPApplicationPOSTProcessor(ApplicationMessageProcessor processor, URL listeningURL) {
        m_processor = processor;
        String prefix = "";
        
        // paths are served relative to the path of the listening URL, without its trailing slash
        if (listeningURL != null) {
            prefix = listeningURL.getPath();
            // For example, a listening URL path of "/app/" gives the prefix "/app" and the resume
            // path "/app/resumeApplication"; an empty path gives "/resumeApplication".
            if (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length()-1);
        }
        
        m_resumeApplicationPath = prefix + Constants.RESUME_APPLICATION_MSG;
        m_stopApplicationPath = prefix + Constants.STOP_APPLICATION_MSG;
    }
    
    @Override
    public boolean processPOSTRequest(Request request, byte[] data, Socket s) throws IOException {
        String reqURL = request.getPathAndQuery();

        Reply rep = null;
        // The comparison is exact and includes any query string, so "/resumeApplication?x=1" does
        // not match.
        if (reqURL.equals(m_resumeApplicationPath)) {
            rep = X_doResumeApplication(data);
        } else if (reqURL.equals(m_stopApplicationPath)){
            rep = X_doStopApplication(data);
        }
        else {
         
            return false;
        }
        
        rep.send(s);
        return true;
    }

    /**
     * With ApplicationManager as processor the status is 0 when the application resumed and 1 when
     * it did not.
     */
    private Reply X_doResumeApplication(byte[] data) {
        ResumeApplicationResponse resp = m_processor.resumeApplication(new ResumeApplicationRequest());
        
        ParameterBody body = new ParameterBody();
        body.addParameter(Constants.STATUS_PARAM, resp.getStatus());

        return new BodyReply(body);          
    }
    
    /**
     * ApplicationManager only schedules the stop, so this reply can be sent before the application
     * has stopped.
     */
    private Reply X_doStopApplication(byte[] data) {
        StopApplicationResponse resp = m_processor.stopApplication(new StopApplicationRequest());
        
        ParameterBody body = new ParameterBody();
        body.addParameter(Constants.STATUS_PARAM, resp.getStatus());

        return new BodyReply(body);          
    }

}
