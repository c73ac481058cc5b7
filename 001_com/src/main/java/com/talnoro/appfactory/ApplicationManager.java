package com.talnoro.appfactory;

import com.talnoro.appfactory.http.HTTPApplicationPOSTProcessor;
import com.talnoro.appfactory.http.HTTPEventAPI;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.SimpleHttpServer;
import java.net.URI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages events from an application to it's controller.
 * 
 * A suitably configured instance of this should be instantiated as part of the normal initialisation of an application
 * so that it can receive messages and events from the rest of the system.
 * 
 * It will register the application with the controller, send events to the controller (on startup, at regular
 * heartbeat intervals and when execution is suspended), and implement protocol messages to the agent to resume and
 * stop execution.
 * 
 * The interface to the application is via the Application interface and calling sendMessage.
 */
public class ApplicationManager implements ClientConnectionFactory, ApplicationMessageProcessor  {
	private final int m_processId;
	private final Application m_application;
	private final HTTPEventAPI m_controllerAPI;
	private final URL m_myURL;
	private final SimpleHttpServer m_server;
	private final List<HTTPApplicationPOSTProcessor> m_processor;
	private final ScheduledThreadPoolExecutor m_scheduler;
	
	/**
	 * Creates an object able to receive messages from the controller.
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public ApplicationManager(int processId, Application application, 
	        int port, String bindAddress, String masterCommURL) throws IOException, URISyntaxException {
		m_processId = processId;
		m_application = application;
		
		m_scheduler = new ScheduledThreadPoolExecutor(1);
		
		m_server = new SimpleHttpServer(bindAddress, port, this);

        port = m_server.start();
        boolean constructed = false;
        try {
        
        if (bindAddress == null)
        {
            bindAddress = InetAddress.getLocalHost().getHostName();
        }
       
        
		m_myURL = new URI("http", null, bindAddress, port, null, null, null).toURL();
		
		m_processor = new ArrayList<HTTPApplicationPOSTProcessor>();
		m_processor.add(new HTTPApplicationPOSTProcessor(this, m_myURL));
		
		m_controllerAPI = new HTTPEventAPI(masterCommURL);
		constructed = true;
        } finally {
            if (!constructed) {
                m_scheduler.shutdownNow();
                m_server.stop();
            }
        }
	}
	
		
    /**
     * Start the service, and send ApplicationStarted event to controller application. Will start sending application
     * heartbeat events at regular intervals. 
     */
    public void start() {
        try{
	    	m_controllerAPI.fireApplicationStarted(new ApplicationStartedEvent(m_processId, m_myURL.toExternalForm()));
	    	
	    	m_scheduler.scheduleAtFixedRate(new Runnable() {
	    		private ApplicationHeartbeatEvent m_ahe = new ApplicationHeartbeatEvent(m_processId);
				@Override
				public void run() {
					try {
						m_controllerAPI.fireApplicationHeartbeat(m_ahe);
					} catch (APIException e) {
						m_application.failedToSendEvent();
					} 
				}
	    		
	    		
	    	}, 0, 30, TimeUnit.SECONDS);

        } catch (APIException e) {
            m_application.failedToSendEvent();
        }
    }
    
    public void sendMessage(String p_message, int p_level){
        try{
            m_controllerAPI.fireApplicationMessage(new ApplicationMessageEvent(m_processId, m_myURL.toExternalForm(), p_message, p_level));
        } catch (APIException e) {
            m_application.failedToSendEvent();
        }
    }
    public void notifyExecutionSuspended() {
        try {
        	m_controllerAPI.fireApplicationSuspended(new ApplicationSuspendedEvent(m_processId));
        } catch (APIException e) {
            m_application.failedToSendEvent();
        } 
    }
    
    public synchronized void stop() {
    	m_scheduler.shutdownNow();
    	
    	m_server.stop();
    }


    /*
     * ApplicationMessageProcessor interface implementation below. 
     */
    @Override
    public ResumeApplicationResponse resumeApplication(ResumeApplicationRequest req) {
        int status = 0;
        if (!m_application.resumeApplication()) { 
            status = 1;
        }
        
        return new ResumeApplicationResponse(status);
    }
    
    @Override
    public StopApplicationResponse stopApplication(StopApplicationRequest req) {
        int status = 0;
        m_scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                m_application.stopApplication();                
            }
        }, 0, TimeUnit.SECONDS);
        
        return new StopApplicationResponse(status);
    }
    
    @Override
    public ClientConnection createConnection(Socket socket) {
        return new DefaultClientConnection(socket, m_processor);
    }
}
