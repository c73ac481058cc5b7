/*
 * Collects webMethods Integration Server metrics on a timer. prepareDatasource reads the config
 * into fields and configures the WMISWrapper. startupDatasource validates those fields, connects,
 * and schedules a WMISSampler at the sample rate. shutdownDatasource cancels the timer and
 * disconnects. createSchema declares a server source with a service sub-source and their counters.
 * The getters give the sampler the prepared state and the connection.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.CounterUtils;
import com.talnoro.ghviewer.api.DatasourceException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.ICounter;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.IDatasourceSchemaFactory;
import com.talnoro.ghviewer.plugins.wmis.invoke.DefaultWMISWrapperFactory;
import com.talnoro.ghviewer.plugins.wmis.invoke.WMISWrapper;
import com.talnoro.ghviewer.plugins.wmis.invoke.WMISWrapperFactory;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.throwable.GHException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;

public class WMISDatasource extends AbstractDatasource
{
	/**
	 * Not final and package-visible, so code in this package can replace the wrapper source before
	 * prepareDatasource runs.
	 */
	WMISWrapperFactory wmisWrapperFactory = new DefaultWMISWrapperFactory();
	/**
	 * Stays null when the config has no url; shutdownDatasource checks for this.
	 */
	WMISWrapper connection;
	/**
	 * Created only after startup connects; null otherwise.
	 */
	Timer timer;

	/**
	 * Seconds between samples; stays 0 if prepareDatasource returned early.
	 */
	int sampleRate;
	/**
	 * Holds names that are trimmed and upper-cased, so entries differing only in case or
	 * surrounding spaces collapse into one.
	 */
	HashSet<String> servicesToSample = new HashSet<String>();
	String url;

	public void prepareDatasource(Config config)
			throws ConfigException
	{
		// nothing to prepare without a URL
		if( !config.getParameters().containsKey("url"))
		{
			// Returning here leaves connection, url and sampleRate at their defaults, so
			// startupDatasource stops at its sample-rate check because sampleRate is 0.
			return;
		}

		connection = wmisWrapperFactory.createWMISWrapper();

		// Defaults to 1 second when "sample" is absent; values below 1 are rejected later by
		// startupDatasource, not here.
		sampleRate = config.getInt("sample", 1);
        String[] services = ConfigUtils.saveStringArrayFromChildState(config.getChild("service"));
		for(int i = 0; i < services.length; i++)
		{
			// Example: " pub.flow:debugLog " becomes "PUB.FLOW:DEBUGLOG".
			services[i] = services[i].trim().toUpperCase();
		}
		servicesToSample.addAll(Arrays.asList(services));

		url = config.getString("url");
		boolean allowRedirect = config.getBoolean("allowRedir", true);
		String userId = config.getString("userid");
		String password = config.getString("password");
		String fixedURI = config.getString("fixedUri");
		String retryServer = config.getString("retryServer");

		String proxyHost = config.getString("proxyHost");
		String proxyUserId = config.getString("proxyUserid");
		String proxyPassword = config.getString("proxyPassword");

		connection.setAllowRedir(allowRedirect);
		// Authentication is set only when both user id and password are present, and the stored
		// password first passes through Password.decryptLoggingExceptions.
		if(userId != null && password != null)
		{
			connection.setAuthentication(userId, Password.decryptLoggingExceptions(password));
		}
		if(fixedURI != null)
		{
			connection.setFixedUri(fixedURI);
		}
		// All three proxy values must be present; otherwise the proxy is explicitly set to nulls,
		// so a partial proxy setting is never applied.
		if(proxyHost != null && proxyUserId != null && proxyPassword != null)
		{
			connection.setProxy(proxyHost, proxyUserId, Password.decryptLoggingExceptions(proxyPassword));
		}
		else
		{
			connection.setProxy(null, null, null);
		}
		if(retryServer != null)
		{
			connection.setRetryServer(retryServer);
		}
	}

	/**
	 * Builds a "server" source with a "service" sub-source, then adds the counters of each. A
	 * DatasourceSchemaException is logged at SEVERE and rethrown as ConfigException.
	 */
	public IDatasourceSchema createSchema() throws ConfigException
	{
		try
		{
			IDatasourceSchemaFactory factory = getDatasourceSchemaFactory();
			IDatasourceSchema schema = factory.createDatasourceSchema("server", "webMethods Integration Server", "Represents a webMethods Integration Server");
			schema.addSubSource("service", "webMethods Integration Server Service", "Represents a webMethods Integration Server Service");

			addServerCounters(schema);
			addServiceCounters(schema);

			return schema;
		}
		catch(DatasourceSchemaException e)
		{
			String msg = "Failed to create a webMethods Integration Server datasource schema";
			getLOG().log(Level.SEVERE, msg, e);
			throw new ConfigException(msg, e);
		}
	}

	/**
	 * Declares 23 counters on the server source: host and port identify the server, and the other
	 * 21 are numeric metrics.
	 */
	private void addServerCounters(IDatasourceSchema schema)
			throws DatasourceSchemaException
	{
		// Host takes the same trailing arguments (4, 255) as the service name counter; the numeric
		// counters pass only 0.
		ICounter hostCounter = schema.addCounter("server", "host", "Host", "The WMIS server host", 4, 255);
		ICounter portCounter = schema.addCounter("server", "port", "Port", "The WMIS server port", 0);

		ICounter currSysThreads = schema.addCounter("server", "curr_sys_threads", "Current System Threads", "The current number of system threads", 0);
		ICounter peakSysThreads = schema.addCounter("server", "peak_sys_threads", "Peak System Threads", "The peak number of system threads", 0);

		ICounter currSvcThreads = schema.addCounter("server", "curr_svc_threads", "Current Service Threads", "The current number of service threads", 0);
		ICounter peakSvcThreads = schema.addCounter("server", "peak_svc_threads", "Peak Service Threads", "The peak number of service threads", 0);

		ICounter currTotalSessions = schema.addCounter("server", "curr_tot_sess", "Current Total Sessions", "The current number of open sessions", 0);
		ICounter peakTotalSessions = schema.addCounter("server", "peak_tot_sess", "Peak Total Sessions", "The peak number of open sessions", 0);

		ICounter currLicensedSessions = schema.addCounter("server", "curr_lic_sess", "Current Licensed Sessions", "The current number of open licensed sessions", 0);
		ICounter peakLicensedSessions = schema.addCounter("server", "peak_lic_sess", "Peak Licensed Sessions", "The peak number of open licensed sessions", 0);

		ICounter completedRequests = schema.addCounter("server", "completed_reqs", "Completed Requests", "The total number of completed server requests", 0);
		ICounter avgReqTime = schema.addCounter("server", "avg_req_time", "Average Request Time", "The current average request time", 0);
		ICounter totalAvgRequestTime = schema.addCounter("server", "tot_avg_req_time", "Total Average Request Time", "The total average request time", 0);

		ICounter errCount = schema.addCounter("server", "svc_err_count", "Service Error Count", "The number of service errors registered", 0);

		ICounter startReqRate = schema.addCounter("server", "start_req_rate", "Started Requests per Minute", "The number of started requests per minute", 0);
		ICounter endReqRate = schema.addCounter("server", "end_req_rate", "Completed Requests per Minute", "The number of completed requests per minute", 0);

		ICounter totalJvmMemory = schema.addCounter("server", "tot_jvm_mem", "Total JVM Memory", "The total amount of memory available to the JVM", 0);
		ICounter usedJvmMemory = schema.addCounter("server", "used_jvm_mem", "Used JVM Memory", "The current amount of memory used by the JVM", 0);
		ICounter freeJvmMemory = schema.addCounter("server", "free_jvm_mem", "Free JVM Memory", "The current amount of memory unused by the JVM", 0);

		ICounter serverUptime = schema.addCounter("server", "uptime", "Server Uptime", "The number of seconds this server has been running", 0);
		ICounter totalInvocations = schema.addCounter("server", "tot_invoked", "Total Service Invocation Count", "The total number of service invocations", 0);
		ICounter cachedServices = schema.addCounter("server", "cached_svc", "Total Cached Services", "The number of services that have been cached", 0);
		ICounter prefetchedServices = schema.addCounter("server", "prefetched_svc", "Total Prefetched Services", "The number of services that have been prefetched", 0);

		ICounter counters[] = new ICounter[] {
			hostCounter,
			portCounter
		};


		// attribute flags for the identifying counters
		CounterUtils.addAttribute(1669, counters);
		// Host and port get their own attribute set, different from the metrics: 1669 is added,
		// then 32 is removed.
		CounterUtils.removeAttribute(32, counters);

		counters = new ICounter[]
		{
				currSysThreads, peakSysThreads,
				currSvcThreads, peakSvcThreads,
				currTotalSessions, peakTotalSessions,
				currLicensedSessions, peakLicensedSessions,
				completedRequests, avgReqTime, totalAvgRequestTime,
				errCount,
				startReqRate, endReqRate,
				totalJvmMemory, usedJvmMemory, freeJvmMemory,
				serverUptime, totalInvocations, cachedServices, prefetchedServices
		};

		// All 21 metric counters get attribute 6, the same value the service invocation count
		// gets.
		CounterUtils.addAttribute(6, counters);
	}

	/**
	 * The service sub-source gets a name counter and an invocation count; the name gets attribute
	 * 517 rather than the 1669 used for host and port.
	 */
	private void addServiceCounters(IDatasourceSchema schema)
			throws DatasourceSchemaException
	{
		ICounter service = schema.addCounter("service", "service", "Service", "The WMIS service being tracked", 4, 255);
		ICounter hits = schema.addCounter("service", "invoked", "Invocation Count", "The number of times the service has been invoked", 0);

		CounterUtils.addAttribute(517, new ICounter[] { service });
		CounterUtils.addAttribute(6, new ICounter[] { hits });
	}

	public void startupDatasource()
			throws DatasourceException
	{
	    // check parameters
		if(sampleRate < 1)
		{
			// Each problem is reported through onError and the method returns, so startup does not
			// throw for bad settings or connection failures.
			onError("Sample rate must be a positive integer.");
			return;
		}
		if(url == null)
		{
			onError("No host and port supplied.");
			return;
		}

		// connect
		try
		{
			// Any failure here, checked or not, is logged at SEVERE and reported through onError,
			// and the timer is never scheduled.
			connection.connect(url);
		}
		catch(GHException e)
		{
			getLOG().log(Level.SEVERE, "Connection failed: " + e.getMessage(), e);
			onError("Connection failed: " + e.getMessage());
			return;
		}
		catch(Throwable e)
		{
			getLOG().log(Level.SEVERE, "An unknown error occurred during connection: " + e.getMessage(), e);
			onError("An unknown error occurred during connection: " + e.getMessage());
			return;
		}

		// setup timer & go
		timer = new Timer("WMIS probe");
		WMISSampler sampler = new WMISSampler(this);
		// The period is in milliseconds and there is no initial delay. Example: a sample rate of 5
		// gives one sample at once, then one every 5000 ms.
		timer.scheduleAtFixedRate(sampler, 0, sampleRate * 1000);
		getLOG().fine("WMIS datasource running and scheduled to sample every " + sampleRate + " seconds.");
	}

	public void shutdownDatasource()
			throws DatasourceException
	{
		// Cancelling first stops further samples before the connection is closed.
		if(timer != null)
		{
			timer.cancel();
		}

		try
		{
			// The null check covers a config with no url, where no wrapper was created.
			if(connection != null &&
			   connection.isConnected())
			{
				connection.disconnect();
			}
		}
		catch(Throwable e)
		{
			// Any failure during the check or the disconnect is wrapped, so callers see only
			// DatasourceException.
			throw new DatasourceException("The connection failed during disconnect.", e);
		}
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public Set<String> getServices()
	{
		// Returns the field itself, so the caller shares the live set of upper-cased names.
		return servicesToSample;
	}

	public WMISWrapper getConnection()
	{
		return connection;
	}

	public String getURL()
	{
		return url;
	}
}
