/*
 * Stand-in for the host's generic dialog: content in the centre, OK (and Cancel) buttons below;
 * onOK/onCancel close it and record which one was pressed.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GHGenericDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Buttons: OK and Cancel. */
    public static final int OK_CANCEL = 0;
    /** Buttons: OK only. */
    public static final int OK_ONLY = 1;

    private final JButton m_ok = new JButton("OK");
    private final JButton m_cancel = new JButton("Cancel");
    private final JButton m_help = new JButton("Help");
    private boolean m_cancelled = true;

    /** buttons: OK_CANCEL or OK_ONLY. */
    public GHGenericDialog(Window owner, String title, int buttons, boolean modal) {
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(m_help);
        south.add(m_ok);
        if (buttons != OK_ONLY) {
            south.add(m_cancel);
        }
        m_help.setVisible(false);
        m_ok.addActionListener(e -> onOK());
        m_cancel.addActionListener(e -> onCancel());
        getContentPane().add(south, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** A modal dialog over parent's window holding panel; helpId is not used here. */
    public static GHGenericDialog createDialog(Component parent, JComponent panel, String title, String helpId, int buttons) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        if (parent instanceof Window) {
            owner = (Window) parent;
        }
        GHGenericDialog dialog = new GHGenericDialog(owner, title, buttons, true);
        dialog.add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    public void onOK() {
        m_cancelled = false;
        dispose();
    }

    public void onCancel() {
        m_cancelled = true;
        dispose();
    }

    public boolean wasCancelled() {
        return m_cancelled;
    }

    public JButton getOKButton() {
        return m_ok;
    }

    public JButton getCancelButton() {
        return m_cancel;
    }

    public void showHelpButton(boolean show) {
        m_help.setVisible(show);
    }
}
