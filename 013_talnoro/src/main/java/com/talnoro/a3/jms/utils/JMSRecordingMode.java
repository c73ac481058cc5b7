/*
 * Lists the two JMS recording modes with localised descriptions and keeps the default mode in
 * workspace preferences under a fixed key.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.jms.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;

public enum JMSRecordingMode {

    DIRECT(GHMessages.JMSRecordingMode_directMode),
    PROXY(GHMessages.JMSRecordingMode_proxyMode);
    
    private final String description;
    
    private static final String PREFERENCE_NAME = "Workspace.JMSDefaultRecordingMode";

    private JMSRecordingMode(String description) {
        this.description = description;
    }
    
    /**
     * @return the description.
     */
    public String getDescription() {
        return description;
    }
    
    public static void setDefault(JMSRecordingMode type) {
        // Stores the enum constant itself, not its name.
        WorkspacePreferences.getInstance().setPreference(PREFERENCE_NAME, type);
    }
    
    public static JMSRecordingMode getDefault() {
        // DIRECT is passed as the fallback when no preference is stored.
        return (JMSRecordingMode)WorkspacePreferences.getInstance().getPreference(PREFERENCE_NAME, JMSRecordingMode.DIRECT);
    }
    
}
