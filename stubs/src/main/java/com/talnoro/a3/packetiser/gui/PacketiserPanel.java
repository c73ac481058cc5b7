/*
 * Stand-in for the host's packetiser settings panel: a JPanel that reads the settings into a
 * packetiser and applies a packetiser's settings to its fields.
 */
package com.talnoro.a3.packetiser.gui;

import javax.swing.JPanel;

public abstract class PacketiserPanel<T> extends JPanel {

    protected abstract T getPacketiserSettings();

    protected abstract void setPacketiserSettings(T packetiserSettings);

    /** The settings the panel holds, as a packetiser. */
    public T getSettings() {
        return getPacketiserSettings();
    }
}
