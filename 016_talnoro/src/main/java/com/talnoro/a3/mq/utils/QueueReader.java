/*
 * Performs one MQ get on a pooled Queue that another thread can stop, either by cancelling the
 * Wait passed to get or by setting an optional shared QueueReaderCancel. get registers an
 * interrupt of the calling thread as the Wait's cancel action and forces a waiting get sized from
 * the Wait. getMessage then retries on "no message" while time remains and nothing is cancelled. A
 * QueueReaderCancel handler turns set(true) into wait.cancel, which interrupts the blocked get.
 * The filter string appears only in toString.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.a3.mq.pooling.Queue;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

/**
 * Reads messages from a queue using MQQueue. Supports the {@link Wait} class to
 * allow cancellation of the get request and aims to always return false when
 * the get has been cancelled.
 * 
 * @Note if this class is using a pooled queue, it will still throw a cancelled
 *       exception so that the queue is not reused.
 */
public class QueueReader {

	private final Queue queue;
	/**
	 * Only shown by toString; it plays no part in the get.
	 */
	private final String filterString;
	private final QueueReaderCancel cancel;

	public QueueReader(MQQueue queue) {
		this(queue, null);
	}

	public QueueReader(MQQueue queue, String filterString) {
		// Wraps the raw MQQueue through JavaApiConnectionFactory.createQueue, with no shared
		// cancel object.
		this(JavaApiConnectionFactory.createQueue(queue), filterString, null);
	}

	public QueueReader(Queue queue, String filterString, QueueReaderCancel cancel) {
		this.queue = queue;
		this.filterString = filterString;
		this.cancel = cancel;
	}

	/**
	 * Reads the specified message from the queue.
	 * <p>
	 * This method will cancel the get request returnning false if the message
	 * {@link Wait#cancel() is cancelled}. It is possible that this will take a
	 * small amount of time to take affect (see {@link Wait#cancel()}).
	 * </p>
	 * 
	 * @param message
	 *            the message to read (see {@link MQQueue#get(MQMessage)}).
	 * 
	 * @param gmo
	 *            the options to read the message with, the wait field will be
	 *            overridden by the Wait option (see
	 *            {@link MQQueue#get(MQMessage, MQGetMessageOptions)}).
	 * 
	 * @param wait
	 *            the wait to use. If {@link Wait#isForever()} then the get will
	 *            only finish once it has retrieved a message (or been
	 *            cancelled). Otherwise the get will stop waiting if a message
	 *            has not been read within the time allotted.
	 * 
	 * @return true if the message was retrieved by this get.
	 * @throws MQException
	 */
	public boolean get(MQMessage message, MQGetMessageOptions gmo, Wait wait) throws MQException {
		// Add ourselves as part of the cancel list, so that we can
		// correctly handle cancelled waits
		final Thread getThread = Thread.currentThread();
		// The push here and the pop in the finally block are paired, so the interrupt only targets
		// this thread while this get is running.
		wait.pushCancelAction(getThread::interrupt);
		gmo.options |= MQC.MQGMO_WAIT;
		// Overwrites whatever wait interval the caller set. The duration is cast to int, and every
		// retry in getMessage reuses this same interval rather than the time remaining.
		gmo.waitInterval = wait.isForever() ? MQC.MQWI_UNLIMITED : (int) wait.duration();
		try {
			return getMessage(message, gmo, wait);
		} finally {
			wait.popCancelAction();
		}
	}

	private boolean shouldAttemptGet(Wait wait) {
		// All three must hold: the Wait is not cancelled, it is either forever or has time left,
		// and any shared cancel flag is clear. If one already fails on entry, getMessage returns
		// false without touching the queue.
		return !wait.isCancelled() && (wait.isForever() || wait.remaining() > 0) && (cancel == null || !cancel.get());
	}

	private boolean getMessage(MQMessage message, MQGetMessageOptions gmo, Wait wait) throws MQException {
		if (this.cancel != null) {
			// add a handler which will cancel the wait appropriately
			this.cancel.setHandler(this, cancelled -> {
				if (cancelled) {
					wait.cancel();
				}
			});
		}

		try {
			while (shouldAttemptGet(wait)) {
				try {
					this.queue.get(message, gmo);
					return true;

				} catch (final MQException e) {
					// Throw if cancelled; otherwise wait briefly to see whether an
					// unexpected error was caused by the wait being cancelled.
					handleCancel();
					// An unexpected-error code is treated as a cancelled get, returning false,
					// only if the Wait is cancelled now or becomes cancelled during the short
					// pause in isWaitCancelled.
					if (e.reasonCode == MQC.MQRC_UNEXPECTED_ERROR && isWaitCancelled(wait)) {
						return false;
					}
					// "No message" loops back to shouldAttemptGet, which ends the loop with false
					// once the Wait runs out.
					if (e.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE) {
						throw e;
					}
				}
			}
			return false;
		} finally {
			if (this.cancel != null) {
				// Always removed, so a later set on the shared cancel object no longer reaches
				// this finished get.
				this.cancel.removeHandler(this);
			}
		}
	}

	/**
	 * Depending on how the MQQueue is retrieved, a get with
	 * {@link MQC#MQGMO_WAIT} might not get cancelled immediately.
	 * <p>
	 * So the correct way to cancel the wait is to interrupt their thread so
	 * that the call exits with an InterruptException early. However a lot of
	 * code in get calls tries to cope with interruptions, and may effectively
	 * stall for a significant time before dealing with the interrupt status of
	 * the thread. This is particularly the case if the queue is shared by
	 * pooling, as in that case get can be called repeatedly while the parent
	 * wait is interrupted. The fact that the wait has been interrupted will not
	 * become clear until the get has had its chance to detect the interrupt,
	 * and correct terminate.
	 * </p>
	 * <p>
	 * In this small wait, we leave the interrupt flag set or clear as appropriate.
	 * </p>
	 */
	private boolean isWaitCancelled(Wait wait) {
		
		if (wait.isCancelled()) {
			return true;
		}

		try {
			// Pauses for one second. An interrupt ends the sleep early and the flag is restored,
			// so the interrupt stays visible to the caller.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// If we are still cancelled at this point, report the get as cancelled.
		if (wait.isCancelled()) {
			return true;
		}

		// Otherwise the error was not caused by cancellation.
		return false;
	}

	/**
	 * Throws a cancelled exception.
	 * @throws MQException
	 */
	private void handleCancel() throws MQException {
		if (this.cancel != null && this.cancel.get()) {
			// Built with fixed codes and this reader as its source. getMessage lets it propagate
			// instead of returning false.
			throw new MQException(2, 2203, this);
		}
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("QueueReader [m_queue=");
		builder.append(queue);
		builder.append(", filterString=");
		builder.append(filterString);
		builder.append("]");
		return builder.toString();
	}

}
