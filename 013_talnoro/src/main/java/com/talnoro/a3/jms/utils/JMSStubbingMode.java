/*
 * Enumerates the two ways a JMS stub can answer and keeps a workspace-wide default mode in the
 * workspace preferences. Each constant carries a localised description for display. getDefault
 * returns DIRECT until a mode has been stored with setDefault.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.jms.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;

public enum JMSStubbingMode {

    /**
     * In this mode, we will always expect a direct response from the stub.
     */
    DIRECT(GHMessages.JMSStubbingMode_directMode),

    /**
     * In this mode, we will first sift all received JMS messages, looking for
     * a match. If not found we will pass the message to the backing queue.
     */
    SIFT_AND_PASS_THROUGH(GHMessages.JMSStubbingMode_siftAndPassThroughMode);
    
    private final String description;

    private JMSStubbingMode(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
    
    /**
     * Preference key that setDefault writes and getDefault reads; both must use the same key, or
     * the default written by one is never seen by the other.
     */
    private static final String PREFERENCE_NAME = "Workspace.JMSDefaultStubbingMode";
    
    public static void setDefault(final JMSStubbingMode type) {
        WorkspacePreferences.getInstance().setPreference(PREFERENCE_NAME, type);
    }

    public static JMSStubbingMode getDefault() {
        return (JMSStubbingMode) WorkspacePreferences.getInstance().getPreference(PREFERENCE_NAME, DIRECT);
    }
}
