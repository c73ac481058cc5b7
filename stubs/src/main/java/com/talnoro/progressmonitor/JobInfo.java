/*
 * Stand-in for the host's description of a background job for its progress dialog.
 */
package com.talnoro.progressmonitor;

import javax.swing.Icon;

public class JobInfo {

    final String m_title;
    final String m_description;
    final Icon m_icon;

    public JobInfo(String title, String description, Icon icon) {
        m_title = title;
        m_description = description;
        m_icon = icon;
    }
}
