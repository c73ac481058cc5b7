/*
 * Stand-in for the host's coverage store: an activity (a process and what it calls) and its
 * statistics (calls with their durations, errors).
 */
package com.talnoro.ghTester.results.model;

import java.util.Objects;

public class CoveragePersister {

    public static class Activity implements Comparable<Activity> {
        private final String m_process;
        private final String m_activity;

        public Activity(String process, String activity) {
            m_process = process;
            m_activity = activity;
        }

        public String getProcess() {
            return m_process;
        }

        public String getActivity() {
            return m_activity;
        }

        @Override
        public int compareTo(Activity o) {
            int c = m_process.compareTo(o.m_process);
            return c != 0 ? c : m_activity.compareTo(o.m_activity);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Activity && compareTo((Activity) o) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_process, m_activity);
        }
    }

    public static class Stats {
        private int m_count;
        private long m_total;
        private int m_errors;

        public synchronized void addDurationTiming(long duration) {
            m_count++;
            m_total += duration;
        }

        /** An error of the activity (the test and step it was seen in may be null). */
        public synchronized void activityError(String test, String step, String error) {
            m_errors++;
        }

        public synchronized int getCount() {
            return m_count;
        }

        public synchronized int getErrorCount() {
            return m_errors;
        }

        public synchronized long getAverageDuration() {
            return m_count == 0 ? 0 : m_total / m_count;
        }
    }
}
