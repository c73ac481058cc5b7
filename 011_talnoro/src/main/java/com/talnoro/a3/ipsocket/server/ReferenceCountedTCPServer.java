/*
 * Shares one TCPServer among several users by counting open and close calls: the first open builds
 * and starts the server, and the close that brings the count back to zero disposes it. The server
 * calls requestAccepted for each accepted socket, which is put on a blocking queue; users take
 * sockets off that queue through accept with their own dequeue key. Whether SSL is used and
 * whether client certificates are required come from one of two SslSupport strategies, picked by
 * the constructor that runs. dispose stops the server, closes any sockets still queued, and
 * installs a fresh queue so a later open starts clean.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.a3.ipsocket.utils.IpServerSettingsUtils;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tcpserver.TCPServer;
import com.talnoro.tcpserver.TCPServerListener;
import com.talnoro.utils.BlockingQueue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * <p>{@link TCPServer} wrapper so the server can be served by more then one client.</p>
 */
public class ReferenceCountedTCPServer implements TCPServerListener{

    /**
     * Strategy that answers the two SSL questions open needs, from either a raw Config or an
     * SslSettings.
     */
    private interface SslSupport{
        boolean isUseSsl();
        boolean needClientAuth();
    }

    private static class SslSupportUsingSSLConfig implements SslSupport{

        private final Config sslConfig;

        public SslSupportUsingSSLConfig(final Config sslConfig) {
            this.sslConfig = sslConfig;
        }

        @Override
        public boolean isUseSsl() {
            // Either key enables SSL: "useSsl" is read first and "useSSL" only when the first is
            // false or absent.
            boolean isUseSSL = sslConfig.getBoolean("useSsl", false);
            if (!isUseSSL){
                isUseSSL = sslConfig.getBoolean("useSSL", false);
            }
            return isUseSSL;
        }
        @Override
        public boolean needClientAuth() {
            return sslConfig.getBoolean("performValidation", false);
        }
    }

    private static class SslSupportUsingSslSettings implements SslSupport {

        private final SslSettings sslSettings;

        public SslSupportUsingSslSettings(final SslSettings sslSettings) {
            this.sslSettings = sslSettings;
        }

        @Override
        public boolean isUseSsl() {
            return sslSettings.isUseSsl();
        }

        @Override
        public boolean needClientAuth() {
            //need client auth when there is a server trust store specified.
            if(sslSettings.getServerTrustStoreId() != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Number of open calls not yet matched by close; open and close are synchronized, so updates
     * do not interleave.
     */
    private int m_refCount = 0;
    protected TCPServer m_server = null;
    private final String m_serverPort;
    private final String m_bindAddress;
    /**
     * Not final because dispose replaces it; it is read through the synchronized q() so other
     * threads see the replacement.
     */
    private BlockingQueue<Socket> m_socketQueue;
    private final SslSupport m_sslSupport;
    private final SocketOptions m_socketOptions;

    private ReferenceCountedTCPServer(String serverPort, SslSupport sslSupport, final SocketOptions socketOptions, String bindAddress){
        m_serverPort = serverPort;
        m_sslSupport = sslSupport;
        m_socketOptions = socketOptions;
        m_bindAddress = bindAddress;
        m_socketQueue = new BlockingQueue<Socket>();
    }

    protected ReferenceCountedTCPServer(String serverPort, Config sslConfig, final SocketOptions socketOptions, final String bindAddress){
        this(serverPort, new SslSupportUsingSSLConfig(sslConfig), socketOptions, bindAddress);
    }

    protected ReferenceCountedTCPServer(String serverPort, SslSettings sslSettings, final SocketOptions socketOptions, final String bindAddress){
        this(serverPort, new SslSupportUsingSslSettings(sslSettings), socketOptions, bindAddress);
    }

   public static ReferenceCountedTCPServer create(int serverPort, Config sslConfig) {
     // Address reuse is turned on only for a fixed port; port 0 gives false.
     return new ReferenceCountedTCPServer(String.valueOf(serverPort), sslConfig, new SocketOptions.Builder().so_reuseaddr(serverPort != 0).build(), null);
   }

   public static ReferenceCountedTCPServer create(final TcpTransportSettings transportSettings){

       final SslSettings sslSettings = SslSettings.fromConfig(transportSettings.getSslConfig());
       return new ReferenceCountedTCPServer(IpServerSettingsUtils.getRuntimeServerPort(transportSettings), new SslSupportUsingSslSettings(sslSettings), transportSettings.getServerSocketOptions(), transportSettings.getServerBindAddress());
   }

   public synchronized void open( SSLServerSocketFactory sssf) throws IOException {

       // Only the first open builds and starts the server; later opens just raise the count, so
       // the socket factory passed to them is not used.
       if(m_refCount == 0) {
           m_server = new TCPServer(false, new TCPServer.SocketCreationCallback(){
               @Override
               public void socketCreated(final ServerSocket serverSocket) throws SocketException {
                   m_socketOptions.apply(serverSocket);
               }});
           m_server.addTCPServerListener(this);

           m_server.setServerSocketFactory(sssf);

           m_server.setNeedClientAuth(m_sslSupport.needClientAuth());

           // The port string is parsed here, so a non-numeric port throws NumberFormatException
           // before the count is raised.
           final int port = Integer.parseInt(m_serverPort);
           if(m_sslSupport.isUseSsl()) {
               m_server.start(m_bindAddress, port, "https");
           } else {
               m_server.start(m_bindAddress, port, "unknown");
           }
       }

       // The count rises only after start returns, so if start throws, the count stays at zero and
       // the next open tries again.
       ++m_refCount;
   }

   public synchronized void close() throws IOException {

       // Extra close calls are ignored, so the count never goes below zero.
       if(m_refCount == 0) {
           return;
       }

       --m_refCount;
       if (m_refCount == 0) {
           dispose();
       }
   }

   public void requestAccepted(Socket so) {
       q().enqueue(so);
  }

   /**
    * Synchronized to read the current queue field, which dispose may have replaced.
    */
   private synchronized BlockingQueue<Socket> q() {
        return m_socketQueue;
   }

  public BlockingQueue.DequeueKey createAcceptKey(){
       return q().createDequeueKey();
  }

   /**
    * A null from dequeue is reported as InterruptedException; closed sockets taken off the queue
    * are skipped and the next one is awaited.
    */
   public Socket accept(BlockingQueue.DequeueKey dqk) throws InterruptedException {
       Socket so;
       do {
           so = q().dequeue(dqk);
           if (so == null) {
               throw new InterruptedException("Server Closed");
           }
       } while (so.isClosed());

       return so;
   }

   /**
    * Can be called directly as well as from close; it leaves the object ready for a new first
    * open.
    */
   public synchronized void dispose() {

       if(m_server != null && m_server.isRunning()) {
           m_server.stop();
       }
       // Cleared even when the server was not running, so the next first open builds a new one.
       m_server = null;

       BlockingQueue<Socket> q = q();
       List<Socket> sockets = q.drain();
       for (Socket socket : sockets) {
           try {
               socket.close();
           }
           catch (IOException e1) {
               //ignore
           }
       }

       // The old queue is closed and a new one created, so a later open and accept use an empty,
       // open queue.
       q.close();
       m_socketQueue = new BlockingQueue<Socket>();
       // Resetting the count means close calls from earlier opens return early after a direct
       // dispose.
       m_refCount = 0;
   }
}
