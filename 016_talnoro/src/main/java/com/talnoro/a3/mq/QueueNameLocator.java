/*
 * Lists queue names on a queue manager through a PCF agent, which the constructor configures and
 * connects and which must be released with disconnect. Both getNames overloads send one inquiry
 * with a prefix filter and read only the first response. They drop names starting with AMQ or
 * SYSTEM and keep only the queue types named in the switch. The second overload also passes a
 * delivery type to narrow the inquiry.
 */
package com.talnoro.a3.mq;

import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QueueNameLocator
{
	private final PCFMessageAgent agent;

	private static final String STAR = "*";
	
	/**
	 * A blank model queue name or reply prefix leaves the agent's own defaults in place; both
	 * optional settings are applied before connect is called.
	 */
	public QueueNameLocator(MQQueueManager qManager, String pcfModelQueue, String pcfModelQueuePrefix) throws MQException
	{
		agent = new PCFMessageAgent();
		
		if (StringUtils.isNotBlank(pcfModelQueue))
		{
			agent.setModelQueueName(pcfModelQueue);
		}
		
		if (StringUtils.isNotBlank(pcfModelQueuePrefix))
		{
			agent.setReplyQueuePrefix(pcfModelQueuePrefix);
		}
		
		this.agent.connect(qManager);
	}
	
	public List<String> getNames( String initialCharacters ) throws MQException, IOException, GHException
	{
		String nameFilter;
		// A null prefix matches every name, and "APP." becomes "APP.*".
		if (initialCharacters == null) {
			nameFilter = STAR;
		}
		else {
			nameFilter = initialCharacters+ STAR ;
		}
		
		// inquire queue names matching the filter
		PCFMessage cmd = new PCFMessage(18);
		cmd.addParameter(2016, nameFilter );
		PCFMessage[] responses = agent.send(cmd);
		List<String> result = new LinkedList<String>();

		// An empty response array is reported as a GHException rather than as an empty list.
		if (responses.length == 0) {
			throw new GHException(GHMessages.QueueNameLocator_unexpectedResult);
		}
		
		PCFMessage pcfMessage = responses[0];
		String[] queueNames = pcfMessage.getStringListParameterValue(3011);
		// Names and types are parallel arrays indexed by k, so each name's type is read from the
		// same position.
		int[] queueTypes = pcfMessage.getIntListParameterValue(1261);
		for(int k = 0 ; k < queueNames.length ; k++){
			if ( queueNames[k].startsWith("AMQ")  || queueNames[k].startsWith("SYSTEM") ) {
				// skip it 
			}
			else {
				int qType = queueTypes[k];
				// local, alias, remote and cluster queues
				switch (qType) {
				case 1:
				case 3:
				case 6:
				case 7:
					// Names are trimmed before they are added, and the list keeps the order of the
					// response.
					result.add(queueNames[k].trim());
				default:
					// skip it 
				}
			}
		}
		return result;
	}

	public List<String> getNames(String initialCharacters, int deliveryType) throws MQException, IOException, GHException
	{
		String nameFilter;
		if (initialCharacters == null) {
			nameFilter = STAR;
		}
		else {
			nameFilter = initialCharacters+ STAR ;
		}
		
		// inquire queue names matching the filter and queue-sharing-group disposition
		PCFMessage cmd = new PCFMessage(18);
		cmd.addParameter(2016, nameFilter );
		// The delivery type is added as one more inquiry parameter; everything else matches the
		// single-argument overload.
		cmd.addParameter(63, deliveryType );
		PCFMessage[] responses = agent.send(cmd);
		List<String> result = new LinkedList<String>();

		if (responses.length == 0) {
			throw new GHException(GHMessages.QueueNameLocator_unexpectedResult);
		}
		
		PCFMessage pcfMessage = responses[0];
		String[] queueNames = pcfMessage.getStringListParameterValue(3011);
		int[] queueTypes = pcfMessage.getIntListParameterValue(1261);
		for(int k = 0 ; k < queueNames.length ; k++){
			if ( queueNames[k].startsWith("AMQ")  || queueNames[k].startsWith("SYSTEM") ) {
				// skip it 
			}
			else {
				int qType = queueTypes[k];
				// local, alias, remote and cluster queues
				switch (qType) {
				case 1:
				case 3:
				case 6:
				case 7:
					result.add(queueNames[k].trim());
				default:
					// skip it 
				}
			}
		}
		return result;
	}
	
	/**
	 * Disconnects the agent that the constructor connected.
	 */
	public void disconnect() throws MQException{
		if(agent!=null){
			agent.disconnect();
		}		
	}
}
