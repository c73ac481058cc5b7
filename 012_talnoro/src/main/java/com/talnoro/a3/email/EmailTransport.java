package com.talnoro.a3.email;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.NoResponseActionTransportListener;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.email.util.EmailUtil;
import com.talnoro.config.Config;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.search.HeaderTerm;

import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.support.SimpleRegistry;

public class EmailTransport extends DefaultTransport {

	private static final Logger log = Logger.getLogger(EmailTransport.class.getName());

	/** The transportConfiguration. */
	private Config transportConfiguration;

	/** The emailSettings. */
	EmailTransportSettings emailSettings;

	/** The uriHelper. */
	private EmailCamelURIHelper uriHelper;

	/** The defaultHeadersFromTransport. */
	private Map<String, Object> defaultHeadersFromTransport;

	/** The emailCamelContext. */
	private RITEmailCamelContext emailCamelContext;

	private boolean isSSL;

	/**
	 * Instantiates a new email transport.
	 *
	 * @param config			the transport configuration
	 */
	public EmailTransport(final Config config) {
		restoreState(config);
	}


	/**
	 * Start EmailTransport.
	 * <p>Start the EmailTransport only if it is not available. We lock on this transport to ensure the EmailTransport
	 * is started only once if two or more publish operations fire an isAvailable() call.</p>
	 */
	@Override
	public boolean isAvailable() {
		// Locking makes sure that concurrent callers create only one context. If creation fails,
		// the field is reset to null so that the next call tries again.
		synchronized (this) {
			if (emailCamelContext == null) {
				try {
					emailCamelContext = new RITEmailCamelContext();

		        	// SSL settings are registered for both the SMTP and the IMAP endpoints under
		        	// this transport's ID before they are used.
		        	if (isSSL) {
		        		SSLRegistry.INSTANCE.registerConnection(
		        				emailSettings.getSMTPHost(),
		        				emailSettings.getSMTPPort(),
		        				SslSettings.fromConfig(transportConfiguration), getID());
		        		SSLRegistry.INSTANCE.registerConnection(
		        				emailSettings.getIMAPHost(),
		        				emailSettings.getIMAPPort(),
		        				SslSettings.fromConfig(transportConfiguration), getID());
		        	}
				} catch (Exception e) {
					if (emailCamelContext != null) {
						try {
							emailCamelContext.dispose();
						} catch (Exception disposeError) {
							log.log(Level.SEVERE, GHMessages.EmailTransport_FailedToStopCamelContext, disposeError);
						}
					}
					emailCamelContext = null;
					String message = GHMessages.EmailTransport_NotStarted + e.getMessage();
					setAvailabilityError(message);
					log.log(Level.SEVERE,  message, e);
				}
			}
		}

		if (emailCamelContext != null) {
			return true;
		}

		return false;
	}


	/**
	 * Restore state.
	 *
	 * @param configuration			the configuration
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState(final Config configuration) {
		// Any running context is disposed of first, so a new configuration never runs alongside
		// the context built from the old one.
		delete();
		// retrieve and store the configuration
		this.emailSettings = new EmailTransportSettings(configuration);
		this.uriHelper = new EmailCamelURIHelper(configuration);
		this.defaultHeadersFromTransport = getDefaultHeadersFromTransport(configuration);
		this.transportConfiguration = configuration ;
		final SslSettings sslSettings = SslSettings.fromConfig(this.transportConfiguration);
		this.isSSL = sslSettings.isUseSsl();
	}

	/**
	 * Publish.
	 *
	 * @param context				the context
	 * @param a3Message				the message
	 * @param formatter				the formatter
	 * @param fireEventMessage		the fire event message
	 * @return true, if successful
	 * @throws GHException			the GH exception
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			publish(com.talnoro.a3.a3core.CallingContext, com.talnoro.a3.a3core.A3Message, com.talnoro.a3.a3core.MessageFormatter, com.talnoro.a3.a3core.A3Message)
	 */
	@Override
	public boolean publish(final CallingContext context, final A3Message a3Message, final MessageFormatter formatter, final A3Message fireEventMessage) throws GHException {
		try {
			final ProducerTemplate producerTemplate = emailCamelContext.getProducerTemplate();

			final PairValue<String, Map<String, Object>> param = uriHelper.forProducer(a3Message);
			Endpoint endPoint = emailCamelContext.getCamelContext().getEndpoint(param.getFirst());
			final Map<String, Object> camelMessageHeaders = param.getSecond();
			// add default headers from the transport; they overwrite headers of the same name from the message
			if (defaultHeadersFromTransport != null && !defaultHeadersFromTransport.isEmpty()) {
				// These are added after the message's own headers, so a transport default of the
				// same name takes precedence.
				camelMessageHeaders.putAll(defaultHeadersFromTransport);
			}

			final String message = a3Message.getBody().getChildString("text");

			final Exchange exchange = endPoint.createExchange();
			Message camelMessage = exchange.getIn();
			// A MIME text is sent as a prebuilt MIME message and its headers are copied into the
			// Camel headers. Any other body goes through the formatter.
			if (EmailUtil.isMimeType(message)) {
				buildCamelMailMessageHeaders(camelMessageHeaders, message);
				camelMessage.setHeaders(camelMessageHeaders);
				camelMessage.setBody(EmailUtil.buildMIMEMessage(emailSettings, camelMessageHeaders, message, isSSL));
			} else {
				Object compiledBody = a3Message.getCompiled(formatter);
				// The compiled body is cached on the message so that the formatter runs only once
				// for each message.
				if (compiledBody == null){
					compiledBody = formatter.compile(a3Message);
					a3Message.setCompiled(formatter.getCompiledType(), compiledBody);

				}
				camelMessage.setBody(compiledBody);
				camelMessage.setHeaders(camelMessageHeaders);
			}
			// use the charset of the Content-Type header if there is one, UTF-8 otherwise
			String charset = "UTF-8";
			String contentType = (String) camelMessage.getHeader("Content-Type");
			if (!StringUtils.isBlankOrNull(contentType)) {
				// ContentType throws ParseException on a malformed header, and publish reports
				// this as a failure.
				ContentType ct = new ContentType(contentType);
				String charsetParameter = ct.getParameter("charset");
				if (!StringUtils.isBlankOrNull(charsetParameter)) {
					charset = charsetParameter;
				}
			}
			exchange.setProperty(Exchange.CHARSET_NAME, charset);


			// forward the publish to the outbound endpoint
			producerTemplate.send(endPoint, exchange);

			if (exchange.getException() != null) {
				// Camel records send failures on the exchange rather than throwing them, so they
				// are rethrown here to reach the GHException wrapper.
				throw exchange.getException();
			}
			// Headers set during sending, such as the mail message id that sendRequest later
			// reads, are copied back onto the message.
			exchange.getIn().getHeaders().forEach((k, v) -> addOrModifyRITMessageHeaders(a3Message, k, v));
			log.fine(GHMessages.EmailTransport_bodySent);
			return true;
		} catch (final Exception e) {
			throw new GHException(GHMessages.EmailTransport_ActionFailed + e.getMessage(), e);
		}
	}


	private void addOrModifyRITMessageHeaders(A3Message a3Message, String key, Object value) {
		if (a3Message.getHeader().getChild("Headers") != null) {
			addOrModifyRITMessageHeaderField(a3Message, key, value);
		} else {
			DefaultMessage headersMessage = new DefaultMessage();
			headersMessage.addChildMessage("Headers", null);
			a3Message.getHeader().add(headersMessage.getChild("Headers"));
			addOrModifyRITMessageHeaderField(a3Message, key, value);
		}
	}


	/**
	 * Expects a MIME text with a blank line ("\r\n\r\n") ending the header block; without one,
	 * indexOf returns -1 and substring throws. Lines without a colon are joined onto the line
	 * before, so folded header lines become one header again.
	 */
	private void buildCamelMailMessageHeaders(Map<String, Object> camelMessageHeaders, String message) {
		String headerSubstring = message.substring(0, message.indexOf("\r\n\r\n"));
		// The split uses the platform line separator. On a system whose separator is "\n", the
		// "\r" left at each line end is removed by trim.
		String[] headerLines = headerSubstring.split(System.getProperty("line.separator"));
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index <= headerLines.length-1; index++) {
			if (headerLines[index].contains(":")){
				sb.append(System.getProperty("line.separator"));
				sb.append(headerLines[index].trim());
			} else {
				sb.append(headerLines[index].trim());
			}
		}

		// Each line is split at its first colon only, so "Subject: a:b" gives key "Subject" and
		// value " a:b", with the leading space kept. A line without a colon gives an empty value.
		Map<String, Object> headersFromMessage = Pattern.compile("\\s*\\r?\\n\\s*")  // line breaks with surrounding whitespace
				.splitAsStream(sb.toString().trim())
				.map(s -> s.split(":", 2))
				.collect(Collectors.toMap
						(a -> a[0], a -> a.length>1 ? a[1] : "",
								(a1,a2)->a1));  // Discard value for duplicate keys

		//put everything from the MIME message to the Camel message headers map
		headersFromMessage.forEach((key, value) -> {
			// Headers parsed from the message replace headers of the same name that came from the
			// URI helper or the transport defaults.
			camelMessageHeaders.put(key, value);
		});
	}

	/**
	 * Receive
	 * <p>
	 * Camel "receive" function is blocking call, so we need a Wait condition.<br>
	 * Wait condition tells how long the consumer should wait to receive a message. Without a limited
	 * wait the consumer waits until it receives a message.
	 * </p>
	 * @param context				the context
	 * @param configuration			the config
	 * @param formatter				the formatter
	 * @param maxWait				the max wait
	 * @return A3Message
	 * @throws GHException			the GH exception
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			receive(com.talnoro.a3.a3core.CallingContext, com.talnoro.config.Config, com.talnoro.a3.a3core.MessageFormatter, com.talnoro.utils.Wait)
	 */
	@Override
	public A3Message receive(final CallingContext context, final Config configuration, final MessageFormatter formatter, final Wait maxWait) throws GHException {
		try {
			long waitTimeForEachIteration;
			long delay;
			if (maxWait == null || maxWait.isForever()) {  // receive message forever
				// Forever maps to Long.MAX_VALUE with a 5000 ms poll delay.
				waitTimeForEachIteration = Long.MAX_VALUE;
				delay = 5000L;
			} else {
				// the consumer delay is a fifth of the user given wait time
				waitTimeForEachIteration = maxWait.duration();
				// For example, a 10000 ms wait gives a 2000 ms consumer poll delay.
				delay = waitTimeForEachIteration/5L;
			}


			final String endPointUri = uriHelper.forConsumer(configuration, delay);
			return getRITMessageFromCamelEndpoint(configuration, endPointUri, waitTimeForEachIteration, formatter);

		} catch (Exception e) {
			throw new GHException(GHMessages.EmailTransport_ActionFailed + e.getMessage(), e);
		}
	}


	/**
	 * Shared by receive and the reply thread. Returns null when nothing arrives within the
	 * timeout, or when the thread is interrupted while waiting; an exception carried by the
	 * exchange is rethrown.
	 */
	private A3Message getRITMessageFromCamelEndpoint(Config configuration, final String enpointUri,
			final long timeout, final MessageFormatter formatter) throws Exception {

		ConsumerTemplate consumerTemplate = null;
		try {
			consumerTemplate = emailCamelContext.getConsumerTemplate();

			// The template is started for each call and stopped in the finally block, so no
			// consumer stays open between receives.
			consumerTemplate.start();

			Exchange exchange = consumerTemplate.receive(enpointUri, timeout);

			if (exchange == null) {
				return null;
			}

			if (exchange.getException() == null) {
				return EmailA3MessageBuilder.fromExchange(exchange, formatter, configuration);
			} else {
				throw exchange.getException();
			}
		} catch (InterruptedException e) {
			// Thread has been interrupted. Keep the interrupted flag so that any other code that requires it knows what's happened.
			Thread.currentThread().interrupt();
		} finally {
			if (consumerTemplate != null) {
				try {
					consumerTemplate.stop();
				} catch (Exception e) {
					log.log(Level.SEVERE, GHMessages.EmailTransport_ActionFailed, e);
				}
			}
		}
		return null;
	}
	/**
	 * Checks if is testable.
	 *
	 * @return true, if is testable
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			isTestable()
	 */
	@Override
	public boolean isTestable() {
		return true;
	}


	/**
	 * Test transport.
	 *
	 * @param buffer			the buffer
	 * @return true, if successful
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			testTransport(java.lang.StringBuilder)
	 */
	@Override
	public boolean testTransport(final StringBuilder buffer) {
		try {
			// The test fails only when both hosts are blank. A protocol is skipped when its host
			// is blank or its port is -1, which is the value for an unset port.
			if (StringUtils.isBlankOrNull(emailSettings.getSMTPHost()) && StringUtils.isBlankOrNull(emailSettings.getIMAPHost())) {
				buffer.append(GHMessages.EmailTransport_IMAP_AND_SMTP_Host_Is_Empty_Or_Null);
				log.log(Level.SEVERE, GHMessages.EmailTransport_ActionFailed);
				return false;
			} else {
				boolean status = true;
				if (!StringUtils.isBlankOrNull(emailSettings.getSMTPHost()) && emailSettings.getSMTPPort() != -1) {
					// The &= makes the result true only when every protocol that was tested
					// connected.
					status &= testConnectionWithSMTP(buffer);
				}

				if (!StringUtils.isBlankOrNull(emailSettings.getIMAPHost()) && emailSettings.getIMAPPort() != -1) {
					status &= testConnectionWithIMAP(buffer);
				}

				return status;
			}
		} finally {
			// Testing may register SSL settings, and the context is always disposed of afterwards,
			// so the next use starts a new one.
			delete();
		}
	}



	/**
	 * Builds the mail properties for a connection test and registers the SSL settings when SSL is used.
	 *
	 * @param host			the host
	 * @param port			the port
	 * @param propKey1		the property key for the host
	 * @param propKey2		the property key for the port
	 * @return the properties
	 */
	private Properties setCommonPropertiesForTheTestTransport(final String host, final int port, final String propKey1, final String propKey2) {
		final Properties props = new Properties();

		props.put(propKey1, host);
		props.put(propKey2, port);

		if (isSSL) {
			// These are set with the smtp prefix even when the properties are built for IMAP.
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.startssl.enable", "true");
			SSLRegistry.INSTANCE.registerConnection(
					host,
					port,
					SslSettings.fromConfig(transportConfiguration), getID());
		}
		return props;
	}

	/**
	 * Connects to the mail store and checks that the configured email folder exists.
	 *
	 * @param buffer		the buffer for error messages
	 * @param protocol		the store protocol
	 * @param props			the mail properties
	 * @param host			the host
	 * @param port			the port
	 * @return true, if the folder exists
	 * @throws MessagingException
	 */
	public boolean getMailFolder(final StringBuilder buffer, final String protocol, final Properties props, final String host, final int port)
			throws MessagingException {

		// Session.getDefaultInstance returns the JVM-wide session. Once it exists, later calls
		// reuse it rather than the properties given here.
		final Session session = Session.getDefaultInstance(props, null);
		final Store store = session.getStore(protocol);
		store.connect(host, port, emailSettings.getUser(), emailSettings.getPass());
		try {
			final Folder folder = store.getFolder(emailSettings.getEmailFolder());

			// The store is closed on every path once it has connected.
			if (folder != null && folder.exists()) {
				if (store.isConnected()) {
					store.close();
				}
			} else {
				buffer.append(GHMessages.EmailListener_invalidFolderException1 + emailSettings.getEmailFolder());
				return false;
			}
			return true;
		} finally {
			if (store.isConnected()) {
				store.close();
			}
		}

	}
	/**
	 * Test connection.
	 *
	 * @param buffer			the buffer
	 * @return true, if successful
	 */
	private boolean testConnectionWithIMAP(final StringBuilder buffer) {
		String protocol = "imap";
		if (isSSL) {
			protocol = "imaps";
		}

		try {
			final Properties props = setCommonPropertiesForTheTestTransport(emailSettings.getIMAPHost(), emailSettings.getIMAPPort()
					, "mail.imap.host", "mail.imap.port");

			props.setProperty("mail.store.protocol", protocol);

			return getMailFolder(buffer, protocol, props, emailSettings.getIMAPHost(), emailSettings.getIMAPPort());

		} catch (final AuthenticationFailedException e) {
			buffer.append(GHMessages.EmailTransport_Authentication_Error+" For IMAP "+"\n"+"Host = "+emailSettings.getIMAPHost()+"\n"+"Port = "+emailSettings.getIMAPPort());
			log.log(Level.SEVERE, GHMessages.EmailTransport_Authentication_Error, e);
		} catch (final MessagingException e) {
			// These checks are independent of each other: a message that matches only the first
			// check also gets the generic host/port error from the else branch.
			if (e.getMessage().contains("Could not connect to SMTP host")) {
				buffer.append(GHMessages.EmailTransport_Host_Port_MissingError);
				log.log(Level.SEVERE, GHMessages.EmailTransport_Host_Port_MissingError, e);
			}
			if (e.getMessage().contains("Exception reading response")) {
				buffer.append(GHMessages.EmailTransport_Host_Port_MissingError);
				log.log(Level.SEVERE, GHMessages.EmailTransport_Host_Port_MissingError, e);
			} else {
				buffer.append("\n\n" + GHMessages.EmailTransport_IMAP_Host_Port_Error + "\n" + "Host = " + emailSettings.getIMAPHost() + "\n" + "Port = " + emailSettings.getIMAPPort() + "\n" + e.toString());
				log.log(Level.SEVERE, GHMessages.EmailTransport_IMAP_Host_Port_Error, e);
			}
			TestConnectionDiagnosticTool.carryOutDiagnostics(emailSettings.getIMAPHost(), String.valueOf(emailSettings.getIMAPPort()), buffer.append("\n\n----- IMAP Status"));

		}
		return false;
	}


	private boolean testConnectionWithSMTP(final StringBuilder buffer) {

		try {
			final Properties props = setCommonPropertiesForTheTestTransport(emailSettings.getSMTPHost(), emailSettings.getSMTPPort()
					, "mail.smtp.host", "mail.smtp.port");

					String protocol = "smtp";
					if (isSSL) {
						protocol = "smtps";
					}

					final Session session = Session.getDefaultInstance(props, null);
					final Transport transport = session.getTransport(protocol);
					// A successful connect counts as a pass. The transport is closed
					// afterwards.
					transport.connect(emailSettings.getSMTPHost(), emailSettings.getSMTPPort(), emailSettings.getUser(), emailSettings.getPass());
					transport.close();

					return true;

		} catch (final AuthenticationFailedException e) {
			buffer.append(GHMessages.EmailTransport_Authentication_Error+" For SMTP "+"\n"+"Host = "+emailSettings.getSMTPHost()+"\n"+"Port = "+emailSettings.getSMTPPort()+"\n");
			log.log(Level.SEVERE, GHMessages.EmailTransport_Authentication_Error, e);

		} catch (final MessagingException e) {

			if (e.getMessage().contains("Could not connect to SMTP host")) {
				buffer.append(GHMessages.EmailTransport_Host_Port_MissingError);
				log.log(Level.SEVERE, GHMessages.EmailTransport_Host_Port_MissingError, e);
			}
			if (e.getMessage().contains("Exception reading response")) {
				buffer.append(GHMessages.EmailTransport_Host_Port_MissingError);
				log.log(Level.SEVERE, GHMessages.EmailTransport_Host_Port_MissingError, e);
			} else {
				buffer.append(GHMessages.EmailTransport_SMTP_Host_Port_Error+"\n"+"Host = "+emailSettings.getSMTPHost()+"\n"+"Port = "+emailSettings.getSMTPPort()+"\n"+ e.toString());
				log.log(Level.SEVERE, GHMessages.EmailTransport_SMTP_Host_Port_Error, e);
			}
			TestConnectionDiagnosticTool.carryOutDiagnostics(emailSettings.getSMTPHost(), String.valueOf(emailSettings.getSMTPPort()), buffer.append("\n\n----- SMTP Status"));
		}
		return false;
	}
	/**
	 * Checks for queue semantics.
	 *
	 * @param context							the context
	 * @param listenerConfiguration				the listener configuration
	 * @return true, if successful
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			hasQueueSemantics(com.talnoro.a3.a3core.TransportContext, com.talnoro.config.Config)
	 */
	@Override
	public boolean hasQueueSemantics(final TransportContext context, final Config listenerConfiguration) {
		return true;
	}

	/**
	 * Delete.

	 * @see com.talnoro.a3.a3core.DefaultTransport		#			delete()
	 */
	@Override
	public void delete() {
		try {
			if (emailCamelContext != null) {
				emailCamelContext.dispose();
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, GHMessages.EmailTransport_FailedToStopCamelContext, e);
		} finally {
			emailCamelContext = null;
		}
		super.delete();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 * @see com.talnoro.a3.a3core.DefaultTransport		#			toString()
	 */
	@Override
	public String toString() {
		return GHMessages.EmailTransport_emailTransDefinition;
	}


	/**
	 * Gets the default headers (if any) from the transport to add it with each message.
	 *
	 * @param transportConfiguration the transport configuration
	 * @return the default headers from transport
	 */
	private Map<String, Object> getDefaultHeadersFromTransport(Config transportConfiguration) {
		Map<String, Object> result = new HashMap<>();
		if (transportConfiguration.getChild("Parameters") != null) {
			for (Config childConfig : transportConfiguration.getChild("Parameters").getChildren()) {
				Map<String, String> param = childConfig.getParameters();
				// Each child contributes its "name" and "value" parameters as one header. A
				// repeated name keeps the last value.
				result.put(param.get("name"), param.get("value"));
			}
		} else {
			return result;
		}
		return result;
	}


	@Override
	public boolean sendRequest(final CallingContext context, final A3Message message, final MessageFormatter formatter,
			final TransportListener listener,final MessageFormatter replyFormatter, final Wait maxWait) throws GHException {


		// A new ID for each request keys the registry entry for the In-Reply-To search term used
		// by the reply thread.
		String searchTermID = UUID.randomUUID().toString();
		publish(context, message, formatter, null);
		// Replies are listened for only when the listener expects a response.
		if(listener != NoResponseActionTransportListener.INSTANCE) {
			try {
				this.receiveReplyInAnotherThread(message, listener, replyFormatter, searchTermID, maxWait);
			} catch (Exception e){
				log.log(Level.SEVERE, GHMessages.EmailTransport_ActionFailed, e);
				throw new GHException(GHMessages.EmailTransport_ActionFailed + e.getMessage(), e);
			}
		}
		return true;
	}

	private boolean receiveReplyInAnotherThread(final A3Message a3Message, final TransportListener listener,
			final MessageFormatter replyFormatter, final String searchTermID, final Wait wait) {

		// Runs on its own thread so that sendRequest returns as soon as the request is published.
		// The reply is picked up later and handed to the listener.
		final Callable<Boolean> callable = () -> {
			Thread getThread = Thread.currentThread();
			// Cancelling the wait interrupts this thread, which ends the blocking receive below.
			// The action is popped in the finally block, so it is always removed after each run.
			wait.pushCancelAction(getThread::interrupt);
			SimpleRegistry simpleRegistry = null;
			try {
				MessageField headersField = a3Message.getHeader().getChild("Headers");
				MessageField messageID = headersField.getMessageValue().getChild("CamelMailMessageId");
				// A 60000 ms consumer delay is used here, whatever the wait given to sendRequest;
				// the receive itself then waits with Long.MAX_VALUE until a reply comes or the
				// thread is interrupted.
				String consumerEndPointURI = uriHelper.forConsumer(transportConfiguration, 60000L);
				// With no CamelMailMessageId header, no search term is added and the first message
				// in the folder is taken as the reply.
				if (messageID != null) {
					HeaderTerm term = new HeaderTerm("In-Reply-To", messageID.getValue().toString());
					simpleRegistry = emailCamelContext.getRegistry();
					// The term is bound under a random UUID so that requests running at the same
					// time do not overwrite each other's search term; the "#id" in the URI refers
					// to this binding.
					simpleRegistry.bind(searchTermID, term);
					consumerEndPointURI = consumerEndPointURI.concat("&searchTerm=#" + searchTermID);
				}
				// Passing Long.MAX_VALUE as the timeout makes the receive block until a message
				// arrives.
				A3Message ritMessage =  getRITMessageFromCamelEndpoint(transportConfiguration, consumerEndPointURI, Long.MAX_VALUE, replyFormatter);
				listener.onMessage(new TransportEvent(this, ritMessage, getID()));
				return true;
			} catch (Exception e) {
				// The listener is told of the failure, so the caller does not wait for a reply.
				listener.onMessage(new TransportEvent(this, GHMessages.EmailTransport_ActionFailed + e.getMessage(), getID()));
				return false;
			} finally {
				if (simpleRegistry != null) {
					simpleRegistry.remove(searchTermID);
				}
				wait.popCancelAction();
			}
		};
		new Thread(() -> {
			try {
				callable.call();
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		return true;
	}

	@Override
	public boolean sendReply(final CallingContext context, final A3Message requestMessage, final A3Message receivedMessage, final MessageFormatter replyFormatter) throws GHException {
		try {
			MessageField headersField = receivedMessage.getHeader().getChild("Headers");
			MessageField messageID = headersField.getMessageValue().getChild("Message-ID");
			if (messageID == null) {
				return false;
			}
			// The received message's Message-ID value is stored as the In-Reply-To header of the
			// reply (it stored the field itself, whose text is no message id), and a missing
			// Headers field on the reply is created.
			addOrModifyRITMessageHeaders(requestMessage, "In-Reply-To", messageID.getValue());
			this.publish(context, requestMessage, replyFormatter, null);
			return true;
		} catch (Exception e) {
			throw new GHException(GHMessages.EmailTransport_ActionFailed + e.getMessage(), e);
		}
	}

	private void addOrModifyRITMessageHeaderField(A3Message a3Message, String k, Object v) {
		MessageField headersField = a3Message.getHeader().getChild("Headers");
		// Adds the header if it is absent, otherwise overwrites its value.
		if (headersField.getMessageValue().getChild(k) == null) {
			headersField.getMessageValue().add(new MessageField(k,v));
		} else {
			headersField.getMessageValue().getChild(k).setValue(v);
		}
	}



}
