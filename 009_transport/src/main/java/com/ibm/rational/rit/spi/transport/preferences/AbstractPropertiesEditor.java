/*
 * A base class for PropertiesEditor implementations that keeps the listener registry and lets
 * subclasses notify every registered listener through firePropertiesEdited.
 */
package com.ibm.rational.rit.spi.transport.preferences;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPropertiesEditor implements PropertiesEditor
{

	/**
	 * The copy-on-write list lets listeners be added or removed while a notification is running,
	 * because iteration works on a snapshot and so raises no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<PropertiesEditedListener> listeners = new CopyOnWriteArrayList<PropertiesEditedListener>(); 

	public void addPropertiesEditedListener(PropertiesEditedListener listener)
	{
		this.listeners.add(listener);
	}

	public void removePropertiesEditedListener(PropertiesEditedListener listener)
	{
		this.listeners.remove(listener);
	}

	protected void firePropertiesEdited()
	{
		for (PropertiesEditedListener l : this.listeners)
		{
			l.propertiesEdited();
		}
	}

}
