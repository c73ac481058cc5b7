/*
 * Stand-in for the host viewer's component factory, passed to settings panels: their text fields.
 */
package com.talnoro.ghviewer.api.gui;

public interface IComponentFactory {

    /** Makes the settings panels' text fields. */
    default TextComponentFactory getTextComponentFactory() {
        return new TextComponentFactory();
    }
}
