package com.talnoro.appfactory.http;

import com.talnoro.webserver.URLUtils;

import java.util.ArrayList;
import java.util.Map;

public class Utils {

    /**
     * Turn a string[] into a url-parameter string.
     * [] => ""
     * [""] => "\E"
     * ["ab;cd"] => "ab\;cd"
     * ["ab", "cd"] => "ab;cd"
     */
    public static String serialiseStringArray(String[] array) {
        // Entries are separated by ';'; backslashes are doubled first so that the escape added for
        // ';' cannot be confused with a literal backslash.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
                String s = array[i];
                // An empty entry is written as "\E" so that it survives a split on ';'.
                if (s.length() == 0) {
                    builder.append("\\E");
                } else {
                    //Escape backslashes
                    s = s.replace("\\", "\\\\");
                    //Escape semi-colons
                    s = s.replace(";", "\\;");
                    builder.append(s);
                }

                if (i != array.length - 1)
                    builder.append(";");
        }
        return builder.toString();
    }

    /**
     * Turn a concatenated string into its individual parts.
     * null => []
     * "" => []
     * "ab;cd" => ["ab", "cd"]
     * "ab;\;" => ["ab", ";"]
     * "ab;\E" => ["ab", ""]
     * "\E" => [""]
     */
    public static String[] deserialiseStringArray(String strArray) {
        // Null and empty both give an empty array, so [] and null cannot be told apart once
        // serialised.
        if (strArray == null || "".equals(strArray)) return new String[0];

        String[] splitString = strArray.split(";");
        StringBuilder currentString = new StringBuilder();
        ArrayList<String>newArray = new ArrayList<String>();

        for (String s : splitString) {
            // A piece ending in an odd number of backslashes was split at an escaped ';', so it is
            // joined onto the next piece instead of closing an entry.
            if ((s.length() - s.replaceAll("\\\\+$", "").length()) % 2 == 1) {
                //Semicolon. Replace it.
                currentString.append(s.substring(0, s.length() - 1));
                currentString.append(";");
            } else {
                // The "\E" marker stands for an empty entry, so it adds no text but still closes
                // an entry.
                if (!"\\E".equals(s)) {
                    currentString.append(s);
                }
                newArray.add(currentString.toString().replace("\\\\", "\\"));
                currentString = new StringBuilder();
            }
        }
        // Text still pending after the loop, left when the input ends in an escaped ';', is kept
        // as a final entry.
        if (currentString.length() != 0) {
            newArray.add(currentString.toString().replace("\\\\","\\"));
        }
        return newArray.toArray(new String[newArray.size()]);
    }

    /**
     * Returns null when the key is absent; otherwise the value is URL-unescaped.
     */
    static String getParameterString(Map<String, String> params, String key) {
        String val = params.get(key);
        if (val!=null) {
            val = URLUtils.unescapeURL(val);
        }
        return val;
    }

    static Integer getParameterInteger(Map<String, String> params, String key) {
        String strVal = getParameterString(params, key);
        if (strVal != null) {
            // A non-numeric value throws NumberFormatException; callers treat that like an absent
            // value.
            return Integer.parseInt(strVal);
        }
        return null;

    }

    static String[] getParameterArray(Map<String, String> params, String key) {
        String val = getParameterString(params, key);
        if (val != null) {
            return Utils.deserialiseStringArray(val);
        }
        return null;
    }

}
