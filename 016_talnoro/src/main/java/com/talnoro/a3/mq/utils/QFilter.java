/*
 * Holds a set of MQ match criteria (message, correlation and group IDs, sequence number and
 * offset) together with the MQMO option bits that say which of them apply. A filter is built from
 * explicit values, from a Config whose non-blank hex strings and non-negative integers switch on
 * the matching bits, or blank, with every bit off. QListener copies the IDs and options into each
 * get so the queue manager does the selection, and accepts applies the same test to a message
 * already in hand. toString returns a short label that only the Config constructor fills in.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.utils.GeneralUtils;
import com.ibm.mq.MQMessage;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class QFilter {
	/**
	 * These defaults (no-ID bytes and -1) are what a blank filter carries; the option bits alone
	 * decide which of them are ever compared.
	 */
	private byte[] m_matchCorrId = MQC.MQCI_NONE;
	private byte[] m_matchGroupId = MQC.MQCI_NONE;
	private byte[] m_matchMsgId = MQC.MQCI_NONE;
	private int m_matchOffset = -1;
	private int m_matchOptions = MQC.MQMO_NONE;
	private int m_matchSeqNum = -1;
	
	/**
	 * Built up only by the Config constructor, e.g. "M:0A G:0B"; the other constructors leave it
	 * empty, so toString returns "".
	 */
	private String description = "";

	/**
	 * Stores every argument as given, with no padding of the arrays, so the caller must supply
	 * option bits that agree with the values passed.
	 */
	public QFilter(byte[] matchMsgId, byte[] matchCorrId, byte[] matchGroupId, int matchSeqNum, int matchOffset, int matchOptions) {
		this.m_matchMsgId = matchMsgId;
		this.m_matchCorrId = matchCorrId;
		this.m_matchGroupId = matchGroupId;
		this.m_matchSeqNum = matchSeqNum;
		this.m_matchOffset = matchOffset;
		this.m_matchOptions = matchOptions;		
	}

	/**
	 * A null config leaves the blank defaults. The message ID branch assigns the options outright
	 * instead of OR-ing them, which is only sound because it runs first while the options still
	 * hold MQMO_NONE.
	 */
	public QFilter(Config cfg) throws ConfigException {
		if (cfg == null) {
			return;
		}

		String msgID = cfg.getString("messageID");
		if (StringUtils.isNotBlank(msgID)) {
			try {
				// ensureSize pads a short decoded ID with trailing zeros up to the MQCI_NONE
				// length, because accepts compares arrays by length as well as content.
				this.m_matchMsgId = ensureSize(GeneralUtils.fromHex(msgID));
			} catch (final IllegalArgumentException e) {
				throw new ConfigException("The hexidecimal value for the message ID is invalid: " + e.getMessage());
			}
			this.description += "M:"+msgID;
			m_matchOptions = MQC.MQMO_MATCH_MSG_ID;
		}

		String groupID = cfg.getString("groupID");
		if (StringUtils.isNotBlank(groupID)) {
			try {
				this.m_matchGroupId = ensureSize(GeneralUtils.fromHex(groupID));
			} catch (final IllegalArgumentException e) {
				throw new ConfigException("The hexidecimal value for the group ID is invalid: " + e.getMessage());
			}
			this.description+=" G:"+groupID;
			m_matchOptions = m_matchOptions | MQC.MQMO_MATCH_GROUP_ID;
		}

		String corrID = cfg.getString("correlationID");
		if (StringUtils.isNotBlank(corrID)) {
			byte [] hexBytes;
			try {
				hexBytes = GeneralUtils.fromHex(corrID);
			} catch (final IllegalArgumentException e) {
				throw new ConfigException("The hexidecimal value for the correlation ID is invalid: " + e.getMessage());
			}
			// A correlation ID that decodes to exactly the no-ID bytes counts as unset: no field
			// change, no option bit and no description text.
			if(!Arrays.equals(hexBytes, MQC.MQCI_NONE)) {
				try {
					this.m_matchCorrId = ensureSize(GeneralUtils.fromHex(corrID));
					this.description+=" C:"+corrID;
				} catch (final IllegalArgumentException e) {
					throw new ConfigException("The hexidecimal value for the correlation ID is invalid: " + e.getMessage());
				}
				m_matchOptions = m_matchOptions | MQC.MQMO_MATCH_CORREL_ID;
			}
		}

		// A missing or blank key yields -1 and leaves matching off. An explicit negative such as
		// "-5" also falls into the else branch, where the non-blank raw text raises
		// ConfigException, so only values of 0 and above are ever accepted.
		int seqNum = cfg.getInt("seqNumber",-1);
		if (seqNum>-1) {
			this.m_matchSeqNum=seqNum;
			m_matchOptions = m_matchOptions | MQC.MQMO_MATCH_MSG_SEQ_NUMBER;
		} else {
			//The only way for getInt to not return a valid integer is if it has a value and it was not a valid integer
			//So if getString is not blank, the user put in an invalid integer.
			String val = cfg.getString("seqNumber");
			if(StringUtils.isNotBlank(val)) {
				throw new ConfigException("The value for the sequence number filter is invalid: \"" + val + "\". " + "The value must be a valid integer greater than zero.");
			} 
			
		}

		// Follows the same rule as the sequence number: 0 and above turns on offset matching, an
		// absent key leaves it off, and any other text fails.
		int offest = cfg.getInt("offset",-1);
		if (offest>-1) {
			this.m_matchOffset = offest;
			m_matchOptions = m_matchOptions | MQC.MQMO_MATCH_OFFSET;
		} else {			
			//The only way for getInt to not return a valid integer is if it has a value and it was not a valid integer
			//So if getString is not blank, the user put in an invalid integer.
			String val = cfg.getString("offset");
			if(StringUtils.isNotBlank(val)) {
				throw new ConfigException("The value for the offset filter is invalid: \"" + val + "\". " + "The value must be a valid integer greater than zero.");
			} 
		}
	}

	/**
	 * With no option bits set, accepts returns true for every message.
	 */
	public QFilter() { /* do nothing */
	}

	/**
	 * @return the matchCorrId
	 */
	public byte[] getMatchCorrId() {
		return m_matchCorrId;
	}

	/**
	 * @return the matchGroupId
	 */
	public byte[] getMatchGroupId() {
		return m_matchGroupId;
	}

	/**
	 * @return the matchMsgId
	 */
	public byte[] getMatchMsgId() {
		return m_matchMsgId;
	}

	/**
	 * @return the matchOffset
	 */
	public int getMatchOffset() {
		return m_matchOffset;
	}

	/**
	 * @return the matchOptions
	 */
	public int getMatchOptions() {
		return m_matchOptions;
	}

	/**
	 * @return the matchSeqNum
	 */
	public int getMatchSeqNum() {
		return m_matchSeqNum;
	}

	@Override
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof QFilter)) {
			return false;
		}

		QFilter that = (QFilter) o;

		// Every field is compared whether or not its option bit is set, so two filters with the
		// same options but different unused IDs are unequal.
		if ((this.m_matchSeqNum != that.m_matchSeqNum) || (this.m_matchOffset != that.m_matchOffset) || (this.m_matchOptions != that.m_matchOptions)) {
			return false;
		}

		if (!Arrays.equals(this.m_matchCorrId, that.m_matchCorrId)) {
			return false;
		}

		if (!Arrays.equals(this.m_matchGroupId, that.m_matchGroupId)) {
			return false;
		}

		if (!Arrays.equals(this.m_matchMsgId, that.m_matchMsgId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Sums exactly the fields that equals compares, so equal filters always hash alike; int
		// overflow simply wraps.
		return m_matchSeqNum + m_matchOffset + m_matchOptions + Arrays.hashCode(m_matchGroupId) + Arrays.hashCode(m_matchCorrId) + Arrays.hashCode(m_matchMsgId);
	}

	/**
	 * Tests only the criteria whose MQMO bit is set and returns false at the first mismatch. For
	 * example, options with only MATCH_CORREL_ID set ignore the message ID entirely.
	 */
	public boolean accepts(MQMessage message) {
		if ((m_matchOptions & MQC.MQMO_MATCH_MSG_ID) == MQC.MQMO_MATCH_MSG_ID) {
			if (!Arrays.equals(m_matchMsgId, message.messageId)) {
				return false;
			}
		}

		if ((m_matchOptions & MQC.MQMO_MATCH_CORREL_ID) == MQC.MQMO_MATCH_CORREL_ID) {
			if (!Arrays.equals(m_matchCorrId, message.correlationId)) {
				return false;
			}
		}

		if ((m_matchOptions & MQC.MQMO_MATCH_GROUP_ID) == MQC.MQMO_MATCH_GROUP_ID) {
			if (!Arrays.equals(m_matchGroupId, message.groupId)) {
				return false;
			}
		}

		if ((m_matchOptions & MQC.MQMO_MATCH_MSG_SEQ_NUMBER) == MQC.MQMO_MATCH_MSG_SEQ_NUMBER) {
			if (m_matchSeqNum != message.messageSequenceNumber) {
				return false;
			}
		}

		if ((m_matchOptions & MQC.MQMO_MATCH_OFFSET) == MQC.MQMO_MATCH_OFFSET) {
			if (m_matchOffset != message.offset) {
				return false;
			}
		}

		return true;
	}

	public static QFilter createBlankFilter() {
		return new QFilter();
	}
	
	/**
	 * Returns the same array when it is at least MQCI_NONE long; otherwise it returns a new array
	 * of that length, e.g. three decoded bytes are copied to positions 0 to 2 and the rest stay
	 * zero.
	 */
	private byte[] ensureSize(final byte[] bytes) {
		if (bytes.length < MQC.MQCI_NONE.length) {
			final byte[] newByte = new byte[MQC.MQCI_NONE.length];
			for(int i=0; i < newByte.length; i++) {
				newByte[i] = 0;
			}
			System.arraycopy(bytes, 0, newByte, 0, bytes.length);

			return newByte;
		}
		
		return bytes;
	}
	
	@Override
	public String toString() {		
		return description;
	}
}
