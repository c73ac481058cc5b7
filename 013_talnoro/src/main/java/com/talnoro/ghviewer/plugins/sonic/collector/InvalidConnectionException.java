package com.talnoro.ghviewer.plugins.sonic.collector;

/**
 * Thrown when a collector is handed a domain-manager connection that is closed or was never
 * opened.
 */
public class InvalidConnectionException
	extends Exception
{
	public
	InvalidConnectionException( String p_errorMsg )
		{ super( p_errorMsg ); };

	public
	InvalidConnectionException( String p_errorMsg, java.lang.Throwable p_origin )
		{ super( p_errorMsg, p_origin ); };

}
