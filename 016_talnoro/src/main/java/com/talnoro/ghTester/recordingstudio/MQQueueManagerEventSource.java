/*
 * Records messages put to a queue manager's queues: ConfigureQMForIntercept sets up interception
 * for a queue-name pattern, and a background thread then drains the returned capture queue.
 * addMonitor must run first, because it stores the pattern, listener, monitor ID and connection
 * that the capture loop and removeMonitor read later. Each captured message passes an ignore
 * filter, has its original-queue property stripped and reaches the listener as an MQMonitorEvent.
 * removeMonitor clears the volatile listening flag to end the loop, optionally undoes the
 * interception and closes the connection.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.control.ConfigureQMForIntercept;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.talnoro.a3.mq.recording.MQMonitorEvent;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.a3.mq.utils.OriginalQueuePropertyExtractor;
import com.talnoro.a3.mq.utils.QFilter;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MQ queue manager event source obtains the messages that are put onto the selected queues
 * by interception on the queue manager.
 * 
 * The queue each message was originally put to is read from a property of the intercepted message.
 */
public class MQQueueManagerEventSource implements MonitorableEventSource
{
	/**
	 * Used only for its get match options; the same default filter applies to every get in the
	 * capture loop.
	 */
	private final static QFilter ALL_MESSAGES = new QFilter();
	
	
	private final MQTransport m_mqTransport;
	
	private ConfigureQMForIntercept m_qmForIntercept;
	
	private String m_regex;
	
	private String m_recordingQueueName;
	
	private final String m_pcfModelQueue;
	private final String m_pcfModelQueuePrefix;
	
	private MQQueue m_queueToCaptureFrom;
	
	/**
	 * Volatile because removeMonitor writes it on one thread while the capture thread polls it.
	 * Nothing in this class sets it back to true.
	 */
	private volatile boolean m_listening = true;
	
	private MonitorEventListener m_eventListener;
	private String m_monitorID;
	private MQQueueManager m_queueManagerForRecording;
	
	/**
	 * Read from the "teardown" key, defaulting to true; when false, removeMonitor leaves the
	 * interception configuration on the queue manager.
	 */
	private boolean m_teardown;
	
	@Override
	public String getMonitorSourceType() {
		return MQQueueManagerMonitorProvider.MONITORABLE_SOURCE_TYPE;
	}
	
	public MQQueueManagerEventSource(final MQTransport transport)
	{
		this.m_mqTransport = transport;
		
		// Read once here and passed to both configure and deconfigure, so setup and removal use
		// the same PCF model queue settings.
		m_pcfModelQueue = this.m_mqTransport.getPcfModelQueue();
		m_pcfModelQueuePrefix = this.m_mqTransport.getPcfModelQueuePrefix();
	}
	
	
	/**
	 * <p>Determines which messages should be ignored.</p>
	 * 
	 * @param config
	 *        The configuration object for this editor.
	 * @return
	 *        A predicate for message filtering. The predicate answers <code>false</code> for messages
	 *        that should not be ignored.
	 */
	private Predicate<MQMessage> createIgnorePredicate(Config config)
	{
		// With system events included, the filter ignores nothing; without a config they are not.
		if (config != null && config.getBoolean("sysEvts", false)){
			return Predicates.alwaysFalse();
		} 
		
		return new Predicate<MQMessage>()
		{	
			@Override
			public boolean apply(MQMessage message)
			{
				// A message is ignored only when its put application type is one of these listed
				// values and its put application name also matches one of the two admin checks;
				// every other type passes through.
				switch (message.putApplicationType)
				{
					case 7:
					case 26:
					case 30:	
					case 35:
						return isDistributedAdminMessage(message)||isZosDistributedAdminMessage(message);
	
					default:
						return false;
				}
			}
			
			private boolean isZosDistributedAdminMessage(MQMessage message) {
				//check applicationName begin with, qmgrName
				if (m_queueManagerForRecording!=null) {
					String qmgrName=m_queueManagerForRecording.name;
					if(message.putApplicationName.startsWith(qmgrName)) {
						return true;
					}
				}
				return false;
			}

			/**
			 * Messages whose put application name contains amqpcsea.
			 * @param message
			 * @return
			 */
			private boolean isDistributedAdminMessage( MQMessage message ) {
				if (message.putApplicationName!=null&&message.putApplicationName.contains("amqpcsea")){ //$NON-NLS-1$
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	public void addMonitor(
			final String monitorId, 
			final Config config, 
			final MonitorEventListener eventListener, 
			DirectionType initialDirection,
			SecurityContext securityContext) throws EventMonitorException
	{
		
		try 
		{
			// Example: "queues" = "ORDERS" gives "ORDERS*". Without any config the pattern is "*".
			m_regex = config != null ? X_getQueuePattern(config) : "*";
			
			m_teardown = (config !=null ? config.getBoolean("teardown", true) : true);
			
			m_monitorID = monitorId;
			m_eventListener = eventListener;
			
			// Checked before any connection is made, so the failure carries the transport's own
			// availability error.
			if (!m_mqTransport.isAvailable()){
				throw new EventMonitorException(monitorId, MessageFormat.format(GHMessages.MQQueueManagerEventSource_transportNotAvailableWithReason, m_mqTransport.getAvailabilityError()));
			}
			
			
			// This connection belongs to the event source, and removeMonitor closes and
			// disconnects it.
			m_queueManagerForRecording = m_mqTransport.createQueueManager();	
			m_qmForIntercept = new ConfigureQMForIntercept(new QueueManagerAdministratorFactory(m_queueManagerForRecording));
			
			// Sets up interception for the pattern and returns the queue that intercepted copies
			// arrive on; removeMonitor later passes that queue's name to deconfigure.
			m_queueToCaptureFrom = m_qmForIntercept.configure(m_regex, 
															  getModelQueueName(), 
															  getModelQueueOpenOptions(), 
															  getPrefixOption(), 
															  m_monitorID, 
															  m_eventListener,
															  m_pcfModelQueue,
															  m_pcfModelQueuePrefix);
					
			// addMonitor returns as soon as the thread starts, and the ignore predicate is built
			// on that thread. The thread name includes the queue pattern.
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					captureFromInterceptQueue(m_queueToCaptureFrom, createIgnorePredicate(config));
				}
			}
			,"Monitor QM - "+m_regex).start();
		}
		catch (final MQException mqe)
		{
			
			String errorMsg = GHMessages.MQQueueManagerEventSource_failedToStartRecordingErrorMsg; 
			String errorReason;
			errorReason = MQErrorMapper.map(mqe);
			// A no-message reason during setup gets extra hint text wrapped around the mapped
			// reason.
			if (mqe.getReason()==MQC.MQRC_NO_MSG_AVAILABLE){
				errorReason = MessageFormat.format(GHMessages.MQQueueManagerEventSource_failToStartRecordingErrorReasonWithCommandServerHint, errorReason);
			}
					
			throw new EventMonitorException( monitorId, MessageFormat.format(errorMsg, errorReason),mqe);
		}
		catch (final Exception ex)
		{
			throw new EventMonitorException( monitorId, GHMessages.MQQueueManagerEventSource_failedToStartRecordingNoReason,ex);
		}
	}
	
	/**
	 * A '*' is appended only when the pattern has none anywhere, so "A*B" stays as it is and a
	 * null pattern stays null.
	 */
	private String X_getQueuePattern(Config config) {
		String pattern = config.getString("queues");
		if (pattern!=null && pattern.indexOf('*')==-1) {
			pattern+='*';
		}
		return pattern;
	}
	
	private String getModelQueueName(){
		// Each of these getters asks the transport for a fresh state config. Here null means the
		// default model queue is used.
		Config config = m_mqTransport.saveMonitorState();
		//return null if useDefaultModelQueue is true otherwise use the value entered
		return config.getBoolean("transportUseDefaultModelQueue", true)? null : config.getString("transportModelQueue", null);
		
	}
	
	private String getModelQueueOpenOptions(){
		Config config = m_mqTransport.saveMonitorState();
		return config.getString("recordingTransportModelQueueOpenOptions",""); //$NON-NLS-1$
	}
	
	private String getPrefixOption(){
		Config config = m_mqTransport.saveMonitorState();
		return config.getString("recordingTransportDynamicQueuePrefix", ""); //$NON-NLS-1$
	}

	@Override
	public boolean removeMonitor(String monitorId) throws EventMonitorException
	{
		try {
			// Cleared first so the capture loop stops within one 500 ms wait, even if
			// deconfiguring fails.
			m_listening = false;
			if (m_teardown) {
				m_qmForIntercept.deconfigure(m_regex, m_queueToCaptureFrom.name, true, m_pcfModelQueue, m_pcfModelQueuePrefix);
			}
		} catch (QueueInUseException e) {
			String queueName = m_recordingQueueName != null ? m_recordingQueueName : m_queueToCaptureFrom.name;
			m_eventListener.information(m_monitorID, "Unable to remove queue " + queueName + " because it is in use by another application", 2, e);
		} catch (Exception e) {
			m_eventListener.information(m_monitorID, "Unable to stop recording against queue manager", 2, e);
		}
		
		// Runs whatever the teardown outcome; failures are reported to the listener as
		// information, and the method still returns true.
		try {
			m_queueManagerForRecording.close();
			m_queueManagerForRecording.disconnect();
		} catch (Exception e) {
			m_eventListener.information(m_monitorID, "Unable to stop recording against queue manager", 2, e);
		}
		
		return true;
	}

	private void captureFromInterceptQueue(MQQueue queueToCaptureFrom, Predicate<MQMessage> ignorePredicate) {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// On an empty queue, a get returns after at most 500 ms, so the loop checks m_listening at
		// least twice a second.
		gmo.waitInterval = 500;
		gmo.matchOptions=ALL_MESSAGES.getMatchOptions();
		// The transport's get options are combined with WAIT so that waitInterval takes effect.
		gmo.options = m_mqTransport.getQGetTake() | MQC.MQGMO_WAIT;
		
		// One set is shared by every event of this capture run and handed to each
		// MQMonitorEvent.create call.
		Set<String> replyQs = new HashSet<String>();
		
		try {
			while(m_listening) {
				try {
					// A new message each time, because get fills in the object it is given.
					MQMessage message = new MQMessage();
					queueToCaptureFrom.get(message, gmo);
					
					if (ignorePredicate.apply(message)){
						continue;
					}
					
					// Returns the queue the message was first put to, plus the message with that
					// property taken out.
					PairValue<String, MQMessage> originalQAndFixedMessage = OriginalQueuePropertyExtractor.findOriginalQPropertyAndRemoveFromMessage(message);
					String originalQueue = originalQAndFixedMessage.getFirst(); 
					message = originalQAndFixedMessage.getSecond();
					
					m_eventListener.eventReceived(EventControllers.NONE, m_monitorID, MQMonitorEvent.create(replyQs, originalQueue, message, m_mqTransport,null, null));
				}
				catch (MQException mqe) {
					// No message available just means the 500 ms wait ran out; the loop goes on to
					// check the flag again. Any other MQ error leaves the loop through the outer
					// handler.
					if (mqe.reasonCode==MQC.MQRC_NO_MSG_AVAILABLE) {
						//swallow
						continue;
					} else {
						throw mqe;
					}
				}
			}
		} catch (MQException mqe) {
			Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, "MQ API Error - "+MQErrorMapper.map(mqe));
			// The listener is told unless removeMonitor has already stopped the capture.
			if (m_listening) {
				m_eventListener.information(m_monitorID, "MQ API Error - "+MQErrorMapper.map(mqe), 2, mqe);
			}
			m_listening = false;
		} catch (Exception e) {
			Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, e.getMessage());
			if (m_listening) {
				m_eventListener.information(m_monitorID, "Unable to record against queue manager", 2, e);
			}
			m_listening = false;
		} finally {
			try {
				// The capture queue is closed here however the loop ends; removeMonitor closes
				// only the queue manager.
				queueToCaptureFrom.close();
			} catch (MQException e) {
				Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, "Error closing queue. "+MQErrorMapper.map(e)); //$NON-NLS-1$
			}
		}
	}
}
