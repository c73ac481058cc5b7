/*
 * Stand-in for the host's extractor of performance data: it fetches what an identifier names from a
 * performance-management server as rows of named values under a header.
 */
package com.talnoro.ghTester.resources.perfprofile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface APMExtractor {

    /** What to fetch; each kind of server has its own. */
    interface DataIdentifier {
    }

    /** The column names, and one map from column name to value per row. */
    class CSVData {
        public final List<String> header = new ArrayList<>();
        public final List<Map<String, String>> rows = new ArrayList<>();
    }

    CSVData get(DataIdentifier identifier) throws IOException, HttpClientException, ProcessingException;
}
