/*
 * The constructor and close have empty bodies and invoke returns null. None of them opens, closes
 * or calls anything, despite the exceptions they declare.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

import javax.management.ObjectName;

/**
 * Sonic DM connection.
 */

public class SonicDMConnection
{
	public
	SonicDMConnection( String p_brokerURL, String p_user, String p_password )
		throws SonicDMConnectionException
		{};

	public
	void			close()
		{};

	public
	Object			invoke( ObjectName p_contextName, String p_operation, Object[] p_parameters, String[] p_paramClasses )
		throws InvalidConnectionException, SonicCollectorException
		{ return null; };
}
