/*
 * Stand-in for the host's project: the workspace project that resources belong to (a name).
 */
package com.talnoro.ghTester.project.core;

public class Project {

    private final String name;

    public Project(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
