/*
 * Property keys under the TCP intercept namespace, package-private and read by the renderer, its
 * factory and the modeller.
 */
package com.talnoro.tcpip.observation;

public class TCPObservationConstants {

	static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/tcp#host"; //$NON-NLS-1$

	static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/tcp#port"; //$NON-NLS-1$

	static final String PROPERTY_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type"; //$NON-NLS-1$

}
