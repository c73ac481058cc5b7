/*
 * Stand-in for the host's editable most-recently-used combo box: choosing the browse entry asks
 * the ComboBrowser for the item; a chosen item joins the recent list.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;

public class MRUEditableBrowseComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;
    private final MRUBrowseComboBoxModel m_model;
    private final ComboBrowser m_browser;
    private boolean m_browsing;

    public MRUEditableBrowseComboBox(MRUBrowseComboBoxModel model, ComboBrowser browser) {
        super(model);
        m_model = model;
        m_browser = browser;
        setEditable(true);
    }

    @Override
    public void setSelectedItem(Object item) {
        if (item != null && item.equals(m_model.getBrowseItemName()) && !m_browsing) {
            m_browsing = true;
            try {
                item = m_browser.getBrowserItem(getTypedText(), this);
            } finally {
                m_browsing = false;
            }
        }
        if (item != null && !item.equals(m_model.getBrowseItemName())) {
            m_model.addRecent(item);
        }
        super.setSelectedItem(item);
        if (item != null && getEditor() != null) {
            getEditor().setItem(item);
        }
    }

    /** The text in the editor. */
    public String getTypedText() {
        Object item = getEditor() == null ? null : getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    /** The host's popup handling is not copied here: nothing to remove. */
    public void removeCustomPopupListener() {
    }

    /** The text typed in the editor component becomes the selection when it loses the focus. */
    public void addMRUFocusListener(Component editor) {
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String text = getTypedText();
                if (!text.isEmpty() && !text.equals(String.valueOf(getSelectedItem()))) {
                    setSelectedItem(text);
                }
            }
        });
    }
}
