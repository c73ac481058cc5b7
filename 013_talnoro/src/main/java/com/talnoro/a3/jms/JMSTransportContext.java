/*
 * Pools JMS senders and receivers for one JMSTransport, so destinations can be borrowed and
 * returned without building new endpoints on every use. Senders are keyed by Destination and
 * handed back for reuse. Receivers are keyed by destination name plus message selector, and they
 * are destroyed rather than reused when returned. Both pools create and close endpoints through
 * the transport, using one shared static configuration. Every borrow first establishes the
 * WebLogic identity when the transport uses a WebLogicResourceFactory.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.jms.utils.IjmsDestinationReceiver;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.weblogic.WebLogicResourceFactory;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Objects;

import javax.jms.Destination;
import javax.jms.InvalidSelectorException;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

public class JMSTransportContext {

  /**
   * Shared by every instance and altered by the constructor, so it must only be touched while
   * holding its own lock.
   */
  private static GenericKeyedObjectPoolConfig s_defaultConfig = new GenericKeyedObjectPoolConfig();
  static {
    // Configure the default pool configuration
    s_defaultConfig.setMaxIdlePerKey( Integer.getInteger( "zaldarex.jms.pool.maxIdle", -1) );
    // A negative maxIdle, whether from the system property default or from here, places no cap on
    // idle objects per key.
    s_defaultConfig.setMinIdlePerKey(-1);
    // The cap of 24 applies across all keys in one pool, not per destination.
    s_defaultConfig.setMaxTotal(24); // 3 * 8
    s_defaultConfig.setMaxWaitMillis(GenericKeyedObjectPoolConfig.DEFAULT_MAX_WAIT_MILLIS);
    // The evictor runs every 30 seconds and looks at up to 6 idle objects per run. It destroys
    // those idle for at least 10 seconds, which closes them through the factory's destroyObject.
    s_defaultConfig.setMinEvictableIdleTimeMillis(10000);
    s_defaultConfig.setTestOnBorrow(false);
    s_defaultConfig.setTestOnReturn(false);
    s_defaultConfig.setTestWhileIdle(false);
    s_defaultConfig.setTimeBetweenEvictionRunsMillis(30000); // 30 secs
    s_defaultConfig.setNumTestsPerEvictionRun(6);
    s_defaultConfig.setBlockWhenExhausted(true);
  }

  private final JMSTransport m_transport;

  /**
   * Keyed by Destination, so a sender that is returned can be borrowed again for the same
   * destination.
   */
  private final GenericKeyedObjectPool<Destination, IjmsDestinationSender> m_destinationSenderPool;

  /**
   * Keyed by ReceiverKey, so the same destination with two different selectors gets two separate
   * sets of receivers.
   */
  private final GenericKeyedObjectPool<ReceiverKey, IjmsDestinationReceiver> m_destinationReceiverPool;

  public JMSTransportContext(JMSTransport transport) {
    // The lock stops another constructor from flipping blockWhenExhausted between a set call and
    // the pool that reads it. This keeps the sender pool blocking and the receiver pool failing
    // fast when exhausted.
    synchronized(s_defaultConfig) {
      m_transport = transport;

      s_defaultConfig.setBlockWhenExhausted(true);
      m_destinationSenderPool = new GenericKeyedObjectPool<>(new IJMSDestinationSenderFactory(), s_defaultConfig);

      s_defaultConfig.setBlockWhenExhausted(false);
      m_destinationReceiverPool = new GenericKeyedObjectPool<>(new IJMSDestinationReceiverFactory(), s_defaultConfig);
    }
  }

  /**
   * clear() destroys only idle objects, closing them. Senders or receivers still borrowed are left
   * alone.
   */
  public synchronized void close() throws GHException {
    //close everything gracefully
    m_destinationSenderPool.clear();
    m_destinationReceiverPool.clear();
  }

  public IjmsDestinationSender getDestinationSender(javax.jms.Destination dest) throws GHException {
    try {
      JMSResourceFactory factory = m_transport.getJMSResourceFactory();
      // The identity is set before borrowing because the borrow may call the factory, which
      // creates a new sender through the transport.
      if(factory instanceof WebLogicResourceFactory) {
        ((WebLogicResourceFactory)factory).establishIdentity();
      }
      // Any failure, including one thrown by factory creation, is wrapped in a GHException that
      // names the destination.
      return m_destinationSenderPool.borrowObject(dest);
    } catch (Exception ex) {
      final String s = MessageFormat.format(GHMessages.JMSTransportContext_failGetDestinationSenderException, dest);
      throw new GHException(s, ex);
    }
  }

  public void returnDestinationSender(javax.jms.Destination dest, IjmsDestinationSender sender) throws GHException {
    try {
      m_destinationSenderPool.returnObject(dest, sender);
    } catch (Exception ex) {
      throw new GHException(GHMessages.JMSTransportContext_failReturnDestinationSenderException1, ex);
    }
  }

  public IjmsDestinationReceiver getDestinationReceiver(String dest, String messageSelector) throws GHException {
    try {

      JMSResourceFactory factory = m_transport.getJMSResourceFactory();

      if(factory instanceof WebLogicResourceFactory) {
        ((WebLogicResourceFactory)factory).establishIdentity();
      }

      // A new key is built on each call. Lookups rely on ReceiverKey.equals and hashCode, not on
      // object identity.
      ReceiverKey key = ReceiverKey.createKey(dest, messageSelector);
      return m_destinationReceiverPool.borrowObject(key);
    } catch (InvalidSelectorException e) {
      final String s = MessageFormat.format(GHMessages.JMSTransportContext_invalidSelectorOnDestinationException, dest, messageSelector);
      throw new GHException(s, e);
    } catch (Exception ex) {
      final String s = MessageFormat.format(GHMessages.JMSTransportContext_failGetDestinationReceiverException, dest, ex.toString());
      throw new GHException(s, ex);
    }
  }

  /**
   * The same destination and selector used to borrow must be passed here, or the pool will not
   * find the receiver under its key.
   */
  public void returnDestinationReceiver(String dest, String messageSelector, IjmsDestinationReceiver receiver) throws GHException
    {
    try {
      ReceiverKey key = ReceiverKey.createKey(dest, messageSelector);

      /*
       * isClosed() is only called for information; the receiver is always
       * invalidated rather than returned to the pool.
       */
      receiver.isClosed();


      // Invalidating runs the factory's destroyObject, which closes the receiver. Every later
      // borrow therefore creates a fresh receiver.
      m_destinationReceiverPool.invalidateObject(key, receiver);
    } catch (Exception ex) {
      throw new GHException(GHMessages.JMSTransportContext_failReturnDestinationSenderException2, ex);
    }
    }

  /**
   * A non-static inner class, so it can reach m_transport. A sender is only created when no idle
   * one exists for the destination.
   */
  class IJMSDestinationSenderFactory extends BaseKeyedPooledObjectFactory<Destination, IjmsDestinationSender> {

    @Override
    public PooledObject<IjmsDestinationSender> makeObject(javax.jms.Destination destination) throws Exception {
      return wrap(create(destination));
    }


    @Override
    public void destroyObject(javax.jms.Destination dest, PooledObject<IjmsDestinationSender> iJjmsDestinationSenderPooled) throws Exception {
      iJjmsDestinationSenderPooled.getObject().close();

    }

    @Override
    public IjmsDestinationSender create(javax.jms.Destination dest) throws Exception {
      return m_transport.createDestinationSender(dest);
    }

    @Override
    public PooledObject<IjmsDestinationSender> wrap(IjmsDestinationSender ijmsDestinationSender) {
      return new DefaultPooledObject<>(ijmsDestinationSender);
    }
  }


  /**
   * Builds receivers from the destination name and selector stored in the key, and closes them
   * when the pool destroys them.
   */
  class IJMSDestinationReceiverFactory extends BaseKeyedPooledObjectFactory<ReceiverKey, IjmsDestinationReceiver> {

    @Override
    public PooledObject<IjmsDestinationReceiver> makeObject(ReceiverKey receiverKey) throws Exception {
      return wrap(create(receiverKey));
    }

    @Override
    public void destroyObject(ReceiverKey key, PooledObject<IjmsDestinationReceiver> iJmsDestinationReceiverPooled) throws Exception {
      iJmsDestinationReceiverPooled.getObject().close();
    }

    @Override
    public IjmsDestinationReceiver create(ReceiverKey receiverKey) throws Exception {
      return m_transport.createDestinationReceiver(receiverKey.getDestination(), receiverKey.getMessageSelector());
    }

    @Override
    public PooledObject<IjmsDestinationReceiver> wrap(IjmsDestinationReceiver iJmsDestinationReceiver) {
      return new DefaultPooledObject<>(iJmsDestinationReceiver);
    }

  }

  /**
   * Immutable pool key. Two keys are equal only when both the destination and the selector match.
   */
  private static class ReceiverKey {

    private final String m_destination;
    private final String m_messageSelector;

    private ReceiverKey(String destination, String messageSelector) {
      m_destination = destination;
      m_messageSelector = messageSelector;
    }

    public static final ReceiverKey createKey(String destination, String messageSelector) {
      return new ReceiverKey(destination, messageSelector);
    }

    public String getDestination() {
      return m_destination;
    }

    public String getMessageSelector() {
      return m_messageSelector;
    }

    /**
     * Hashes on the destination alone, which stays consistent with equals. For example,
     * ("Q1","a=1") and ("Q1","a=2") share a hash but are not equal, so each keeps its own
     * receivers.
     */
    public int hashCode() {
      return m_destination.hashCode();
    }

    public boolean equals(Object o) {
      if(this == o) {
        return true;
      }
      if(!(o instanceof ReceiverKey)) {
        return false;
      }

      ReceiverKey that = (ReceiverKey) o;
      if(that.m_destination.equals(m_destination) && Objects.equals(that.m_messageSelector, m_messageSelector)) {
        return true;
      }

      return false;
    }

    /**
     * Prefixes the identity hash, so two equal keys still print differently. The output reads like
     * "12345 (Q1 - a=1)".
     */
    public String toString() {
      return new StringBuilder(String.valueOf( super.hashCode() ) )
                                            .append(" (")
                                            .append(m_destination)
                                            .append(" - ")
                                            .append(m_messageSelector)
                                            .append(")")
                                            .toString();
    }
  }
}
