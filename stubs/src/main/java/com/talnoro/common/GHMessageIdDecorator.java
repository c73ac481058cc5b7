/*
 * Stand-in for the host's message-id decorator: where the identifiers bundle gives a key an id,
 * the NLS field's text is prefixed with it. Without the bundle the texts stay as they are.
 */
package com.talnoro.common;

import java.lang.reflect.Field;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GHMessageIdDecorator {

    private GHMessageIdDecorator() {
    }

    public static void decorate(String bundleName, Class<?> messages) {
        ResourceBundle ids;
        try {
            ids = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), messages.getClassLoader());
        } catch (MissingResourceException e) {
            return;
        }
        for (String key : ids.keySet()) {
            try {
                Field f = messages.getField(key);
                f.set(null, ids.getString(key) + " " + f.get(null));
            } catch (ReflectiveOperationException e) {
                // no field for this id
            }
        }
    }
}
