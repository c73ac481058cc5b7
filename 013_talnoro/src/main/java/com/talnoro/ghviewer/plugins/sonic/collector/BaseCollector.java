/*
 * Abstract base of the Sonic collectors. Every method body is empty: setValid keeps nothing,
 * isValid returns false whatever was set, and the three metrics operations return without effect.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceData;

/**
 * Base metrics collector class.
 */

public abstract class BaseCollector
{
	protected
	BaseCollector()
		{};

	public
	void		setValid( boolean p_valid )
		{};

	public
	boolean		isValid()
		{ return false; };

	/**
	 * Declared final, so subclasses cannot replace these three operations.
	 */
	public final
	void		enableMetrics( SonicDMConnection p_connection )
		throws InvalidConnectionException, SonicCollectorException
		{};

	public final
	void		disableMetrics( SonicDMConnection p_connection )
		throws InvalidConnectionException, SonicCollectorException
		{};

	public final
	void		collectMetrics( SonicDMConnection p_connection, IDatasourceData p_data )
		throws InvalidConnectionException, SonicCollectorException, DatasourceSchemaException
		{};
}
