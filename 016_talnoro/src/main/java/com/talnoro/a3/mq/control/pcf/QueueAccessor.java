/*
 * Reads and alters queue definitions through one shared PCF agent. Both getDetails overloads send
 * one inquiry, read only the first reply and fill a QueueDetails. Alias queues get their target
 * name and type, type 1 queues get their open input count, and any other type only clears the
 * alias flag. Every method catches PCFException and passes it to rethrow, which turns reason 3014
 * into NotMQ7Exception and rethrows everything else.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.logging.Logger;

class QueueAccessor {

	private final PCFMessageAgent agent;

	public QueueAccessor(PCFMessageAgent agent) {
		this.agent = agent;
	}

	/**
	 * Retrieve the details for the named queue from the queue manager. Alias
	 * queues report their target; local queues report their open input count.
	 */
	public QueueDetails getDetails(String queueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
		try {
			PCFMessage cmd = new PCFMessage(13);
			cmd.addParameter(2016, queueName);
			PCFMessage[] responses = agent.send(cmd);

			QueueDetails result = new QueueDetails();
			// With any replies, only the first is read and it is not checked for a nonzero reason.
			// With none, validation passes over the empty array and a default QueueDetails is
			// returned.
			if (responses.length >= 1) {
				PCFMessage pcfMessage = responses[0];

				int qType = pcfMessage.getIntParameterValue(20);

				// Type 3 marks an alias. Every other type leaves alias false, and only type 1 also
				// reads the count.
				if (qType != 3) {
					result.setAlias(false);

					if (qType == 1) {
						int openInputCount = pcfMessage.getIntParameterValue(17);
						result.setOpenInputCount(openInputCount);
					}
				} else {
					result.setAlias(true);
					int baseType = pcfMessage.getIntParameterValue(193);
					// A base type matching neither 1 nor 8 leaves targetType null while the target
					// name is still set.
					if (baseType == QueueDetails.TargetType.Queue.getMqType()) {
						result.setTargetType(QueueDetails.TargetType.Queue);
					} else if (baseType == QueueDetails.TargetType.Topic.getMqType()) {
						result.setTargetType(QueueDetails.TargetType.Topic);
					}

					String targetName = pcfMessage.getStringParameterValue(2002);
					// Trimmed so padded names match caller-supplied names, so "Q1   " becomes
					// "Q1".
					result.setTargetName(targetName.trim());
				}
			} else {
				PCFMessageValidationHelper.validateResponses(responses);
			}

			return result;
		} catch (PCFException pcfe) {
			// rethrow always throws, so this null is never returned.
			rethrow(pcfe);
			return null;
		}
	}

	/** Rethrows the failure, wrapping reason 3014 in a NotMQ7Exception. */
	private void rethrow(PCFException pcfe) throws NotMQ7Exception, PCFException {
		// Every other reason is rethrown unchanged.
		if (pcfe.getReason() == 3014) {
			throw new NotMQ7Exception(pcfe);
		}

		throw pcfe;
	}

	/**
	 * qsgDisp is sent as the queue-sharing-group disposition for the inquiry.
	 */
	public QueueDetails getDetails(String queueName, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
		try {
			PCFMessage cmd = new PCFMessage(13);
			cmd.addParameter(2016, queueName);
			cmd.addParameter(63, qsgDisp);
			PCFMessage[] responses = agent.send(cmd);

			QueueDetails result = new QueueDetails();
			if (responses.length >= 1) {
				PCFMessage pcfMessage = responses[0];

				int qType = pcfMessage.getIntParameterValue(20);

				if (qType != 3) {
					result.setAlias(false);

					if (qType == 1) {
						int openInputCount = pcfMessage.getIntParameterValue(17);
						result.setOpenInputCount(openInputCount);
					}
				} else {
					result.setAlias(true);
					int baseType = pcfMessage.getIntParameterValue(193);
					if (baseType == QueueDetails.TargetType.Queue.getMqType()) {
						result.setTargetType(QueueDetails.TargetType.Queue);
					} else if (baseType == QueueDetails.TargetType.Topic.getMqType()) {
						result.setTargetType(QueueDetails.TargetType.Topic);
					}

					String targetName = pcfMessage.getStringParameterValue(2002);
					result.setTargetName(targetName.trim());
				}
			} else {
				PCFMessageValidationHelper.validateResponses(responses);
			}

			return result;
		} catch (PCFException pcfe) {
			rethrow(pcfe);
			return null;
		}
	}

	/**
	 * Sends the alias name, parameter 20 fixed at 3 (the type getDetails reads as alias), the
	 * target, and the enum's mqType as parameter 193, so Topic sends 8. Reply errors throw
	 * MQCommunicationsFailure, and a PCFException goes through rethrow.
	 */
	public void alterAliasTarget(String aliasName, String target, QueueDetails.TargetType targetType) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
		try {
			Logger.getLogger(QueueAccessor.class.getName()).fine("alter alias " + aliasName + " to point to " + target + " of type " + targetType);

			PCFMessage cmd = new PCFMessage(8);
			cmd.addParameter(2016, aliasName);
			cmd.addParameter(20, 3);
			cmd.addParameter(2002, target);
			cmd.addParameter(193, targetType.getMqType());
			PCFMessage[] responses = agent.send(cmd);

			PCFMessageValidationHelper.validateResponses(responses);
		} catch (PCFException pcfe) {
			rethrow(pcfe);
		}
	}
}
