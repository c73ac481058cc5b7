/*
 * Holds the settings that describe which Tivoli data to fetch: provider, data source, data set,
 * agent, a property list, a time range, filters, a period and a timestamp column. All values are
 * set once in the constructor and read through getters, except ignoreTimestampColumn, which can
 * still be changed. The comma-separated property string is split into a list at construction. The
 * nested Filter pairs a property and an operator with a value that stays changeable.
 */
package com.ibm.rational.rit.apm.tivoli.resources;

import com.talnoro.ghTester.resources.perfprofile.APMExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is a dto describing which Tivoli APM data to fetch
 *
 */
public class TivoliDataIdentifier implements APMExtractor.DataIdentifier {

    /**
     * One filter condition; property and operator are final, while value is a public non-final
     * field that can be replaced after construction.
     */
    public static class Filter {

        public final String property;

        public final String operator;

        public String value;

        public Filter(final String property, final String operator, final String value) {
            this.property = property;
            this.operator = operator;
            this.value = value;
        }

        @Override
        public String toString() {
            // Joins the three parts with no separators, so property "cpu", operator "=" and value
            // "5" give "Filter [cpu=5]".
            final StringBuilder builder = new StringBuilder();
            builder.append("Filter [");
            builder.append(property);
            builder.append(operator);
            builder.append(value);
            builder.append("]");
            return builder.toString();
        }

    }

    private final String providerName;
    private final String dataSourceName;
    private final String dataSetName;
    private final String agentName;
    private final List<String> properties;
    private final String fromTime;
    private final String toTime;
    private final List<Filter> filters;
    private final String period;
    private final String timestampColumn;
    /**
     * The only field that stays changeable after construction, either through the setter or
     * directly, since it is public.
     */
    public boolean ignoreTimestampColumn;

    public TivoliDataIdentifier(final String providerName, final String dataSourceName, final String dataSetName, final String agentName, final String properties,
        final String fromTime, final String toTime, final List<Filter> filter, String period, String timestampColumn, boolean ignoreTimestampColumn) {
        this.providerName = providerName;
        this.dataSourceName = dataSourceName;
        this.dataSetName = dataSetName;
        this.agentName = agentName;
        // Stored as a list so callers get the individual property names instead of the raw
        // comma-separated string.
        this.properties = splitString(properties);
        this.fromTime = fromTime;
        this.toTime = toTime;
        // The caller's list reference is kept as is, so later changes to that list show through
        // getFilters.
        this.filters = filter;
        this.period = period;
        this.timestampColumn = timestampColumn;
        this.ignoreTimestampColumn = ignoreTimestampColumn;
    }

    /**
     * Returns an immutable empty list for null or "". Otherwise it splits on commas with no
     * trimming, so "a, b" gives "a" and " b". String.split drops trailing empty parts, so "a,b,"
     * gives two items, but ",a" gives "" and "a".
     */
    private List<String> splitString(String properties) {
        if (properties == null || properties.isEmpty()) {
            return Collections.emptyList();
        } else {
            final String[] split = properties.split(",");
            final List<String> result = new ArrayList<>(split.length);
            for (final String string : split) {
                result.add(string);
            }
            return result;
        }
    }

    public String getProviderName() {
        return providerName;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * Returns the stored list itself; for non-empty input this is a modifiable ArrayList.
     */
    public List<String> getProperties() {
        return properties;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public String getPeriod() {
        return period;
    }

    public String getTimestampColumn() {
        return timestampColumn;
    }

    public boolean isIgnoreTimestampColumn() {
        return ignoreTimestampColumn;
    }

    public void setIgnoreTimestampColumn(boolean ignoreTimestampColumn) {
        this.ignoreTimestampColumn = ignoreTimestampColumn;
    }

    @Override
    public String toString() {
        // Lists every field; properties and filters print through their list toString, so each
        // filter appears in its own "Filter [...]" form.
        final StringBuilder builder = new StringBuilder();
        builder.append("TivoliDataIdentifier [providerName=");
        builder.append(providerName);
        builder.append(", dataSourceName=");
        builder.append(dataSourceName);
        builder.append(", dataSetName=");
        builder.append(dataSetName);
        builder.append(", agentName=");
        builder.append(agentName);
        builder.append(", properties=");
        builder.append(properties);
        builder.append(", fromTime=");
        builder.append(fromTime);
        builder.append(", toTime=");
        builder.append(toTime);
        builder.append(", filters=");
        builder.append(filters);
        builder.append(", period=");
        builder.append(period);
        builder.append(", timestampColumn=");
        builder.append(timestampColumn);
        builder.append(", ignoreTimestampColumn=");
        builder.append(ignoreTimestampColumn);
        builder.append("]");
        return builder.toString();
    }

}
