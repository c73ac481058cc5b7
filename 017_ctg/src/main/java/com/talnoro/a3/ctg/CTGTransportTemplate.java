/*
 * Factory and description for the CTG transport: create builds a CTGTransport from a Config, and
 * the remaining methods supply display names, supported features, a settings summary, and a
 * mapping of the "Program" value between publisher messages and subscriber configuration.
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.utils.GHException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transport Factory for CTG.
 */
public class CTGTransportTemplate implements TransportTemplate, TransportTemplate.TransportMapperUtils {

	/**
	 * Lists one compiled message type, "ctg_msg", which getCompiledType exposes through an
	 * iterator.
	 */
	private static transient List<String> COMPILED_TYPES = new ArrayList<String>();
    static {
        COMPILED_TYPES.add("ctg_msg");
    }

	public Iterator<String> getCompiledType() {
		return COMPILED_TYPES.iterator();
	}
	
    public String getName() {
        return "IBM CICS Transaction Gateway";
    }

    public static final transient String TEMPLATE_ID = "CTGTransportTemplate";
    
    public String getIconURL() {
        return "com/talnoro/a3/a3GUI/images/ctg.png";
    }
    
	/**
     * {@inheritDoc}
     */
    public boolean isSupported(Feature p_feature) {
    	// REQUEST_REPLY is the only feature that returns true; every other feature falls through
    	// to false.
    	switch(p_feature) {
    	case REQUEST_REPLY:
    		return true;
    	}
    	return false;
    }

    public String getTransportSchema() {
        return null;
    }

    public Transport create(Config sc)
    throws GHException {

    	// A NoClassDefFoundError raised while building the transport is rethrown with a clearer
    	// message, keeping the original error as its cause.
    	try {
    		return new CTGTransport(sc);
    	}catch(NoClassDefFoundError e) {
    		NoClassDefFoundError newError = new NoClassDefFoundError("Unable to load the IBM CICS Transaction Gateway libraries");
    		newError.initCause(e);
    		throw newError;
    	}
    }

    public String getTransportDescription() {
    	return "Configure IBM CICS Transaction Gateway transport server settings." ;
    }

    public String getPhysicalName() {
        return "IBM CICS Transaction Gateway";
    }
    
    public String getLogicalName() {
        return "IBM CICS Server";
    }

    public String getLogicalTransportDescription() {
        return "A connection to your IBM CICS system.";
    }

    public String getShortDescription(Config config) {
        return getLongDescription(config);
    }

    public String getLongDescription(Config config) {
        String url = "tcp://";
        url += config.getString("Host");
        url += ":" + config.getInt("Port", 2006);

    	return "CICS Transaction Gateway '" + url + "' connecting to " + config.getString("Server");
    }


	public TransportSettings getSettings(final Feature p_feature, Object source, final Transport p_transport) {
		// The cast requires p_transport to be a CTGTransport.
		return new CTGTransportSettings(p_feature, source, (CTGTransport) p_transport);
	}
    
    /**
     * The text "Server: " followed by the transport's server name is built once in the
     * constructor, and toString returns it.
     */
    private class CTGTransportSettings implements TransportSettings{
    	private String m_description = "";
    	public CTGTransportSettings(final Feature feature, Object settings, final CTGTransport transport ) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("Server: ").append(transport.getServer());
    		m_description = sb.toString();
		}
    	@Override
    	public String toString() {
    		return m_description;
    	}
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapPubToSub(Message pubMessage, Config subConfig) {
        // The program name is copied only when it is non-null and non-empty, so an existing
        // "Program" setting in the subscriber config is never cleared.
        String progName = CTGConstants.getStringFieldValue(pubMessage, "Program");
        if( progName != null && progName.length() > 0 ) {
        	subConfig.set( "Program", progName );
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapSubToPub(Config subConfig, Message pubMessage) {
		// Adds a "Program" field to the publisher message only when the subscriber config holds a
		// non-empty value.
		String progName = subConfig.getString("Program");
        if(progName != null && progName.length() > 0) {
        	pubMessage.add(new DefaultMessageField("Program", progName));
        }		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mapPubToMonitor(Message pubMessage, Config monConfig) {		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateSubscriberSettingsConfig(Config props, boolean enabledThroughGUI) {		
	}
	
}
