/*
 * Stand-in for the host's most-recently-used combo model: up to max items remembered in the user
 * profile under id + index, then a browse entry.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import javax.swing.DefaultComboBoxModel;

import com.talnoro.ghTester.gui.UserProfile;

public class MRUBrowseComboBoxModel extends DefaultComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;
    private final String m_id;
    private final UserProfile m_profile;
    private final int m_max;
    private final String m_browseItemName;

    public MRUBrowseComboBoxModel(String id, UserProfile profile, int max, String browseItemName) {
        m_id = id;
        m_profile = profile;
        m_max = max;
        m_browseItemName = browseItemName;
        for (int i = 0; i < max; i++) {
            String v = profile.getConfigurationValue(id + i, null);
            if (v != null) {
                addElement(v);
            }
        }
        addElement(browseItemName);
    }

    public String getBrowseItemName() {
        return m_browseItemName;
    }

    /** Puts a new item first in the recent list and remembers the list (the selection is left as it is). */
    public void addRecent(Object item) {
        if (item == null || "".equals(item) || m_browseItemName.equals(item) || getIndexOf(item) >= 0) {
            return;
        }
        insertElementAt(item, 0);
        while (getSize() - 1 > m_max && getElementAt(getSize() - 2) != getSelectedItem()) {
            removeElementAt(getSize() - 2);
        }
        for (int i = 0; i < getSize() - 1; i++) {
            m_profile.setConfigurationValue(m_id + i, String.valueOf(getElementAt(i)));
        }
    }
}
