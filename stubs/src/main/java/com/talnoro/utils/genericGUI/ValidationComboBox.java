/*
 * Stand-in for the host's validating combo box: editable; validateComponent shows the error
 * tool tip (and a red border) while its Validator fails, the normal tool tip otherwise.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

public class ValidationComboBox extends JComboBox<Object> {

    private String m_normalTooltip;
    private String m_errorTooltip;
    private Validator m_validator;

    public ValidationComboBox() {
        setEditable(true);
    }

    public void setNormalTooltip(String text) {
        m_normalTooltip = text;
        setToolTipText(text);
    }

    public void setErrorTooltip(String text) {
        m_errorTooltip = text;
    }

    public void setValidator(Validator validator) {
        m_validator = validator;
    }

    /** Whether the validator (if any) passes; shows the outcome. */
    public boolean validateComponent() {
        boolean valid = m_validator == null || m_validator.isValid();
        setToolTipText(valid ? m_normalTooltip : m_errorTooltip);
        setBorder(valid ? null : BorderFactory.createLineBorder(Color.RED));
        return valid;
    }
}
