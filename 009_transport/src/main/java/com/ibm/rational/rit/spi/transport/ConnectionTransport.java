/*
 * A marker interface that extends SpiTransport and adds no members of its own.
 */
package com.ibm.rational.rit.spi.transport;

public interface ConnectionTransport extends SpiTransport
{


}
