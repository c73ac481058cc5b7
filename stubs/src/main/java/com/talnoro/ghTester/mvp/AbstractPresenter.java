/*
 * Stand-in for the host's presenter base: a bean whose property listeners the data binding of the
 * views attaches to.
 */
package com.talnoro.ghTester.mvp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractPresenter {

    private final PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        m_changes.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        m_changes.removePropertyChangeListener(property, listener);
    }
}
