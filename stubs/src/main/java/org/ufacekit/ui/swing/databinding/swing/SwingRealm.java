/*
 * Stand-in for UFaceKit's Swing data-binding realm (the library is not published): the realm of
 * Eclipse data binding whose thread is Swing's event thread.
 */
package org.ufacekit.ui.swing.databinding.swing;

import javax.swing.SwingUtilities;

import org.eclipse.core.databinding.observable.Realm;

public class SwingRealm extends Realm {

    static final SwingRealm INSTANCE = new SwingRealm();

    /** Makes the Swing realm the default realm of the calling thread. */
    public static void createDefault() {
        setDefault(INSTANCE);
    }

    @Override
    public boolean isCurrent() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public void asyncExec(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
