package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.AgentConfigResponse;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.KillApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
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
 * Client API for making calls to the Application Factory over an HTTP connection.
 */
public class HTTPApplicationFactoryAPI
{
  private final String m_urlBase;

  /**
   * Constructor.
   * 
   * @param urlBase the URL of the agent to send requests to
   * (e.g. <code>http://localhost:8099</code>).
   */
  public HTTPApplicationFactoryAPI(String urlBase)
  {
    m_urlBase = urlBase;
  }

  /**
   * Sends a request to the Application Factory to start an application with the specified parameters.
   * 
   * @param req the information on the application to start.
   * @return the response, consisting of an application id, that can be used to identify the process
   * when performing operations like killing the application.
   * @throws APIException
   */
  public StartApplicationResponse startApplication(StartApplicationRequest req) throws APIException
  {
    ParameterBody body = new ParameterBody();
    body.addParameter(Constants.APPLICATION_PARAM, req.getApplication());
    body.addParameter(Constants.EVENT_URL_PARAM, req.getEventURL());
    body.addParameter(Constants.ARGS_PARAM, Utils.serialiseStringArray(req.getArgs()));

    Map<String, String> reply = X_send(body, Constants.START_APPLICATION_MSG);
    
    return new StartApplicationResponse(
        X_getResponseInt(reply, Constants.PROCESS_ID_PARAM),
        X_getResponseInt(reply, Constants.STATUS_PARAM),
        reply.get(Constants.ERROR_TEXT_PARAM)
        );
  }

  /**
   * Sends a request to kill a running application.
   * 
   * @param req a description of the process to kill.
   * @return the response
   */
  public KillApplicationResponse killApplication(KillApplicationRequest req) throws APIException
  {
    ParameterBody body = new ParameterBody();
    body.addParameter(Constants.PROCESS_ID_PARAM, Integer.valueOf(req.getProcessId()));

    Map<String, String> reply = X_send(body, Constants.KILL_APPLICATION_MSG);
    
    return new KillApplicationResponse(
        X_getResponseInt(reply, Constants.STATUS_PARAM));
  }


  /**
   *  Gets the agent configuration.
   */
  public AgentConfigResponse getAgentConfig() throws APIException
  {
    Map<String, String> reply = X_send(new ParameterBody(), Constants.AGENT_CONFIG_MSG);
    return new AgentConfigResponse(X_getResponseInt(reply, Constants.JMX_PORT_PARAM));
  }

  /**
   *  Gets an array of test engine names that can be instantiated by
   *  this factory. 
   */
  public String[] getTestEngineNames() throws APIException
  {
    Map<String, String> reply = X_send(new ParameterBody(), Constants.TEST_ENGINES_MSG);
    String strArray = reply.get(Constants.TEST_ENGINES_PARAM);
    
    return Utils.deserialiseStringArray(strArray);
  }


  private Map<String, String> X_send(Body body, String msgDest) throws APIException
  {
    Map<String, String> ret = null;
    try
    {
      Message m = new Message(m_urlBase, msgDest.substring(1));
      int httpStatus = m.send(body, true);

      if (httpStatus != 200)
        throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationFactoryAPI_receiveFailFromException,
          m_urlBase,
          m.getErrorSummary()), null);
      else
      {
        ret = URLUtils.parseURLParameters(m.getResponseAsString());
      }
    }
    catch (MalformedURLException ex)
    {
      throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationFactoryAPI_invalidUrlException, m_urlBase
          + msgDest),
          ex);
    }
    catch (IOException ex)
    {
      throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationFactoryAPI_notSendMsgToException, m_urlBase),
          ex);
    }

    return ret;
  }
  
  private int X_getResponseInt(Map<String, String> params, String key) throws APIException
  {
    int value = 0;
    try
    {
      value = Utils.getParameterInteger(params, key);
    }
    catch (NullPointerException ex)
    {
      throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationFactoryAPI_noKeyValueReplyException, key), ex);
    }
    catch (NumberFormatException ex)
    {
      throw new APIException(MessageFormat.format(GHMessages.HTTPApplicationFactoryAPI_hasInvalidValueException, key)
          + Utils.getParameterString(params, key),
          ex);
    }
    return value;
  }
}
