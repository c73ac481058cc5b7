/*
 * Lists the operations a controller can invoke on a running application.
 * HTTPApplicationPOSTProcessor calls them for incoming requests, and ApplicationManager implements
 * them, each returning a status response.
 */
package com.talnoro.appfactory;

import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;

public interface ApplicationMessageProcessor {
    ResumeApplicationResponse resumeApplication(ResumeApplicationRequest req);
    StopApplicationResponse stopApplication(StopApplicationRequest req);
}
