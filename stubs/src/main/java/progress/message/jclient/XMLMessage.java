/*
 * Stand-in for the Sonic JMS client's XML message (progress.message.jclient), which can't be had:
 * a text message whose text is an XML document.
 */
package progress.message.jclient;

import javax.jms.TextMessage;

public interface XMLMessage extends TextMessage {
}
