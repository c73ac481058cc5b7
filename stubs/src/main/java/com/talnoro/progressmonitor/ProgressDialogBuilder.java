/*
 * Stand-in for the host's builder of a progress dialog.
 */
package com.talnoro.progressmonitor;

import java.awt.Component;

public class ProgressDialogBuilder {

    final JobInfo m_info;
    Component m_parent;
    boolean m_topLevel;
    boolean m_buttonEnabled = true;
    boolean m_showExceptions;
    int m_showAfter;
    int m_minimumShown;

    public ProgressDialogBuilder(JobInfo info) {
        m_info = info;
    }

    /** The dialog is a window of its own rather than one owned by the parent's window. */
    public void makeTopLevelDialog() {
        m_topLevel = true;
    }

    /** The dialog's Cancel button is disabled: the job can't be cancelled. */
    public void disableButton() {
        m_buttonEnabled = false;
    }

    public void parent(Component parent) {
        m_parent = parent;
    }

    /** The dialog shows once the job has run showAfter ms and then stays at least minimumShown ms. */
    public void delays(int showAfter, int minimumShown) {
        m_showAfter = showAfter;
        m_minimumShown = minimumShown;
    }

    /** A job that ends with an error status that carries an exception has it shown. */
    public void showExceptions(boolean show) {
        m_showExceptions = show;
    }

    public ProgressDialog build() {
        return new ProgressDialog(this);
    }
}
