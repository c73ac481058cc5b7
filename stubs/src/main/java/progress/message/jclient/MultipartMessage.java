/*
 * Stand-in for the Sonic JMS client's multipart message (progress.message.jclient), which can't
 * be had: a message of several parts. Nothing here makes one; the project only recognises it.
 */
package progress.message.jclient;

import javax.jms.Message;

public interface MultipartMessage extends Message {
}
