/*
 * Holds one cancel flag shared by any number of QueueReaders, plus one handler per reader keyed by
 * identity. set flips the flag atomically and, only when the value really changes, calls every
 * registered handler with the new value while holding the map's lock. QueueReader adds its handler
 * at the start of a get and removes it when the get ends.
 */
package com.talnoro.a3.mq.utils;

import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Allows the cancelling of queue gets made by {@link QueueReader}.
 * 
 */
public class QueueReaderCancel {

	/**
	 * Keyed by reference, not equals. The map itself is not thread-safe, so every access
	 * synchronizes on it.
	 */
	private final IdentityHashMap<QueueReader, Consumer<Boolean>> handlers = new IdentityHashMap<>();
	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	/**
	 * @return true if this queue reader should be cancelled. Initial state is false.
	 */
	public boolean get() {
		return this.cancelled.get();
	}

	/**
	 * Wakes up all queue readers that have been set.
	 * 
	 * @param value
	 *            true or false depending on whether the queue reader should be
	 *            cancelled or not.
	 */
	public void set(boolean value) {
		// compareAndSet(!value, value) succeeds only on a real change: calling set(true) twice
		// notifies once, and set(false) on a fresh object notifies no one.
		if (this.cancelled.compareAndSet(!value, value)) {
			synchronized (this.handlers) {
				// Handlers run while the lock is held, so a handler must not wait on another
				// thread that is adding or removing a handler.
				this.handlers.values().forEach(h -> h.accept(value));
			}
		}
	}

	/**
	 * Adds a handler that will be triggered on calls to {@link #set(boolean)}.
	 * 
	 * @param reader
	 *            the reader to has the handler associated with it.
	 * @param handler
	 *            the handler to call on calls to {@link #set(boolean)}.
	 */
	public void setHandler(QueueReader reader, Consumer<Boolean> handler) {
		synchronized (this.handlers) {
			// A second call for the same reader replaces its earlier handler.
			this.handlers.put(reader, handler);
		}
	}

	/**
	 * Removes any handler associated with the specified reader.
	 * 
	 * @param reader
	 *            the reader for which the handler should be removed.
	 */
	public void removeHandler(QueueReader reader) {
		synchronized (this.handlers) {
			this.handlers.remove(reader);
		}
	}
}
