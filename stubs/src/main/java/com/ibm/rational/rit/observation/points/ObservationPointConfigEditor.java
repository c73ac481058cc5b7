/*
 * Stand-in for the maker's editor of an observation point's settings: a panel over a Config.
 */
package com.ibm.rational.rit.observation.points;

import java.util.List;

import javax.swing.JPanel;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public interface ObservationPointConfigEditor {

    JPanel getPanel(Config config, Project project);

    Config getPointConfig();

    /** False, with the reasons added, where the settings can't be used. */
    boolean validatePanel(List<String> validationErrorMessages);
}
