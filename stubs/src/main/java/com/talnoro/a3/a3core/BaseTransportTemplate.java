/*
 * Stand-in for the host's transport template base class: the header mappings add nothing of their
 * own; a template names the text of its "new" menu items.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

public abstract class BaseTransportTemplate implements TransportTemplate {

    /** The text of the menu item that makes a new logical resource. */
    public abstract String getLogicalNameNewText();

    /** The text of the menu item that makes a new physical resource. */
    public abstract String getPhysicalNameNewText();

    @Override
    public void mapPubToSub(Message source, Config target) {
    }

    @Override
    public void mapSubToPub(Config source, Message target) {
    }
}
