/*
 * Builds JavaMail messages for SMTP sending and tells whether a text payload looks like a MIME
 * document. buildMIMEMessage first registers content handlers in the JVM-wide default CommandMap,
 * then creates a Session from the given host, port and SSL flag. It then parses the raw body
 * string into a MimeMessage and copies the supplied headers onto it.
 */
package com.talnoro.a3.email.util;

import com.talnoro.a3.email.EmailTransportSettings;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class EmailUtil {
	final static Logger log = Logger.getLogger(EmailUtil.class.getName());
	/**
	 * The word boundaries let the header name match anywhere in the text, e.g. in "X:
	 * 1\nMIME-Version: 1.0", but not inside a longer word such as "MIME-Versions".
	 */
	private static final Pattern mimePattern = Pattern.compile("\\bMIME-Version\\b");//$NON-NLS-1$
	
	private EmailUtil() {}
	
	
	/**
	 * Checks if the source data is MIME type
	 */
	public static boolean isMimeType( String payload) {
		// find() succeeds on any occurrence, not just a match of the whole string, so a body that
		// only mentions the header in its text also counts as MIME.
		return mimePattern.matcher(payload).find(); 
	}
	
	public static Message buildMIMEMessage(EmailTransportSettings emailSettings, Map<String, Object> camelMessageHeaders, String messageBody, boolean isSSL) throws MessagingException {
		
		MailcapCommandMap mailCommandMap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
	    // This changes the default CommandMap for the whole JVM, so the handlers stay registered
	    // for every later caller, not just this message.
	    getMailcapCommandMapProperties(mailCommandMap);
	    
		Properties props = new Properties();
		props.put("mail.smtp.auth", true);//$NON-NLS-1$
		
		if(isSSL){
			// STARTTLS upgrades a plain connection to TLS on the same port; no SSL-only socket
			// settings are made here.
			props.put("mail.smtp.starttls.enable", true); //$NON-NLS-1$
		}
		props.put("mail.smtp.host", emailSettings.getSMTPHost());//$NON-NLS-1$
		props.put("mail.smtp.port", emailSettings.getSMTPPort()); //$NON-NLS-1$
		Session session = Session.getInstance(props);
		
		// The body is parsed as a complete raw message, headers included, using the platform
		// default charset for the byte conversion.
		MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(messageBody.getBytes()));
		
		//Add all the message headers
		for (Map.Entry<String, Object> header : camelMessageHeaders.entrySet()) {
			// setHeader replaces any header of the same name parsed from the body. A value that is
			// not a String throws ClassCastException and stops the copy part-way.
			message.setHeader(header.getKey(), (String)header.getValue());
		}
		
		return message;
	}
	
	private static void getMailcapCommandMapProperties(MailcapCommandMap mailCommandMap) {
	    mailCommandMap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");//$NON-NLS-1$
	    mailCommandMap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");//$NON-NLS-1$
	    mailCommandMap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");//$NON-NLS-1$
	    mailCommandMap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");//$NON-NLS-1$
	    mailCommandMap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");//$NON-NLS-1$
	    CommandMap.setDefaultCommandMap(mailCommandMap);
	}
}
