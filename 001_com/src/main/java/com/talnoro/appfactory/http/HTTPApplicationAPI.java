/*
 * Client side of the application control protocol: each public call posts a parameter body to a
 * path under the base URL, requires HTTP 200, parses the reply as URL-encoded parameters and reads
 * the integer status into a response object. Transport, URL and parsing failures all surface as
 * APIException, so callers handle a single checked type.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.webclient.Body;
import com.talnoro.webclient.Message;
import com.talnoro.webclient.ParameterBody;
import com.talnoro.webserver.URLUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Map;

/**
 * Client API for making calls to an application over an HTTP connection.
 */
public class HTTPApplicationAPI {
    private final String m_urlBase;

    public HTTPApplicationAPI(String urlBase) {
        m_urlBase = urlBase;
    }

    /**
     * Sends a message to the application to stop execution.
     * 
     * @param req
     *            the stop request.
     * @return the response to the method call.
     * @throws APIException
     */
    public StopApplicationResponse stopApplication(StopApplicationRequest req) throws APIException {
        // Stop requests carry no parameters; the path alone selects the operation.
        ParameterBody body = new ParameterBody();

        Map<String, String> reply = X_send(body, Constants.STOP_APPLICATION_MSG);

        return new StopApplicationResponse(X_getResponseInt(reply, Constants.STATUS_PARAM));
    }

    public ResumeApplicationResponse resumeApplication(ResumeApplicationRequest req) throws APIException {
        ParameterBody body = new ParameterBody();

        Map<String, String> reply = X_send(body, Constants.RESUME_APPLICATION_MSG);

        return new ResumeApplicationResponse(X_getResponseInt(reply, Constants.STATUS_PARAM));
    }

    /**
     * Posts the body and returns the reply parsed into parameters; a non-200 status, a malformed
     * URL or an I/O error each becomes an APIException, the first with no cause.
     */
    private Map<String, String> X_send(Body body, String msgDest) throws APIException {
        Map<String, String> ret = null;
        try {
            // The path constants start with a slash, so "/stopApplication" is passed as
            // "stopApplication".
            Message m = new Message(m_urlBase, msgDest.substring(1));
            int httpStatus = m.send(body, true);

            if (httpStatus != 200) {
                throw new APIException(MessageFormat.format(
                        GHMessages.HTTPApplicationAPI_receivedFailResponseException, m_urlBase,
                        m.getErrorSummary()), null);
            } else {
                ret = URLUtils.parseURLParameters(m.getResponseAsString());
            }
        } catch (MalformedURLException ex) {
            throw new APIException(MessageFormat.format(
                    GHMessages.HTTPApplicationAPI_invalidUrlException, m_urlBase + msgDest), ex);
        } catch (IOException ex) {
            throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationAPI_noSendMsgTo, m_urlBase), ex);
        }

        return ret;
    }

    /**
     * Reads an integer from the reply: a NullPointerException from the lookup is reported as a
     * missing key, and a NumberFormatException as an invalid value with the raw text appended to
     * the message.
     */
    private int X_getResponseInt(Map<String, String> params, String key) throws APIException {
        int value = 0;
        try {
            value = Utils.getParameterInteger(params, key);
        } catch (NullPointerException ex) {
            throw new APIException(MessageFormat.format(
                    GHMessages.HTTPApplicationAPI_noKeyValueInReplyException, key), ex);
        } catch (NumberFormatException ex) {
            throw new APIException(MessageFormat.format(
                    GHMessages.HTTPApplicationAPI_hasInvalidValueException, key)
                    + Utils.getParameterString(params, key), ex);
        }
        return value;
    }
}
