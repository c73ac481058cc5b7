/*
 * Builds Camel mail endpoint URIs from a transport Config. The constructor fixes three strings
 * once. One is an smtp or smtps base for sending and one an imap or imaps base for receiving. The
 * third is a run of "&name=value" pairs from the transport's Parameters children. forProducer
 * extends the send base with the message's own Parameters and the shared pairs, and it collects
 * mail headers from the message header. forConsumer extends the receive base with the folder,
 * fixed polling options, the subscription's Parameters, a delay and the shared pairs.
 */
package com.talnoro.a3.email;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Function
 * Provide the endpoint uri for both producer and consumer
 */
public class EmailCamelURIHelper {

    private static final Logger logger = Logger.getLogger(EmailCamelURIHelper.class.getName());
    
    /**
     * Fixed consumer options, each led by "&", appended after folderName. mapMailMessage=false
     * keeps the raw javax.mail message as the exchange body, which EmailA3MessageBuilder casts to
     * IMAPMessage. The other options fetch one message per poll, leave the folder open, decode
     * MIME headers and send consumer errors to Camel's error handler.
     */
    private static String consumerExtars = "&mapMailMessage=false&fetchSize=1&maxMessagesPerPoll=1&closeFolder=false&mimeDecodeHeaders=true&bridgeErrorHandler=true";
    
	private final String endPointPublishURI;
	private final String endPointSubscribeUri;
	private final String transportConfiguredMailBox;
	private final String sharedParams;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	public EmailCamelURIHelper(Config transportConfiguration) {

		// Folder used by forConsumer when the subscription config has no mbox value.
		this.transportConfiguredMailBox = transportConfiguration.getString("mbox", "Inbox");

		// One SSL setting picks the scheme and the default ports for both URIs.
		boolean isSSL = SslSettings.fromConfig(transportConfiguration).isUseSsl();

		this.sharedParams = buildSharedParamsURI(transportConfiguration);

		this.endPointPublishURI = buildPublishBaseURI(transportConfiguration, isSSL);

		this.endPointSubscribeUri = buildSubscribeBaseURI(transportConfiguration, isSSL);
	}

	private String buildPublishBaseURI(Config transportConfiguration, boolean isSSL) {
		StringBuilder publishBaseURIBuilder = new StringBuilder();
		publishBaseURIBuilder.append(isSSL ? "smtps" : "smtp");
		publishBaseURIBuilder.append("://");
		publishBaseURIBuilder.append(transportConfiguration.getString("host", "localhost"));
		publishBaseURIBuilder.append(":");
		publishBaseURIBuilder.append(transportConfiguration.getString("port", isSSL ? "465" : "25"));
		if (!(StringUtils.isBlankOrNull(transportConfiguration.getString("user")))
				&& !(StringUtils.isBlankOrNull(transportConfiguration.getString("pass")))) {
			publishBaseURIBuilder.append("?username=" + rawUriValue(transportConfiguration.getString("user")));
			publishBaseURIBuilder.append("&password=");
			try {
				publishBaseURIBuilder.append(transportConfiguration.getString("pass") != null
						? rawUriValue(new Password(transportConfiguration.getString("pass", "")).getPassword())
						: null);
			} catch (UnknownAlgorithmException uae) {
				logger.log(Level.SEVERE, "Algorithm is not defined.", uae.getMessage());
			}
		}

		return publishBaseURIBuilder.toString();
	}

	/**
	 * Camel takes a RAW(...) option value as it stands, so characters such as '&', '+' and '%' in
	 * a credential reach the mail server unchanged.
	 */
	private static String rawUriValue(String value) {
		if (value == null) {
			return null;
		}
		return "RAW(" + value + ")";
	}

	private String buildSubscribeBaseURI(Config transportConfiguration, boolean isSSL) {
		StringBuilder subscribeBaseURIBuilder = new StringBuilder();
		subscribeBaseURIBuilder.append(isSSL ? "imaps" : "imap");
		subscribeBaseURIBuilder.append("://");
		if (StringUtils.isBlankOrNull(transportConfiguration.getString("imap_host"))) {
			subscribeBaseURIBuilder.append(transportConfiguration.getString("host", "localhost"));
		} else {
			subscribeBaseURIBuilder.append(transportConfiguration.getString("imap_host"));
		}

		subscribeBaseURIBuilder.append(":");

		if (StringUtils.isBlankOrNull(transportConfiguration.getString("imap_port"))) {
			subscribeBaseURIBuilder.append(transportConfiguration.getString("port", isSSL ? "993" : "143"));
		} else {
			subscribeBaseURIBuilder.append(transportConfiguration.getString("imap_port"));
		}

		if (!(StringUtils.isBlankOrNull(transportConfiguration.getString("user")))
				&& !(StringUtils.isBlankOrNull(transportConfiguration.getString("pass")))) {
			subscribeBaseURIBuilder.append("?username=" + rawUriValue(transportConfiguration.getString("user")));
			subscribeBaseURIBuilder.append("&password=");
			try {
				subscribeBaseURIBuilder.append(transportConfiguration.getString("pass") != null
						? rawUriValue(new Password(transportConfiguration.getString("pass", "")).getPassword())
						: null);
			} catch (UnknownAlgorithmException uae) {
				logger.log(Level.SEVERE, "Algorithm is not defined.", uae.getMessage());
			}
		}

		return subscribeBaseURIBuilder.toString();
	}

	/**
	 * @param ritMessage
	 * @return PairValue<String, Map<String, Object>> contains endpoint uri and mail headers
	 */
	public PairValue<String, Map<String, Object>> forProducer(A3Message ritMessage) {
		StringBuilder endPointURI = new StringBuilder(endPointPublishURI);

		if (ritMessage.getHeader().getChildValue("Parameters") != null) {
			for (MessageField msgField : (DefaultMessage) ritMessage.getHeader()
					.getChildValue("Parameters")) {

				// appending ? and & after uri based on availability
				endPointURI.append((endPointURI.indexOf("?") == -1 ? "?" : "&") + msgField.getName() + "="
						+ msgField.getValue());
			}
		}

		Map<String, Object> mailHeaders = new HashMap<>();
		if (ritMessage.getHeader() != null) {

			// Fields come from the Headers child when present, else from the header itself. The
			// Headers entry itself, null values and blank values are skipped, so fields To=x and
			// Cc="" put only To in the map.
			DefaultMessage headerValues = (DefaultMessage) ritMessage.getHeader().getChildValue("Headers");
			if (headerValues == null) {
				// no "Headers" child, so the header fields sit directly on the header
				headerValues = (DefaultMessage) ritMessage.getHeader();
			}

			headerValues.forEach(header -> {
				if (!(header.getName().equals("Headers")) && header.getValue() != null
						&& !(StringUtils.isBlankOrNull(String.valueOf(header.getValue())))) {
					mailHeaders.put(header.getName(), header.getValue());
				}
			});
		}

		// Shared transport parameters always start with "&"; the first becomes "?" when the URI
		// has no query string yet.
		if (!sharedParams.isEmpty() && endPointURI.indexOf("?") == -1) {
			endPointURI.append("?").append(sharedParams.substring(1));
		} else {
			endPointURI.append(sharedParams);
		}
		return PairValue.of(endPointURI.toString(), mailHeaders);
	}

	/**
	 * @param subscribeConfiguration
	 * @param consumerDelay
	 * @return endpoint uri
	 */
	public String forConsumer(Config subscribeConfiguration, long consumerDelay) {
		// folderName is appended first so it takes the "?" when the base has no credentials; every
		// later option starts with "&".
		StringBuilder endPointUri = new StringBuilder(endPointSubscribeUri);
        boolean delayInEmailParamenters = false;
        
		// appending ? and & after uri based on availability
		endPointUri.append((endPointUri.indexOf("?") == -1 ? "?" : "&") + "folderName="
				+ (StringUtils.isEmptyOrNull(subscribeConfiguration.getString("mbox")) ? transportConfiguredMailBox
						: subscribeConfiguration.getString("mbox")));
		endPointUri.append(consumerExtars);

		// Camel's unseen=true polls only unread messages, so unread-only is the default.
		String unseen = subscribeConfiguration.getString("unseen", "true");  // default is true
		endPointUri.append("&unseen=" + unseen);

		if (subscribeConfiguration.getChild("Parameters") != null) {
			for (Config childConfig : subscribeConfiguration.getChild("Parameters").getChildren()) {

				Map<String, String> params = childConfig.getParameters();

				String parameterName = params.get("name");
				String parameterValue = params.get("value");

				// A non-empty delay or consumer.delay is parsed as a long, so a non-numeric value
				// throws NumberFormatException. Once added, it also suppresses the default delay.
				// An empty or missing value is dropped and the default applies. Any other
				// parameter is appended as given.
				if (parameterName.equals("consumer.delay") || parameterName.equals("delay")) {
					// set the delay
                    if (parameterValue != null && !parameterValue.equals("")) {
                    	delayInEmailParamenters = true;
                        endPointUri.append("&" + parameterName + "=" + Long.parseLong(parameterValue));
                    } 
				} else {
					endPointUri.append("&" + parameterName + "=" + parameterValue);
				}
			}

		}
		
		// no delay specified in test config. lets set to default outside
		if (!delayInEmailParamenters) {
            endPointUri.append("&delay=" + consumerDelay);
        }

		// The URI already contains "?" at this point, so the shared pairs keep their leading "&".
		endPointUri.append(sharedParams);

		return endPointUri.toString();
	}

	/**
	 * Returns "" when the transport has no Parameters child. Otherwise each pair starts with "&",
	 * and forProducer relies on that when it swaps the first one for "?".
	 */
	private String buildSharedParamsURI(Config transportConfiguration) {
		StringBuilder sharedParamsURI = new StringBuilder();
		if (transportConfiguration.getChild("Parameters") != null) {
			for (Config childConfig : transportConfiguration.getChild("Parameters").getChildren()) {
				Map<String, String> param = childConfig.getParameters();
				sharedParamsURI.append("&" + param.get("name") + "=" + param.get("value"));
			}
		}

		return sharedParamsURI.toString();
	}
}
