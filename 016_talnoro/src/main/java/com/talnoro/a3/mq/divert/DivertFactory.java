package com.talnoro.a3.mq.divert;

import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * Plug to add divert behaviour.
 * Its just a plug point for divert behaviour
 *
 */
public interface DivertFactory {

    /**
     * Create and configure the divert behaviour
     * 
     * @param   loggingService              a para log.
     * @param   stubQmgr                    queue manager used for the stub queue
     * @param   sharedQmgr                  queue manager used for the divered queue
     * @param   realQueue                   name of the queue that's being connected to
     * 
     * @return  a divert mechanism 
     * 
     * @throws  DivertCreationException if something went wrong while setting up
     */
    public Divert create(Log loggingService, MQQueueManager stubQmgr, MQQueueManager sharedQmgr, String realQueue) throws DivertCreationException;
    
    /**
     * Remove the mechanism
     * 
     * @param   loggingService              a para log.
     * @param   divert                      divert to destroy
     */
    public void destroy(Log loggingService, Divert divert);

    /**
     * Set the queue open options for all of the queues
     * 
     * @param stubModelQOpenOptions
     * @param divertedModelQOpenOptions
     * @param realQOpenOptions
     * @param fixedStubQueueOpenOptions
     * @param fixedStubQueueSuffix
     * @param fixedDivertQueueOpenOptions
     * @param fixedDivertQueueSuffix
     */
    void setQueueOpenOptions(String stubModelQOpenOptions, String divertedModelQOpenOptions,
                             String realQOpenOptions, String fixedStubQueueOpenOptions, String fixedStubQueueSuffix,
                             String fixedDivertQueueOpenOptions,
                             String fixedDivertQueueSuffix);

    /**
     * 
     * @return the options required to open the real queue.
     */
    public int getRealQOptionOptions();
    
}
