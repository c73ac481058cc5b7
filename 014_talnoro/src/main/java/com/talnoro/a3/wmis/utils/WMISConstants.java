/*
 * Collects the string keys and fixed values the WMIS code shares. These are the configuration keys
 * read by WMISConfig.restoreState, the sync source type, the service key of monitor configs, a
 * host:port pattern, server and service identifiers with display names and descriptions, and
 * counter names. Fields of an interface are already public, static and final. Constants with equal
 * values address the same entry in any map or config they are used with, so they cannot be told
 * apart there.
 */
package com.talnoro.a3.wmis.utils;

import java.util.regex.Pattern;

/**
 * Constants used for WMIS (webMethods Integration Server)
 */
public interface WMISConstants {

    public static final String SAMPLE = "sample";
    /**
     * URL, USERID and PASSWORD are read by WMISConfig.restoreState, and the password value is
     * passed through GeneralUtils.getPlainTextPassword before use.
     */
    public static final String URL = "url";
    public static final String USERID = "userid";
    public static final String PASSWORD = "password";
    public static final String PACKAGES = "packages";
    public static final String DEPENDENCY_DEPTH = "depDepth";
    public static final String DEPTH_ALL = "depthAll";
    public static final String ALL_PACKAGES = "allPackages";
    public static final String FIXED_URI = "fixedUri";
    /**
     * In restoreState PROXY_ENABLED defaults to whether PROXY_HOST is present. The three proxy
     * keys are read only when the proxy is enabled and the host is non-empty.
     */
    public static final String PROXY_ENABLED = "proxyEnabled";
    public static final String PROXY_HOST = "proxyHost";
    public static final String PROXY_USERID = "proxyUserid";
    public static final String PROXY_PASSWORD = "proxyPassword";
    public static final String RETRY_SERVER = "retryServer";
    public static final String ALLOW_REDIR = "allowRedir";
    /**
     * SERVICE names both the service field read from an endpoint header and the key it is stored
     * under in the monitor source config.
     */
    public static final String SERVICE = "service";
    public static final String HOST = "host";
    public static final String RECORD_INPUT = "recordInput";
    public static final String DECODE_INPUT_STREAMS = "decodeInputStreams";
    public static final String RECORD_OUTPUT ="recordOutput";
    public static final String SCHEMA_LOCATION = "schemaLocation";
    /**
     * The first group is greedy, so "a:b:5555" gives "a:b" as the host part and 5555 as the port.
     * The port must be all digits.
     */
    public static final Pattern HOST_PORT = Pattern.compile("(.+)\\:(\\d+)");
    /**
     * Returned by getType of the SyncSource that WMISSyncSourceFactory builds, marking sources
     * made there.
     */
    public static final String WMIS_SYNC_SOURCE_TYPE = "wmis.syncsource";
    public static final String LENGTH = "length";


    /**
     * SERVER_SSID and SERVICE_SSID each come with a display name and a description constant.
     */
    public static final String SERVER_SSID = "server";
    public static final String FRIENDLY_SERVER_SSID = "webMethods Integration Server";
    public static final String SERVER_SSID_DESCRIPTION = "Represents a webMethods Integration Server";

    public static final String SERVICE_SSID = "service";
    public static final String FRIENDLY_SERVICE_SSID = "webMethods Integration Server Service";
    public static final String SERVICE_SSID_DESCRIPTION = "Represents a webMethods Integration Server Service";

    /**
     * COUNTER_SERVICE_NAME equals SERVICE and SERVICE_SSID, and COUNTER_HOST_NAME equals HOST, so
     * each of those strings serves as both a config key and a counter name.
     */
    public static final String COUNTER_SERVICE_NAME = "service";

    public static final String  COUNTER_INVOCATION_COUNT_NAME = "invoked";
    	public static final String  COUNTER_HOST_NAME = "host";
    	public static final String  COUNTER_PORT_NAME = "port";
    	public static final String  COUNTER_CURRENT_SYS_THREADS_NAME = "curr_sys_threads";
    	public static final String  COUNTER_PEAK_SYS_THREADS_NAME = "peak_sys_threads";
    	public static final String  COUNTER_CURRENT_SVC_THREADS_NAME = "curr_svc_threads";
    	public static final String  COUNTER_PEAK_SVC_THREADS_NAME = "peak_svc_threads";
    	public static final String  COUNTER_CURRENT_TOTAL_SESSIONS_NAME = "curr_tot_sess";
    	public static final String  COUNTER_PEAK_TOTAL_SESSIONS_NAME = "peak_tot_sess";
    	public static final String  COUNTER_CURRENT_LICENSED_SESSIONS_NAME = "curr_lic_sess";
    	public static final String  COUNTER_PEAK_LICENSED_SESSIONS_NAME = "peak_lic_sess";
    	public static final String  COUNTER_COMPLETED_REQS_NAME = "completed_reqs";
    	public static final String  COUNTER_AVG_REQ_TIME_NAME = "avg_req_time";
    	public static final String  COUNTER_TOTAL_AVG_REQ_TIME_NAME = "tot_avg_req_time";
    	public static final String  COUNTER_SVC_ERROR_COUNT_NAME = "svc_err_count";
    	public static final String  COUNTER_STARTED_REQ_RATE_NAME = "start_req_rate";
    	public static final String  COUNTER_ENDED_REQ_RATE_NAME = "end_req_rate";
    	public static final String  COUNTER_TOTAL_JVM_MEM_NAME = "tot_jvm_mem";
    	public static final String  COUNTER_USED_JVM_MEM_NAME = "used_jvm_mem";
    	public static final String  COUNTER_FREE_JVM_MEM_NAME = "free_jvm_mem";
    	public static final String  COUNTER_SERVER_UPTIME_NAME = "uptime";
    	public static final String  COUNTER_TOTAL_SVC_INVOCATION_COUNT_NAME = "tot_invoked";
    	public static final String  COUNTER_CACHED_SVC_COUNT_NAME = "cached_svc";
    	public static final String  COUNTER_PREFETCHED_SVC_COUNT_NAME = "prefetched_svc";

	/**
	 * The name of the key that holds the XML configuration associated with a
	 * given transport configuration object
	 */
	public static final String TRANSPORT_CONFIG = "transportConfig";
	/**
	 * The name of the key that holds the ID of the stub whose configuration is
	 * recorded for the particular message in this step
	 */
	public static final String STUB_ID = "stubID";

	/**
	 * If this message should be merged with the pipeline of the last received
	 * input message. This is only applicable on an input message
	 */
	public static final String MERGE_WITH_PIPELINE_PATH = "mergeWithPipeline";
}
