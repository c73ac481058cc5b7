/*
 * Stand-in for the host's application model of a project (type only: named in errors).
 */
package com.talnoro.ghTester.applicationmodel;

public class ApplicationModel {

    private final java.util.Map<String, IApplicationItem> m_items = new java.util.concurrent.ConcurrentHashMap<>();

    public void addItem(String id, IApplicationItem item) {
        m_items.put(id, item);
    }

    /** The item of that id, or null. */
    public IApplicationItem getItem(String id) {
        return id == null ? null : m_items.get(id);
    }
}
