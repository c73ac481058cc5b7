/*
 * Runs the in-memory example transport through the MOM transport contract: publish then poll, an
 * empty poll, a request answered through extracted reply data, and a reply refused after
 * cancelling.
 */
package com.ibm.rational.rit.spi.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicReference;

import com.ibm.rational.rit.spi.transport.preferences.Properties;
import examples.TransportExample;
import org.junit.jupiter.api.Test;

class MomTransportTest {

	@Test
	void publishesPollsAndAnswersRequestsThroughTheContract() throws Exception {
		MomTransport transport = new TransportExample.InMemoryTransport();
		// Properties is built as a lambda giving q for any name, so publish, receive and request
		// share one queue.
		Properties queue = name -> "q";
		SpiConnection connection = transport.createConnectionFactory(queue).createConnection();
		MessageMarshaller marshaller = connection.getMessageMarshaller();
		SpiReceiver receiver = connection.getReceiver(queue);

		connection.publish(queue, marshaller.buildMessage("one"));
		assertEquals("one", marshaller.buildTree(receiver.poll(100)));
		// Nothing is left, so the poll returns null once its timeout passes.
		assertNull(receiver.poll(10));

		AtomicReference<Object> reply = new AtomicReference<>();
		SpiRequestCanceller canceller = connection.sendRequest(queue, marshaller.buildMessage("ask"),
				message -> reply.set(marshaller.buildTree(message)));
		SpiReplyData replyData = connection.extractReplyData(receiver.poll(100));
		connection.sendReply(replyData, marshaller.buildMessage("answer"));
		assertEquals("answer", reply.get());

		canceller.cancel();
		// After cancel, replying with the same reply data throws a transport exception with no
		// cause.
		SpiTransportException e = assertThrows(SpiTransportException.class,
				() -> connection.sendReply(replyData, marshaller.buildMessage("late")));
		assertNull(e.getCause());
	}
}
