package com.talnoro.a3.mq.rsw;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;

/**
 * Builds operation names from the queue names found in the headers of a recorded request and its
 * optional response.
 */
class MQNameGeneratorHelper {

	/**
	 * Create a MQ operation name from the given send and received messages.
	 * 
	 * @param startMessage
	 *            the send message
	 * @param endMessage
	 *            the response message, which may be <code>null</code>.
	 * @param problemsModel
	 *            a model to record problems on.
	 * @return a suitable name or null if the send message has no header or queue name.
	 */
	public String deriveOperationName(Envelope<MessageFieldNode> startMessage,
			Envelope<MessageFieldNode> endMessage, ProblemsModel problemsModel) {

		MessageFieldNode startNode = startMessage.getHeader();
		if (startNode == null) {
			final SimpleProblem problem = new SimpleProblem("The recorded event has no header information.", 2, startMessage.toString(), "Unsupported Message Type");
			problemsModel.addProblem(problem);
			return null;
		}

		String startNodeQueue = getQueueName(startNode);	
		if (startNodeQueue == null) {
			final SimpleProblem problem = new SimpleProblem("The recorded event has no specified queue name.", 2, startMessage.toString(), "Unsupported Message Type");
			problemsModel.addProblem(problem);
			return null;
		}

		String endNodeQueue = null;
		if (endMessage != null) {
			MessageFieldNode endNode = endMessage.getHeader();
			if (endNode == null) {
				// A response without a header is recorded at severity 1, not 2, and does not stop
				// naming; the name then falls back to the send queue alone.
				final SimpleProblem problem = new SimpleProblem("The recorded event has no header information.", 1, endMessage.toString(), "Unsupported Message Type");
				problemsModel.addProblem(problem);
			}
			else {
				endNodeQueue = getQueueName(endNode);
			}
		}

		// Example: send queue "A" and response queue "B" give "A - B"; with no response queue the
		// result is just "A".
		return endNodeQueue == null ? startNodeQueue : startNodeQueue + " - " + endNodeQueue;
	}

	private String getQueueName(MessageFieldNode node) {
		// Looks only for a "queueName" child directly under the header node.
		MessageFieldNode child = MessageFieldNodes.getNodeAtPath(node, new String[] {"queueName"});
		if (child != null) {
			return child.getExpression();
		}
		return null;
	}
}
