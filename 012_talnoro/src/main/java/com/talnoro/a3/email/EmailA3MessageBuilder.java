package com.talnoro.a3.email;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;
import com.sun.mail.imap.IMAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.camel.Exchange;

public class EmailA3MessageBuilder {

	private static final Logger log = Logger.getLogger(EmailA3MessageBuilder.class.getName());
	/**
	 * Written by fromExchange and read by createSubscribeHeaders, so the two must run in that
	 * order on the same call; the field is shared across threads, so both run under the class
	 * lock.
	 */
	private static String mBoxName;

	private EmailA3MessageBuilder() {
		//Hidding zee class constructor. only static method will be used.
	}

	public static A3Message fromExchange(Exchange exchange, MessageFormatter formatter, Config configuration)
			throws MessagingException, IOException, GHException {

		ByteArrayOutputStream byteContent = new ByteArrayOutputStream();

		IMAPMessage msgBody = (IMAPMessage) exchange.getIn().getBody();
		// An empty folder name becomes "Inbox", so the mbox header field is not left empty.
		String folderName = msgBody.getFolder().getName().isEmpty() ? "Inbox" : msgBody.getFolder().getName();
		msgBody.writeTo(byteContent);

		//here we creating the actual message body so we can remove/add headers
		MimeBodyPart messagePart = new MimeBodyPart(new ByteArrayInputStream(byteContent.toByteArray()));

		removeUnwantedHeadersFromMessageBody(messagePart);

		ByteArrayOutputStream mimeOutputStream = new ByteArrayOutputStream();
		messagePart.writeTo(mimeOutputStream);
		A3Message decompiledMsg = formatter.decompile(mimeOutputStream.toString());

		if (configuration.getChild("Parameters") != null) {
			for (Config childConfig : configuration.getChild("Parameters").getChildren()) {
				Map<String, String> param = childConfig.getParameters();
				// Each Parameters child named "delete", in any case, sets DELETED to
				// Boolean.valueOf of its value: "TRUE" flags the message, and any other value,
				// even a missing one, clears the flag.
				if (param.get("name").equalsIgnoreCase("delete")) {
					msgBody.setFlag(Flags.Flag.DELETED, Boolean.valueOf(param.get("value")));
				}
			}
		}


		if (configuration.getBoolean("markAsRead", true)) {
			msgBody.setFlag(Flags.Flag.SEEN, true);
		}

		if (!decompiledMsg.hasHeader()) {
			decompiledMsg.setHeader(new DefaultMessage());
		}
		// Holding the lock across both the write and the call stops another thread's folder name
		// reaching this message's mbox field.
		synchronized (EmailA3MessageBuilder.class) {
			mBoxName = folderName;
			decompiledMsg.setHeader(createSubscribeHeaders(exchange.getIn().getHeaders()));
		}

		return decompiledMsg;
	}

	/**
	 * Builds a "Headers" child holding one field per non-null Camel header, its value as toString,
	 * plus "mbox". Beside that child sits a "rcvdTimestamp" field typed as a datetime.
	 */
	private static DefaultMessage createSubscribeHeaders(Map<String, Object> camelMessageHeaders) {
		DefaultMessage headers = new DefaultMessage();
		headers.addChildMessage("Headers", null);
		DefaultMessage headerFields = new DefaultMessage();

		camelMessageHeaders.forEach((k, v) -> {
			if (v != null) {
				headerFields.add(k, v.toString());
			}
		});

		MessageField emailFolder = new MessageField();
		emailFolder.setName("mbox");
		emailFolder.setValue(mBoxName);
		headerFields.add(emailFolder);
		headers.getChild("Headers").setValue(headerFields);

		MessageField htimestamp = new MessageField();
		htimestamp.setName("rcvdTimestamp");
		htimestamp.setValue(GHDate.createDateTime(), NativeTypes.DATETIME.getType());
		headers.add(htimestamp);

		return headers;
	}

	/**
	 * A MessagingException is logged at SEVERE, leaving the part with whatever headers remain at
	 * that point.
	 */
	private static void removeUnwantedHeadersFromMessageBody(MimeBodyPart bodyPart) {
		try {
			Enumeration<Header> headers = bodyPart.getAllHeaders();
			while (headers.hasMoreElements()) {
				Header header = headers.nextElement();
				if (!header.getName().equalsIgnoreCase("MIME-Version") && !header.getName().equalsIgnoreCase("Content-Type") && !header.getName().equalsIgnoreCase("Content-Transfer-Encoding")) {
					bodyPart.removeHeader(header.getName());
				}
			}
		} catch (MessagingException e) {
			log.log(Level.SEVERE, e.getMessage());
		}
	}
}
