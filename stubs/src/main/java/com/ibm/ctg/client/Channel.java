/*
 * Stand-in for the transaction gateway client's channel: a named set of containers (names of at
 * most 16 characters, each container name once).
 */
package com.ibm.ctg.client;

import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.ctg.client.exceptions.ContainerException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps containers by name in insertion order, rejecting a container name that is null, empty,
 * over 16 characters or already present; text containers get CCSID 1208, byte ones 0 unless given,
 * and getContainers returns a fresh list.
 */
public class Channel {

    private final String name;
    private final Map<String, Container> containers = new LinkedHashMap<>();

    public Channel(String name) throws ChannelException {
        if (name == null || name.isEmpty() || name.length() > 16) {
            throw new ChannelException("Invalid channel name '" + name + "'");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The CCSID that CHAR containers are sent in (UTF-8). */
    public int getCCSID() {
        return 1208;
    }

    public String getCodePage() {
        return "UTF-8";
    }

    public Collection<Container> getContainers() {
        return new ArrayList<>(containers.values());
    }

    public Container createContainer(String containerName, String text) throws ContainerException, UnsupportedEncodingException {
        return add(new Container(containerName, Container.ContainerType.CHAR, null, text, getCCSID()));
    }

    public Container createContainer(String containerName, byte[] data) throws ContainerException {
        return createContainer(containerName, data, 0);
    }

    public Container createContainer(String containerName, byte[] data, int ccsid) throws ContainerException {
        return add(new Container(containerName, Container.ContainerType.BIT, data, null, ccsid));
    }

    private Container add(Container c) throws ContainerException {
        if (c.getName() == null || c.getName().isEmpty() || c.getName().length() > 16) {
            throw new ContainerException("Invalid container name '" + c.getName() + "'");
        }
        if (containers.putIfAbsent(c.getName(), c) != null) {
            throw new ContainerException("Container " + c.getName() + " already exists");
        }
        return c;
    }
}
