/*
 * Base class for receiving MQ messages, with an optional filter in front of the handler. onMessage
 * checks the filter, passes accepted messages to onMatchingMessage, and sends any exception from
 * it to processException instead of letting it escape. isEquivalentTo compares listeners only by
 * their filters.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQMessage;

public abstract class MQMessageListener {

	/**
	 * The filter is final and may be null; null means every message is accepted.
	 */
	private final QFilter filter;

	/**
	 * Creates a message listener with no filter.
	 */
	public MQMessageListener() {
		// The cast to QFilter chooses the filter constructor for the null argument.
		this((QFilter) null);
	}


	/**
	 * Creates a message listener with a filter.
	 *
	 * @param filter the filter that will be used to filter the messages
	 * passed to this listener.
	 */
	public MQMessageListener(final QFilter filter) {
		this.filter = filter;
	}

	/**
	 * Processes a message.  This listener may choose not to process the
	 * message depending on the value returned from the filter.
	 *
	 * @param message the message to process.
	 */
	public final void onMessage(final MQMessage message) {
		// The null check comes first, so accepts is never called on a missing filter.
		if (filter == null || filter.accepts(message)) {
			try {
				onMatchingMessage(message);
			} catch (Exception e) {
				// Exceptions from the handler are caught here so a failing message cannot
				// propagate to the caller of onMessage.
				processException(e);
			}
		}
	}

	/**
	 * Processes the message.
	 *
	 * @param message the message to process.
	 * @throws Exception if there is any problem processing the message.
	 */
	protected abstract void onMatchingMessage(MQMessage message) throws Exception;

	/**
	 * Process the exception.
	 *
	 * @param e the exception to process.
	 */
	protected abstract void processException(Exception e);

	/**
	 * Destroys this message listener.  Does nothing by default.
	 */
	public void destroy() {
		// do nothing
	}

	/**
	 * Returns true if this listener is equivalent to the other listener
	 * provided.
	 * @param other the other listener to test this against.
	 * @return true if this listener is equivalent to the other listener
	 * provided.
	 */
	public boolean isEquivalentTo(final MQMessageListener other) {

		if (other == null) {
			return false;
		}

		// Two listeners with no filter are equivalent; a listener with no filter and one with a
		// filter are not.
		if (filter == null) {
			if (other.filter == null) {
				return true;
			} else {
				return false;
			}
		} else {
			// Equivalence depends on the filter's equals method, so listeners of different
			// subclasses with equal filters count as equivalent.
			return filter.equals(other.filter);
		}
	}
}
