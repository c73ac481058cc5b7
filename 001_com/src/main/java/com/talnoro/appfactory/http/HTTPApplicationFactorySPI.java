/*
 * Serves the agent side of the application factory protocol over HTTP. The object is both the
 * connection factory for its own SimpleHttpServer and the only POST processor on each connection,
 * so every POST reaches processPOSTRequest, which matches the path, decodes the form parameters,
 * delegates to the Agent and writes a BodyReply. The server listens only between start and stop,
 * and a failure to start is rethrown as SPIException.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.SPIException;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.KillApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.webclient.ParameterBody;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.SimpleHttpServer;
import com.talnoro.webserver.URLUtils;
import com.zaldarex.agent.Agent;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides the 'server' functionality for an Application object that implements the ApplicationFactory protocol. An
 * ApplicationFactory alows applications to be started on the instance it runs on, as well as provides information about
 * the agent instance.
 */
public class HTTPApplicationFactorySPI implements ClientConnectionFactory, POSTProcessor  {
	private final Agent agent;
	private final SimpleHttpServer m_server;
    private final ArrayList<POSTProcessor> m_processors;

    
    /**
     * Creating the server does not begin listening; that waits for start.
     */
    public HTTPApplicationFactorySPI(String bindAddress, int port, Agent agent) {
    	m_server = new SimpleHttpServer(bindAddress, port, this, true);
        m_processors = new ArrayList<POSTProcessor>();
        m_processors.add(this);
        this.agent = agent;
	}
    
    
	@Override
	public ClientConnection createConnection(Socket socket) {
		return new DefaultClientConnection(socket, m_processors);
	}

	/**
	 * Matches the whole path and query exactly against the message constants; an unknown path
	 * returns false with nothing written, otherwise the reply is sent on the socket and true is
	 * returned.
	 */
	@Override
    public boolean processPOSTRequest(Request request, byte[] message, Socket s) throws IOException {
        String strReq = request.getPathAndQuery();

        // Parameters are decoded before dispatch using the charset from the request's content
        // type, even for the two operations that read none.
        Map<String, String> params = URLUtils.parseURLParameters(message, RequestUtils.getContentTypeCharset(request));

        Reply rep;
        if (strReq.equals(Constants.START_APPLICATION_MSG)) {
        	rep = X_startApplication(params);
        } else if (strReq.equals(Constants.KILL_APPLICATION_MSG)) {
        	rep = X_stopApplication(params);
        } else if (strReq.equals(Constants.AGENT_CONFIG_MSG)) {
        	rep = X_getAgentConfig();
        } else if (strReq.equals(Constants.TEST_ENGINES_MSG)) {
        	rep = getTestEngineNames();
        } else {
            return false;
        }
        rep.send(s);

        return true;		
	}

    public void start() throws SPIException {
        try
        {
            m_server.start();
        }
        catch (IOException ex)
        {
            // The error message names the bound address if there is one, otherwise the address the
            // server tried to bind.
            Object address = m_server.getInetAddress(); 
            if (address == null) address = m_server.getAttemptedBindAddress();
            throw new SPIException(MessageFormat.format(GHMessages.HTTPApplicationFactorySPI_StartSPIException,
              ex.getMessage(), address),
              ex);
        }
    }

    public void stop() {
        m_server.stop();
    }

    /**
     * Builds a start request from the application name, argument array and event URL, and returns
     * the agent's status and process id. Any exception yields a reply holding only errorText with
     * the exception text, so the reply lacks the status and processId parameters.
     */
    private Reply X_startApplication(Map<String, String> params) {
    	Reply rep = null;
        try {
            StartApplicationRequest req = new StartApplicationRequest(
            		                                                  Utils.getParameterString(params, Constants.APPLICATION_PARAM), 
            		                                                  Utils.getParameterArray(params, Constants.ARGS_PARAM), 
            		                                                  Utils.getParameterString(params, Constants.EVENT_URL_PARAM));
            
            StartApplicationResponse resp = agent.startApplicationProcess(req);
            
            ParameterBody body = new ParameterBody();
            body.addParameter(Constants.STATUS_PARAM, resp.getStatus());
            body.addParameter(Constants.PROCESS_ID_PARAM, resp.getProcessId());

            
            // errorText is omitted when null, so the client's lookup of it finds no entry.
            if (resp.getErrorText() != null)
            {
              body.addParameter(Constants.ERROR_TEXT_PARAM, resp.getErrorText());
            }
            
            rep = new BodyReply(body);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            ParameterBody body = new ParameterBody();
            body.addParameter(Constants.ERROR_TEXT_PARAM, ex.toString());
            rep = new BodyReply(body);
        }
        return rep;
    }


    /**
     * Handles kill requests: the process id is parsed from the parameters and passed to the agent,
     * whose status is returned. Only a NumberFormatException is turned into an errorText reply;
     * other exceptions leave this method.
     */
    private Reply X_stopApplication(Map<String, String> params) {
    	Reply rep = null;
        try {
        	KillApplicationRequest req = new KillApplicationRequest(
                                                                Utils.getParameterInteger(params, Constants.PROCESS_ID_PARAM));
        	
        	KillApplicationResponse resp = agent.killApplicationProcess(req);

        	ParameterBody body = new ParameterBody();
            body.addParameter(Constants.STATUS_PARAM, resp.getStatus());

            rep = new BodyReply(body);
        } catch (NumberFormatException ex) { 
            ParameterBody body = new ParameterBody();
            body.addParameter(Constants.ERROR_TEXT_PARAM, ex.toString());
            rep = new BodyReply(body);
        }

        return rep;
    }


    /**
     * The reply always carries NO_JMX_PORT_PARAM_VALUE (-99) as the JMX port, so clients see no
     * port set.
     */
    private Reply X_getAgentConfig() {
        ParameterBody body = new ParameterBody();
        body.addParameter(Constants.JMX_PORT_PARAM, Constants.NO_JMX_PORT_PARAM_VALUE);
        
        return new BodyReply(body);
    }
    
    /**
     * Engine names from the agent are packed into one parameter with Utils.serialiseStringArray,
     * which HTTPApplicationFactoryAPI unpacks with deserialiseStringArray.
     */
    private Reply getTestEngineNames()
    {
        List<String> engineNames = agent.getInstanceNames(AgentSpawnedAppType.TEST_ENGINE);
        
        ParameterBody body = new ParameterBody();
        body.addParameter(Constants.TEST_ENGINES_PARAM, Utils.serialiseStringArray(engineNames.toArray(new String[engineNames.size()])));
        
        return new BodyReply(body);
    }
}
