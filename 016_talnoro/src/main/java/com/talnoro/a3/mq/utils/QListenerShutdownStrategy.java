/*
 * Hooks QListener calls when its listening thread ends; completion is polled separately.
 */
package com.talnoro.a3.mq.utils;

/**Use to provide a strategy for
 * shutting down a QListener.
 *
 */
public interface QListenerShutdownStrategy {

	public void notifyShutdownException(Exception e);

	public boolean isShutdownComplete();

	public void doShutdown();
}
