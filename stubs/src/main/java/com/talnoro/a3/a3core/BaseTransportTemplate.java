/*
 * Stand-in for the host's transport template base class that the JMS templates extend: the
 * defaults of AbstractTransportTemplate.
 */
package com.talnoro.a3.a3core;

public abstract class BaseTransportTemplate extends AbstractTransportTemplate {

    // Member added for 014's integration server: the newer API's mapping of a
    // publisher's header tree, through the older mapping of its message.
    public static void mapPubToSub(TransportTemplate.TransportMapperUtils utils, com.talnoro.a3.a3utils.MessageFieldNode source,
            com.talnoro.config.Config target) {
        Object value = com.talnoro.a3.a3utils.MessageFieldConversionUtils.createMessageField(source).getValue();
        utils.mapPubToSub((Message) value, target);
    }
}
