/*
 * Implements the message-oriented transport contract over named in-memory queues, then drives it
 * from main: a publish read back by polling, then a request-reply round trip. Every connection
 * from one InMemoryTransport shares its map of queues, so a receiver sees whatever any connection
 * published under the same "queue" property. A request carries its reply listener inside the
 * TextMessage itself. sendRequest stores the listener on the message, the receiver takes that same
 * object, extractReplyData hands it back, and sendReply calls the stored listener. So sendReply
 * only works on a message that went through sendRequest and has not been released.
 */
package examples;

import com.ibm.rational.rit.spi.transport.ConnectionFactory;
import com.ibm.rational.rit.spi.transport.MessageMarshaller;
import com.ibm.rational.rit.spi.transport.MomTransport;
import com.ibm.rational.rit.spi.transport.SpiConnection;
import com.ibm.rational.rit.spi.transport.SpiEditorFactory;
import com.ibm.rational.rit.spi.transport.SpiMessage;
import com.ibm.rational.rit.spi.transport.SpiReceiver;
import com.ibm.rational.rit.spi.transport.SpiReplyData;
import com.ibm.rational.rit.spi.transport.SpiReplyListener;
import com.ibm.rational.rit.spi.transport.SpiRequestCanceller;
import com.ibm.rational.rit.spi.transport.SpiTransportException;
import com.ibm.rational.rit.spi.transport.SubscribeType;
import com.ibm.rational.rit.spi.transport.preferences.Properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Implements the message-oriented transport contract over in-memory queues and runs it the way the
 * host does: publishes the text given on the command line to a queue, polls it back, then sends a
 * request that a receiver answers.
 * Usage: TransportExample "hello"
 */
public class TransportExample {

	/** A message: its text, and the listener that waits for a reply to it, if any. */
	static class TextMessage implements SpiMessage, SpiReplyData {
		final String text;
		/**
		 * Written by sendRequest and read by sendReply, possibly on another thread; volatile makes
		 * the write visible there.
		 */
		volatile SpiReplyListener replyTo;

		TextMessage(String text) {
			this.text = text;
		}

		/**
		 * Serves as the request canceller returned by sendRequest; once the listener is cleared,
		 * sendReply on this message throws SpiTransportException.
		 */
		public void release() {
			replyTo = null;
		}
	}

	/** A transport whose destinations are in-memory queues named by the "queue" property. */
	public static class InMemoryTransport implements MomTransport {
		/**
		 * Queues are created on first use and never removed; computeIfAbsent on the
		 * ConcurrentHashMap gives concurrent callers asking for one name the same queue.
		 */
		private final Map<String, LinkedBlockingQueue<SpiMessage>> queues = new ConcurrentHashMap<>();

		public String getHostFromConfig(Properties properties) {
			return "memory";
		}

		public SpiEditorFactory getEditorFactory() {
			return null;
		}

		LinkedBlockingQueue<SpiMessage> queue(Properties properties) {
			// A missing "queue" property yields a null key, which ConcurrentHashMap rejects with
			// NullPointerException.
			return queues.computeIfAbsent(properties.getValue("queue"), name -> new LinkedBlockingQueue<>());
		}

		public ConnectionFactory createConnectionFactory(Properties settings) {
			// Every connection returned by the factory uses this transport's queue map; open and
			// close hold no resources, so both do nothing.
			return () -> new SpiConnection() {
				public void open() {
				}

				public void close() {
				}

				public MessageMarshaller getMessageMarshaller() {
					return new MessageMarshaller() {
						public SpiMessage buildMessage(Object tree) {
							// String.valueOf turns a null tree into the text "null" instead of
							// failing.
							return new TextMessage(String.valueOf(tree));
						}

						public Object buildTree(SpiMessage message) {
							// Only messages built by this marshaller can be read; any other
							// SpiMessage fails the cast.
							return ((TextMessage) message).text;
						}
					};
				}

				public void publish(Properties properties, SpiMessage message) {
					// LinkedBlockingQueue is unbounded here, so add never blocks or refuses.
					queue(properties).add(message);
				}

				public SubscribeType getSubscribeType(Properties properties) {
					return SubscribeType.RECEIVER;
				}

				public SpiReceiver getReceiver(Properties properties) {
					// The queue is resolved once, so the receiver stays bound to it even if the
					// properties change later.
					final LinkedBlockingQueue<SpiMessage> queue = queue(properties);
					return new SpiReceiver() {
						public SpiMessage get() throws InterruptedException {
							return queue.take();
						}

						public SpiMessage poll(long timeout) throws InterruptedException {
							// Returns null when nothing arrives within the timeout.
							return queue.poll(timeout, TimeUnit.MILLISECONDS);
						}

						public void cancel() {
						}

						public void release() {
						}
					};
				}

				public SpiRequestCanceller sendRequest(Properties properties, SpiMessage cargo, SpiReplyListener listener) {
					final TextMessage request = (TextMessage) cargo;
					// The listener is attached before publishing, so whoever takes the message
					// from the queue already finds it.
					request.replyTo = listener;
					publish(properties, request);
					return request::release;
				}

				public SpiReplyData extractReplyData(SpiMessage cargo) {
					// Reply data is the request message itself, which still holds its listener.
					return (TextMessage) cargo;
				}

				public void sendReply(SpiReplyData replyData, SpiMessage cargo) throws SpiTransportException {
					SpiReplyListener listener = ((TextMessage) replyData).replyTo;
					if (listener == null) {
						throw new SpiTransportException("No one waits for a reply");
					}
					// The reply is delivered synchronously on the caller's thread, inside
					// sendReply.
					listener.onMessage(cargo);
				}
			};
		}
	}

	public static void main(String[] args) throws Exception {
		// Properties answer only "queue", mapping it to "example"; every other name gives null.
		Properties queue = name -> "queue".equals(name) ? "example" : null;
		SpiConnection connection = new InMemoryTransport().createConnectionFactory(queue).createConnection();
		connection.open();
		MessageMarshaller marshaller = connection.getMessageMarshaller();
		SpiReceiver receiver = connection.getReceiver(queue);

		connection.publish(queue, marshaller.buildMessage(args[0]));
		System.out.println("received: " + marshaller.buildTree(receiver.poll(1000)));

		// The listener prints when sendReply runs at the end of main, on this same thread.
		connection.sendRequest(queue, marshaller.buildMessage("request for " + args[0]),
				reply -> System.out.println("reply: " + marshaller.buildTree(reply)));
		// The first message was already drained by the earlier poll, so this one is the request
		// just sent.
		SpiMessage request = receiver.poll(1000);
		System.out.println("request: " + marshaller.buildTree(request));
		connection.sendReply(connection.extractReplyData(request), marshaller.buildMessage("reply to " + args[0]));
		connection.close();
	}
}
