/*
 * Stand-in for the host viewer's text field factory.
 */
package com.talnoro.ghviewer.api.gui;

import com.talnoro.utils.genericGUI.GHTextComponent;

public interface ITextComponentFactory {

    GHTextComponent createTextField();

    /** A field that takes digits only. */
    GHTextComponent createIntegerTextField();
}
