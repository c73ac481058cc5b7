/*
 * Stand-in for the host's file chooser: a JFileChooser; a null filter accepts every file.
 */
package com.talnoro.swing.filechooser;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class GHFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /** filter: the file filter, or null; title: the dialog title, or null; files/directories: what may be chosen. */
    public GHFileChooser(FileFilter filter, String title, boolean files, boolean directories) {
        if (filter != null) {
            setFileFilter(filter);
        }
        if (title != null) {
            setDialogTitle(title);
        }
        setFileSelectionMode(files && directories ? FILES_AND_DIRECTORIES : directories ? DIRECTORIES_ONLY : FILES_ONLY);
    }
}
