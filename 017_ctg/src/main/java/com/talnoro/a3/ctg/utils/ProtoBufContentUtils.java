/*
 * Converts in both directions between A3Message objects (a header plus a body) and protobuf
 * CTGRecordedEvent messages. getEventFromMessage copies three header values into the event, then
 * fills either a commarea payload or a channel of containers. getMessageFromEvent works the other
 * way: it rebuilds a body from the channel or the payload, and a header with one labelled field
 * for each optional event field that is set. createErrorData builds an event that carries only
 * error codes. The class keeps no state, and every call works on its own fresh builders and
 * messages.
 */
package com.talnoro.a3.ctg.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.ctg.CTGConstants;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GHException;
import com.google.protobuf.ByteString;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent.Channel;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent.Container;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent.DistributedIdentity;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent.OriginData;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent.Xid;

import java.util.Iterator;
import java.util.List;

public class ProtoBufContentUtils {
    /*
     * Builds a CTGRecordedEvent from the header and body of the given A3Message. The body is treated as a
     * commarea or a channel depending on the message name.
     */
    public static CTGRecordedEvent getEventFromMessage(A3Message a3MessageData) throws GHException{
        CTGRecordedEvent event = null;
        CTGRecordedEvent.Builder eventBuilder = CTGRecordedEvent.newBuilder();
        // Header values are copied whatever the message name is. A name other than "Commarea" or
        // "Channel" (or a null name, which equals() handles without throwing) gives an event with
        // only these header values and no type.
        addHeaderDataIntoEvent(a3MessageData.getHeader(), eventBuilder);
        
        if("Commarea".equals(a3MessageData.getName())){
            addCommareaDataIntoEvent(a3MessageData.getBody(), eventBuilder);
        }else if("Channel".equals(a3MessageData.getName())){
            addChannelDataIntoEvent(a3MessageData.getBody(), eventBuilder);
        }
        
        event = eventBuilder.build();
        
        return event;
    }
    
    /**
     * Builds an A3Message from an event. A channel takes precedence for the body. Without a
     * channel, a set payload length gives a commarea body. With neither, the body stays an empty
     * DefaultMessage.
     */
    public static A3Message getMessageFromEvent (CTGRecordedEvent event) {
        Message aHeader = new DefaultMessage();
        Message aBody = new DefaultMessage();
        if (event.hasChannel()) {
            aBody = buildChannelBody(event);
        } else if (event.hasPayloadLength()) {
            aBody = buildCommareaBody(event);
        }
        
        populateMessageHeader(aHeader, event);
        A3Message message = new A3Message(aHeader, aBody);
        // The name depends only on hasPayloadLength, not on the body chosen above. An event with
        // neither a channel nor a payload length is therefore named "Channel" even though its body
        // is empty.
        if (event.hasPayloadLength()) {
            message.setName("Commarea");
        } else {
            message.setName("Channel");
        }
        return message;
    }

    /**
     * Builds an event that holds only the return code and, when one is given, the abend code; no
     * type or payload is set. The null check matters because protobuf string setters throw
     * NullPointerException on null.
     */
    public static CTGRecordedEvent createErrorData(int cicsRC, String abendCode){
        CTGRecordedEvent event = null;
        CTGRecordedEvent.Builder eventBuilder = CTGRecordedEvent.newBuilder();
        
        eventBuilder.setCicsReturnCode(cicsRC);
        if(abendCode != null){
            eventBuilder.setCicsAbendCode(abendCode);
        }
        
        event = eventBuilder.build();
        
        return event;
    }
    
    /**
     * Produces the body fields name, CCSID and CodePage, then one field per container. Each
     * container field is named after the container and holds a sub-message, with meta type BIT or
     * TEXT. A container of any other type yields an empty sub-message with a null meta type. Any
     * exception inside one container is swallowed, so only that container is dropped and the
     * others are kept.
     */
    private static Message buildChannelBody(CTGRecordedEvent event){
        DefaultMessage body = new DefaultMessage();

        CTGRecordedEvent.Channel channel  = event.getChannel();
        body.add(new DefaultMessageField("name", channel.getName()));
        body.add(new DefaultMessageField("CCSID", channel.getCcsid()));
        body.add(new DefaultMessageField("CodePage", channel.getCodePage()));
        
        List<CTGRecordedEvent.Container> containerList = channel.getContainersList();
        
        for(CTGRecordedEvent.Container container: containerList){
            try{
                DefaultMessage containerField = new DefaultMessage();
                String metaType = null;
                
                // Container type 1 holds bit data, type 2 holds character data
                switch(container.getType()){
                case 1:
                    // A CCSID of 0 is the protobuf default for an unset int, so no CCSID field is
                    // written in that case.
                    if(container.getCcsid() != 0) {
                        containerField.add(new DefaultMessageField("CCSID", container.getCcsid()));
                    }
                    ByteString bs = container.getBitData();
                    byte []data = new byte[0];
                    if(bs != null){
                        data = bs.toByteArray();
                    }
                    containerField.add(new DefaultMessageField("data", data));
                    metaType = "BIT";
                    break;
                case 2:
                    String cd = container.getCharData();
                    if(cd == null){
                        cd = "";
                    }
                    containerField.add(new DefaultMessageField("text", cd));
                    metaType = "TEXT";
                    break;
                default:
                    break;
                }

                // The container name becomes the field name. addChannelDataIntoEvent reads it back
                // through conField.getName().
                DefaultMessageField cf = new DefaultMessageField(container.getName(), containerField);
                cf.setMetaType(metaType);
                
                body.add(cf);
            }catch(Exception ignore){}
            
        }
        
        return body;
    }
    
    /**
     * The array takes its size from the recorded payload length, and Math.max turns a negative
     * length into 0. The stored payload is copied to the start of the array and the rest stays
     * zero, which restores the trailing zeros trimmed by addCommareaDataIntoEvent. For example,
     * length 10 with a 6-byte payload gives bytes 6 to 9 as zero.
     */
    private static Message buildCommareaBody(CTGRecordedEvent event){
        DefaultMessage body = new DefaultMessage();
        
        int length = Math.max(0, event.getPayloadLength());
        byte [] data = new byte[length];
        
        if(event.hasPayload()){
            ByteString bytes = event.getPayload();
            // ByteString.copyTo copies the whole payload. A payload longer than the recorded
            // length would not fit and throws IndexOutOfBoundsException.
            bytes.copyTo(data, 0);
        }
        body.add(new DefaultMessageField("data", data));
        return body;
    }
    
    /**
     * Adds header fields in a fixed order, one for each optional event field that is set, using
     * display labels. DistributedIdentity, OriginData and Xid become nested child messages. Only
     * the labels "CICS Return Code", "CICS Abend Code" and "LUW Token" are read back by
     * addHeaderDataIntoEvent; the others go one way only.
     */
    private static void populateMessageHeader(Message header, CTGRecordedEvent event){
        // An unset payload length reads as 0, so both a zero length and an unset length leave out
        // the "Commarea Length" field.
        int len = event.getPayloadLength();
        if(len > 0){
            header.add(new DefaultMessageField("Commarea Length", len));
        }
        
        if(event.hasProgram()){
            header.add(new DefaultMessageField("Program", event.getProgram()));
        }
        
        if(event.hasTranName()){
            header.add(new DefaultMessageField("Tran Name", event.getTranName()));
        }
        
        if(event.hasTpnName()){
            header.add(new DefaultMessageField("Tpn Name", event.getTpnName()));
        }
        
        if(event.hasLuwToken()){
            // addHeaderDataIntoEvent parses this value back from its string form as an int.
            header.add(new DefaultMessageField("LUW Token", event.getLuwToken()));
        }
        
        if(event.hasCicsAbendCode()){
            header.add(new DefaultMessageField("CICS Abend Code", event.getCicsAbendCode()));
        }
        
        if(event.hasCicsReturnCode()){
            header.add(new DefaultMessageField("CICS Return Code", event.getCicsReturnCode()));
        }
        
        if(event.hasCicsServer()){
            header.add(new DefaultMessageField("CICS Server", event.getCicsServer()));
        }
        
        if(event.hasClientCtgApplid()){
            header.add(new DefaultMessageField("Client CICS TG Applid", event.getClientCtgApplid()));
        }
        
        if(event.hasClientCtgApplidQualifier()){
            header.add(new DefaultMessageField("Client CICS TG Applid Qualifier", event.getClientCtgApplidQualifier()));
        }
        
        if(event.hasClientCtgCorrelator()){
            header.add(new DefaultMessageField("Client CICS TG Correlator", event.getClientCtgCorrelator()));
        }
        
        if(event.hasClientLocation()){
            header.add(new DefaultMessageField("Client Location", event.getClientLocation()));
        }
        
        if(event.hasCtgApplid()){
            header.add(new DefaultMessageField("CICS TG Applid", event.getCtgApplid()));
        }
        
        if(event.hasCtgApplidQualifier()){
            header.add(new DefaultMessageField("CICS TG Applid Qualifier", event.getCtgApplidQualifier()));
        }
        
        if(event.hasCtgCorrelator()){
            header.add(new DefaultMessageField("CICS TG Correlator", event.getCtgCorrelator()));
        }
     
        if(event.hasDistributedIdentity()){
            DistributedIdentity distId = event.getDistributedIdentity();
            
            Message child = new DefaultMessage();
            if(distId.hasDistingishedName()){
                child.add(new DefaultMessageField("Distinguished Name", distId.getDistingishedName()));
            }
            
            if(distId.hasRealmName()){
                child.add(new DefaultMessageField("Realm Name", distId.getRealmName()));
            }
            
            if(distId.hasAuthenticated()){
                child.add(new DefaultMessageField("Authenticated", distId.getAuthenticated()));
            }

            // The value is given the MESSAGE native type explicitly so the field is typed as a
            // nested message. The child is added even when none of its sub-fields are set.
            DefaultMessageField field = new DefaultMessageField();
            field.setName("Distributed Identity");
            field.setValue(child, NativeTypes.MESSAGE.getType());
            header.add(field);
        }
        
        if(event.hasFlowTopology()){
            header.add(new DefaultMessageField("Flow Topology", event.getFlowTopology()));
        }
        
        if(event.hasFlowType()){
            header.add(new DefaultMessageField("Flow Type", event.getFlowType()));
        }
        
        if(event.hasGatewayUrl()){
            header.add(new DefaultMessageField("Gateway URL", event.getGatewayUrl()));
        }
        
        if(event.hasLocation()){
            header.add(new DefaultMessageField("Location", event.getLocation()));
        }
        
        if(event.hasOriginData()){
            OriginData origin = event.getOriginData();
            
            Message child = new DefaultMessage();
            if(origin.hasApplId()){
                child.add(new DefaultMessageField("Appl Id", origin.getApplId()));
            }
            
            if(origin.hasApplIdQualifier()){
                child.add(new DefaultMessageField("Appl Id Qualifier", origin.getApplIdQualifier()));
            }
            
            if(origin.hasClientIPAddr()){
                child.add(new DefaultMessageField("Client IP Addr", origin.getClientIPAddr()));
            }
            
            if(origin.hasClientPort()){
                child.add(new DefaultMessageField("Client Port", origin.getClientPort()));
            }
            
            if(origin.hasIpAddrFamily()){
                child.add(new DefaultMessageField("IP Addr Family", origin.getIpAddrFamily()));
            }
            
            if(origin.hasPrincipalFacilityType()){
                // Protobuf byte fields are turned into plain byte arrays, so the header holds
                // byte[] values rather than ByteString.
                ByteString bs = origin.getPrincipalFacilityType();
                byte [] b = bs.toByteArray();
                child.add(new DefaultMessageField("Principal Facility Type", b));
            }
            
            if(origin.hasStartStck()){
                child.add(new DefaultMessageField("Start Stck", origin.getStartStck()));
            }
            
            if(origin.hasTransGroupId()){
                ByteString bs = origin.getTransGroupId();
                byte [] b = bs.toByteArray();
                child.add(new DefaultMessageField("Trans Group Id", b));
            }
            
            if(origin.hasTransId()){
                child.add(new DefaultMessageField("Trans Id", origin.getTransId()));
            }
            
            if(origin.hasUserId()){
                child.add(new DefaultMessageField("User Id", origin.getUserId()));
            }
            
            DefaultMessageField field = new DefaultMessageField();
            field.setName("Origin Data");
            field.setValue(child, NativeTypes.MESSAGE.getType());
            header.add(field);
        }
        
        if(event.hasRequestReceived()){
            // The raw event value goes unchanged into GHDate.createDateTime; the same applies to
            // the three timestamps below.
            header.add(new DefaultMessageField("Request Received", GHDate.createDateTime(event.getRequestReceived())));
        }
        
        if(event.hasRequestSent()){
            header.add(new DefaultMessageField("Request Sent", GHDate.createDateTime(event.getRequestSent())));
        }
        
        if(event.hasResponseReceived()){
            header.add(new DefaultMessageField("Response Received", GHDate.createDateTime(event.getResponseReceived())));
        }
        
        if(event.hasResponseSent()){
            header.add(new DefaultMessageField("Response Sent", GHDate.createDateTime(event.getResponseSent())));
        }
        
        if(event.hasRetryCount()){
            header.add(new DefaultMessageField("Retry Count", event.getRetryCount()));
        }
        
        if(event.hasServer()){
            header.add(new DefaultMessageField("Server", event.getServer()));
        }
        
        // The label "User Id" also appears inside the "Origin Data" child. The two do not clash
        // because they live in different messages.
        if(event.hasUserid()){
            header.add(new DefaultMessageField("User Id", event.getUserid()));
        }
        
        if(event.hasWireSize()){
            header.add(new DefaultMessageField("Wire Size", event.getWireSize()));
        }
        
        if(event.hasWorkerWaitTime()){
            header.add(new DefaultMessageField("Worker Wait Time", event.getWorkerWaitTime()));
        }
        
        if(event.hasXid()){
            Xid xid = event.getXid();
            
            Message child = new DefaultMessage();
            if(xid.hasBranchQualifier()){
                ByteString bs = xid.getBranchQualifier();
                // Like the other protobuf byte fields, both Xid byte fields are copied into byte
                // arrays.
                byte [] b = bs.toByteArray();
                child.add(new DefaultMessageField("Branch Qualifier", b));
            }
            
            if(xid.hasFormatId()){
                child.add(new DefaultMessageField("Format Id", xid.getFormatId()));
            }
            
            if(xid.hasGlobalTransactionId()){
                ByteString bs = xid.getGlobalTransactionId();
                byte [] b = bs.toByteArray();
                child.add(new DefaultMessageField("Global Transaction Id", b));
            }
            
            DefaultMessageField field = new DefaultMessageField();
            field.setName("Xid");
            field.setValue(child, NativeTypes.MESSAGE.getType());
            header.add(field);
            
        }
    }
    
    /**
     * Reads the three header values as strings. Missing or empty values are skipped. A return code
     * or LUW token that is not a number is ignored without an error: for example "12" sets 12,
     * while "abc" leaves the field unset.
     */
    private static void addHeaderDataIntoEvent(Message header, CTGRecordedEvent.Builder builder){
        String s = CTGConstants.getStringFieldValue(header, "CICS Return Code");
        if(s != null && s.length() > 0){
            try{
                int i = Integer.parseInt(s);
                builder.setCicsReturnCode(i);
            }catch(NumberFormatException ex){}
        }
        
        s = CTGConstants.getStringFieldValue(header, "CICS Abend Code");
        if(s != null && s.length() > 0){
            builder.setCicsAbendCode(s);
        }
        
        s = CTGConstants.getStringFieldValue(header, "LUW Token");
        if(s != null && s.length() > 0){
            try{
                int i = Integer.parseInt(s); 
                builder.setLuwToken(i);
            }catch(NumberFormatException ex){}
        }
    }
    
    /**
     * Records the full length in payloadLength but stores the payload only up to its last non-zero
     * byte. For example, bytes [1,2,0,0] give a length of 4 and a payload of [1,2]. The type is
     * set to RESPONSE even when the formatter returns null.
     */
    private static void addCommareaDataIntoEvent(Message body, CTGRecordedEvent.Builder builder) throws GHException{
        byte[] data = RawByteArrayMessageFormatter.getBytesFromMessageBody(body);

        builder.setType(CTGRecordedEvent.Type.RESPONSE);
        byte[] ca = data;
        if(ca != null){
            int length = ca.length;
            builder.setPayloadLength(length);
            if(length > 0){
                //Trim trailing zero bytes from the commarea
                while(length > 0){
                    // Walks backwards from the end and stops at the first non-zero byte.
                    if(ca[length-1] == 0){
                        length--;
                    }else{
                        break;
                    }
                }
                
                // An all-zero commarea keeps its length but stores no payload. buildCommareaBody
                // then rebuilds it as zeros.
                if(length > 0){
                    ByteString bs = ByteString.copyFrom(ca, 0, length);
                    builder.setPayload(bs);
                }
            }
        }        
    }
    
    /**
     * The body needs a string "name" field. Every field that holds a message becomes one
     * container. A "text" string produces a type 2 character container, and failing that, a "data"
     * byte array produces a type 1 bit container. Any other sub-message aborts the whole
     * conversion with GHException, which differs from buildChannelBody, where a bad container is
     * only skipped.
     */
    private static void addChannelDataIntoEvent(Message body, CTGRecordedEvent.Builder builder) throws GHException{
        MessageField nameField = body.get("name");

        // If the name check below throws, the exception leaves getEventFromMessage, so the builder
        // is never built.
        builder.setType(CTGRecordedEvent.Type.RESPONSE);
        if(nameField == null || nameField.getType() != NativeTypes.STRING.getType()){
            throw new GHException("Missing channel name field");
        }
        Channel.Builder channelBuilder = CTGRecordedEvent.Channel.newBuilder();
        
        channelBuilder.setName((String)nameField.getValue());
        
        Iterator<MessageField> it = body.iterator();
        while(it.hasNext()){
            MessageField conField = it.next();
            // Plain fields such as name, CCSID and CodePage are skipped here. The channel-level
            // CCSID and CodePage therefore do not reach the event.
            if(!conField.containsMessage()){
                continue;
            }
            
            Message conMessage = (Message)conField.getValue();

   
            MessageField text = conMessage.get("text");
            // When a sub-message has both fields, text is checked first and wins. Any CCSID on a
            // text container is not copied.
            if(text != null && text.getType() == NativeTypes.STRING.getType()){
                Container.Builder containerBuilder = CTGRecordedEvent.Container.newBuilder();
                containerBuilder.setName(conField.getName());
                containerBuilder.setType(2);
                String tValue = (String)text.getValue();
                
                containerBuilder.setCharData(tValue);
                
                CTGRecordedEvent.Container container = containerBuilder.build();
                channelBuilder.addContainers(container);
                continue;
            }
            
            MessageField ccsid = conMessage.get("CCSID");

            MessageField data = conMessage.get("data");
            if(data != null && data.getType() == NativeTypes.BYTE_ARRAY.getType()){
                Container.Builder containerBuilder = CTGRecordedEvent.Container.newBuilder();
                containerBuilder.setName(conField.getName());
                containerBuilder.setType(1);
                byte[] bValue = (byte[])data.getValue();
                ByteString bs = ByteString.copyFrom(bValue);
                containerBuilder.setBitData(bs);
                
                // A CCSID is optional, but if present it must have the INT native type; otherwise
                // the whole conversion fails.
                if(ccsid != null){
                    if(ccsid.getType() != NativeTypes.INT.getType()){
                        throw new GHException("CCSID must be an Integer");
                    }else{
                        containerBuilder.setCcsid((Integer)ccsid.getValue());
                    }
                }
                
                CTGRecordedEvent.Container container = containerBuilder.build();
                channelBuilder.addContainers(container);
                continue;
            }
            // An empty sub-message, such as the one buildChannelBody makes for a container of
            // unknown type, reaches this line and throws.
            throw new GHException("No data or text fields of the correct type found in the channel");
        }
        
        // The channel is attached only after every container has converted, so a failure never
        // leaves a partial channel on the builder.
        Channel pbChannel = channelBuilder.build();
        builder.setChannel(pbChannel);
        
    }
}
