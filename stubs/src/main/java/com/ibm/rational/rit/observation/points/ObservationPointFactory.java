/*
 * Stand-in for the maker's factory of a kind of observation point (registered in plugin.xml on
 * extension point com.ibm.rational.rit.observation.points).
 */
package com.ibm.rational.rit.observation.points;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public interface ObservationPointFactory {

    /** False, with the reason in messageWhenUnavailable[0], where the kind can't be used. */
    boolean isAvailable(String[] messageWhenUnavailable);

    ObservationPointConfigEditor createConfigEditor();

    String getType();

    String getTypeDisplayName();

    ObservationPoint createObservationPoint(Config config, Project project);

    /** Where the kind's RDF vocabulary files are: package, file prefix, class loader. */
    String getRDFPackage();

    String getRDFFilePrefix();

    ClassLoader getRDFClassloader();
}
