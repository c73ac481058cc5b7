/*
 * Creates tag-aware Editor fields for integers, doubles, shorts, unsigned shorts, single-line text
 * and text areas, and each field exposes its value as a String.
 */
package com.ibm.rational.rit.spi.transport.preferences;

public interface TagFieldEditorFactory 
{

	public abstract Editor createTagAwareIntegerTextField();

	public abstract Editor createTagAwareDoubleTextField();

	public abstract Editor createTagAwareUnsignedShortTextField();

	public abstract Editor createTagAwareShortTextField();

	public abstract Editor createTagAwareTextField();

	public abstract Editor createTagAwareTextArea();

	
}
