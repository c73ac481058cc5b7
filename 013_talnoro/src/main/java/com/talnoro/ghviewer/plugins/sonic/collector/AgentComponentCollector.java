package com.talnoro.ghviewer.plugins.sonic.collector;

/**
 * Agent component collector.
 */

public class AgentComponentCollector
	extends BaseCollector
{
}
