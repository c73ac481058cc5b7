/*
 * Stand-in for the host's type plug-in of object message bodies; a plug-in names the formatter it
 * serves by overriding getMessageFormatterID.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.TypePlugin;

public class ObjectMessageTypePlugin implements TypePlugin {

    @Override
    public String getMessageFormatterID() {
        return "object";
    }
}
