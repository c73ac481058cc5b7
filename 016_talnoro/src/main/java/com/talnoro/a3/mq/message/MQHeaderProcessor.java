package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.a3.mq.utils.MessageProperties;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will safely handle the compilation and decompilation of MQ Headers.
 */
public class MQHeaderProcessor {

    /**
     * Compiles the internal message into an actual MQMessage object.
     *
     * @param msgHeader A3 Message from which MQ header information will be gathered.
     * @return Actual MQMessage, ready for sending (or at least for having 'put' called
     * upon it)
     */
    public static MQMessage compile( Message msgHeader ) {

        // Create the MQ Message object
        MQMessage mqMsg = new MQMessage();

        // A null header yields an MQMessage holding only its default descriptor values; each group
        // is optional, and an absent one leaves the matching MQMessage fields untouched.
        if ( msgHeader != null ) {
            MessageField tempField = msgHeader.getChild( "GrpCoherence" );
            if ( tempField != null ) {
                // The group field's value is cast to Message, so a group child holding any other
                // type fails here with ClassCastException.
                Message grpCoherence = (Message) tempField.getValue();
                X_compileCoherence( mqMsg, grpCoherence );
            }

            tempField = msgHeader.getChild( "GrpConfig" );
            if ( tempField != null ) {
                Message grpConfig = (Message) tempField.getValue();
                X_compileConfig( mqMsg, grpConfig );
            }

            tempField = msgHeader.getChild( "GrpReport" );
            if ( tempField != null ) {
                Message grpReport = (Message) tempField.getValue();
                X_compileReport( mqMsg, grpReport );
            }

            tempField = msgHeader.getChild( "GrpIdentContext" );
            if ( tempField != null ) {
                Message grpIdentCtx = (Message) tempField.getValue();
                X_compileIdentContext( mqMsg, grpIdentCtx );
            }

            tempField = msgHeader.getChild( "GrpOriginContext" );
            if ( tempField != null ) {
                Message grpOriginCtx = (Message) tempField.getValue();
                X_compileOriginContext( mqMsg, grpOriginCtx );
            }

            // Properties are applied after the descriptor groups, and unlike them a failure here
            // can escape compile as a RuntimeException, as described in X_compileProperties.
            tempField = msgHeader.getChild( "Properties" );
            if ( tempField != null ) {
                Message grpOriginCtx = (Message) tempField.getValue();
                X_compileProperties( mqMsg, grpOriginCtx );
            }
        }

        return mqMsg;
    }

    /**
     * Populates an existing A3 message with header information taken from the MQMsg parameter.
     *
     * @param mqMsg   An MQ Message from which the MQ Header information will be extracted.
     * @param header The structure to which the header information will be decompiled.
     */
    public static void decompile( MQMessage mqMsg, Message header ) throws GHException {

        // Only the MQMessage is checked; header must also be non-null because every group is added
        // to it.
        if ( mqMsg == null )
            throw new GHException( "MQMessage argument cannot be null" );

        // X_decompileConfig removes the dataPortionFormat field from the header.
        header.add( X_decompileCoherence( mqMsg ) );
        // Passing header lets the config group take over a dataPortionFormat supplied at the top
        // level by the caller, so after this call that field lives only inside GrpConfig.
        header.add( X_decompileConfig( mqMsg, header ) );
        header.add( X_decompileReporting( mqMsg ) );
        header.add( X_decompileIdentContext( mqMsg ) );
        header.add( X_decompileOriginContext( mqMsg ) );
        // The properties helper adds to header itself instead of returning a field, because it
        // omits the group entirely when no property could be read.
        X_decompileProperties( header, mqMsg );
    }


    /**
     * For each field in the Coherence Group, we check if it exists, and if so, set the correct attribute in
     * the MQMessage object.
     *
     * @param p_mqMsg   The target MQ Message object.
     * @param p_grpData The data from which the MQ Header information is extracted.
     */
    private static void X_compileCoherence( MQMessage p_mqMsg, Message p_grpData ) {

        // Each child is looked up once; a missing child leaves the MQMessage's field at whatever
        // value it already holds.
        final MessageField msgId = p_grpData.getChild( "msgId" );
        final MessageField correlId = p_grpData.getChild( "correlId" );
        final MessageField groupId = p_grpData.getChild( "grpId" );
        final MessageField msgType = p_grpData.getChild( "msgType" );
        final MessageField msgSeqNum = p_grpData.getChild( "msgSeqNum" );
        final MessageField offset = p_grpData.getChild( "offset" );
        final MessageField origLength = p_grpData.getChild( "origLength" );

        // Then assign to the corresponding fields in the MQMessage object.
        // These happen to be directly accessible.
        if ( msgId != null )
            p_mqMsg.messageId = (byte[]) msgId.getValue();
        // The three id fields take a present child's value as is, even null, while the int fields
        // below also require a non-null value because unboxing null would throw.
        if ( correlId != null )
            p_mqMsg.correlationId = (byte[]) correlId.getValue();
        if ( groupId != null )
            p_mqMsg.groupId = (byte[]) groupId.getValue();
        // Integer values must really be Integer instances; a Long or String stored here fails the
        // cast with ClassCastException.
        if ( msgType != null && msgType.getValue() != null )
            p_mqMsg.messageType = ( (Integer) msgType.getValue() ).intValue();
        if ( msgSeqNum != null && msgSeqNum.getValue() != null )
            p_mqMsg.messageSequenceNumber = ( (Integer) msgSeqNum.getValue() ).intValue();
        if ( offset != null && offset.getValue() != null )
            p_mqMsg.offset = ( (Integer) offset.getValue() ).intValue();
        if ( origLength != null && origLength.getValue() != null )
            p_mqMsg.originalLength = ( (Integer) origLength.getValue() ).intValue();
    }


    /**
     * This will handle recompilation of the Config Header Group.
     *
     * @param p_mqMsg   The target MQMessage object
     * @param p_grpData The data from which the MQMessage object header information is read.
     */
    private static void X_compileConfig( MQMessage p_mqMsg, Message p_grpData ) {
        final MessageField encoding = p_grpData.getChild( "encoding" );
        final MessageField charSet = p_grpData.getChild( "charSet" );
        final MessageField format = p_grpData.getChild( "format" );
        final MessageField priority = p_grpData.getChild( "priority" );
        final MessageField persistence = p_grpData.getChild( "persistence" );
        final MessageField msgFlags = p_grpData.getChild( "msgFlags" );

        if ( encoding != null && encoding.getValue() != null )
            p_mqMsg.encoding = ( (Integer) encoding.getValue() ).intValue();
        if ( charSet != null && charSet.getValue() != null )
            p_mqMsg.characterSet = ( (Integer) charSet.getValue() ).intValue();
        // Only format rejects the empty string, so an empty format in the group leaves the
        // MQMessage's own format in place.
        if ( format != null && !"".equals( format.getValue() ) )
            p_mqMsg.format = (String) format.getValue();
        if ( priority != null && priority.getValue() != null )
            p_mqMsg.priority = ( (Integer) priority.getValue() ).intValue();
        if ( persistence != null && persistence.getValue() != null )
            p_mqMsg.persistence = ( (Integer) persistence.getValue() ).intValue();
        if ( msgFlags != null && msgFlags.getValue() != null )
            p_mqMsg.messageFlags = ( (Integer) msgFlags.getValue() ).intValue();
    }

    /**
     * Copies the identity-context group; userId and appIdData are assigned whenever the child
     * exists, even when its value is null.
     */
    private static void X_compileIdentContext( MQMessage p_mqMsg, Message p_grpData ) {

        final MessageField userId = p_grpData.getChild( "userId" );
        final MessageField accToken = p_grpData.getChild( "accountingToken" );
        final MessageField appIdData = p_grpData.getChild( "appIdData" );

        if ( userId != null )
            p_mqMsg.userId = (String) userId.getValue();

        if ( accToken != null ) {
            byte[] accTokenValue = null;
            if ( accToken.getValue() instanceof String )
                accTokenValue = GeneralUtils.convertHexStringToBytes( (String) accToken.getValue() );
            else
                accTokenValue = (byte[]) accToken.getValue();

            p_mqMsg.accountingToken = accTokenValue;
        }

        if ( appIdData != null )
            p_mqMsg.applicationIdData = (String) appIdData.getValue();
    }

    private static void X_compileOriginContext( MQMessage p_mqMsg, Message p_grpData ) {

        final MessageField putAppType = p_grpData.getChild( "putAppType" );
        final MessageField putAppName = p_grpData.getChild( "putAppName" );
        final MessageField putDateTime = p_grpData.getChild( "putDatTime" );
        final MessageField appOriginData = p_grpData.getChild( "appOriginData" );

        if ( putAppType != null && putAppType.getValue() != null )
            p_mqMsg.putApplicationType = ( (Integer) putAppType.getValue() ).intValue();
        if ( putAppName != null )
            p_mqMsg.putApplicationName = (String) putAppName.getValue();
        if ( putDateTime != null && putDateTime.getValue() != null ) {
            // MQMessage.putDateTime holds a calendar, so the Date is wrapped in a new
            // GregorianCalendar; the instant is kept and only the calendar's default time zone is
            // added.
            GregorianCalendar d = new GregorianCalendar();
            d.setTime( (Date) putDateTime.getValue() );
            p_mqMsg.putDateTime = d;
        }
        if ( appOriginData != null )
            p_mqMsg.applicationOriginData = (String) appOriginData.getValue();
    }


    private static void X_compileReport( MQMessage p_mqMsg, Message p_grpData ) {

        final MessageField reportFlags   = p_grpData.getChild( "report" );
        final MessageField expiry        = p_grpData.getChild( "expiry" );
        final MessageField feedback      = p_grpData.getChild( "feedback" );
        final MessageField backoutCount  = p_grpData.getChild( "backedOut" );
        final MessageField replyQueue    = p_grpData.getChild( "replyQueue" );
        final MessageField replyQueueMgr = p_grpData.getChild( "replyQueueMgr" );

        if ( reportFlags != null && reportFlags.getValue() != null)
            p_mqMsg.report = ((Integer) reportFlags.getValue()).intValue();
        if ( expiry != null && expiry.getValue() != null)
            p_mqMsg.expiry = ((Integer) expiry.getValue()).intValue();
        if ( feedback != null && feedback.getValue() != null)
            p_mqMsg.feedback = ((Integer) feedback.getValue()).intValue();
        if ( backoutCount != null && backoutCount.getValue() != null)
            p_mqMsg.backoutCount = ((Integer) backoutCount.getValue()).intValue();
        if ( replyQueue != null)
            p_mqMsg.replyToQueueName = (String) replyQueue.getValue() ;
        if ( replyQueueMgr != null)
            p_mqMsg.replyToQueueManagerName = (String) replyQueueMgr.getValue();
    }


    /**
     * Sets each child of the Properties group as an MQ message property named after the field, in
     * index order.
     */
    private static void X_compileProperties( MQMessage mqMsg, Message properties ) {
        for( int i=0; i < properties.size(); i++ ) {
            MessageField mf = (MessageField) properties.get( i );
            if( mf != null ) {
                try {
                    MessageProperties.setObjectProperty( mqMsg, mf.getName(), mf.getValue() );
                } catch( MQException e ) {
                    // An MQException with reason code 2471 is only logged as a warning and the
                    // loop moves on to the next property; any other reason code, or any non-MQ
                    // exception, aborts compile with a RuntimeException that names the property.
                    if( e.reasonCode != 2471 )
                        throw new RuntimeException( "Unable to set property " + mf.getName() + " - " + MQErrorMapper.map( e ), e );
                    Logger.getLogger( MQHeaderProcessor.class.getName() ).log( Level.WARNING, "Unable to set property " + mf.getName() + " - " + MQErrorMapper.map( e ), e );
                } catch( Exception e ) {
                    throw new RuntimeException( "Unable to set property " + mf.getName() + " - " + e.getMessage(), e );
                }
            }
        }
    }


    /**
     * Decompiles the Group:Coherence MQHeader.
     *
     * @param p_mqMsg The source MQ Message
     * @return The coherence group in an A3Message field
     */
    private static MessageField X_decompileCoherence( MQMessage p_mqMsg ) {
        // Every field is copied unconditionally, so the group always has all seven children even
        // when the MQMessage holds defaults; int values are autoboxed to Integer, which is what
        // X_compileCoherence casts back.
        final DefaultMessage msg = new DefaultMessage();
        msg.add( new MessageField( "msgId", p_mqMsg.messageId ) );
        msg.add( new MessageField( "correlId", p_mqMsg.correlationId ) );
        msg.add( new MessageField( "grpId", p_mqMsg.groupId ) );
        msg.add( new MessageField( "msgType", p_mqMsg.messageType ) );
        msg.add( new MessageField( "msgSeqNum", p_mqMsg.messageSequenceNumber ) );
        msg.add( new MessageField( "offset", p_mqMsg.offset ) );
        msg.add( new MessageField( "origLength", p_mqMsg.originalLength ) );

        return new MessageField( "GrpCoherence", msg );
    }


    private static MessageField X_decompileConfig( MQMessage p_mqMsg, Message header ) {

        final DefaultMessage msg = new DefaultMessage();
        msg.add( new MessageField( "encoding", p_mqMsg.encoding ) );
        msg.add( new MessageField( "charSet", p_mqMsg.characterSet ) );
        msg.add( new MessageField( "format", p_mqMsg.format ) );

        // A top-level dataPortionFormat in header is removed there and re-added inside GrpConfig,
        // placed after format and before priority.
        final MessageField dataPortionFormat = header.remove( "dataPortionFormat" );
        String dataPortionFormatValue = null;
        if ( dataPortionFormat != null ) {
            // Only a STRING-typed value is carried over; a field of any other type still becomes a
            // dataPortionFormat child, but with a null value.
            if ( dataPortionFormat.getType() == NativeTypes.STRING.getType() )
                dataPortionFormatValue = (String) dataPortionFormat.getValue();
            msg.add( new MessageField( "dataPortionFormat", dataPortionFormatValue ) );
        }

        msg.add( new MessageField( "priority", p_mqMsg.priority ) );
        msg.add( new MessageField( "persistence", p_mqMsg.persistence ) );
        msg.add( new MessageField( "msgFlags", p_mqMsg.messageFlags ) );

        return new MessageField( "GrpConfig", msg );
    }


    private static MessageField X_decompileIdentContext( MQMessage p_mqMsg ) {

        final DefaultMessage msg = new DefaultMessage();
        msg.add( new MessageField( "userId", p_mqMsg.userId ) );
        msg.add( new MessageField( "accountingToken", p_mqMsg.accountingToken ) );
        msg.add( new MessageField( "appIdData", p_mqMsg.applicationIdData ) );

        return new MessageField( "GrpIdentContext", msg );
    }


    private static MessageField X_decompileOriginContext( MQMessage p_mqMsg ) {
        final DefaultMessage msg = new DefaultMessage();
        msg.add( new MessageField( "putAppType", p_mqMsg.putApplicationType ) );
        msg.add( new MessageField( "putAppName", p_mqMsg.putApplicationName ) );
        GregorianCalendar putDateTime = p_mqMsg.putDateTime;
        if(putDateTime==null){
        	// use the current date as the put date if it is unspecified
        	putDateTime = new GregorianCalendar();
        }
		// The timestamp is stored as a Date with an explicit DATETIME type, which is what
		// X_compileOriginContext casts back to Date.
		msg.add(new MessageField("putDatTime", putDateTime.getTime(), NativeTypes.DATETIME.getType()));
        msg.add( new MessageField( "appOriginData", p_mqMsg.applicationOriginData ) );

        return new MessageField( "GrpOriginContext", msg );
    }
    
    private static void X_decompileProperties( Message header, MQMessage mqMsg ) {
        final DefaultMessage msg = new DefaultMessage();
        try {
            // Enumerates every property name matching the wildcard %; an MQException from the
            // enumeration itself is swallowed below and leaves the group empty.
            for( Enumeration<String> names = MessageProperties.getPropertyNames( mqMsg, "%" ); names.hasMoreElements();  ) {
                String name = names.nextElement();
                try {
                    // A property that fails to read is logged and skipped, so one unreadable
                    // property does not drop the rest.
                    final Object value = MessageProperties.getObjectProperty( mqMsg, name );
                    // The type label comes from the value's runtime class; for example an Integer
                    // value yields the label Integer.
                    MessageField mf = new MessageField( name, value, X_getMetaTypeForObjectType( value ) );
                    msg.add( mf );
                } catch( MQException e ) {
                    Logger.getLogger( MQHeaderProcessor.class.getName() ).log( Level.WARNING, "Unable to process header: " + name + " -> " + MQErrorMapper.map( e ) );
                }
            }
        } catch( MQException e ) {
            // no names, so does nothing.
        }
        
        // An empty group is not added, so a message without readable properties has no Properties
        // child at all.
        if( msg.size() > 0 )
            header.add( new MessageField( "Properties", msg ) );
    }


    /**
     * Maps boxed primitives and byte arrays to type labels by instanceof checks in order; anything
     * else, including null, a String or a Character, falls through to String.
     */
    private static String X_getMetaTypeForObjectType( final Object value ) {
        if( value instanceof Boolean )
            return "Boolean";
        if( value instanceof Byte )
            return "Byte";
        if( value instanceof byte[] )
            return "ByteArray";
        if( value instanceof Double )
            return "Double";
        if( value instanceof Float )
            return "Float";
        if( value instanceof Integer )
            return "Integer";
        if( value instanceof Long )
            return "Long";
        if( value instanceof Short )
            return "Short";
        return "String";
    }


    /**
     * All six fields are copied unconditionally as Integers or Strings, giving the same child
     * names that X_compileReport reads.
     */
    private static MessageField X_decompileReporting( MQMessage p_mqMsg ) {
        final DefaultMessage msg = new DefaultMessage();
        msg.add( new MessageField( "report", p_mqMsg.report ) );
        msg.add( new MessageField( "expiry", p_mqMsg.expiry ) );
        msg.add( new MessageField( "feedback", p_mqMsg.feedback ) );
        msg.add( new MessageField( "backedOut", p_mqMsg.backoutCount ) );
        // The reply queue and queue-manager names are trimmed of surrounding blanks before they
        // are stored.
        msg.add( new MessageField( "replyQueue", p_mqMsg.replyToQueueName.trim() ) );
        msg.add( new MessageField( "replyQueueMgr", p_mqMsg.replyToQueueManagerName.trim() ) );

        return new MessageField( "GrpReport", msg );
    }


}
