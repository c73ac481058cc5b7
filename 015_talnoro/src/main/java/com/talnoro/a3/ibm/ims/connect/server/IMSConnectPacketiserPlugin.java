/*
 * Plugs an IMS Connect packetiser into the packetiser framework by supplying its type key, a
 * localized display name, a settings panel and new packetiser instances.
 */
package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPluginBase;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;
import com.talnoro.ibm.ims.connect.nls.GHMessages;

public class IMSConnectPacketiserPlugin extends PacketiserPluginBase {

    @Override
    public String getFactoryType() {
        return "IMS Connect";
    }

    @Override
    public String getLocalizedTypeDisplayName() {
        return GHMessages.IMSConnectPacketiserPlugin_displayName;
    }

    @Override
    public PacketiserPanel<IMSConnectPacketiser> getConfigPanel(Config packetiserNode) {
        // The panel has no editable settings: reading them always yields a default
        // IMSConnectPacketiser, and writing discards the value it is given.
        return new PacketiserPanel<IMSConnectPacketiser>() {
            @Override
            protected IMSConnectPacketiser getPacketiserSettings() {
                return new IMSConnectPacketiser();
            }

            @Override
            protected void setPacketiserSettings(IMSConnectPacketiser packetiserSettings) {
                // no settings to apply
            }
        };
    }

    @Override
    public Packetiser createPacketiser() {
        // Each call builds a separate default instance, so the packetisers this plugin hands out
        // share no state.
        return new IMSConnectPacketiser();
    }
}
