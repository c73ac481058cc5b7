/*
 * Stand-in for the host's combo box for a value that must be chosen: its border turns red while
 * nothing is selected.
 */
package com.talnoro.ghTester.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

public class NonEmptyComboBox extends JComboBox<Object> {

    public NonEmptyComboBox() {
        addActionListener(e -> mark());
        mark();
    }

    private void mark() {
        setBorder(getSelectedItem() == null ? BorderFactory.createLineBorder(Color.RED) : null);
    }
}
