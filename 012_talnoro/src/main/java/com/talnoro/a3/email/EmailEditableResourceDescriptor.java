/*
 * Supplies the texts, group and icon under which the email transport appears as an editable
 * resource type. The title text reuses the display type. Every text except the fixed "Transports"
 * group comes from GHMessages.
 */
package com.talnoro.a3.email;

import com.talnoro.email.nls.GHMessages;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class EmailEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	public static String iconPath = "com/talnoro/files/document_text16.png";
	
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.EmailEditableResourceDescriptor_configPropertiesForProcessEmail;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.EmailEditableResourceDescriptor_emailContent;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.EmailEditableResourceDescriptor_emailContentNewText;
	}

	@Override
	public String getGroupName() {
		return "Transports";
	}
	
	@Override
	public String getIconURL() {
		return iconPath;
	}

}
