package com.zaldarex.agent.external;

import org.jdom.Document;

/**
 * Lifecycle contract for an agent plugged in from outside: init is given the agent's JDOM
 * document, then start and stop are called; both are expected to return promptly.
 */
public interface ExternalAgent {
    /**
     * Initialises the external agent from the agent's JDOM document.
     * 
     * @param doc
     *            - The agent's JDOM document
     */
    public void init(Document doc);

    /**
     * Starts the external agent. This method should return relatively promptly.
     * 
     * @throws Exception
     *             - If anything goes wrong.
     */
    public void start() throws Exception;

    /**
     * Stops the external agent. This method should return relatively promptly.
     * 
     * 
     * 
     * @throws Exception
     *             - If anything goes wrong.
     */
    public void stop() throws Exception;
}
