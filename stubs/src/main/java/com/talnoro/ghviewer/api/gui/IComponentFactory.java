/*
 * Stand-in for the host viewer's component factory (passed to settings panels).
 */
package com.talnoro.ghviewer.api.gui;

import com.talnoro.tags.TagSupport;

public interface IComponentFactory {

    /** Text fields, as the tag support makes them. */
    default ITextComponentFactory getTextComponentFactory() {
        TagSupport tags = new TagSupport();
        return new ITextComponentFactory() {
            @Override
            public com.talnoro.utils.genericGUI.GHTextComponent createTextField() {
                return tags.createTagAwareTextField();
            }

            @Override
            public com.talnoro.utils.genericGUI.GHTextComponent createIntegerTextField() {
                return tags.createTagAwareIntegerTextField();
            }
        };
    }
}
