/*
 * Records a queue by passing QListener.QRecv.BROWSE to the base recorder, with the queue name
 * taken from the "subQueueName" setting. When following a reply to a request message, it first
 * adds a "subFilter" child carrying the request's correlation ID to the reply monitor
 * configuration, then defers to the base reply logic.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.ibm.mq.MQMessage;

public class MQBrowseBasedRecorder extends MQRecorder {

	public MQBrowseBasedRecorder(MQTransport trans){
		super(trans);
	}

	@Override
	public void startRecording(String monitorID, Config configuration,
			MonitorEventListener mel) throws EventMonitorException {
		String queueName = configuration.getString("subQueueName");

		startRecording(monitorID, configuration, queueName, QListener.QRecv.BROWSE, mel);
	}

	@Override
	protected void startRecordingReply(String monitorID,
			Config monitorConfig, MQMessage message, MonitorEventListener mel) throws EventMonitorException {
		// message type 1 is a request
		if (message != null && message.messageType == 1) {
			String expectedCorrelationId = MQTransport.getCorrelationId(message);
			// A request without a correlation ID adds no filter, and messages of any other type
			// skip this block, so both reach the base recorder unchanged.
			if (expectedCorrelationId != null) {
				// add a filter configuration
				Config filterChild = monitorConfig.createNew("subFilter");
				monitorConfig.addChild(filterChild);
				filterChild.set("correlationID", expectedCorrelationId);
			}
		}

		super.startRecordingReply(monitorID, monitorConfig, message, mel);
	}

	@Override
	protected String getQListenerKey(String monitorID, String logicalCallbackQueueName) {
		// for browsed queues, we can have multiple listeners per queue
		return logicalCallbackQueueName + monitorID;
	}
}
