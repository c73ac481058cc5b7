/*
 * Checked exception declared by collector and connection methods. Its constructors pass a message,
 * a cause or both straight to Exception.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

public class SonicCollectorException
	extends Exception
{
	public
	SonicCollectorException( String p_errorMsg )
		{ super( p_errorMsg ); };

	public
	SonicCollectorException( java.lang.Throwable p_origin )
		{ super( p_origin ); };

	public
	SonicCollectorException( String p_errorMsg, java.lang.Throwable p_origin )
		{ super( p_errorMsg, p_origin ); };

}
