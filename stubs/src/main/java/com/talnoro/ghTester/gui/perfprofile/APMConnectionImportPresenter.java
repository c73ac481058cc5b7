/*
 * Stand-in for the host's presenter of a performance-data import page: what the user chose, turned
 * into the data to import.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;

public interface APMConnectionImportPresenter {

    /** The data the choices select. */
    APMExtractor.CSVData getCSVData() throws APMImportException;

    /** Whether the choices are complete enough to go on to the import. */
    boolean hasNext();
}
