package com.talnoro.ghviewer.plugins.sonic.collector;

/**
 * Broker component collector.
 */

public class BrokerComponentCollector
	extends BaseCollector
{
}
