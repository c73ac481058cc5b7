/*
 * createNew returns null on every call, and its body never throws the declared exception.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

import javax.management.MalformedObjectNameException;

/**
 * Collector factory.
 */

public class CollectorFactory
{
	public static
	BaseCollector	createNew()
		throws MalformedObjectNameException
		{ return null; };
}
