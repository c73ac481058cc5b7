package com.talnoro.a3.ibm.ims.connect.utils;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;

import java.util.Iterator;

/**
 * Factory to assist with retrieving identity stores from sync and connection details
 */
public class IMSConnectSSLIdentityStoreSyncResolver
{
	/**
	 * Auto resolve an identity store to use from its name
	 * 
	 * @return IdentityStore resource name
	 */
	public static String autoResolveSSLIdentityStore(String keystore)
	{
		AuthenticationManager authMgr = AuthenticationManager.getInstance();
		// Returns the id of the first store whose name matches; keystore must be non-null or
		// equals throws.
		for ( Iterator<String> i = authMgr.getIdentityStoreIds(); i.hasNext(); )
		{
			String id = i.next();
			IdentityStoreResource idStoreResource = authMgr.getIdentityStore( id );
			
			if ( idStoreResource != null &&
					keystore.equals(idStoreResource.getName()))
			{
				return id;
			}
		}

		// Null means no identity store has that name.
		return null;
	}
}
