/*
 * Stand-in for the control server's agent model factory.
 */
package com.zaldarex.vie.comms1.agent;

public class AgentFactory {

    /**
     * Products report Ecore's plain EObject from eClass(), as no bean overrides eStaticClass;
     * generated EMF objects report their own model class.
     */
    public static final AgentFactory eINSTANCE = new AgentFactory();

    public Instance createInstance() {
        return new Instance();
    }

    public DeployedProject createDeployedProject() {
        return new DeployedProject();
    }

    public AgentStatus createAgentStatus() {
        return new AgentStatus();
    }

    public RegistrationDomain createRegistrationDomain() {
        return new RegistrationDomain();
    }

    public RegistrationEnvironment createRegistrationEnvironment() {
        return new RegistrationEnvironment();
    }

    public SystemStats createSystemStats() {
        return new SystemStats();
    }

    public AgentError createAgentError() {
        return new AgentError();
    }

    public Instruction createInstruction() {
        return new Instruction();
    }

    public CreateNewInstance createCreateNewInstance() {
        return new CreateNewInstance();
    }

    public CloseWorkspace createCloseWorkspace() {
        return new CloseWorkspace();
    }

    public DeployProject createDeployProject() {
        return new DeployProject();
    }

    public RunProject createRunProject() {
        return new RunProject();
    }

    public Property createProperty() {
        return new Property();
    }

}
