/*
 * Wraps one PCF agent to query, test and alter namelists. Every method builds a single request,
 * sends it synchronously through the shared agent, and turns the replies into a boolean,
 * NamelistDetails objects or an exception. Overloads taking qsgDisp add it as parameter 63 and
 * otherwise behave like their plain counterparts. A reply with a nonzero reason becomes
 * MQCommunicationsFailure through PCFMessageValidationHelper, while a failure the agent raises
 * itself surfaces as MQException. The listing and single-lookup paths share one conversion,
 * namelistDetailsFromPcfMessage.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class NamelistAccessor
{
    private final PCFMessageAgent agent;

    public NamelistAccessor(PCFMessageAgent agent)
    {
        this.agent = agent;
    }

    /**
     * Returns true when the inquiry succeeds and every reply has reason 0. Reasons 2085 and 3200
     * raised by the agent give false, while a nonzero reason inside a reply throws
     * MQCommunicationsFailure instead.
     */
    public boolean checkExists(String namelistName) throws PCFException, MQException, IOException, MQCommunicationsFailure
    {
        PCFMessage cmd = new PCFMessage(36);
        cmd.addParameter(2010, namelistName);
        try
        {
            PCFMessage [] responses = agent.send(cmd);
            PCFMessageValidationHelper.validateResponses(responses);
            return true;
        }
        catch(MQException e)
        {
            // Only these two reasons count as absence, whatever the completion code; any other
            // MQException propagates unchanged.
            if(e.reasonCode == 2085 || e.reasonCode == 3200)
            {
                return false;
            }
            throw e;
        }
    }

    /**
     * Same test as checkExists(String), with the disposition added to the request as parameter 63.
     */
    public boolean checkExists(String namelistName, int qsgDisp) throws PCFException, MQException, IOException, MQCommunicationsFailure
    {
        PCFMessage cmd = new PCFMessage(36);
        cmd.addParameter(2010, namelistName);
        cmd.addParameter(63, qsgDisp);
        try
        {
            PCFMessage [] responses = agent.send(cmd);
            PCFMessageValidationHelper.validateResponses(responses);
            return true;
        }
        catch(MQException e)
        {
            if(e.reasonCode == 2085 || e.reasonCode == 3200)
            {
                return false;
            }
            throw e;
        }
    }


    /**
     * The pattern is sent exactly as given, so any wildcard matching is left to the queue manager.
     */
    public List<NamelistDetails> getMatchingDetails(String pattern) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(getClass().getName()).log(Level.FINEST, "looking for namelists matching: " + pattern);

        PCFMessage cmd = new PCFMessage(36);
        cmd.addParameter(2010, pattern);
        try
        {
            PCFMessage [] responses = agent.send(cmd);

            List<NamelistDetails> ret = new ArrayList<NamelistDetails>(responses.length);
            for (PCFMessage msg : responses)
            {
                // Only replies of type 18 or 2 are converted; others are logged and skipped, so
                // the list can be shorter than the reply array.
                if (msg.getType() == 18 || msg.getType() == 2) {
                    ret.add(namelistDetailsFromPcfMessage(msg));
                    Logger.getLogger(getClass().getName()).log(Level.FINEST, "added: " + msg.getStringParameterValue(2010).trim());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.FINEST, "response msgType: " + msg.getType());
                }
            }
            return ret;
        }
        catch(MQException mqe)
        {
            Logger.getLogger(getClass().getName()).log(Level.FINEST, null, mqe);
            // Handle case where there are no namelists configured as an empty list
            if (mqe.getCompCode() == 2 && (mqe.getReason() == 3200 || mqe.getReason() == 2085))
            {
                return Collections.<NamelistDetails>emptyList();
            }
            // Unlike checkExists, the empty result also requires completion code 2, so the same
            // reasons with another completion code are rethrown after logging.
            throw mqe;
        }
    }

    /**
     * Delegates with a null disposition, so no parameter 63 is sent.
     */
    public NamelistDetails getDetails(String namelistName) throws MQException, IOException, MQCommunicationsFailure
    {
        return getDetails(namelistName, null);
    }

    public NamelistDetails getDetails(String namelistName, Integer qsgDisp) throws MQException, IOException, MQCommunicationsFailure
    {
        PCFMessage cmd = new PCFMessage(36);
        cmd.addParameter(2010, namelistName);
        if (qsgDisp != null)
        {
            cmd.addParameter(63, qsgDisp.intValue());
        }
        PCFMessage [] responses = agent.send(cmd);
        // With one or two replies, only the first is converted and neither is checked for a
        // nonzero reason. With zero or three or more replies, all are validated, and if none fails
        // an empty-named NamelistDetails with no entries is returned.
        if(responses.length == 1 || responses.length == 2)
        {
            return namelistDetailsFromPcfMessage(responses[0]);
        }
        else
        {
            PCFMessageValidationHelper.validateResponses(responses);
            return new NamelistDetails("", new ArrayList<String>(0));
        }
    }

    /**
     * The entry names and the namelist name are trimmed of padding, so "Q1  " becomes "Q1".
     * Parameters 2027 and 2028 are passed through untrimmed.
     */
    private static NamelistDetails namelistDetailsFromPcfMessage(PCFMessage pcfMessage) throws MQException
    {
        String[] names = pcfMessage.getStringListParameterValue(2020);
        List<String> namelist = new ArrayList<String>();
        for (String s : names)
        {
            String name = s.trim();
            namelist.add(name);
        }

        NamelistDetails result = new NamelistDetails(
                pcfMessage.getStringParameterValue(2010).trim(),
                namelist,
                pcfMessage.getStringParameterValue(2027),
                pcfMessage.getStringParameterValue(2028));

        return result;
    }

    /**
     * The names are sent together as one array in parameter 2020 in list order; an empty list
     * sends a zero-length array.
     */
    public void alterNamelist(String namelistName, List<String> names) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(NamelistAccessor.class.getName()).fine("alter namelist " + namelistName + " to have entries: " + names);

        PCFMessage cmd = new PCFMessage(32);
        cmd.addParameter(2010, namelistName);
        String [] namesParam = names.toArray(new String[names.size()]);
        cmd.addParameter(2020, namesParam);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * Same request as alterNamelist(String, List), with the disposition added as parameter 63.
     */
    public void alterNamelist(String namelistName, List<String> names, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(NamelistAccessor.class.getName()).fine("alter namelist " + namelistName + " to have entries: " + names);

        PCFMessage cmd = new PCFMessage(32);
        cmd.addParameter(2010, namelistName);
        cmd.addParameter(63, qsgDisp);
        String [] namesParam = names.toArray(new String[names.size()]);
        cmd.addParameter(2020, namesParam);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

}
