/*
 * Throws MQCommunicationsFailure, carrying the reason and completion code, for the first reply
 * with a nonzero reason; an empty array passes.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.ibm.mq.pcf.PCFMessage;

class PCFMessageValidationHelper
{
    public static void validateResponses(PCFMessage [] responses) throws MQCommunicationsFailure
    {
        for (PCFMessage pcfMessage : responses) {
            if(pcfMessage.getReason() != 0)
            {
                throw new MQCommunicationsFailure(pcfMessage.getReason(), pcfMessage.getCompCode());
            }
        }
    }
}
