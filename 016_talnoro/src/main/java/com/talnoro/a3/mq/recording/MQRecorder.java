/*
 * Keeps a registry of monitors and connects each one to queue listeners. A subclass's
 * startRecording picks the queue names and calls the protected startRecording, which builds an
 * MQMonitorMessageListener and attaches it to the QListener for that queue key. If no QListener
 * exists for the key yet, it creates and starts one, so several monitors can share a single
 * QListener. idToMQMessageListeners records which message listeners belong to each monitor, which
 * lets stopRecording detach them again and drop QListeners that stop listening. addMonitor
 * registers the monitor before starting it, and on any failure it undoes the registration through
 * removeMonitor.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.QFilter;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Listens to queues, converting the messages into recorded events.
 */
public abstract class MQRecorder {
    /**
     * Maps each active monitor ID to its event listener. removeMonitor uses whether an entry was
     * present to decide if recording must be stopped, and onException reads it to find who to
     * notify.
     */
    private final Map<String, MonitorEventListener> monitorEventListeners = new ConcurrentHashMap<String, MonitorEventListener>();
    private final MQTransport transport;
    /**
     * Names of reply queues recorded by addMonitor; this one set instance is passed to every
     * MQMonitorMessageListener that gets created.
     */
    private final Set<String> replyQs = new HashSet<String>();
    /**
     * Monitor IDs whose message listeners are built with the follow-replies flag; it is read when
     * a listener is created, so it must be filled before startRecording runs.
     */
    private final Set<String> monitorsToFollowReplies = new HashSet<String>();
    /**
     * For each monitor, the message listeners it has attached to QListeners; stopRecording removes
     * the entry and detaches every listener in it.
     */
    private final Map<String, Collection<MQMonitorMessageListener>> idToMQMessageListeners = new ConcurrentHashMap<String, Collection<MQMonitorMessageListener>>();
    /**
     * One QListener per key from getQListenerKey, possibly shared by several monitors; creation
     * and lookup happen under a lock on this map.
     */
    private final Map<String, QListener> queueListeners = new ConcurrentHashMap<String, QListener>();

    public MQRecorder(MQTransport trans) {
        transport = trans;
    }

    /**
     * The listener and the follow flag are stored before recording starts, because the new message
     * listener reads the flag. If the main start fails, or a nonblank replyQueue fails to start,
     * removeMonitor undoes both and the exception is rethrown. The reply queue name joins replyQs
     * only after it has started.
     */
    public final void addMonitor(String monitorID, Config configuration, MonitorEventListener mel,
            boolean followReplyQueue) throws EventMonitorException {
        this.monitorEventListeners.put(monitorID, mel);
        if (followReplyQueue) {
            monitorsToFollowReplies.add(monitorID);
        }

        try {
            this.startRecording(monitorID, configuration, mel);
        } catch (EventMonitorException e) {
            this.removeMonitor(monitorID);
            throw e;
        }
        String replyQueueName = configuration.getString("replyQueue");
        if (StringUtils.isNotBlank(replyQueueName)) {
            // The reply queue is recorded from a config that holds only subQueueName, so it has no
            // subFilter, subQueueManagerName or replyQueue of its own.
            Config monitorConfig = Utils.createSubscribeConfig(replyQueueName);
            try {
                this.startRecordingReply(monitorID, monitorConfig, null, mel);

                this.replyQs.add(replyQueueName);
            } catch (Exception e) {
                Logger.getLogger(MQRecorder.class.getName()).log(Level.WARNING, null, e);
                this.removeMonitor(monitorID);
                throw e;
            }
        }
    }

    /**
     * Holds the lock on monitorEventListeners while stopping every monitor and clearing the
     * registry.
     */
    public final void dispose() {
        synchronized (this.monitorEventListeners) {
            for (String monitorID : this.monitorEventListeners.keySet()) {
                this.stopRecording(monitorID);
            }

            this.monitorEventListeners.clear();
            this.monitorsToFollowReplies.clear();
        }
    }

    /**
     * Forwards the exception's message to the monitor's listener at level 2; if the monitor is no
     * longer registered, nothing is reported.
     */
    protected void onException(String monitorId, Exception e) {
        MonitorEventListener l = this.monitorEventListeners.get(monitorId);
        if (l != null) {
            l.information(monitorId, e.getMessage(), 2, e);
        }
    }

    protected final MQTransport getTransport() {
        return transport;
    }

    /**
     * Returns true only if the monitor was registered, and only then stops its recording; the
     * follow-replies flag is cleared in either case.
     */
    public final boolean removeMonitor(String monitorID) {
        this.monitorsToFollowReplies.remove(monitorID);
        MonitorEventListener l = this.monitorEventListeners.remove(monitorID);
        if (l != null) {
            this.stopRecording(monitorID);
            return true;
        }
        return false;
    }

    public abstract void startRecording(String monitorID, Config configuration, MonitorEventListener mel)
            throws EventMonitorException;

    /**
     * Shortcut for when the logical queue and the queue actually read have the same name.
     */
    protected final void startRecording(String monitorID, Config configuration, String queueName,
            QListener.QRecv browse, MonitorEventListener mel) throws EventMonitorException {
        startRecording(monitorID, configuration, queueName, queueName, browse, mel);
    }

    /**
     * If an equivalent listener is already held for this monitor, it returns without touching any
     * QListener. A ConfigException or GHException is rethrown with its message and its own cause
     * rather than itself. An EventMonitorException passes through unchanged, and anything else is
     * wrapped as "Could not start monitoring".
     */
    protected final void startRecording(String monitorID, Config configuration, String logicalCallbackQueueName,
            String proxyRecordQueueName, QListener.QRecv browse, MonitorEventListener mel)
            throws EventMonitorException {
        try {
            QFilter qFilter = new QFilter(configuration.getChild("subFilter"));
            String subQmgr = configuration.getString("subQueueManagerName");
            String operationReplyQueueName = configuration.getString("replyQueue");
            MQMonitorMessageListener messageListener = new MQMonitorMessageListener(monitorID,
                    logicalCallbackQueueName, mel, qFilter, monitorsToFollowReplies.contains(monitorID), replyQs, this,
                    subQmgr, operationReplyQueueName);

            // The per-monitor collection is created on the first start for that monitor and stays
            // even when the new listener proves to be a duplicate.
            Collection<MQMonitorMessageListener> messageListeners = idToMQMessageListeners.get(monitorID);
            if (messageListeners == null) {
                messageListeners = new HashSet<MQMonitorMessageListener>();
                idToMQMessageListeners.put(monitorID, messageListeners);
            }

            if (alreadyListening(messageListeners, messageListener)) {
                return;
            }

            synchronized (queueListeners) {
                String qListenerKey = getQListenerKey(monitorID, logicalCallbackQueueName);
                /* find listener for queue. create if missing. */
                QListener qlistener = queueListeners.get(qListenerKey);
                if (qlistener == null) {
                    // Only a newly created QListener gets the subscribe queue manager and is
                    // started; an existing one keeps the settings of the monitor that created it.
                    qlistener = createQListener(monitorID, logicalCallbackQueueName, proxyRecordQueueName, browse, mel);
                    queueListeners.put(qListenerKey, qlistener);
                    qlistener.setSubQmgr(subQmgr);
                    qlistener.addMessageListener(messageListener);
                    qlistener.start();
                } else {
                    qlistener.addMessageListener(messageListener);
                }

                messageListeners.add(messageListener);
            }
        } catch (ConfigException e) {
            throw new EventMonitorException(monitorID, e.getMessage(), e.getCause());
        } catch (GHException ex) {
            throw new EventMonitorException(monitorID, ex.getMessage(), ex.getCause());
        } catch (EventMonitorException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new EventMonitorException(monitorID, "Could not start monitoring", ex);
        }
    }

    /**
     * By default the key is the logical queue name alone, so every monitor on the same queue
     * shares one QListener; an override can include the monitor ID to keep them apart.
     */
    protected String getQListenerKey(String monitorID, String logicalCallbackQueueName) {
        return logicalCallbackQueueName;
    }

    /**
     * Builds a QListener with no shutdown strategy and with the monitor's event listener.
     */
    protected QListener createQListener(String monitorID, String logicalCallbackQueueName,
            String proxyRecordQueueName, QListener.QRecv browse, final MonitorEventListener mel) throws GHException,
            EventMonitorException {
        return new QListener(getTransport(), logicalCallbackQueueName, proxyRecordQueueName, browse, null, mel);
    }

    /**
     * By default the request message is ignored and the reply queue is recorded like any other
     * monitor config, through the abstract startRecording.
     */
    protected void startRecordingReply(String monitorID, Config configuration, MQMessage request,
            MonitorEventListener mel) throws EventMonitorException {
        startRecording(monitorID, configuration, mel);
    }

    /**
     * The monitor's entry is removed first, so a repeated call returns at once. Each listener is
     * removed from every QListener, not only the one it joined; any QListener that then reports it
     * is not listening is dropped from the map and waited on.
     */
    public final void stopRecording(String monitorID) {
        Collection<MQMonitorMessageListener> messageListeners = idToMQMessageListeners.remove(monitorID);
        if (messageListeners == null) {
            return;
        }
        for (MQMonitorMessageListener messageListener : messageListeners) {
            Iterator<Map.Entry<String, QListener>> qListenersIterator = this.queueListeners.entrySet().iterator();
            while (qListenersIterator.hasNext()) {
                Map.Entry<String, QListener> entry = qListenersIterator.next();
                QListener qListener = entry.getValue();
                qListener.removeMessageListener(messageListener);
                if (!qListener.isListening()) {
                    qListenersIterator.remove();
                    waitForShutdown(qListener);
                }
            }
        }
    }

    /**
     * Polls every 100 ms until shutdown is complete or 30 seconds have passed; interrupts are
     * swallowed and polling goes on. It returns at once when no wait is required.
     */
    private void waitForShutdown(QListener ql) {
        if (ql.isShutdownWaitRequired()) {
            long fiveSecondsInMillis = TimeUnit.SECONDS.toMillis(30l);
            long startTime = System.currentTimeMillis();
            while (!ql.isShutdownComplete() && System.currentTimeMillis() < (startTime + fiveSecondsInMillis)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // as you were.
                }
            }
        }
    }

    /**
     * Matches with isEquivalentTo rather than equals, so a repeated start for the same monitor and
     * queue is skipped.
     */
    private boolean alreadyListening(Collection<MQMonitorMessageListener> messageListeners,
            MQMonitorMessageListener newListener) {
        for (MQMonitorMessageListener listener : messageListeners) {
            if (listener.isEquivalentTo(newListener)) {
                return true;
            }
        }

        return false;
    }
}
