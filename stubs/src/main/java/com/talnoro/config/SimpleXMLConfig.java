/*
 * Stand-in for the host's in-memory configuration tree (see Config).
 */
package com.talnoro.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleXMLConfig implements Config {

    private String name;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<Config> children = new ArrayList<>();

    public SimpleXMLConfig() {
        this("config");
    }

    public SimpleXMLConfig(String name) {
        this.name = name;
    }

    @Override
    public void clear() {
        values.clear();
        children.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String name, int defaultValue) {
        String value = values.get(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue; // a value that is no integer reads as the default, as in the host
        }
    }

    public void set(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public void set(String name, boolean value) {
        set(name, String.valueOf(value));
    }

    public void set(String name, int value) {
        set(name, String.valueOf(value));
    }

    public Config getChild(String name) {
        return getChild(name, null);
    }

    public Config getChild(String name, Config defaultChild) {
        for (Config child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return defaultChild;
    }

    public List<Config> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public List<Config> getChildrenCalled(String name) {
        List<Config> called = new ArrayList<>();
        for (Config child : children) {
            if (name.equals(child.getName())) {
                called.add(child);
            }
        }
        return called;
    }

    public void addChild(Config child) {
        children.add(child);
    }

    public Config createNew() {
        return new SimpleXMLConfig();
    }

    public Config createNew(String name) {
        return new SimpleXMLConfig(name);
    }

    /**
     * Reads an XML file into this node: the root element's name becomes the node's name, its
     * attributes the values and its child elements the children, read the same way.
     */
    public void loadFromFile(String fileName) throws ConfigException {
        try {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            read(f.newDocumentBuilder().parse(new java.io.File(fileName)).getDocumentElement());
        } catch (Exception e) {
            throw new ConfigException("Cannot read " + fileName + ": " + e);
        }
    }

    private void read(org.w3c.dom.Element element) {
        name = element.getTagName();
        org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                SimpleXMLConfig child = new SimpleXMLConfig();
                child.read((org.w3c.dom.Element) n);
                children.add(child);
            }
        }
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(values);
    }

    public boolean getParameters_containsKey(String name) {
        return values.containsKey(name);
    }

    public boolean isEmpty() {
        return values.isEmpty() && children.isEmpty();
    }

    public Config clone() {
        Config copy = new SimpleXMLConfig(name);
        copyTo(copy);
        return copy;
    }

    public void copyTo(Config target) {
        values.forEach(target::set);
        for (Config child : children) {
            target.addChild(child.clone());
        }
    }
}
