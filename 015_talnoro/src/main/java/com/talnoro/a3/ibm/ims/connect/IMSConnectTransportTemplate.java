package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transport template for an IMS Connect system
 *
 */
public class IMSConnectTransportTemplate extends BaseTransportTemplate {

    /**
     * Shared static list returned only through an iterator; nothing adds to it after class
     * initialisation, so every template instance reports the same single compiled type.
     */
    private final static List<String> COMPILED_TYPES = new ArrayList<String>();

    static {
        COMPILED_TYPES.add("ims_connect_msg"); //$NON-NLS-1$
    }

    @Override
    public Iterator<String> getCompiledType() {
        return COMPILED_TYPES.iterator();
    }

    public static final String TEMPLATE_ID = "IMSConnectTransportTemplate"; //$NON-NLS-1$

    /**
     * Get the feature support.
     */
    @Override
    public boolean isSupported( Feature feature ) {
        // Request/reply, consumer and producer are the only features this transport claims; any
        // other feature value falls through to false.
        switch( feature ) {
            case REQUEST_REPLY: return true;
            case CONSUMER: return true;
            case PRODUCER: return true;
            default: return false;
        }
    }

    /**
     * Get the name
     */
    @Override
    public String getName() {
        return "IBM IMS Connect"; //$NON-NLS-1$
    }

    /**
     * Get the path to the icon representing this template
     */
    @Override
    public String getIconURL() {
        return "com/talnoro/ibm/ims/connect/16x16_imsconnect.png";  //$NON-NLS-1$
    }

    /**
     * This implementation always returns null for the schema.
     *
     * @return null
     */
    @Override
    public String getTransportSchema() {
        return null;
    }

    /**
     * Create an instances of {@link IMSConnectTransport} from the provided
     * configuration.
     */
    @Override
    public Transport create( Config transportSettings ) throws GHException {
        // The IMS Connect client library is loaded lazily, so a missing jar shows up here as
        // NoClassDefFoundError rather than at template load time.
        try {
            return new IMSConnectTransport( transportSettings );
        } catch( NoClassDefFoundError e ) {
            // Rethrown as the same error type so callers see a localised message, with the
            // original error kept as the cause for diagnosis.
            NoClassDefFoundError t = new NoClassDefFoundError(GHMessages.IMSConnectTransportTemplate_unableLoadIBMIMSConnectLib);
            t.initCause( e );
            throw t;
        }
    }


    /**
     * Get a description of the transport it can interact with
     */
    @Override
    public String getTransportDescription() {
        return GHMessages.IMSConnectTransportTemplate_configIBMIMSConnectTransportSrvSetting;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.IMSConnectTransportTemplate_IBMIMSConnect;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.IMSConnectTransportTemplate_IBMIMSConnectNewText;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.IMSConnectTransportTemplate_IBMIMSConnect;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.IMSConnectTransportTemplate_IBMIMSConnectNewText;
    }

    @Override
    public String getLogicalTransportDescription() {
        return GHMessages.IMSConnectTransportTemplate_connToIBMIMSConnectSystem;
    }


    /**
     * Get a short description of the transport.
     */
    @Override
    public String getShortDescription(Config transportSettings) {
        // Same as the long description
        return getLongDescription(transportSettings);
    }

    /**
     * Get a long description of the transport.
     */
    @Override

    public String getLongDescription(Config transportSettings) {
        String formattedHost = "tcp://"; //$NON-NLS-1$

        formattedHost += IDNUtils.decodeHost(transportSettings.getString("Host")) + ":" //$NON-NLS-1$
                + transportSettings.getInt("Port", 9999); //$NON-NLS-1$

        return MessageFormat.format(GHMessages.IMSConnectTransportTemplate_IMSConnect, formattedHost);
    }

    @Override
    public TransportSettings getSettings( Feature feature, Object intent, Transport transport ) {
        // The cast assumes the transport passed in was created by this template; any other
        // Transport type fails with ClassCastException.
        return new IMSConnectTransportSettings( feature, intent, (IMSConnectTransport) transport );
    }

    /**
     * The constructor ignores its arguments, so every instance renders the same fixed text.
     */
    private class IMSConnectTransportSettings implements TransportSettings {

        public IMSConnectTransportSettings( Feature feature, Object intent, IMSConnectTransport transport ) {
        }

        @Override
        public String toString() {
            return GHMessages.IMSConnectTransportTemplate_IMSConnToDoFrTransportTemplate2;
        }
    }


    @Override
    public void mapPubToSub(Message transportOverridesIfAny, Config transportSettings) {
        // A null override message leaves the settings untouched.
        if ( transportOverridesIfAny != null ) {
            // Publisher to subscriber copies MessageType and TranCode, which the reverse mapping
            // does not carry back.
            setIfNonNull( transportOverridesIfAny, transportSettings, "MessageType" ); //$NON-NLS-1$
            setIfNonNull( transportOverridesIfAny, transportSettings, "DatastoreName" ); //$NON-NLS-1$
            setIfNonNull( transportOverridesIfAny, transportSettings, "ClientId" ); //$NON-NLS-1$
            setIfNonNull( transportOverridesIfAny, transportSettings, "CodePage" ); //$NON-NLS-1$
            setIfNonNull( transportOverridesIfAny, transportSettings, "TranCode" ); //$NON-NLS-1$
        }
    }

    @Override
    public void mapSubToPub(Config transportSettings, Message transportOverridesIfAny) {
        // Subscriber to publisher copies RACFIdentityId, which the forward mapping does not;
        // MessageType and TranCode stay behind.
        setIfNonNull( transportSettings, transportOverridesIfAny, "DatastoreName" ); //$NON-NLS-1$
        setIfNonNull( transportSettings, transportOverridesIfAny, "ClientId" ); //$NON-NLS-1$
        setIfNonNull( transportSettings, transportOverridesIfAny, "CodePage" ); //$NON-NLS-1$
        setIfNonNull( transportSettings, transportOverridesIfAny, "RACFIdentityId" ); //$NON-NLS-1$
    }

    /**
     * Set the monitor transport header, if a message has been supplied, based
     * on the IMS connect headers
     */
    @Override
    public void mapPubToMonitor(Message transportOverridesIfAny,
                                Config transportSettings) {

        // Monitoring uses exactly the same header mapping as a subscriber.
        mapPubToSub(transportOverridesIfAny, transportSettings);
    }

    /**
     * A field that is absent or whose value is null leaves any existing config entry unchanged
     * rather than clearing it.
     */
    private void setIfNonNull( Message header, Config config, String key ) {
        MessageField field = header.getChild( key );
        if ( field != null && field.getValue() != null ) {
            // Non-string values are stored by their String.valueOf form.
            config.set( key, String.valueOf( field.getValue() ) );
        }
    }

    /**
     * Sets the header.
     *
     * Note that if the value in the configuration is null the field is ignored.
     * For instance, if the client id is not set in the transport then it will
     * not be set in the message either.
     */
    private void setIfNonNull( Config config, Message header, String key ) {
        // A config key that is unset adds no field, so the header only ever gains keys that have
        // values.
        String value = config.getString( key );
        if ( value != null ) {
            header.add( new MessageField( key, value, NativeTypes.STRING.getType() ) );
        }
    }
}
