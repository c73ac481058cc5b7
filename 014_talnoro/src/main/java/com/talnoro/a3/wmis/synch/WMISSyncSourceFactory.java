/*
 * Builds the sync source model for a WMIS resource. The model is an anonymous SyncSource whose
 * type is WMIS_SYNC_SOURCE_TYPE, and it picks its parser class each time createParser runs.
 */
package com.talnoro.a3.wmis.synch;

import com.talnoro.a3.wmis.utils.WMISConstants;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;

public class WMISSyncSourceFactory implements SyncSourceFactory {
	
	@Override
	public SyncSource createSource(final EditableResource syncSource) {
		SyncSource syncSourceModel = new SyncSource(syncSource, null) {
			@Override
			public SyncSourceParser createParser() {
				// Only the presence of the system property is tested, not its value. Both parser
				// classes receive this source's ID.
				if (System.getProperty("zaldarex.wmis.schemaSync.allClient") != null) {
					return new WMISSyncSourceParser(getID());
				}
				return new WMISSyncSourceParser2(getID());
			}
			@Override
			public String getType() {
				return WMISConstants.WMIS_SYNC_SOURCE_TYPE;
			}
		};
		return syncSourceModel;
	}
}
