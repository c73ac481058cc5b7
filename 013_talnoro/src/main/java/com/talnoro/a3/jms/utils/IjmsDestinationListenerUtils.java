/*
 * Static helper that tells a transport listener its source has closed.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;

public class IjmsDestinationListenerUtils {

	private IjmsDestinationListenerUtils() {
	}

	static public void sendClosedEvent(Object src, TransportListener l, Transport t) {
		// Does nothing for a null listener; otherwise posts a NO_MORE_MESSAGES event with the text
		// "closed" and the transport's ID, so t must be non-null then.
		if (l != null)
			l.onMessage(new TransportEvent(src,
							t.getID(),
							TransportEvent.Type.NO_MORE_MESSAGES,
							null,
							"closed",
							0));
	}
}
