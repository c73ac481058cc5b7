/*
 * Gives the editor the description, display names, new-item text, group and icon path for the
 * WMISServiceComponent resource type.
 */
package com.talnoro.a3.wmis.component;

import com.talnoro.a3.wmis.WMISTransportTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.wm.nls.GHMessages;

/**
 * A descriptor that describes the nature of the {@link WMISServiceComponent}
 * resource type.
*/
public class WMISServiceComponentEditableResourceDescriptor implements EditableResourceTypeDescriptor {

  @Override
  public String getDisplayDescription() {
    // The description comes from the transport template constant rather than from the message
    // bundle used for the other labels.
    return WMISTransportTemplate.LOGICAL_TRANSPORT_DESCRIPTION;
  }

  @Override
  public String getDisplayType() {
    return GHMessages.WMISServiceComponentEditableResourceDescriptor_webMethodsIntegrationServerDomain;
  }

  @Override
  public String getDisplayTypeForTitle() {
    // The title reuses the display type, so the two always match.
    return getDisplayType();
  }

  @Override
  public String getNewItemText() {
    return GHMessages.WMISServiceComponentEditableResourceDescriptor_webMethodsIntegrationServerDomainNewText;
  }

  @Override
  public String getGroupName() {
    return "Transports";
  }

  @Override
  public String getIconURL() {
    return "com/talnoro/wm/images/16x16_wmintegrationserverdomain.png";
  }
}
