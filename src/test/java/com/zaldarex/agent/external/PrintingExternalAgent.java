package com.zaldarex.agent.external;

import org.jdom.Document;

/** An external agent for AgentTest: says on start which configuration it was given. */
public class PrintingExternalAgent implements ExternalAgent {

    private String root;

    public void init(Document doc) {
        root = doc.getRootElement().getName();
    }

    public void start() {
        System.out.println("external agent started with <" + root + ">");
    }

    public void stop() {
    }
}
