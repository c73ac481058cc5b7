package com.ibm.rational.rit.apm.tivoli.resources;

/**
 * Each key is a pattern whose {0} placeholder is filled in before use, giving one key per
 * substituted value; the fields are not final, so they can be reassigned.
 */
public class TivoliAPMConstants {


    /**
     * Key in which default operation name for tivoli APM is set
     */
    public static String DEFAULT_OPERATION_KEY = "apm-tivoli-{0}-defaultOperation";

    /**
     * Key in which default group name for tivoli APM is set
     */
    public static String DEFAULT_GROUP_KEY = "apm-tivoli-{0}-defaultGroup";

    /**
     * Key in which default agent name for tivoli APM is set
     */
    public static String DEFAULT_AGENT_KEY = "apm-tivoli-{0}-defaultAgent";
}
