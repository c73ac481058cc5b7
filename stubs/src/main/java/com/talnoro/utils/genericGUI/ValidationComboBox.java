/*
 * Stand-in for the host's validating combo box: a red border and the error tool tip while its validator fails.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

public class ValidationComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;
    private Validator m_validator;
    private String m_normalTooltip;
    private String m_errorTooltip;

    public ValidationComboBox() {
        addActionListener(e -> validateInput());
    }

    public void setValidator(Validator validator) {
        m_validator = validator;
        validateInput();
    }

    public void setNormalTooltip(String tooltip) {
        m_normalTooltip = tooltip;
        validateInput();
    }

    public void setErrorTooltip(String tooltip) {
        m_errorTooltip = tooltip;
        validateInput();
    }

    /** Shows whether the validator passes; true where there is none. */
    public boolean validateInput() {
        boolean ok = m_validator == null || m_validator.isValid();
        setBorder(ok ? null : BorderFactory.createLineBorder(java.awt.Color.RED));
        setToolTipText(ok ? m_normalTooltip : m_errorTooltip);
        return ok;
    }

    /** The older name of validateInput. */
    public boolean validateComponent() {
        return validateInput();
    }
}
