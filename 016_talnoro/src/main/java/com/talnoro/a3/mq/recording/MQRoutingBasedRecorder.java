/*
 * Records by reconfiguring an alias queue on the queue manager instead of subscribing. When
 * MQRecorder needs a new QListener, ConfigureQMForQReAliasing is run through the
 * QueueManagerAdministrator, and the queue name it returns is the one the QListener reads. Each
 * QListener gets a shutdown strategy that undoes the reconfiguration once. Every administration
 * failure is turned into an EventMonitorException with readable text by
 * EventMonitorExceptionBuilder. The recording suffix must not be blank.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.control.ConfigureQMForQReAliasing;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotAnAliasException;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.a3.mq.utils.QListenerShutdownStrategy;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.ibm.mq.MQException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MQRoutingBasedRecorder extends MQSubscribeBasedRecorder {
    private final QueueManagerAdministrator m_queueAdmin;

    public MQRoutingBasedRecorder(MQTransport mqTransport, QueueManagerAdministrator queueAdmin)
            throws EventMonitorException {
        // Passing false makes the superclass constructor throw when the prSuffix setting is empty.
        super(mqTransport, false);
        m_queueAdmin = queueAdmin;
    }

    /**
     * MQRecorder calls this only when no QListener exists for the key, so the queue is
     * reconfigured once per key. The QListener gets the shutdown strategy and a null event
     * listener. An EventMonitorException passes through, and any other exception is wrapped with
     * the queue name and its message.
     */
    @Override
    protected QListener createQListener(String monitorID, String logicalCallbackQueueName,
            String proxyRecordQueueName, QListener.QRecv browse, MonitorEventListener mel)
            throws EventMonitorException {
        try {
            // The name returned by configure is used both for reading and later for deconfigure,
            // so it is kept in the shutdown strategy.
            final String recordQueueName = X_reconfigure(logicalCallbackQueueName, proxyRecordQueueName);
            final QListenerShutdownStrategy shutdownStrategy = new MQAliasedQListenerShutdownStrategy(
                    logicalCallbackQueueName, recordQueueName, monitorID);

            return new QListener(getTransport(), logicalCallbackQueueName, recordQueueName, browse, shutdownStrategy,
                    null);
        } catch (EventMonitorException e) {
            throw e;
        } catch (final Exception e) {
            throw new EventMonitorException(monitorID, "Could not re-route queue (" + logicalCallbackQueueName + "): "
                    + e.getMessage(), e);
        }
    }

    /**
     * Returns the record queue name, or maps each listed failure type to a builder; the ones tied
     * to a queue also name the logical queue. Exceptions not listed propagate to createQListener,
     * which wraps them.
     */
    private String X_reconfigure(String logicalCallbackQueueName, String proxyRecordQueueName)
            throws EventMonitorException {
        EventMonitorExceptionBuilder builder = null;
        try {
            return new ConfigureQMForQReAliasing(m_queueAdmin).configure(logicalCallbackQueueName,
                    proxyRecordQueueName);
        } catch (MQCommunicationsFailure e) {
            builder = new EventMonitorExceptionBuilder(e);
        } catch (NotMQ7Exception e) {
            builder = new EventMonitorExceptionBuilder(e);
        } catch (NotAnAliasException e) {
            builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName);
        } catch (QueueInUseException e) {
            builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName);
        } catch (MQException e) {
            builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName);
        } catch (IOException e) {
            builder = new EventMonitorExceptionBuilder(e);
        }

        // Every catch above assigns builder, so it is set here. For example, a NotAnAliasException
        // for queue Q.A gives the heading, a blank line, the not-an-alias text naming Q.A, then a
        // blank line and the message of any MQException found in its cause chain.
        throw builder.heading("Could not start monitoring - alias queue could not be reconfigured.").build();
    }

    /**
     * Undoes the alias reconfiguration when its QListener shuts down. isShutdownComplete turns
     * true once the first doShutdown finishes, whether it succeeded or failed.
     */
    private class MQAliasedQListenerShutdownStrategy implements QListenerShutdownStrategy {

        private final AtomicBoolean shutdownComplete = new AtomicBoolean(false);
        private final String logicalCallbackQueueName;
        private final String recordQueueName;
        private final String monitorId;

        public MQAliasedQListenerShutdownStrategy(String logicalCallbackQueueName, String recordQueueName,
                String monitorId) {
            this.logicalCallbackQueueName = logicalCallbackQueueName;
            this.recordQueueName = recordQueueName;
            this.monitorId = monitorId;
        }

        @Override
        public void notifyShutdownException(Exception e) {
            MQRoutingBasedRecorder.this.onException(monitorId, e);
        }

        @Override
        public boolean isShutdownComplete() {
            return shutdownComplete.get();
        }

        @Override
        public void doShutdown() {
            EventMonitorExceptionBuilder builder = null;
            try {
                if (!shutdownComplete.get()) {
                    new ConfigureQMForQReAliasing(m_queueAdmin).deconfigure(logicalCallbackQueueName, recordQueueName);
                }
            } catch (MQException e) {
                builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName);
            } catch (IOException e) {
                builder = new EventMonitorExceptionBuilder(e);
            } catch (MQCommunicationsFailure e) {
                builder = new EventMonitorExceptionBuilder(e);
            } catch (NotMQ7Exception e) {
                builder = new EventMonitorExceptionBuilder(e);
            } catch (QueueInUseException e) {
                builder = new EventMonitorExceptionBuilder(e, logicalCallbackQueueName);
            } catch (Exception e) {
                notifyShutdownException(e);
                Logger.getLogger(MQRoutingBasedRecorder.class.getName()).log(
                        Level.SEVERE,
                        "Failure to deconfigure re-aliased queue (" + logicalCallbackQueueName + ")",
                        e);
            } finally {
                // Set even when deconfigure fails, so that waits on isShutdownComplete end and
                // later calls do not try again.
                shutdownComplete.set(true);
            }

            if (builder != null) {
                EventMonitorException e = builder.heading(
                        "Failure to deconfigure re-aliased queue (" + logicalCallbackQueueName + ")").build();
                Logger.getLogger(MQRoutingBasedRecorder.class.getName()).log(
                        Level.SEVERE,
                        "Failure to deconfigure re-aliased queue (" + logicalCallbackQueueName + ")",
                        e);

                notifyShutdownException(e);
            }
        }

    }

    /**
     * Collects a description and an optional MQException into one message. heading must be called
     * before build, because new StringBuilder(null) throws NullPointerException.
     */
    private static class EventMonitorExceptionBuilder {
        private MQException mqException;
        private String heading;
        private String description;

        public EventMonitorExceptionBuilder(MQException mqe, String queueName) {
            // Reason code 2085 gets the not-configured text, and any other code gets the generic
            // one.
            if (mqe.reasonCode == 2085) {
                this.description = "The queue (" + queueName + ") is not configured on the Queue Manager.";
            } else {
                this.description = "There was a problem trying to reconfigre " + queueName;
            }
            X_setMQExceptionData(mqe);
        }

        /**
         * Uses only the IOException's message; no MQException is looked for.
         */
        public EventMonitorExceptionBuilder(IOException ioe) {
            this.description = ioe.getMessage();
        }

        public EventMonitorExceptionBuilder(MQCommunicationsFailure e) {
            this.description = "There was a failure coummunicating with the Queue Manager";
            X_setMQExceptionData(e);
        }

        public EventMonitorExceptionBuilder(NotMQ7Exception e) {
            this.description = "The recording type of this transport is Queue Alias, this is only supported if the Queue Manager to which you are connecting is version 7.";
            X_setMQExceptionData(e);
        }

        public EventMonitorExceptionBuilder(NotAnAliasException e, String queueName) {
            this.description = "The recording type of this transport is Queue Alias, the supplied queue (" + queueName
                    + ") is not an alias queue.  " + "Please provide an alias queue or choose a different recording type on the "
                    + "physical transport";
            X_setMQExceptionData(e);
        }

        public EventMonitorExceptionBuilder(QueueInUseException e, String queueName) {
            this.description = "Integration Tester could not reconfigure the queue (" + queueName + ") because it is "
                    + "currently in use.  This may be because a publisher or a subscriber has "
                    + "an open connection, these need to be closed in order to allow Integration Tester to "
                    + "reconfigure the alias";
            X_setMQExceptionData(e);
        }

        public EventMonitorExceptionBuilder heading(String heading) {
            this.heading = heading;
            return this;
        }

        /**
         * Builds the heading, a blank line, the description if present, then a blank line and the
         * MQException message if present; the second separator appears only when both parts exist.
         */
        public EventMonitorException build() {
            StringBuilder sb = new StringBuilder(heading);
            sb.append("\n\n");
            if (description != null) {
                sb.append(description);
            }
            if (mqException != null) {
                if (description != null) {
                    sb.append("\n\n");
                }

                sb.append(mqException.getMessage());
            }

            return new EventMonitorException(sb.toString());
        }

        /**
         * Chosen whenever the argument's static type is MQException; the Throwable overload
         * reaches it through a cast.
         */
        private void X_setMQExceptionData(MQException mqe) {
            this.mqException = mqe;
        }

        /**
         * Walks the cause chain, with a visited set that ends the loop if the chain cycles. Each
         * MQException found replaces the previous one, so the one nearest the root cause wins.
         */
        private void X_setMQExceptionData(Throwable t) {
            Set<Throwable> visited = new HashSet<Throwable>();
            while (t != null && !visited.contains(t)) {
                visited.add(t);
                if (MQException.class.isAssignableFrom(t.getClass())) {
                    X_setMQExceptionData((MQException) t);
                }
                t = t.getCause();
            }
        }

    }
}
