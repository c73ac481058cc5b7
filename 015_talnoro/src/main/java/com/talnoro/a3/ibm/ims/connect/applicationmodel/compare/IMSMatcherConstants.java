package com.talnoro.a3.ibm.ims.connect.applicationmodel.compare;

/**
 * Defines the String constants used by the {@link IMSOperationMatcher} and {@link IMSPhysicalResourceMatcher}.
 */
public class IMSMatcherConstants {
    /**
     * Keys for the comparison property maps read by the matchers; host and port serve the resource
     * matcher, the rest the operation matcher.
     */
    public static final String PROPERTY_HOST = "host"; //$NON-NLS-1$
    public static final String PROPERTY_PORT = "port"; //$NON-NLS-1$

    public static final String PROPERTY_MESSAGE_TYPE = "messageType"; //$NON-NLS-1$
    public static final String PROPERTY_DATASTORE = "datastore"; //$NON-NLS-1$
    public static final String PROPERTY_TRAN_CODE = "tranCode"; //$NON-NLS-1$

}
