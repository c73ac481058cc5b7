package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.wmbroker.BrokerWrapper;

import java.util.Vector;

/**
 * Creates event accessors. If the static events list is not empty, creation hands out its entries
 * in order instead of making new events.
 */
public class BrokerEventFactory {

	// events that are already instantiated, handed out in order before creating new ones
	static Vector<Object> events  = new Vector<Object>();
	/**
	 * Index of the next preloaded event to hand out. It is shared static state with no locking, so
	 * it stays correct only when one thread uses the factory at a time.
	 */
	static int pointer = 0;

	/**
	 * Get an event access object
	 * @param event the broker event to attach to
	 * @return the attached broker event access
	 */
	public static BrokerEventAccess create(BrokerEvent event) {
		// Wraps an existing event; no client or preloaded list is used.
		return new DefaultBrokerEventAccess(event);
	}

	/**
	 * Attach an event, ignoring nulls.
	 *
	 * @param event the broker event to attach
	 * @return an ignore nulls event.
	 * @throws BrokerException error creating the events
	 */
	public static BrokerEventAccess createIgnoreNulls(BrokerEvent event) throws BrokerException {
		// Same as create(event), but the result ignores nulls.
		return new IgnoreNullsBrokerEventAccess(create(event));
	}

	/**
	 * Create a new broker event access.
	 *
	 * @param client the client to associate with the event.
	 * @param typeName the name of the event type to create.
	 * @return the created broker event access.
	 * @throws InvalidFormatException the event cannot be created
	 */
	public static BrokerEventAccess create(
		BrokerWrapper client,
		String typeName)
		throws InvalidFormatException {

		try {
			// A non-empty list means preloaded events take priority; typeName and client are then
			// ignored.
			if(events.isEmpty()) {
				// With no client, the event is built without a client connection.
				if (client == null) {
					return new DefaultBrokerEventAccess(new BrokerEvent(null, typeName));
				}

				return client.newEvent(typeName);
			} else {
				// Once pointer passes the list end, get throws; the exception is wrapped below as
				// InvalidFormatException. Each entry must be a BrokerEventAccess, or the cast
				// fails the same way.
				return (BrokerEventAccess) events.get(pointer++);
			}
		} catch (Exception e) {
			// Any failure, including a client error, becomes InvalidFormatException with the cause
			// kept.
			throw new InvalidFormatException(
				"Could not instantiate a BrokerEvent.",
				e);
		}
	}

	/**
	 * Reset the factory.
	 */
	public static void reset() {
		// Clears the list and the index together, so the next create goes back to making new
		// events.
		events.clear();
		pointer = 0;
	}
}
