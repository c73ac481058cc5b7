/*
 * Feeds one coverage map to three report factories and checks the HTML each one produces: how many
 * activities were covered, error counts per callee, and call counts with timings.
 */
package com.talnoro.wm.wmis.results;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.results.model.CoveragePersister.Activity;
import com.talnoro.ghTester.results.model.CoveragePersister.Stats;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class WMISReportTest {

    @Test
    void theReportsShowTheCoverageThroughTheirStylesheets() throws Exception {
        // A TreeMap keeps activities sorted. Each activity pairs a caller with a callee.
        Map<Activity, Stats> coverage = new TreeMap<>();
        // Two timings, 30 and 10, and one error.
        Stats called = new Stats();
        called.addDurationTiming(30);
        called.addDurationTiming(10);
        called.activityError(null, null, "boom");
        coverage.put(new Activity("orders.svc:place", "audit.svc:log"), called);
        // An activity with empty Stats, never timed.
        coverage.put(new Activity("orders.svc:place", "orders.svc:store"), new Stats());

        String html = ((WMISReport) new CoverageFactory().newInstance(null, null)).showCoverage(coverage);
        // 1 of 2: only the activity with timings counts as covered.
        assertTrue(html.contains("Covered: 1 of 2"), html);
        html = ((WMISReport) new ErrorsFactory().newInstance(null, null)).showCoverage(coverage);
        // The error report lists only callees with errors: audit.svc:log with 1 error, and no row
        // at all for orders.svc:store.
        assertTrue(html.contains("<td>audit.svc:log</td><td>1</td>") && !html.contains("orders.svc:store"), html);
        html = ((WMISReport) new PerformanceFactory().newInstance(null, null)).showCoverage(coverage);
        // The performance row gives 2 calls and 20, the mean of 30 and 10.
        assertTrue(html.contains("<td>audit.svc:log</td><td>2</td><td>20</td>"), html);
        // Java coverage is a licensed feature: refused here
        assertNull(new JavaCoverageFactory().newInstance(null, null));
    }
}
