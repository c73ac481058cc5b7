package com.talnoro.a3.wmis.server;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmis.WMISTransport;
import com.talnoro.a3.wmis.server.SubscriberServer.GHTesterReply;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.utils.throwable.GHException;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class WMISListener {
    /* The protocol version supported by this server */
    static final Integer PROTOCOL_VERSION = Integer.valueOf(4);
    private final TransportListener m_listener;
    protected MessageFormatter m_formatter;
    protected String m_service;
    protected WMISTransport m_transport;
    protected final WMISWrapper m_connection;

    public WMISListener(WMISWrapper connection, WMISTransport transport, TransportListener listener, MessageFormatter formatter, String service) {
        m_connection = connection;
        m_transport = transport;
        m_listener = listener;
        m_formatter = formatter;
        m_service = service;
    }

    /**
     * Implementations of this method communicate with IS to start the stub or
     * recorder depending on the type of listener. The request will initiate an
     * communication with the supplied callback host and port.
     *
     * @param wmisID
     * @param callbackHost
     * @param callbackPort
     * @throws GHException
     */
    public abstract void start(String wmisID, String callbackHost, int callbackPort) throws GHException;

    /**
     * Implementations of this method communicate with IS to stop the stub or
     * recorder depending on the type of listener.
     *
     * @param wmisID
     *            the internal id associated with the interaction
     */
    public abstract void stop(String wmisID) throws GHException;

    public TransportListener getListener() {
        return m_listener;
    }

    public abstract GHTesterReply messageReceived(Properties properties, byte[] data);

    /**
     * This method is used to invoke another IS service and takes care of mapping
     * common exceptions into GHExceptions
     *
     * @param connection the WMIS connection to which the service is to be invoked
     * @param serviceName service to invoke
     * @param params the IData parameters in name:value map
     * @return IData
     * @throws GHException
     */
    protected IData invoke(WMISWrapper connection, String serviceName, Map<String, Object> params) throws GHException {

        try {
            IData args = IDataFactory.create();
            IDataCursor cursor = args.getCursor();

            try {
                // Pack the data into the IData dynamically
                for (Iterator<Map.Entry<String, Object>> itParam = params.entrySet().iterator(); itParam.hasNext();) {

                    final Map.Entry<String, Object> param = itParam.next();
                    IDataUtil.put(cursor, param.getKey(), param.getValue());
                }
            }
            finally {
                cursor.destroy();
            }

            return WMISUtils.invokeService(connection, serviceName, args);

        } catch (ServiceException e) {
            if (isUnknownServiceException(e)) {
                // the ZaldaRex service can't be found
                throw new GHException(
                        "Interaction with IS could not be achieved, check that the latest gh-processor JAR and ZaldaRex package are installed and enabled on the Integration Server.",
                        e);
            } else if (e.getNestedMessage() != null) {
                throw new GHException(e.getNestedMessage(), e);
            } else {
                throw new GHException(e);
            }
        } catch (Exception e) {
            throw new GHException("Error communicating with IS: " + e.getMessage(), e);
        }
    }

    /**
     * Check if this is an unknown exception
     *
     * @param e
     *            ServiceException
     * @return boolean
     */
    private boolean isUnknownServiceException(ServiceException e) {

        if (e.getErrorType() != null && e.getErrorType().contains("UnknownService")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check the protocol version
     */
    protected void assertProtocolVersion(IData output) throws GHException {
        IDataCursor outputCursor = output.getCursor();
        int actualProtocolVersion = IDataUtil.getInt(outputCursor, "serverProtocolVersion", 0);

        if (actualProtocolVersion != PROTOCOL_VERSION) {
            String message = "The GH components installed on the WMIS Server are incompatible, please refer to the user manual to ensure that the latest version is installed correctly.";
            throw new GHException(message);
        }
    }
}
