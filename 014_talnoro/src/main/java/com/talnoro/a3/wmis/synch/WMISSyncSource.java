package com.talnoro.a3.wmis.synch;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;

import java.util.Collections;
import java.util.List;

public class WMISSyncSource implements SyncSource {
	private final String m_syncSourceID;

	public WMISSyncSource(String syncSourceID) {
		m_syncSourceID = syncSourceID;
	}

	public SyncSourceParser createParser() {
		// Setting the system property zaldarex.wmis.sync.allClient to any value selects
		// WMISSyncSourceParser; when it is absent, WMISSyncSourceParser2 is used. The check
		// happens on every call.
		if (System.getProperty("zaldarex.wmis.sync.allClient")!=null) return new WMISSyncSourceParser(getID());
		else
			return new WMISSyncSourceParser2(getID());
	}

	/**
	 * No resource references, so nothing must sync first.
	 */
	public List<ResourceReference> getDependencies() {
		return Collections.emptyList();
	}

	public String getID() {
		return m_syncSourceID;
	}

	public String getType() {
		return "wmis.syncsource";
	}

	public boolean requiresInternalPathMatching() {
		return false;
	}

}
