package com.talnoro.ghviewer.plugins.sonic.collector;

/**
 * Container collector.
 */

public class ContainerCollector
	extends BaseCollector
{
}
