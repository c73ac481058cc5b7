/*
 * Renders summary text and an icon for observed TCP resources, reading the host, port and type
 * properties by the keys in TCPObservationConstants.
 */
package com.talnoro.tcpip.observation;

import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

public class TCPDetailsRenderer extends AbstractDetailsRenderer {
	@Override
	public String getResourceType() {
		// Same namespace as the property keys in TCPObservationConstants, which add host, port or
		// type after the hash.
		return "http://jazz.net/ns/qm/rtcp/intercept/tcp#"; //$NON-NLS-1$
	}

	@Override
	protected String getMessage(ObservationResource resource) {
		// A missing host or port shows as null, for example null:8080, because string
		// concatenation turns a null reference into that text.
		return MessageFormat.format(GHMessages.TCPDetailsRenderer_requestsObserved, 
				(String)resource.get(TCPObservationConstants.PROPERTY_HOST)
				+ ":" + (String)resource.get(TCPObservationConstants.PROPERTY_PORT));//$NON-NLS-1$
	}

	@Override
	public String getDescriptionForResource(ObservationResource resource) {
		return (String)resource.get(TCPObservationConstants.PROPERTY_HOST)+":"+(String)resource.get(TCPObservationConstants.PROPERTY_PORT);//$NON-NLS-1$
	}


	@Override
	public String getDescriptionForInvocation(
			ObservationResource parentResource, ObservationResourceInvocation invocation) {
		String type= (String)parentResource.get(TCPObservationConstants.PROPERTY_TYPE);
		// Only an exact tcps type gets the TCPS text; tcp, null or any other value falls through
		// to the raw TCP text, and the invocation itself is not read.
		if ("tcps".equals(type)){ //$NON-NLS-1$
			return GHMessages.TCPDetailsRenderer_rawTCPS;
		} else {
			return GHMessages.TCPDetailsRenderer_rawTCP;
		}
	}



	@Override
	public ImageIcon getIcon() {
		return GeneralGUIUtils.getIcon("com.talnoro.tcpip.ff", "com/talnoro/tcpip/32x32_tcpconnection.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}



}
