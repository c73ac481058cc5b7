/*
 * A callback invoked by AbstractPropertiesEditor.firePropertiesEdited after properties have been
 * edited.
 */
package com.ibm.rational.rit.spi.transport.preferences;

public interface PropertiesEditedListener 
{

	void propertiesEdited();
	
}
