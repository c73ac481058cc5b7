/*
 * Checked exception declared by the SonicDMConnection constructor. Its three constructors pass a
 * message, a cause or both to Exception.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

public class SonicDMConnectionException
	extends Exception
{
	public
	SonicDMConnectionException( String p_errorMsg )
		{ super( p_errorMsg ); };

	public
	SonicDMConnectionException( java.lang.Throwable p_origin )
		{ super( p_origin ); };

	public
	SonicDMConnectionException( String p_errorMsg, java.lang.Throwable p_origin )
		{ super( p_errorMsg, p_origin ); };

}
