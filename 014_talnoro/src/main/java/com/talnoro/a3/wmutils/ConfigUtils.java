/*
 * Stores a string array in a named child config as a "length" entry plus one entry per element
 * keyed "i0", "i1" and so on, and reads such a child back into an array.
 */
package com.talnoro.a3.wmutils;

import com.talnoro.config.Config;

public class ConfigUtils {
    
    public static String[] saveStringArrayFromChildState(Config config) {
        if (config == null) {
            return new String[0];
        } else {
            // A missing length gives a zero-length array; for ["a", "b"] the writer stores length
            // 2, i0=a and i1=b, and this loop reads them back in that order.
            String[] certs = new String[config.getInt("length", 0)];
    
            for (int i = 0; i < certs.length; i++) {
                certs[i] = config.getString("i" + i);
            }
            
            return certs;
        }
    }
    
    public static void setChildConfigFromStringArray(Config config, String[] strings, String childName) {
        Config child = config.createNew();
        child.setName(childName);
        
        config.addChild(child);
        
        child.set("length", strings.length);
            
        for (int i = 0; i < strings.length; i++) {
            child.set("i" + i, strings[i]);
        }
    }
}
