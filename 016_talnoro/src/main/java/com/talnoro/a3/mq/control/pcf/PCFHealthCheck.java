/*
 * Treats the agent as healthy when one parameterless request returns without any exception; the
 * replies themselves are not inspected.
 */
package com.talnoro.a3.mq.control.pcf;

import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

class PCFHealthCheck {
    static boolean performHealthCheck(PCFMessageAgent agent) {
		PCFMessage request = new PCFMessage(40);
		try 
		{
			agent.send(request);
			return true;
		} 
		catch (Exception e) 
		{
			return false;
		}
	}
}
