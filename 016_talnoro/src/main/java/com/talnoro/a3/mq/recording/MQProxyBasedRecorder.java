/*
 * Each message that reaches the proxy queue is first given to the base QListener.onMessage. Then
 * its reply-to name may be changed, and it is put back with the transport's put options to the
 * queue name the listener reports. A forwarding failure is only logged, and the message is not put
 * again.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Sets up a proxy queue for a monitored queue. Messages arriving on the
 * proxy queue are recorded and then put on to the monitored queue, with the
 * reply-to queue name given the configured suffix.
 */
public class MQProxyBasedRecorder extends MQSubscribeBasedRecorder {

	public MQProxyBasedRecorder(MQTransport mqTransport) throws EventMonitorException {
		// false is passed as the dynamic-queue flag.
		super(mqTransport, false);
	}

	
	@Override
	protected QListener createQListener(String monitorID,
			String logicalCallbackQueueName, String proxyRecordQueueName,
			QListener.QRecv browse, MonitorEventListener mel) throws GHException, EventMonitorException {
		// The listener has no shutdown strategy, because the constructor passes null for the last
		// two base arguments.
		return new ProxyingQListener(getTransport(), logicalCallbackQueueName, proxyRecordQueueName, browse);
	}

	
	private final class ProxyingQListener extends QListener {
		private ProxyingQListener(MQTransport transport, String qName, String qProxyName, QListener.QRecv recvMode) throws GHException {
			super(transport, qName, qProxyName, recvMode, null, null);
		}

		@Override
		protected void onMessage(MQMessage message) {
			// The base handling runs before the reply-to name is changed below.
			super.onMessage(message);
			String replyTo = Utils.getReplyToName(message);
			if (StringUtils.isNotBlank(replyTo) &&
				StringUtils.isNotBlank(MQProxyBasedRecorder.this.getSuffix())) {
				// The suffix is added only once. For example, with suffix ".X", reply-to "R1"
				// becomes "R1.X", while "R1.X" stays as it is.
				if (!replyTo.endsWith(MQProxyBasedRecorder.this.getSuffix())) {
					message.replyToQueueName = replyTo + MQProxyBasedRecorder.this.getSuffix();
				}
			}

			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options = getTransport().getQPut();

			try {
				getTransport().putMessage(getQueueName(), null, message, pmo);
			} catch (Exception e) {
				Logger.getLogger(MQProxyBasedRecorder.class.getName()).log(Level.WARNING,
						"Unable to forward message on from proxy queue", e);
			}
		}
	}
}
