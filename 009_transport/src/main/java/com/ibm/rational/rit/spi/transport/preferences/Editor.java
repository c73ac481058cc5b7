package com.ibm.rational.rit.spi.transport.preferences;

import javax.swing.JComponent;

/**
 * The same editor can be read, set and shown as a Swing component.
 */
public interface Editor
{
	

	
	/**
	 * Return the currently entered value.
	 * @return the currently edited value.
	 */
	String getValue();
	
	/**
	 * Sets the value to be used in the editor.
	 * @param value the value to set in the editor.
	 */
	void setValue(String value);

	/**
	 * Gets the JComponent that presents the editor.
	 * @return the editor component.
	 */
	JComponent getEditorComponent();
	
}
