/*
 * Stand-in for UFaceKit's Swing observables (the library is not published): the text of a Swing
 * text component as an Eclipse data-binding observable value.
 */
package org.ufacekit.ui.swing.databinding.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public final class SwingObservables {

    private SwingObservables() {
    }

    public static Realm getRealm() {
        return SwingRealm.INSTANCE;
    }

    /**
     * The component's text, in the Swing realm. event is the SWT-style event type on which the value
     * changes; the one used, 24 (Modify), is every edit, and that is what this stand-in observes.
     */
    public static IObservableValue<String> observeText(JTextComponent component, int event) {
        return new TextValue(component);
    }

    private static final class TextValue extends AbstractObservableValue<String> implements DocumentListener {

        private final JTextComponent m_component;
        private String m_value;
        private boolean m_setting;

        TextValue(JTextComponent component) {
            super(SwingRealm.INSTANCE);
            m_component = component;
            m_value = component.getText();
            component.getDocument().addDocumentListener(this);
        }

        @Override
        protected String doGetValue() {
            return m_component.getText();
        }

        @Override
        protected void doSetValue(String value) {
            m_setting = true;
            try {
                m_component.setText(value);
            } finally {
                m_setting = false;
            }
            m_value = m_component.getText();
        }

        @Override
        public Object getValueType() {
            return String.class;
        }

        private void edited() {
            if (!m_setting) {
                String old = m_value;
                m_value = m_component.getText();
                fireValueChange(Diffs.createValueDiff(old, m_value));
            }
        }

        public void insertUpdate(DocumentEvent e) {
            edited();
        }

        public void removeUpdate(DocumentEvent e) {
            edited();
        }

        public void changedUpdate(DocumentEvent e) {
            edited();
        }
    }
}
