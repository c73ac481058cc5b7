/*
 * Wraps one config pane, created on the first getPanel call, behind the editor interface: getPanel
 * loads the given config into it, getPointConfig saves its state into a new XML config, and
 * validatePanel delegates to it. getPointConfig and validatePanel assume getPanel has already run.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;
import com.ibm.rational.rit.observation.points.ObservationPointConfigEditor;

import java.util.List;

import javax.swing.JPanel;

public class MQObservationPointConfigEditor implements ObservationPointConfigEditor {
	private MQObservationPointConfigPane configPane;
		
	@Override
	public synchronized JPanel getPanel(Config config, Project project) {
		if (configPane == null) {
			configPane = new MQObservationPointConfigPane(project);
		}
		if (config != null) {
			configPane.restoreState(config);
		}
		return configPane.getPanel();
	}
	
	@Override
	public Config getPointConfig() {
		Config config = new SimpleXMLConfig();
		configPane.saveState(config);
		return config;
	}

	@Override
	public boolean validatePanel(List<String> validationErrorMessages) {		
		return configPane.validate(validationErrorMessages);
	}
}
