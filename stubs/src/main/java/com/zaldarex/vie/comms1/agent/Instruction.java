/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class Instruction extends MinimalEObjectImpl.Container {

    private final List<Command> commands = new ArrayList<>();

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands.clear();
        this.commands.addAll(commands);
    }
}
