/*
 * Supplies the observation summary's text and icon for IMS Connect resources: the resource appears
 * as "host:port" inside a localized message, and each invocation shows its message type, its
 * datastore and, when present, its transaction code.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

public class IMSDetailsRenderer extends AbstractDetailsRenderer {

	@Override
	public String getResourceType() {
		// The namespace prefix shared by the property keys in IMSObservationConstants.
		return "http://jazz.net/ns/qm/rtcp/intercept/tcp#";
	}

	@Override
	protected String getMessage(ObservationResource resource) {
		String message = MessageFormat.format(GHMessages.IMSDetailsRenderer_requestsObserved,
		 (String) resource.get(IMSObservationConstants.PROPERTY_HOST) + ":" + (String) resource.get(IMSObservationConstants.PROPERTY_PORT));
		return message;
	}
	
	@Override
	public String getDescriptionForResource(ObservationResource resource) {
		// For example, host "hostA" and port "9999" give "hostA:9999".
		String message = (String) resource.get(IMSObservationConstants.PROPERTY_HOST) + ":" + (String) resource.get(IMSObservationConstants.PROPERTY_PORT);
		return message;
	}
	
	@Override
	public String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation) {
		// Only the exact string "1" gives Type-1; any other value, including null, is shown as
		// Type-2.
		String mt = "1".equals(invocation.get(IMSObservationConstants.PROPERTY_MESSAGE_TYPE)) ? "Type-1" : "Type-2";
		String tranCode = (String) invocation.get(IMSObservationConstants.PROPERTY_TRAN_CODE);
		String invocationMessage;
		// The pattern with a transaction-code slot is used only when the code is non-empty; both
		// patterns take the message type first and the datastore second.
		if ( tranCode != null && !tranCode.isEmpty() ){
			invocationMessage = MessageFormat.format(GHMessages.IMSDetailsRenderer_invocationWithTran, mt, invocation.get(IMSObservationConstants.PROPERTY_DATASTORE), tranCode);
		} else {
			invocationMessage = MessageFormat.format(GHMessages.IMSDetailsRenderer_invocation, mt, invocation.get(IMSObservationConstants.PROPERTY_DATASTORE));
		}
		return invocationMessage;
	}

	@Override
	public ImageIcon getIcon() {
		return GeneralGUIUtils.getIcon("com.talnoro.ibm.ims.connect", "com/talnoro/ibm/ims/connect/32x32_imsconnect.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
