package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.utils.PairValue;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Used to collate messages that are received by th ehost in order to be sent as real 
 * responses.
 */
public class IMSTpipeStub
{

    /**
     * Queue of messages sent to a partiucular connection
     */
    private static Map<PairValue<String, String>, ConcurrentLinkedQueue<byte[]>> tpipePools = new Hashtable<PairValue<String, String>, ConcurrentLinkedQueue<byte[]>>();

    /**
     * Map of flags indicating whether the connection has messages for the host or not 
     */
    private static Map<PairValue<String, String>, Boolean> tpipePoolOwingMessageMarkers = new Hashtable<PairValue<String, String>, Boolean>();

    /**
     * Creates a new queue for the tpipe/connection for the host to collate the 
     * message
     * 
     * @param tpipeName
     * @return Boolean representing the result of the message queuing
     */
    public static boolean putMessage(String tpipeName, String tpipeSuffix,  byte[] message)
    {
    	// Null name, suffix or message is refused without touching any pool or marker.
    	if (tpipeName == null || tpipeSuffix == null || message == null) {
    		return false;
    	}
    	
    	ConcurrentLinkedQueue<byte[]> tpipePool = null;
        // The check and the put run under the map's lock, so two threads adding the first message
        // for the same pair share a single pool.
        synchronized (IMSTpipeStub.tpipePools)
        {
        if (!IMSTpipeStub.tpipePools.containsKey(PairValue.of(tpipeName, tpipeSuffix)))
        {
            tpipePool = new ConcurrentLinkedQueue<byte[]>();
            IMSTpipeStub.tpipePools.put(PairValue.of(tpipeName, tpipeSuffix), tpipePool);
        }
        else
        {
            tpipePool = IMSTpipeStub.tpipePools.get(PairValue.of(tpipeName, tpipeSuffix));
        }
        }

        //Mark the tpipe as no longer owing a message
        IMSTpipeStub.tpipePoolOwingMessageMarkers.put(PairValue.of(tpipeName, tpipeSuffix), false);

        if ( tpipePool != null )
        {
            return tpipePool.add( message );
        }

    	return false;
    }


    /**
     * Retrieves a particular message from the mocked TPipe
     * 
     * @param tpipeName
     * @return byte[] of the message
     */
    public static byte[] pollMessage(String tpipeName, String tpipeSuffix)
    {
    	if (tpipeName == null || tpipeSuffix == null) {
    		return null;
    	}

        //Are there any pending messages for this tpipe
        if (!IMSTpipeStub.tpipePools.containsKey(PairValue.of(tpipeName, tpipeSuffix)) )
        {
            return null;
        }

        ConcurrentLinkedQueue<byte[]> tpipePool = IMSTpipeStub.tpipePools.get(PairValue.of(tpipeName, tpipeSuffix));
        if ( tpipePool == null )
        {
        	
            // The Hashtable refuses null values, so a pool that is present is never null and this
            // branch is not reached.
            IMSTpipeStub.tpipePoolOwingMessageMarkers.put(PairValue.of(tpipeName, tpipeSuffix), true);
            return null;
        }
        else 
        {
            if ( tpipePool.size() == 0 )
            {
            	
                // The flag is set before poll, so an empty pool marks the pair as owing and poll
                // then returns null.
                IMSTpipeStub.tpipePoolOwingMessageMarkers.put( PairValue.of(tpipeName, tpipeSuffix), true);
            }
        }


        return tpipePool.poll();
    }
    
    
    /**
     * Looks at the next message from the mocked TPipe but doesn't remove 
     * it from the pool
     * 
     * @param tpipeName
     * @return byte[] of the message
     */
    public static byte[] peekMessage(String tpipeName, String tpipeSuffix)
    {
    	if (tpipeName == null || tpipeSuffix == null) {
    		return null;
    	}
    	
        //Are there any pending messages for this tpipe
        if (!IMSTpipeStub.tpipePools.containsKey(PairValue.of(tpipeName, tpipeSuffix)) )
        {
            return null;
        }

        ConcurrentLinkedQueue<byte[]> tpipePool = IMSTpipeStub.tpipePools.get( PairValue.of(tpipeName, tpipeSuffix) );
        if ( tpipePool == null )
        {
        	
            // peek leaves the owing flag alone, unlike pollMessage.
            return null;
        }


        return tpipePool.peek();
    }

	/**
	 * Check to see whether there are any messages waiting to be returned to the host
	 * @param tpipeName
	 * 
	 * @return true if messages still wait to be returned
	 */
    public static boolean isTpipeOwingMessage(String tpipeName, String tpipeSuffix)
    {
    	if (tpipeName == null || tpipeSuffix == null) {
    		return false;
    	}
    	
        //Are there any pending messages for this tpipe
        if (!IMSTpipeStub.tpipePoolOwingMessageMarkers.containsKey(PairValue.of(tpipeName, tpipeSuffix)) )
        {
            return false;
        }

        // Returns the last flag written: true after a poll found the pool empty, false after any
        // put.
        return IMSTpipeStub.tpipePoolOwingMessageMarkers.get(PairValue.of(tpipeName, tpipeSuffix));
    }
}
