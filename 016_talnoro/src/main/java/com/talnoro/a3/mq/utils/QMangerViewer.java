/*
 * Lists the queue names on a queue manager by sending a PCF inquire-queue-names command, with a
 * wildcard name and all queue types, through a PCFAgent connected by host, port and channel. Only
 * the first reply message is read. If its header reason is zero, its string list is trimmed in
 * place and returned. MQ errors, I/O errors and an empty reply are all turned into GHException.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFSL;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFParameter;

import java.io.IOException;

/**Given a manager on the specified host and port, allow the user
 * to view the defined queues.
 *
 */
public class QMangerViewer {	
	/**
	 * @return the trimmed queue names, or null if none were returned.
	 * @throws GHException
	 */
	public static String[] listQueues(final String p_host, final String p_channel, final int p_port) throws GHException {
		MQCFSL cfsl = null;
		try{

			final PCFParameter parameters[] = { new MQCFST( MQC.MQCA_Q_NAME, "*" ),
					new MQCFIN( MQC.MQIA_Q_TYPE,MQC.MQQT_ALL ) };

			PCFAgent agent;

			agent = new PCFAgent(p_host, p_port, p_channel);

			final MQMessage responses[] = agent.send( MQC.MQCMD_INQUIRE_Q_NAMES,parameters);
			// An empty reply array makes this index throw ArrayIndexOutOfBoundsException, which
			// the catch below reports as "no responses received".
			final MQCFH cfh = new MQCFH(responses[0]);
			if(cfh.reason==0){
				cfsl = new MQCFSL(responses[0]);
				
			}

			agent.disconnect();
			// Returns null both when the reply reason is non-zero and when the list holds no
			// strings.
			if(cfsl!=null && cfsl.strings!=null){
				for(int i=0; i<cfsl.strings.length;i++){
					cfsl.strings[i] = cfsl.strings[i].trim();
				}
				return cfsl.strings;
			}
			return null;
		}
		catch(final MQException e)
		{
			throw new GHException(MQErrorMapper.map(e));
		}catch(final ArrayIndexOutOfBoundsException e){
			throw new GHException("Error obtaining queues: no responses received.");
		}
		catch (final IOException ioe) {
			throw new GHException(ioe.getMessage());
		}
	}
}
