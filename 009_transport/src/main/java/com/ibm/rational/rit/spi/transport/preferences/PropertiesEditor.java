package com.ibm.rational.rit.spi.transport.preferences;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Callers hear about edits by adding a PropertiesEditedListener.
 */
public interface PropertiesEditor 
{


	/**
	 * Retrieves the component for the editor.
	 * @return the editor component
	 */
	JComponent getEditorComponent();
	
	/**
	 * Retrieve the property names and values from the editor.
	 * @return a map of property names to values.
	 */
	Map<String,String> getValues();
	
	
	/**
	 * Set a property value in the editor.
	 * @param name name of the property
	 * @param value value of the property
	 */
	void setValue(String name, String value);
	
	void addPropertiesEditedListener(PropertiesEditedListener listener);
	
	void removePropertiesEditedListener(PropertiesEditedListener listener);
}
