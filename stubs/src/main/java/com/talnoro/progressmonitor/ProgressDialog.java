/*
 * Stand-in for the host's progress dialog: runs an Eclipse job and waits for it. On the event
 * thread, events go on being dispatched while it waits, and where there is a display a dialog with
 * the job's title and description shows while it runs. The dialog is modeless: a job may open its
 * own dialog (a chooser) while it runs.
 */
package com.talnoro.progressmonitor;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class ProgressDialog {

    private final ProgressDialogBuilder m_settings;

    ProgressDialog(ProgressDialogBuilder settings) {
        m_settings = settings;
    }

    /** Schedules the job and returns when it has finished. */
    public void invokeAndWait(Job job) {
        if (!EventQueue.isDispatchThread()) {
            job.schedule();
            try {
                job.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            JDialog dialog = GraphicsEnvironment.isHeadless() ? null : createDialog(job);
            long[] shownAt = {0};
            Timer show = new Timer(m_settings.m_showAfter, e -> {
                if (job.getResult() == null) {
                    shownAt[0] = System.currentTimeMillis();
                    dialog.setVisible(true);
                }
            });
            show.setRepeats(false);
            job.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    SwingUtilities.invokeLater(() -> {
                        show.stop();
                        long left = shownAt[0] == 0 ? 0 : shownAt[0] + m_settings.m_minimumShown - System.currentTimeMillis();
                        Timer close = new Timer((int) Math.max(0, left), e -> {
                            if (dialog != null) {
                                dialog.dispose();
                            }
                            loop.exit();
                        });
                        close.setRepeats(false);
                        close.start();
                    });
                }
            });
            if (dialog != null) {
                show.start();
            }
            job.schedule();
            loop.enter();
        }
        IStatus result = job.getResult();
        if (m_settings.m_showExceptions && result != null && result.getException() != null) {
            GeneralGUIUtils.showError(result.getMessage() + ": " + result.getException(), m_settings.m_parent);
        }
    }

    private JDialog createDialog(Job job) {
        Window owner = m_settings.m_topLevel || m_settings.m_parent == null ? null
                : SwingUtilities.getWindowAncestor(m_settings.m_parent);
        JDialog dialog = new JDialog(owner, m_settings.m_info.m_title, JDialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JLabel text = new JLabel(m_settings.m_info.m_description, m_settings.m_info.m_icon, JLabel.LEFT);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JButton cancel = new JButton("Cancel");
        cancel.setEnabled(m_settings.m_buttonEnabled);
        cancel.addActionListener(e -> job.cancel());
        dialog.getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.add(text, BorderLayout.NORTH);
        dialog.add(bar, BorderLayout.CENTER);
        dialog.add(cancel, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(m_settings.m_parent);
        return dialog;
    }
}
