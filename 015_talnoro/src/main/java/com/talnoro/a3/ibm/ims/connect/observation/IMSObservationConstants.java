/*
 * Keys for reading observed IMS Connect resource and invocation properties, each built from one
 * shared namespace prefix plus a property name; their package-private access limits use to this
 * package.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

public class IMSObservationConstants {
	static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/tcp#host";
	static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/tcp#port";
	static final String PROPERTY_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";
	
	static final String PROPERTY_CONNECTION_PROPS = "http://jazz.net/ns/qm/rtcp/intercept/tcp#connectionProperties";
	static final String PROPERTY_MESSAGE_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#imsMessageType";
	static final String PROPERTY_DATASTORE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#imsDatastore";
	static final String PROPERTY_TRAN_CODE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#imsTranCode";
}
