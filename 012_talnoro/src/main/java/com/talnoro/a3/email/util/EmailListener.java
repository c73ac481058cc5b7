package com.talnoro.a3.email.util;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.email.EmailTransport;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;
import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.MimeMultipart;

/**
 * A simple email listener on an IMAP mailbox.
 *   The folder must already exist; it is opened read-only.
 *   A MessageCountListener fires an event to all transport listeners when
 *   new mail is received in the folder, while a separate thread idles the folder.
 */
public class EmailListener implements Runnable {

	/**
	 * Creates a listener with default settings.
	 * @param args
	 */
	public static void main(String[] args) {
		EmailListener e = new EmailListener();
	}
	//boolean to check if the listener is listening
	volatile boolean m_listening = false;
	//transport event listeners
	private List<TransportListener> m_listeners = new CopyOnWriteArrayList<TransportListener>();
	//java properties for the email
	Properties props;
	String m_host;
	String m_mbox;
	String m_user;
	String m_pass;
	String m_type = "imap";//default type is imap
	EmailTransport m_transport;
	String m_transportName;
	//message formatter used for a3 conversion
	MessageFormatter m_messageFormatter;
	TransportListener m_listener;
	//java mail properties
	Store store;
	Folder folder;
	Session session;
	MessageCountAdapter mca;

	/**
	 * default constructor
	 */
	public EmailListener() {
		props = System.getProperties();
	}

	/**
	 * Creates its own Session from the system properties and gets a store for the "imap" type; if
	 * getting the store fails, the trace is printed and the store stays null.
	 */
	public EmailListener(String host, String mbox, String user, String pass, EmailTransport p_transport, MessageFormatter p_messageFormatter){
		this.props = System.getProperties();
		this.m_host = host;
		this.m_mbox = mbox;
		this.m_user = user;// 'username'
		this.m_pass = pass;// 'password'
		this.m_transport = p_transport;
		// p_transport must not be null, because its display name is read here.
		this.m_transportName = p_transport.getDisplayName();
		this.m_messageFormatter = p_messageFormatter;

		this.session = Session.getInstance(props, null);

		try{
			this.store = session.getStore(this.m_type);
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Uses the given Session and does not get a store here; addMessageListener gets the store
	 * before connecting.
	 */
	public EmailListener(
			String host,
			String mbox,
			String user,
			String pass,
			EmailTransport p_transport,
			MessageFormatter p_messageFormatter,
			Session session) {
		this.props = System.getProperties();
		this.m_host = host;
		this.m_mbox = mbox;
		this.m_user = user;// 'username'
		this.m_pass = pass;// 'password'
		this.m_transport = p_transport;
		this.m_transportName = p_transport.getDisplayName();
		this.m_messageFormatter = p_messageFormatter;
		this.session = session;
	}

	public TransportListener getListener(){
		return m_listener;
	}

	/**
	 * Add transport listener on the mailbox -
	 *   if first listener add message count listener and idle
	 * @param listener
	 */
	public void addMessageListener(TransportListener listener) throws GHException {
		// Every call adds the listener, so adding the same listener twice makes it receive each
		// event twice.
		m_listeners.add(listener);
		m_listener =  listener;

		// Only the first listener connects, opens the folder and registers the count adapter;
		// later listeners share that folder.
		if (m_listening == false){

			try{
				store = session.getStore(m_type);

				store.connect(this.m_host,this.m_user,this.m_pass);

				folder = store.getFolder(this.m_mbox);
				if(folder == null || !folder.exists()){
					throw new GHException(GHMessages.EmailListener_invalidFolderException1 + m_mbox);
				}
				//open read-only
				folder.open(Folder.READ_ONLY);
			}
			catch(Exception e){
				// The cause is picked by matching text in the server's message. The GHException
				// thrown for a missing folder is passed on as it is.
				if(store != null && store.isConnected()){
					try{
						store.close();
					}
					catch(MessagingException ce){
					}
				}
				if(e instanceof GHException){
					throw (GHException)e;
				}
				String msg = String.valueOf(e.getMessage());
				if(msg.contains("Invalid folder:")){
					throw new GHException(GHMessages.EmailListener_invalidFolderException2 + m_mbox);
				}
				else if(msg.contains("Logon failure:")){
					throw new GHException(GHMessages.EmailListener_logonFailureException1 + m_user);
				}
				else if (msg.contains("* BYE Connection refused")){
					throw new GHException(GHMessages.EmailListener_connRefusedByServer + m_user + GHMessages.EmailListener_tooManyConn);
				}
				else{
					throw new GHException(GHMessages.EmailListener_unknownErrorException + e.toString());
				}
			}


			mca = new MessageCountAdapter(){

				/**
				 * Handle messages added -
				 *   read all messages 1 => n
				 *   if multipart write to byte array stream
				 *   if not a multipart read content as string
				 *   decompile the string
				 *   notify all transport listeners
				 */
				public void messagesAdded(MessageCountEvent ev)	{

					Message[] msgs = ev.getMessages();

					for (int i = 0; i < msgs.length; i++)	{
						try{
							A3Message decompiledMsg = null;
							String content="";
							if (msgs[i].getContentType().toLowerCase().contains("multipart/")){
								MimeMultipart bodyContent =
									(MimeMultipart) msgs[i].getContent();
								ByteArrayOutputStream byteContent = new ByteArrayOutputStream();

								content = bodyContent.getContentType();
								msgs[i].writeTo(byteContent);
								content = byteContent.toString();
							}
							else if (msgs[i].getContentType().toLowerCase().contains("text/")){
								content=(String) msgs[i].getContent();
							}



							//formatter method that converts on screen email message into A3 asMessage
							decompiledMsg = m_messageFormatter.decompile(content);

							// Listeners are always given a message with a header, because an empty
							// default header is set when the formatter gives none.
							if (decompiledMsg.hasHeader() == false){
								decompiledMsg.setHeader(new DefaultMessage());
							}

							/*
							 * to firing the received event
							 */
							TransportEvent evt =
								new TransportEvent(
										m_transport,
										decompiledMsg,
										m_transportName);

							// A failure for one message is printed and the loop goes on, so one
							// bad mail does not stop the rest of the batch.
							for (TransportListener l : m_listeners) {
								l.onMessage(evt);
							}

						} catch (IOException ioex){
							ioex.printStackTrace();
						} catch (MessagingException mex) {
							mex.printStackTrace();
						} catch (GHException gex) {
							gex.printStackTrace();
						}

					}
				}

			};

			folder.addMessageCountListener(mca);

			// The idle thread is started only by the first listener.
			m_listening = true;
			//start the thread
			new Thread(this).start();
		}
	}


	//this is used to determine if the listener is listening so that subsequent calls are ignored
	public boolean isListening() {
		return m_listening;
	}

	/**
	 * Remove listener -
	 *   This removes the specific listener but only
	 *   performs the store operations if the listeners list is now empty.
	 */
	public void removeMessageListener(TransportListener listener) throws GHException{
		m_listeners.remove(listener);
		// The folder and store are closed only when the last listener leaves; afterwards
		// m_listening is false, which ends the run loop.
		if(m_listeners.size() == 0){
			try{
				folder.close(true);
				if(store.isConnected()){
					store.close();
				}
				store = null;
				// Runs after the store is closed; any exception from the closing steps is
				// printed, and listening is still marked as stopped.
				folder.removeMessageCountListener(mca);
			}
			catch(IllegalStateException e){
				//drop out
			}
			catch(Exception e){
				e.printStackTrace();
			}
			if(store != null && store.isConnected()){
				try{
					store.close();
				}
				catch(MessagingException e){
					e.printStackTrace();
				}
			}

			m_listening = false;

		}
	}

	/**
	 * Run method for thread
	 *   Idles the IMAP folder while listening; stops idling after a failure
	 */
	public void run(){
		boolean supportsIdle = true;

		// When idle is not supported or has failed, this loop keeps spinning without waiting until
		// m_listening becomes false.
		while(m_listening){
			try{
				try{
					if (supportsIdle && folder instanceof IMAPFolder) {
						IMAPFolder f = (IMAPFolder)folder;
						f.idle();
					}
				}
				catch (FolderClosedException fex){
					// A closed folder stops further idling; the exception is then printed by the
					// outer handler.
					supportsIdle = false;
					throw fex;
				}
				catch (MessagingException e) {
					supportsIdle = false;
				}
			}
			catch(Exception ex){
				supportsIdle = false;
				ex.printStackTrace();
			}
		}
	}

}
