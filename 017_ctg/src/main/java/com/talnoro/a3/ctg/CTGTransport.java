/*
 * Sends requests to CICS through a JavaGateway from the CICS Transaction Gateway client library,
 * and also serves stub replies for requests received by CTGStubServer. On the outbound path,
 * sendRequest reads header fields into an ECIRequest, fills it with either a commarea or a
 * channel, and hands it to flowRequest. flowRequest opens the gateway lazily through isAvailable
 * and setupGateway, then turns return codes into GHException; results go back through a
 * CICSMessageHandler callback. On the inbound path, addRequestMessageListener records each
 * listener against an activity id and registers it with the shared stub server. sendReply,
 * passThrough and finishUpStub answer a waiting stub request by passing a CTGStubReply through the
 * Exchanger stored in the received message's "ctgExchanger" property. The single gateway object is
 * shared state: delete and reinitialise drop it so that the next setupGateway builds a fresh one.
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.ctg.server.CTGStubListener;
import com.talnoro.a3.ctg.server.CTGStubServer;
import com.talnoro.a3.ctg.utils.ProtoBufContentUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHException;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.ctg.client.Channel;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.ctg.client.exceptions.ContainerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegates to a Java Gateway object to send requests to CICS/Cobol.
 */
public final class CTGTransport extends DefaultTransport implements Supervisor {
	private static final Logger log = Logger.getLogger( CTGTransport.class.getName() );

    /**
     * Created on first use by setupGateway and reused after that; delete and reinitialise set it
     * back to null.
     */
    private JavaGateway    m_javaGatewayObject;
    private String         m_url                    = "tcp://";
    private String         m_host;
    private int            m_port                   = 0; //default to not be able to init java gateway
    private String         m_server                 = "";
    private String         m_user;
    private String         m_pass;
    private String         m_sslKeystore;
    private String         m_sslPassword;
    /**
     * Maps each registered listener to the activity id it was registered under, so
     * removeRequestMessageListener can find that id again. Keys are compared by reference, so two
     * distinct listener objects that are equal by equals() still get separate entries; every
     * access is synchronized on the map.
     */
    private final Map<TransportMessageListener, String> transportListenerMap = new IdentityHashMap<TransportMessageListener, String>();
    
    /**
     * Standard constructor.
     * 
     * @param config
     *            the configuration used to describe this transport
     */
    public CTGTransport(Config config) throws ConfigException {
        super();
        // With a null config restoreState returns at once, so the field initialisers above remain
        // in force.
        restoreState(config);
    }

    @Override
    public Config saveState(Config factory) {
        Config ret = super.saveState(factory);
        return ret;
    }

    /**
     * Returns true once setupGateway has produced an open gateway. Any exception is recorded
     * through setAvailabilityError and logged rather than rethrown, so callers only see false.
     */
    public boolean isAvailable() {
        try {
            setupGateway();
            return true;
        } catch (Exception e) {
        	setAvailabilityError(e.getMessage());
        	log.log( Level.SEVERE,  "Error trying to create a connection to the gateway", e);
            return false;
        }
    }

    /**
     * Sets up the ctg Java Gateway
     * @throws IOException 
     */
    private void setupGateway() throws IOException {
        // The gateway is configured only when it is first built; later calls reuse the same object
        // and skip straight to the open check below.
        if (m_javaGatewayObject == null) {
            m_javaGatewayObject = new JavaGateway();
            m_javaGatewayObject.setURL(m_url);
            m_javaGatewayObject.setPort(m_port);
            
            // The keystore and its password are set as protocol properties whether the URL scheme
            // is tcp or ssl, and both values are trimmed first.
            Properties sslProps = new Properties();
            sslProps.setProperty("SslKeyRingClass", m_sslKeystore.trim());
            sslProps.setProperty("SslKeyRingPassword", m_sslPassword.trim());
            m_javaGatewayObject.setProtocolProperties(sslProps);
            
            // Any non-empty value of this system property installs the request exit class; an
            // unset or empty property leaves exits alone.
            String useExit = System.getProperty("com.talnoro.ibmctg.UseExit", "");
            if(! "".equals(useExit)) {
                m_javaGatewayObject.setRequestExits("com.ibm.rational.rit.CTGRecordingExit");
            }
        }        
        
        // We call this unconditionally, so that we will continue to return a functional jGO object after a close/open cycle.
        if (!m_javaGatewayObject.isOpen()) {
            m_javaGatewayObject.open();
        }
    }

    /**
     * Opens the gateway, asks it for its list of systems and looks for the configured server,
     * writing a readable report to buffer. Every path, including the found case and the error
     * case, ends with delete() so the test leaves no gateway open. It returns true only when
     * m_server appears in the list; any Throwable is reported in buffer and logged.
     */
    @Override
    public boolean testTransport(StringBuilder buffer) {
        try {
            setupGateway();
            ECIRequest eciRequestObject = ECIRequest.listSystems(20);
            this.flowRequest(eciRequestObject);

            if (eciRequestObject.SystemList.isEmpty()) {
                buffer.append("Connection established with the Gateway but no CICS servers have been defined.\n");
            } else {

                // step through the servers returned looking for the configured one
                StringBuilder serverList = new StringBuilder();
                // SystemList holds two entries per server: the even index is the name compared
                // with m_server, and the odd index is the text printed after it. For example, with
                // two servers the loop reads elements 0 and 1, then 2 and 3.
                for (int i = 0; i < eciRequestObject.numServersReturned; i++) {
                    if (((String) eciRequestObject.SystemList.elementAt(2 * i)).equals(m_server)) {
                        buffer.append("Connection established with the Gateway and server '" + m_server + "' found.");
                        // Closes the gateway before the early return, because the shared cleanup
                        // at the end of the method is skipped on this path.
                        delete();
                        return true;
                    }
                    serverList.append("       Server: '"
                            + (String) eciRequestObject.SystemList.elementAt(2 * i) + "' - "
                            + (String) eciRequestObject.SystemList.elementAt(2 * i + 1) + "\n");
                }
                buffer.append("Connection established with the Gateway but specified server '");
                buffer.append(m_server);
                buffer.append("' was not found, the following servers are available:\n\n");
                buffer.append(serverList);
            }
        } catch (Throwable e) {
            buffer.append("Error whilst trying to connect to the specified gateway: " + e.getMessage());
        	log.log( Level.SEVERE,  "Error trying to connect to the specified Gateway", e);
        }
        delete();
        return false;
    }

    /**
     * @inheritDoc
     */
    public String getDescription() {
        return "(" + getType() + ")";
    }
    
    /**
     * @inheritDoc
     */
    public void restoreState(Config config) throws ConfigException {
        if (config == null) {
            return;
        }

        if (!config.getBoolean("UseSSL", false)) {
            m_url = "tcp://" + config.getString("Host", "localhost");
            m_port = config.getInt("Port", 2006);
        } else {
            m_url = "ssl://" + config.getString("Host", "localhost");
            m_port = config.getInt("Port", 8050);
        }

        // m_host keeps the bare host name for getHost, while m_url carries it with the scheme
        // prefix.
        m_host = config.getString("Host", "localhost");
        m_server = config.getString("Server", "");
        m_user = config.getString("User", "");
        // The stored Pwd value is turned into plain text by GeneralUtils before it is kept, and
        // the request copies it into each ECIRequest.
        m_pass = GeneralUtils.getPlainTextPassword(config.getString("Pwd", ""));
        // Backslashes become forward slashes, so "C:\keys\ring.kdb" is stored as
        // "C:/keys/ring.kdb".
        m_sslKeystore = config.getString("Keystore", "").replace('\\', '/');
        m_sslPassword = GeneralUtils.getPlainTextPassword(config.getString("SSLPwd", ""));
    }

    @Override
    public void delete() {
        // After the superclass cleanup, the gateway is closed if it is open and then dropped. A
        // failing close is only logged. In every case the field ends up null, so the next
        // setupGateway builds a new gateway.
        super.delete();

        if ( m_javaGatewayObject != null )
        {
            if ( m_javaGatewayObject.isOpen() )
            {
                try
                {
                    m_javaGatewayObject.close();
                }
                catch ( IOException e )
                {
                	m_javaGatewayObject = null;
                	log.log( Level.WARNING, "Error trying to close the connection to the gateway", e);
                }
            }
            m_javaGatewayObject = null;
        }
    }

    /**
     * sends a request to the transport and does not expect a response
     */
    @Override
    public boolean publish(TransportContext context, A3Message message, final MessageFormatter formatter) throws GHException {
        // Passing a null listener and a null reply formatter means the CICSMessageHandler callback
        // is built with no listener to report to.
        return sendRequest(context, message, formatter, null, null);
    }

    @Override
    public boolean sendRequest(final TransportContext context, A3Message message,
            MessageFormatter requestFormatter, final TransportMessageListener listener,
            MessageFormatter replyFormatter) throws GHException {

        // The program name, transaction id, LUW settings and the Trim flag all come from header
        // fields of the message; the server, user and password come from this transport's
        // configuration.
        String progName = CTGConstants.getStringFieldValue(message.getHeader(), "Program");

        // A non-blank "Tpn Name" takes precedence over "Tran Name" and also selects call type 13
        // instead of 2.
        boolean useTPN = false;
        String transID = CTGConstants.getStringFieldValue(message.getHeader(), "Tpn Name");
        if (!StringUtils.isBlankOrNull(transID)) {
            useTPN = true;
        } else {
            transID = CTGConstants.getStringFieldValue(message.getHeader(), "Tran Name");
        }

        // populate the request object from the header
        ECIRequest gwRequest = new ECIRequest();

        if (useTPN) {
            gwRequest.Call_Type = 13;
        } else {
            gwRequest.Call_Type = 2;
        }

        gwRequest.Server = m_server;
        gwRequest.Userid = m_user;
        gwRequest.Password = m_pass;
        gwRequest.Program = progName;
        gwRequest.Transid = transID;
        gwRequest.Extend_Mode = CTGConstants.getIntFieldValue(message.getHeader(), "LUW Mode");
        // The LUW token is read only when "LUW Mode" is nonzero; otherwise Luw_Token keeps the
        // ECIRequest default.
        if (gwRequest.Extend_Mode != 0) {
            gwRequest.Luw_Token = CTGConstants.getIntFieldValue(message.getHeader(), "LUW Token");
        }

        boolean trim = CTGConstants.getBooleanFieldValue(message.getHeader(), "Trim");

        // Results reach the caller through this callback, which is given the listener, this
        // transport's id and the Trim flag, rather than through the return value.
        gwRequest.setCallback(new CICSMessageHandler(listener, getID(), trim));

        populateRequestFromMessage(gwRequest, message);

        flowRequest(gwRequest);
        // This line is reached only if flowRequest did not throw, so true means the gateway
        // accepted the request.
        return true;
    }

    /**
     * A body with a "data" field is sent as a commarea; any other body is turned into a channel by
     * createChannel.
     */
    private void populateRequestFromMessage(ECIRequest gwRequest, A3Message message) throws GHException
    {
        MessageField caField = message.getBody().get("data");
        if (caField != null)
        {
            byte[] data = RawByteArrayMessageFormatter.getBytesFromMessageBody(message.getBody());

            // The buffer size comes from "Response Data Length", falling back to "Commarea Length"
            // when the first is zero.
            int rdl = CTGConstants.getIntFieldValue(message.getHeader(), "Response Data Length");
            if (rdl == 0)
            {
                rdl = CTGConstants.getIntFieldValue(message.getHeader(), "Commarea Length");
            }

            // The cap is applied before the adjustments below, so data longer than 32763 bytes
            // still raises rdl. For example, rdl 40000 with 40000 data bytes becomes 32763 and
            // then 40000 again.
            if (rdl > 32763) rdl = 32763;

            // The buffer is never smaller than the outgoing data. With 100 data bytes: rdl 0
            // becomes 100, rdl 50 becomes 100, and rdl 500 stays 500.
            if (rdl == 0 && data.length > 0)
            {
                rdl = data.length;
            }
            
            else if (rdl > 0 && data.length > 0 && rdl < data.length)
            {
                rdl = data.length;
            }

            // Bytes after the copied data stay zero, which leaves room for a reply longer than the
            // request.
            byte[] commarea = new byte[rdl];
            if (data.length > 0)
            {
                System.arraycopy(data, 0, commarea, 0, data.length);
            }

            gwRequest.Commarea = commarea;
            gwRequest.Commarea_Length = rdl;

            // When the buffer is larger than the data, as in the rdl 500 and 100-byte case, the
            // outbound length is set to the data length, so only those bytes are marked as
            // outgoing.
            if (rdl > data.length)
            {
                gwRequest.setCommareaOutboundLength(data.length);
            }
        }
        else
        {
            gwRequest.setChannel(createChannel(message.getBody()));
        }
    }

    /**
     * Needs a STRING field "name" for the channel name. Each body field that holds a message
     * becomes a container named after that field: a STRING "text" gives a text container,
     * otherwise a BYTE_ARRAY "data" is used, with an INT "CCSID" when present. Fields that hold no
     * message, including "name", are skipped. Library exceptions are logged and rethrown as
     * GHException.
     */
    private Channel createChannel(Message body) throws GHException {
        Channel channel;

        try {
            MessageField nameField = body.get("name");

            if (nameField != null && nameField.getType() == NativeTypes.STRING.getType()) {
                channel = new Channel((String) nameField.getValue());

                Iterator<MessageField> it = body.iterator();
                while (it.hasNext()) {
                    MessageField conField = it.next();
                    if (conField.containsMessage()) {
                        Message conMessage = (Message) conField.getValue();

                        MessageField text = conMessage.get("text");

                        if (text != null && text.getType() == NativeTypes.STRING.getType()) {
                            channel.createContainer(conField.getName(), (String) text.getValue());
                        } else {
                            MessageField ccsid = conMessage.get("CCSID");
                            MessageField data = conMessage.get("data");

                            if (data != null && data.getType() == NativeTypes.BYTE_ARRAY.getType()) {
                                if (ccsid == null) {
                                    channel.createContainer(conField.getName(), (byte[]) data.getValue());
                                } else {
                                    if (ccsid.getType() == NativeTypes.INT.getType()) {
                                        channel.createContainer(conField.getName(), (byte[]) data.getValue(),
                                                ((Integer) ccsid.getValue()).intValue());
                                    } else {
                                        throw new GHException("CCSID must be an Integer");
                                    }
                                }
                            } else {
                                throw new GHException(
                                        "No data or text fields of the correct type found in the channel");
                            }
                        }
                    }
                }
            } else {
                throw new GHException("Missing channel name field");
            }
        } catch (ChannelException e) {
        	log.log( Level.SEVERE, "Error trying to create a channel", e);
            throw new GHException(e);
        } catch (UnsupportedEncodingException e) {
            log.log( Level.SEVERE, "Error trying to create a channel", e);
            throw new GHException(e);
        } catch (ContainerException e) {
            log.log( Level.SEVERE, "Error trying to create a channel", e);
            throw new GHException(e);
        }

        return channel;
    }

    /**
     * Calls isAvailable first so the gateway is built and opened; if that failed and the flow call
     * throws, the error is reported as being unable to connect.
     */
    private void flowRequest(ECIRequest requestObject) throws GHException {
        int iRc = 0;
        isAvailable();
        try {
            iRc = m_javaGatewayObject.flow(requestObject);
        } catch (Exception e) {
            throw new GHException("Can't connect to the gateway");
        }
        // The CICS return code is checked before the gateway code. Zero passes only if flow also
        // returned zero; -7 is reported as an abend naming the program and the abend code; any
        // other value is reported with its CICS return-code text.
        switch (requestObject.getCicsRc()) {
        case 0:
            if (iRc != 0) {
                throw new GHException("Error from Gateway:" + requestObject.getRcString());
            }
            break;
        case -7:
            throw new GHException("Transaction '" + requestObject.Program + "' failed with abend '"
                    + requestObject.Abend_Code + "'");
        default:
            throw new GHException("An error was returned from the server: "
                    + requestObject.getCicsRcString());
        }
    }

    public String getHost() {
        return m_host;
    }

    public String getServer() {
        return m_server;
    }

    /**
     * Closes and drops the gateway the same way delete does, but without the superclass cleanup,
     * so the transport stays usable and reconnects on its next request.
     */
    public void reinitialise() {
        if (m_javaGatewayObject == null) {
            return;
        }

        if (m_javaGatewayObject.isOpen()) {
            try {
				m_javaGatewayObject.close();
			} catch (IOException e) {
				m_javaGatewayObject = null;
				log.log(Level.WARNING, "Error trying to close the connection to the gateway", e);
			}
        }

        m_javaGatewayObject = null;
    }


	/**
	 * Wraps the listener in a CTGStubListener and registers it with the shared CTGStubServer under
	 * the "activityId" from configuration. A null listener, a null configuration or a missing
	 * activity id each raise GHException. The mapping is recorded before the server is told, and
	 * start is called on every registration.
	 */
	@Override
    public void addRequestMessageListener(TransportContext context, final TransportMessageListener listener, Config configuration, MessageFormatter formatter) throws GHException {
        if (listener == null) {
            throw new GHException("Cannot call addRequestMessageListener with null listener parameter");
        }
        if (configuration == null) {
        	throw new GHException("Configuration parameter is null");
        }
        
        CTGStubListener stubListener = new CTGStubListener(this, listener);
        CTGStubServer stubServer = CTGStubServer.getInstance();
        
        String activityId = configuration.getString("activityId");
        if(activityId == null) {
        	throw new GHException("Failed to add listener. Activity id could not be determined");
        }
        synchronized(transportListenerMap) {
        	transportListenerMap.put(listener, activityId);
        }
        
        stubServer.addListener(stubListener, activityId);
	    try {
	        stubServer.start();
        }
        catch ( IOException e ) {
        	throw new GHException("CICS TG Stub server failed to start with exception", e);
        }
    }
	
	@Override
	public void removeRequestMessageListener(TransportContext context,
        TransportMessageListener listener)
        throws GHException {
		String activityId = null;
		synchronized(transportListenerMap) {
			// Removing the entry both reads the activity id and unregisters the listener in one
			// step; a listener that was never added yields null and nothing further happens.
			activityId = transportListenerMap.remove(listener);
		}
		if(activityId != null) {
			CTGStubServer stubServer = CTGStubServer.getInstance();
			stubServer.removeListener(activityId);
		}	
	}
		
	@Override
	public boolean sendReply(TransportContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws com.talnoro.utils.throwable.GHException {
		
		try {
			// The exchanger is removed rather than read, so a second reply to the same received
			// message finds null and fails with the message below.
			Exchanger<CTGStubServer.CTGStubReply> request = (Exchanger<CTGStubServer.CTGStubReply>) receivedMessage.removeProperty("ctgExchanger");
			
			if(request == null) {
				throw new GHException("No corresponding Receive Request step was found.");
			}
			
			// Uses the reply's already compiled form when it is a CTGRecordedEvent, and otherwise
			// compiles the reply with the formatter.
			Object compiled = replyMessage.getCompiled( formatter );
			Proxy.CTGRecordedEvent ctgEvent = null;
			if( compiled != null && compiled instanceof Proxy.CTGRecordedEvent ) {
				ctgEvent = (Proxy.CTGRecordedEvent) compiled;
			}
			else {
				ctgEvent = (Proxy.CTGRecordedEvent) formatter.compile( replyMessage );
			}
			
	
			// The CTG event is wrapped in a RecordedEvent of type CTG, stamped with the current
			// time, and serialised to bytes for the stub server.
			Proxy.RecordedEvent.Builder builder = Proxy.RecordedEvent.newBuilder();
			builder.setType(Proxy.ProxyType.CTG);
			builder.setTimestamp(System.currentTimeMillis());
			builder.setCtgRecordedEvent(ctgEvent);
			Proxy.RecordedEvent event = builder.build();
	
			// If serialisation fails, the stack trace is printed and data stays empty, so an empty
			// body is still sent.
			byte[] data = new byte[0];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				event.writeTo(bout);
				data = bout.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			CTGStubServer.CTGStubReply resp = new CTGStubServer.CTGStubReply(data, 200, null);
			// Hands the reply to the stub server thread waiting on the same exchanger. If no
			// partner arrives within 5 seconds, the TimeoutException becomes a GHException.
			request.exchange(resp, 5, TimeUnit.SECONDS);
	
			return true;
		}
		catch ( TimeoutException e ) {
			throw new GHException("The pending Receive Request step has timed out.");
		}
		catch ( InterruptedException e ) {
			throw new GHException("Interrupted when sending the reply.", e);
		}
	}

	@Override
	public void finishUpStub(TransportContext transportContext,
			A3Message message, MessageFormatter formatter) throws GHException {
		if (message != null){
			// The property is read, not removed. After sendReply or passThrough has already taken
			// the exchanger this finds null and does nothing; otherwise it exchanges null to
			// release the waiting request. Failures are only printed.
			Exchanger<CTGStubServer.CTGStubReply> ex = (Exchanger<CTGStubServer.CTGStubReply>) message.getProperty("ctgExchanger");
			try {
				if (ex != null) {
					ex.exchange(null, 5, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	// PassThrough Supervisor interface implementation

	public PassThroughConfiguration supportsPassThrough() throws GHException {
		// Pass-through is reported as enabled for every call.
		return PassThroughConfiguration.PASS_THROUGH_ENABLED;
	}
	
	@Override public Supervisor getSupervisor() { return this; }
	
	@Override
	public void passThrough(
			final TransportContext context,
            final A3Message message,
            final MessageFormatter messageFormatter,
            final PassThroughProperties passThroughProperties)	throws GHException {
		
		try {
			Exchanger<CTGStubServer.CTGStubReply> request = (Exchanger<CTGStubServer.CTGStubReply>) message.removeProperty( "ctgExchanger" );
	
			if( request == null ) {
				throw new GHException( "Pass Through action cannot be processed. No corresponding request available" );
			}
	
			// The "X-GH-PassThrough" header tells the stub server whether to simulate an error
			// ("Error") or to pass the request through ("PassThrough").
			String ptVal = passThroughProperties.getBehaviour() == PassThroughBehaviour.SIMULATE_ERROR ? "Error" : "PassThrough";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-GH-PassThrough", ptVal);
			byte[] data = new byte[0];
			
			// Only the simulate-error behaviour builds a body, holding the configured CICS return
			// code and abend code; every other behaviour sends an empty body with the header
			// alone.
			if( passThroughProperties.getBehaviour() == PassThroughBehaviour.SIMULATE_ERROR ) {
		
				Proxy.RecordedEvent.Builder builder = Proxy.RecordedEvent.newBuilder();
				builder.setType(Proxy.ProxyType.CTG);
				builder.setTimestamp(System.currentTimeMillis());
				
				// The cast expects SIMULATE_ERROR behaviour to carry CTGSimulateErrorProperties as
				// its behaviour properties.
				CTGPassThroughFactory.CTGSimulateErrorProperties properties = (CTGPassThroughFactory.CTGSimulateErrorProperties) passThroughProperties.getBehaviourProperties();
				Proxy.CTGRecordedEvent ctgEvent = ProtoBufContentUtils.createErrorData(properties.getCicsRCValue(), properties.getAbendCodeValue());
				builder.setCtgRecordedEvent(ctgEvent);
		
				Proxy.RecordedEvent event = builder.build();
				
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				try {
					event.writeTo(bout);
					data = bout.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			CTGStubServer.CTGStubReply resp = new CTGStubServer.CTGStubReply(data, 200, headers);
			// Uses the same 5-second handoff to the waiting stub request as sendReply, with the
			// same timeout and interrupt handling.
			request.exchange(resp, 5, TimeUnit.SECONDS);
	
		}
		catch ( TimeoutException e ) {
			throw new GHException("The pending Receive Request step has timed out.");
		}
		catch ( InterruptedException e ) {
			throw new GHException("Interrupted when sending the reply.", e);
		}
	}	
}
