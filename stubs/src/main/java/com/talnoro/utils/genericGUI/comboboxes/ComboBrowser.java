/*
 * Stand-in for the host's browser of an editable combo box: picked when the combo's browse entry
 * is chosen; returns the item to select.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import java.awt.Component;

public interface ComboBrowser {

    Object getBrowserItem(Object currentSelection, Component parent);
}
