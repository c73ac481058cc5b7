package com.talnoro.a3.mq.utils;

import java.util.regex.Pattern;

/**
 * Helper class to check if MQ object name is valid.
 */
public class MQObjectNameValidator {

    // Characters permitted in MQ object names
    private static final Pattern OBJECT_NAME_PATTERN =
        Pattern.compile("[A-Za-z0-9._/%]*");

    /**
     * Checks if the specified MQ object name is a valid name.
     *
     * @param name
     *            the MQ object name
     *
     * @return
     *         {@code true} if the specified name is a valid MQ object name,
     *         {@code false} otherwise
     */
    public static boolean isValid(String name) {
        // Symbolic values wrapped in double percent signs, such as "%%QUEUE%%", are stripped
        // before matching, so "%%QUEUE%%.IN" is checked as ".IN". A null name throws
        // NullPointerException; an empty or all-blank name is valid.
        String nameWithSymbolicValuesRemoved = name.trim().replaceAll("%%([^%].*?)%%", "");
        return OBJECT_NAME_PATTERN.matcher(nameWithSymbolicValuesRemoved).matches();
    }

}
