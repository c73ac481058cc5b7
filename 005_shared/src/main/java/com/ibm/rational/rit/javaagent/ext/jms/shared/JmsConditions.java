/*
 * Converts a destination filter string and a JNDI-names flag into one proxy condition, reads them
 * back out, and turns a destination filter into a regular expression for recording filters.
 * toCondition puts the destination test first and the JNDI test second under an AND, and the two
 * readers depend on exactly that shape and on the property names below. A condition of any other
 * shape reads back as null for the filter and false for the flag.
 */
package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.zaldarex.vie.comms.proxy.Proxy;

public class JmsConditions {

    private static final String DESTINATION = "Destination"; //$NON-NLS-1$
    private static final String USEJNDINAMES = "Use JNDI Names"; //$NON-NLS-1$

    /**
     * Each part is a connection-property test keyed by property name, and the flag is stored as
     * text, so true becomes "true".
     */
    public static Proxy.Condition toCondition(String destinationsFilter, boolean useJndiRule) {

        // Create Destination filter.
        Proxy.Condition.Builder destinationBuilder = Proxy.Condition.newBuilder();
        destinationBuilder.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
        destinationBuilder.setPropertyName(JmsConditions.DESTINATION);
        destinationBuilder.setStringCondition(destinationsFilter);

        Proxy.Condition destinationCondition = destinationBuilder.build();

        // Create JNDI rule
        Proxy.Condition.Builder jndiBuilder = Proxy.Condition.newBuilder();
        jndiBuilder.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
        jndiBuilder.setPropertyName(JmsConditions.USEJNDINAMES);
        jndiBuilder.setStringCondition(String.valueOf(useJndiRule));

        Proxy.Condition jndiCondition = jndiBuilder.build();

        // Combined
        Proxy.Condition.Builder result = Proxy.Condition.newBuilder();
        result.setType(Proxy.Condition.Type.AND);
        result.setFirstCondition(destinationCondition);
        result.setSecondCondition(jndiCondition);

        return result.build();

    }

    /**
     * Only the first operand of an AND is checked, and a null argument throws
     * NullPointerException.
     */
    public static String toDestinationsFilter(Proxy.Condition conditions) {

        if (Proxy.Condition.Type.AND.equals(conditions.getType())) {
            Proxy.Condition dest = conditions.getFirstCondition();
            if (dest.getPropertyName().equals(JmsConditions.DESTINATION)) {
                return dest.getStringCondition();
            }
        }
        return null;
    }

    public static Boolean toJNDIRule(Proxy.Condition conditions) {

        if (Proxy.Condition.Type.AND.equals(conditions.getType())) {
            Proxy.Condition jndi = conditions.getSecondCondition();
            if (jndi.getPropertyName().equals(JmsConditions.USEJNDINAMES)) {
                String jndiStringValue = jndi.getStringCondition();
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // stored text reads as false.
                Boolean useJNDI = Boolean.valueOf(jndiStringValue);
                return useJNDI;
            }
        }
        return false;
    }

    /**
     * 
     * destinationFilter = null => ".*", destinationFilter = "" => ".*",
     * destinationFilter = "foo.bar" => "foo.bar.*", destinationFilter =
     * "foo.bar.*" => "foo.bar.*",
     * destinationFilter = "foo.bar*" => "foo.bar.*",
     * 
     * @param destinationFilter
     * @return regular expression filter to be used in the recording filters files.
     */
    public static String makeWildcardRecordingFilter(String destinationFilter) {

        final StringBuilder sb = new StringBuilder();
        // Null or empty input matches every destination.
        if (destinationFilter == null || destinationFilter.equals("")) { //$NON-NLS-1$
            sb.append(".*"); //$NON-NLS-1$
        } else {
            // Here we assume a wildcard string (asteriks) at the end of destination: eg
            // "foo.bar.*"
            if (destinationFilter.endsWith("*")) { //$NON-NLS-1$
                if (destinationFilter.endsWith(".*")) { //$NON-NLS-1$
                    // destinationFilter = "foo.bar.*"
                    sb.append(destinationFilter);
                } else {
                    // destinationFilter = "foo.bar*"
                    sb.append(destinationFilter.substring(0, destinationFilter.length() - 1));
                    sb.append(".*"); //$NON-NLS-1$
                }
            } else {
                // destinationFilter = "foo.bar"
                sb.append(destinationFilter);
                // The dot in ".*" is a regex wildcard, so "foo.bar" becomes "foo.bar.*", which
                // matches "foo.bar" itself and also "foo.barX".
                sb.append(".*"); //$NON-NLS-1$
            }
        }

        return sb.toString();
    }

}
