/*
 * Stand-in for the host's message id decorator: puts the id from the identifiers bundle (if there
 * is one on the class path) before each message of an NLS class ("ID: text").
 */
package com.talnoro.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GHMessageIdDecorator {

    private GHMessageIdDecorator() {
    }

    public static void decorate(String bundleName, Class<?> messages) {
        ResourceBundle ids;
        try {
            ids = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException e) {
            return;
        }
        for (Field field : messages.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && ids.containsKey(field.getName())) {
                try {
                    field.setAccessible(true);
                    field.set(null, ids.getString(field.getName()) + ": " + field.get(null));
                } catch (IllegalAccessException e) {
                    // left undecorated
                }
            }
        }
    }
}
