package com.talnoro.a3.jms;

import javax.jms.Destination;

/**
 * Determines the JMS Destination type that a JMS destination implements.
 *
 */
public interface  IDestinationTypeResolver
{

  /**
   * Callers may ask several of these for one destination, since a temporary queue is also a queue.
   */
  public boolean  isQueue(Destination destination);

  public boolean  isTopic(Destination destination);

  public boolean isTemporaryQueue(Destination destination);

  public boolean isTemporaryTopic(Destination destination);

}
