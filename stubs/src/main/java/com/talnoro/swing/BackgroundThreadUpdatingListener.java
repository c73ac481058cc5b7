/*
 * Stand-in for the host's document listener that updates off the event thread: on each change
 * preUpdate runs (on the caller's thread; false stops), then doBackground on a background thread,
 * then doUpdate on the event thread, where getResult gives doBackground's result.
 */
package com.talnoro.swing;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class BackgroundThreadUpdatingListener<T> implements DocumentListener {

    private volatile T m_result;

    protected boolean preUpdate(DocumentEvent e) {
        return true;
    }

    protected abstract T doBackground(DocumentEvent e);

    protected abstract void doUpdate(DocumentEvent e);

    public T getResult() {
        return m_result;
    }

    public void update(DocumentEvent e) {
        if (!preUpdate(e)) {
            return;
        }
        Thread worker = new Thread(() -> {
            T result = doBackground(e);
            SwingUtilities.invokeLater(() -> {
                m_result = result;
                doUpdate(e);
            });
        }, "Background update");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update(e);
    }
}
