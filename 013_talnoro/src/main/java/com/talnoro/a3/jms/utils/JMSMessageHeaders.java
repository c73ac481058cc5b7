/*
 * Holds the JMS header settings for one message and copies them to and from the named child fields
 * of an a3core Message. setFromMessage reads each child, such as "JMSPriority", into locals and
 * assigns all fields only at the end. A GHException thrown part way through therefore leaves the
 * object unchanged. getMessage writes each value back: it updates a child in place when one exists
 * and adds a new child otherwise. It uses value types that the casts and parsing in setFromMessage
 * accept.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import javax.jms.DeliveryMode;

public class JMSMessageHeaders 
{
	/**
	 * Empty until set. setFromMessage sets it to null when the header has no JMSDestination child.
	 */
	private String	m_destinationName		= "";
	private String  m_replyDestinationName	= "";
	/**
	 * A javax.jms.DeliveryMode constant. getMessage writes nothing for it when it is -1.
	 */
	private int		m_deliveryMode			= DeliveryMode.PERSISTENT;
	private	int		m_priority				= 0;
	/**
	 * Kept as the text read from the header; nothing in this class parses it as a number.
	 */
	private String	m_timeToLive			= "";
	private String	m_type					= "";
	private String	m_correlationId			= "";
	/**
	 * Returned by both isCreateTemporaryDestination and isCreateTemporary.
	 */
	private boolean m_isCreateTemporary		= false;
	/**
	 * Destination type as text; getDestinationTypeInt converts it through
	 * JMSDestinationType.toInt.
	 */
	private String  m_destinationType		= "";
	private String m_messageId = "";

	public JMSMessageHeaders(){}

	/**
	 * Throws GHException under the same conditions as setFromMessage.
	 */
	public JMSMessageHeaders( Message header )
	throws GHException
	{
		setFromMessage( header );
	}


	public int getDeliveryMode()
	{
		return m_deliveryMode;
	}


	public String getCorrelationId()
	{
		return m_correlationId;
	}


	public String getType()
	{
		return m_type;
	}


	public int getPriority()
	{
		return m_priority;
	}


	public String getTimeToLive()
	{
		return m_timeToLive;
	}

	/**
	 * @return Returns the m_isCreateTemporaryDestination.
	 */
	public boolean isCreateTemporaryDestination() {
		return m_isCreateTemporary;
	}

	public String getDestinationName() {
		return m_destinationName;
	}

	public String getReplyDestinationName()
	{
		return m_replyDestinationName;
	}

	/**
	 * @return Returns the destination type.
	 */
	public String getDestinationType() {
		return m_destinationType;
	}

	public int getDestinationTypeInt() {
		return JMSDestinationType.toInt( m_destinationType );
	}

	/**
	 * @return Returns the isCreateTemporary.
	 */
	public boolean isCreateTemporary() {
		return m_isCreateTemporary;
	}


	/**
	 * @return Returns the messageId.
	 */
	public String getMessageId() {
		return m_messageId;
	}


	public void setCreateTemporary( boolean isCreateTemporary ) {
		m_isCreateTemporary = isCreateTemporary;
	}


	public void setCorrelationId( String correlationId ) {
		m_correlationId = correlationId;
	}


	public void setDeliveryMode( int deliveryMode ) {
		m_deliveryMode = deliveryMode;
	}


	public void setDestinationName( String destinationName ) {
		this.m_destinationName = destinationName;
	}


	public void setDestinationType( String destinationType ) {
		this.m_destinationType = destinationType;
	}


	public void setPriority( int priority ) {
		m_priority = priority;
	}


	public void setReplyDestinationName( String replyDestinationName ) {
		this.m_replyDestinationName = replyDestinationName;
	}


	public void setTimeToLive( String timeToLive ) {
		m_timeToLive = timeToLive;
	}


	public void setType( String type ) {
		m_type = type;
	}

	public void setMessageId(String messageId) {
		m_messageId = messageId;
	}

	/**
	 * header must be non-null, because its getChild is called directly. Absent children keep the
	 * defaults declared in the locals below, not the current field values.
	 */
	public void setFromMessage( Message header )
	throws GHException {
		// Starts as null rather than empty, so a header without JMSDestination sets the
		// destination name to null.
		String destinationName = null;
		int deliveryMode = DeliveryMode.PERSISTENT;
		int priority = 0;
		String timeToLive = "";
		String replyTo = null;
		boolean temporaryDestination = false;
		String type = "";
		String correlationId = "";
		String messageId = "";

		Message headerFields = header;

		MessageField destinationField = null;
		try {
			// Any failure while reading the destination is reported as GHException before any
			// field has changed.
			destinationField = headerFields.getChild("JMSDestination");
			if (destinationField != null) {
				destinationName = String.valueOf( destinationField.getValue() );
			}
		}
		catch (Exception e) {
			throw new GHException(GHMessages.JMSMessageHeaders_invalidDestinationNameException);
		}

		String destinationType = "";
		// Not wrapped in a try. An Integer value is converted with JMSDestinationType.toString, a
		// String is used as it is, and any other value type leaves the type empty.
		MessageField destTypeField = headerFields.getChild("JMSDestinationType");
		if (destTypeField != null) {
			if( destTypeField.getValue() instanceof Integer )
				destinationType = JMSDestinationType.toString( ((Integer)destTypeField.getValue()).intValue() );
			else if( destTypeField.getValue() instanceof String )
				destinationType = (String)destTypeField.getValue();
		}

		try {
			MessageField deliveryModeField = headerFields.getChild("JMSDeliveryMode");
			if (deliveryModeField != null) {
				// The value must be an Integer. A null value or any other type makes the cast
				// fail, and the mode falls back to PERSISTENT instead of raising an error.
				deliveryMode = ((Integer) deliveryModeField.getValue()).intValue();
			}
		}
		catch (Exception e) {
			deliveryMode = DeliveryMode.PERSISTENT;
		}

		try {
			MessageField priorityField = headerFields.getChild("JMSPriority");
			if (priorityField != null) {
				// Any value type is read through its text form. For example, "7" or Integer 7
				// gives 7, empty text keeps 0, and text such as "high" raises the priority
				// GHException.
				String val = String.valueOf( priorityField.getValue() );
				if (val != null && val.length() > 0) {
					priority = Integer.parseInt(val);
				}
			}
		}
		catch (Exception e) {
			throw new GHException(GHMessages.JMSMessageHeaders_priorityMustBeException);
		}

		try {
			MessageField timeToLiveField = headerFields.getChild("JMSTimeToLive");
			if (timeToLiveField != null) {
				// Copied as text with no numeric check; an absent child keeps the empty default.
				timeToLive = String.valueOf( timeToLiveField.getValue() );
			}
		}
		catch (Exception e) {
			throw new GHException(GHMessages.JMSMessageHeaders_timeToLiveMustBeException);
		}

		try {
			MessageField typeField = headerFields.getChild("JMSType");
			// A present child with a null value keeps the type empty; the correlation ID below
			// follows the same rule.
			if ((typeField != null) && (typeField.getValue() != null)) {
				type = String.valueOf( typeField.getValue() );
			}
		}
		catch (Exception e) { type = ""; }

		try {
			MessageField correlationIdField = headerFields.getChild("JMSCorrelationID");
			if ((correlationIdField != null) && (correlationIdField.getValue() != null)) {
				correlationId = String.valueOf( correlationIdField.getValue() );
			}
		}
		catch (Exception e) { correlationId = ""; }

		try {
			MessageField replyToField = headerFields.getChild("JMSReply-To");
			if (replyToField != null) {
				// An absent child leaves the reply destination null.
				replyTo = String.valueOf( replyToField.getValue() );
			}
		}
		catch (Exception e) { replyTo = null; }

		try {
			MessageField messageIdField = headerFields.getChild("JMSMessageID");
			if (messageIdField != null) {
				messageId = String.valueOf( messageIdField.getValue() );
			}
		}
		catch (Exception e) { }

		try {
			MessageField useTemp = headerFields.getChild("JMSUseTemporary");
			if (useTemp != null) {
				// The cast requires a String: "TRUE" in any case gives true and any other text
				// gives false. A non-String value, such as a Boolean, fails the cast and also
				// gives false.
				String val = (String)useTemp.getValue();
				temporaryDestination = val != null && val.equalsIgnoreCase("true");
			}
		}
		catch (Exception e)
		{
			temporaryDestination = false;
		}

		// Every field is assigned here together, only after all the reads above have finished.
		m_destinationName		=	destinationName;
		m_replyDestinationName	=	replyTo;
		m_priority				=	priority;
		m_timeToLive			=	timeToLive;
		m_deliveryMode			=	deliveryMode;
		m_isCreateTemporary		=	temporaryDestination;
		m_correlationId			=	correlationId;
		m_type					=	type;
		m_destinationType		=	destinationType;
		m_messageId = messageId;
	}


	/**
	 * Writes this object's values into message in place and returns nothing. The destination type
	 * is written only when showDestinationType is true.
	 */
	public void getMessage( Message message, boolean showDestinationType )
	{
		// Force the addition of JMSUseTemporary
		message.remove("JMSUseTemporary");
		// JMSUseTemporary is removed and added again rather than updated. It is written as the
		// text "true" or "false", which the String cast in setFromMessage reads back.
		MessageField specField = new MessageField();
		specField.setName("JMSUseTemporary");
		specField.setValue(Boolean.toString(isCreateTemporary()), NativeTypes.STRING.getType());

		message.add(specField);

		// Destination Name
		String destination	=	getDestinationName();
		// Each header below follows the same pattern: set the value on an existing child of that
		// name, or add a new child.
		if( message.getChild( "JMSDestination" ) != null )
			message.getChild( "JMSDestination" ).setValue( destination, NativeTypes.STRING.getType() );
		else
		{
			MessageField destinationField = new MessageField();
			destinationField.setName("JMSDestination");
			destinationField.setValue( destination, NativeTypes.STRING.getType() );
			message.add( destinationField );
		}
		if( showDestinationType )
		{
			String destType	=	getDestinationType();
			if( message.getChild( "JMSDestinationType" ) != null )
				message.getChild( "JMSDestinationType" ).setValue( destType, NativeTypes.STRING.getType() );
			else
			{
				MessageField destTypeField = new MessageField();
				destTypeField.setName("JMSDestinationType");
				destTypeField.setValue( destType, NativeTypes.STRING.getType()  );
				message.add( destTypeField );
			}
		}

		// DeliveryMode
		int deliveryMode	=	getDeliveryMode();
		// A delivery mode of -1 writes nothing and leaves any existing JMSDeliveryMode child as it
		// is. Other modes are written as INT, which matches the Integer cast in setFromMessage.
		if( message.getChild( "JMSDeliveryMode" ) != null && deliveryMode != -1 )
			message.getChild( "JMSDeliveryMode" ).setValue( new Integer(deliveryMode), NativeTypes.INT.getType() );
		else if( deliveryMode != -1 )
		{
			MessageField deliveryModeField = new MessageField();
			deliveryModeField.setName("JMSDeliveryMode");
			deliveryModeField.setValue( new Integer(deliveryMode), NativeTypes.INT.getType() );
			message.add( deliveryModeField );
		}
		// Priority
		if( message.getChild( "JMSPriority" ) != null )
			message.getChild( "JMSPriority" ).setValue( Integer.toString(getPriority()), NativeTypes.STRING.getType() );
		else
		{
			// Priority is written as text, so 4 becomes "4", which setFromMessage parses back into
			// 4.
			MessageField priorityField = new MessageField();
			priorityField.setName("JMSPriority");
			priorityField.setValue( Integer.toString(getPriority()), NativeTypes.STRING.getType() );
			message.add( priorityField );
		}

		// TimeToLive
		if( message.getChild( "JMSTimeToLive" ) != null )
			message.getChild( "JMSTimeToLive" ).setValue( getTimeToLive(), NativeTypes.STRING.getType() );
		else
		{
			MessageField timeToLiveField = new MessageField();
			timeToLiveField.setName("JMSTimeToLive");
			timeToLiveField.setValue( getTimeToLive(), NativeTypes.STRING.getType() );
			message.add( timeToLiveField );
		}

		// CorrelationId
		if( message.getChild( "JMSCorrelationID" ) != null )
			message.getChild( "JMSCorrelationID" ).setValue( getCorrelationId(), NativeTypes.STRING.getType() );
		else
		{
			MessageField correlationID = new MessageField();
			correlationID.setName("JMSCorrelationID");
			correlationID.setValue( getCorrelationId(),	NativeTypes.STRING.getType() );
			message.add( correlationID );
		}
		// JMSMessageID
		if( message.getChild( "JMSMessageID" ) != null )
			message.getChild( "JMSMessageID" ).setValue( getMessageId(), NativeTypes.STRING.getType() );
		else
		{
			MessageField messageID = new MessageField();
			messageID.setName("JMSMessageID");
			messageID.setValue( getMessageId(),	NativeTypes.STRING.getType() );
			message.add( messageID );
		}

		// Type
		if( message.getChild( "JMSType" ) != null )
			message.getChild( "JMSType" ).setValue( getType(), NativeTypes.STRING.getType() );
		else
		{
			MessageField type = new MessageField();
			type.setName("JMSType");
			type.setValue( getType(), NativeTypes.STRING.getType() );
			message.add( type );
		}

		// Reply To Destination
		String replyTo	=	getReplyDestinationName();
		// Written even when the reply destination is null.
		if( message.getChild( "JMSReply-To" ) != null )
			message.getChild( "JMSReply-To" ).setValue( replyTo, NativeTypes.STRING.getType() );
		else
		{
			MessageField replyToField = new MessageField();
			replyToField.setName("JMSReply-To");
			replyToField.setValue( replyTo, NativeTypes.STRING.getType() );
			message.add( replyToField );
		}
	}

}
