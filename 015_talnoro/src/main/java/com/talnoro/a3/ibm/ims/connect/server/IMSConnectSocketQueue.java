package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.tcpserver.TCPServerListener;
import com.talnoro.utils.BlockingQueue;

import java.net.Socket;
import java.util.List;

/**
 * Provides a mechanism for listeners to a TCPServer use a BlockingQueue 
 * to deal with accepted connections.
 */
public class IMSConnectSocketQueue extends BlockingQueue<Socket>
implements TCPServerListener
{
    /* (non-Javadoc)
     * @see com.talnoro.tcpserver.TCPServerListener#requestAccepted(java.net.Socket)
     */
    @Override
    public void requestAccepted( Socket socket )
    {
        // Accepted sockets are queued so a consumer thread can take them in arrival order.
        enqueue(socket);
    }


    /**
     * @inheritDoc
     */
    @Override
    public List<Socket> drain()
    {
        // The drained sockets are returned as they are; the loop below does nothing with them.
        List<Socket> sockets = super.drain();

        for ( Socket s : sockets )
        {
        }

        return sockets;
    }
}
