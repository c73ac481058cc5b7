/*
 * Turns a monitor's subQueueName into two names: the logical queue, and a record queue that is the
 * logical name with the suffix appended. It passes both, with GET mode, to MQRecorder's shared
 * startRecording. The suffix is read once when the recorder is built, and a subclass constructor
 * may refuse a blank one.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;

import org.apache.commons.lang.StringUtils;

/**
 * Records from queues named "&lt;subscribe queue&gt;&lt;suffix&gt;", where the
 * suffix is taken from the transport's "prSuffix" setting (".GH" by default),
 * starting a QListener for each required queue.
 */
public class MQSubscribeBasedRecorder extends MQRecorder {
    private final String m_suffix;

    public MQSubscribeBasedRecorder(MQTransport trans) throws EventMonitorException {
        this(trans, true);
    }

    protected MQSubscribeBasedRecorder(MQTransport trans, boolean allowBlankSuffix) throws EventMonitorException {
        super(trans);

        m_suffix = trans.saveMonitorState().getString("prSuffix", ".GH");
        // isEmpty rejects only a zero-length suffix; a whitespace-only suffix is accepted.
        if (!allowBlankSuffix && StringUtils.isEmpty(m_suffix)) {
            throw new EventMonitorException(
                    "Recording suffix is blank. This is not allowed since it would cause a pub-sub loop.");
        }
    }

    protected final String getSuffix() {
        return m_suffix;
    }

    @Override
    public void startRecording(String monitorID, Config configuration, MonitorEventListener mel)
            throws EventMonitorException {
        String queueName = configuration.getString("subQueueName");
        // For example, "ORDERS" with ".GH" gives the record queue "ORDERS.GH". A null subQueueName
        // becomes "null" plus the suffix, while the logical name stays null.
        startRecording(monitorID, configuration, queueName,
                new StringBuilder(String.valueOf(queueName)).append(m_suffix).toString(), QListener.QRecv.GET, mel);
    }

}
