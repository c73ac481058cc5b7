/*
 * Stand-in for the host's item found by a synchronisation: the resource it makes (id, type), its
 * path in the source, and what a later synchronisation compares to see a change.
 */
package com.talnoro.ghTester.synchronisation.model;

public class SyncSourceItem {

    private final String m_name;
    private final String m_id;
    private final String m_syncSourceID;
    private final String[] m_path;
    private String m_compareInfo;
    private String m_targetType;
    private String m_displayName;
    private String m_displayType;

    public SyncSourceItem(String name, String id, String syncSourceID, String[] path, String compareInfo) {
        m_name = name;
        m_id = id;
        m_syncSourceID = syncSourceID;
        m_path = path;
        m_compareInfo = compareInfo;
    }

    public String getName() {
        return m_name;
    }

    public String getID() {
        return m_id;
    }

    public String getSyncSourceID() {
        return m_syncSourceID;
    }

    public String[] getPath() {
        return m_path;
    }

    public String getSyncCompareInfo() {
        return m_compareInfo;
    }

    public void setSyncCompareInfo(String info) {
        m_compareInfo = info;
    }

    public String getTargetType() {
        return m_targetType;
    }

    public void setTargetType(String type) {
        m_targetType = type;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String name) {
        m_displayName = name;
    }

    public String getDisplayType() {
        return m_displayType;
    }

    public void setDisplayType(String type) {
        m_displayType = type;
    }
}
