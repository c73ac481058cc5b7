/*
 * Every method body is empty. addMapping and createMappings keep nothing, and getCounterName,
 * getSubsourceName and both array getters return null.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

/**
 * Implementation of metrics mapper for the collectors.
 */

public class MetricsMapper
	{
	public
	MetricsMapper( String p_subsource, boolean p_addWildcard )
		{};

	public
	void			addMapping( String p_counterName, String p_metricId )
		{};

	public
	void			createMappings()
		{};

	public
	String			getCounterName( String p_metricId )
		{ return null; };

	public
	String			getSubsourceName()
		{ return null; };

	public
	Object[]		getMetricsObjCaptureArray()
		{ return null; };

	public
	Object[]		getMetricsObj()
		{ return null; };
}
