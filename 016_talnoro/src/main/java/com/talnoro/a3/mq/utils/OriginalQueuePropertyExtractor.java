package com.talnoro.a3.mq.utils;

import com.talnoro.utils.PairValue;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.MQDLH;
import com.ibm.mq.headers.MQDataException;
import com.ibm.mq.headers.MQHeaderList;
import com.ibm.mq.headers.MQRFH2;
import com.ibm.mq.headers.MQRFH2.Element;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OriginalQueuePropertyExtractor {

    private static final Logger LOGGER;
    private static final String ORIGINAL_QUEUE_PROPERTY_NAME = "com.zaldarex.original.queue.name";

    static {
        LOGGER = Logger.getLogger(OriginalQueuePropertyExtractor.class
                                                                 .getName());
    }

    /**
     * Retrieves the original destination queue name embedded in the message by
     * the MQ exit.
     * <p>
     * Message properties are preferred over message headers.
     *
     * @param message
     *            the input message.
     *
     * @return the original destination queue name (otherwise {@code null})
     *         paired with the message it was removed from.
     */
    @SuppressWarnings("resource")
    public static PairValue<String, MQMessage> findOriginalQPropertyAndRemoveFromMessage(MQMessage message) throws MQDataException, IOException {
        String originalQueue = null;
        MQMessage fixedMessage = message;
        try {
            // With V6 support this returns null without throwing, so the header search below still
            // runs.
            originalQueue = MessageProperties.removeStringProperty(
                    message, ORIGINAL_QUEUE_PROPERTY_NAME);
        } catch (MQException e) {
            // try to get queue name from header
            LOGGER.log(Level.FINER, "MQ Exit original queue property not found in message properties. Looking in message headers.");
        }

        if (null == originalQueue) {
            try {
                // Runtime failures in the header search are logged and the original message is
                // kept, paired with a null queue name.
                PairValue<String, MQMessage> result = getOriginalQFromHeader(message, originalQueue);
                originalQueue = result.getFirst();
                fixedMessage = result.getSecond();
            } catch (RuntimeException e){
                LOGGER.log(Level.SEVERE, "Error when searching for original queue property in message - " + e.getLocalizedMessage());
            }
        }
        // The returned message may be a new MQMessage rather than the one passed in, so callers
        // must use the second value.
        return PairValue.of(originalQueue, fixedMessage);
    }

    /**
     * Must be a single read only through the message headers. This removes any of the found headers.
     */
    public static PairValue<String, MQMessage> getOriginalQFromHeader(MQMessage message, String originalQueue)
            throws MQDataException, IOException {
        // this may be a DLH message, extract the original destination from it

        try {
            @SuppressWarnings("resource")
            MQHeaderList headerList = new MQHeaderList(message, true);
            if (!headerList.isEmpty()) {
                Object headerToRemove = null; // The RFH2 or DLH that was found
                String newFormat = message.format;
                int newEncoding = message.encoding;
                int newCodedCharSetId = message.characterSet;
                int headerIndex = -1; // index of the RFH2 or DLH to be replaced
                boolean replaceRFH2Header = false;
                for (Object object : headerList) {
                    headerIndex++;
                    if (object instanceof MQDLH) {
                        MQDLH mqdlh = (MQDLH) object;
                        // From IBM: "If an MQDLH is present, it must be the first header field."
                        if (mqdlh.getReason() == MQConstants.MQRC_NONE) {
                            originalQueue = mqdlh.getDestQName().trim();
                            newFormat = mqdlh.getFormat();
                            newEncoding = mqdlh.getEncoding();
                            newCodedCharSetId = mqdlh.getCodedCharSetId();
                            headerToRemove = mqdlh;  // Mark this header to be removed
                            break;
                        }
                    } else if (object instanceof MQRFH2) {
                        MQRFH2 rfh2 = (MQRFH2) object;
                        String originalQPropertyValue = getOriginalQPropertyFromRFH2(rfh2);
                        if (originalQPropertyValue != null) {
                            originalQueue = originalQPropertyValue;
                            headerToRemove = rfh2;
                            // A whole RFH2 is removed only when it is the first header, because
                            // only then can its format, encoding and CCSID be taken over for the
                            // message descriptor.
                            if (onlyContainsOriginalQProperty(rfh2)) {
                                if (headerIndex == 0) {
                                    newFormat = rfh2.getFormat();
                                    newEncoding = rfh2.getEncoding();
                                    newCodedCharSetId = rfh2.getCodedCharSetId();
                                } else {
                                    LOGGER.log(Level.WARNING, "Found the original queue property in an RFH2 that wasn't the first.");
                                    // Removal is cancelled, but the queue name found is still
                                    // returned.
                                    headerToRemove = null; // Cancel the removal
                                }
                            } else {
                                // If rfh2 contains other properties then just remove the original queue property
                                replaceRFH2Header = true;
                            }
                            break;
                        }
                    }
                }
                // Remove the found RFH2 or DLH Header from message
                if (headerToRemove != null) {
                    headerList.remove(headerToRemove);

                    if (replaceRFH2Header && headerToRemove instanceof MQRFH2) {
                        removeZaldarexOriginalQPropertyFromRfh2((MQRFH2)headerToRemove);
                        // Even though it was updated it remains the same object, we need to add it back in explicitly
                        headerList.add(headerIndex, headerToRemove);
                    }

                    // Now to write the headerList into the message
                    try {
                        MQMessage newMsg = new MQMessage();

                        // The headers are rewritten into a fresh message; the original message is
                        // only replaced if both writing and the descriptor copy succeed.
                        headerList.write(newMsg, newEncoding, newCodedCharSetId, true);

                        // Copy the MQMD fields from the original message
                        updateMQMDAfterHeaderUpdate(message, newMsg, newFormat, newEncoding, newCodedCharSetId);
                        message = newMsg;
                    } catch (Throwable t) {
                        // Note that this throws an Error if fails to decode a property.
                        LOGGER.log(Level.SEVERE, "Failed to update message after removing/updating headers to remove original queue property", t);
                    }
                }
            }
         } catch (UnsupportedEncodingException | RuntimeException e) {
             // Header parsing failed, so read the DLH directly from the raw message bytes.
             byte[] dlhBytes = new byte[172];
             message.seek(0);
             message.readFully(dlhBytes);

             DataInputStream dlhStream = new DataInputStream(new ByteArrayInputStream(dlhBytes));
             MQDLH mqdlh = new MQDLH(dlhStream, 785, 500);
             originalQueue = mqdlh.getDestQName().trim();
             String newFormat = mqdlh.getFormat();
             int newEncoding = mqdlh.getEncoding();
             int newCodedCharSetId = mqdlh.getCodedCharSetId();

             MQMessage newMsg = new MQMessage();

             // The descriptor is copied with the format, encoding and CCSID taken from the
             // dead-letter header, so it describes the data that followed it.
             updateMQMDAfterHeaderUpdate(message, newMsg, newFormat, newEncoding, newCodedCharSetId);
             // Everything after the fixed-size header is copied unchanged as the new body.
             message.seek(172);
             // This length is the number of bytes left after the seek, so exactly the remaining
             // data is read.
             int newMsgLength = message.getDataLength();
             byte [] newMsgBytes = new byte[newMsgLength];
             message.readFully(newMsgBytes);
             newMsg.write(newMsgBytes);
             message = newMsg;
        }

        return PairValue.of(originalQueue, message);
    }

    /**
     * Retrieves the original queue property from the MQ Exit RFH2.
     *
     * @param rfh2
     *            MQ Exit RFH2
     * @return original queue name
     */
    private static String getOriginalQPropertyFromRFH2(MQRFH2 rfh2) throws IOException {
        String originalQValue = null;

        try {
            List<Element> originalQElements = findElementsFromPropertyName(rfh2, ORIGINAL_QUEUE_PROPERTY_NAME);

            if (!originalQElements.isEmpty()) {
                // The last element of the path holds the value; lookup failures are logged and
                // give null.
                originalQValue = originalQElements.get(originalQElements.size() - 1).getStringValue();
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Exception encountered whilst searching for MQ destination queue property.", e);
        }

        return originalQValue;
    }

    /**
     * Attempts to find the elements along the dotted path of the specified
     * property name in the specified RFH2.
     *
     * @param rfh2
     *            the RFH2
     * @param propertyName
     *            the property name
     *
     * @return list of elements
     *
     */
    private static List<Element> findElementsFromPropertyName(MQRFH2 rfh2, String propertyName) {

        List<Element> elements = new ArrayList<Element>();

        try {
            if (propertyName != null) {
                // For the property name "com.zaldarex.original.queue.name" the path is com,
                // zaldarex, original, queue, name, with "com" looked up as the RFH2 folder.
                List<String> childrenToFind = Arrays.asList(propertyName.split("\\."));
                Iterator<String> childrenIterator = childrenToFind.iterator();

                // Every element on the path is collected, from the folder down to the leaf, so
                // callers can check how many children each one has.
                Element parentElement = rfh2.getFolder(childrenIterator.next(), false);
                while (childrenIterator.hasNext()) {
                    Element child = parentElement.getChild(childrenIterator.next());
                    elements.add(parentElement);
                    parentElement = child;
                    if (!childrenIterator.hasNext()) {
                        elements.add(child);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing folder or child, gives an empty list instead of a
            // partial path.
            return Collections.emptyList();
        }
        return elements;
    }

    private static boolean onlyContainsOriginalQProperty(MQRFH2 rfh2) throws IOException {
        // The RFH2 counts as holding only this property when it has one folder and every element
        // above the leaf has exactly one child.
        boolean hasOneFolder = rfh2.getFolders().length == 1;
        if (hasOneFolder) {
            List<Element> originalQElements = findElementsFromPropertyName(rfh2, ORIGINAL_QUEUE_PROPERTY_NAME);
            return elementsContainOnlyOneProperty(originalQElements);
        }
        return false;
    }

    private static boolean elementsContainOnlyOneProperty(List<Element> elements) {
        Iterator<Element> elementIterator = elements.iterator();
        while (elementIterator.hasNext()) {
            Element element = elementIterator.next();
            // The last element holds the property value and is not checked
            if (element.getChildren().length != 1 && elementIterator.hasNext()) {
                return false;
            }
        }
        return true;
    }

    private static MQRFH2 removeZaldarexOriginalQPropertyFromRfh2(MQRFH2 rfh2) throws IOException {

        List<Element> originalQPropertyElements = findElementsFromPropertyName(rfh2, ORIGINAL_QUEUE_PROPERTY_NAME);
        if (originalQPropertyElements.isEmpty()) {
            return rfh2;
        }
        String originalQValue = originalQPropertyElements.get(originalQPropertyElements.size() - 1).getStringValue();

        if (originalQValue != null) {
            boolean stripComFolder = elementsContainOnlyOneProperty(originalQPropertyElements);

            String[] existingFoldersContents = rfh2.getFolderStrings();
            ArrayList<String> foldersContentToUpdate = new ArrayList<>(Arrays.asList(existingFoldersContents));
            String contentToRemove = originalQValue;
            // Builds the XML fragment to remove, working from the leaf upward and wrapping the
            // value in enclosing elements until one has other children. Index 0, the folder, is
            // never wrapped.
            for (int i = originalQPropertyElements.size() - 1; i >= 1; i--) {
                Element enclosingElement = originalQPropertyElements.get(i);
                // If prop element that we are going to remove has more than one children then don't strip that element out
                if (!(enclosingElement.getChildren().length > 1)) {
                    contentToRemove = String.format("<%s>%s</%s>", enclosingElement.getName(), contentToRemove, enclosingElement.getName());
                } else {
                    break;
                }
            }

            // Find the outer RFH2 folder whose first element name matches the first element in the property to try to remove
            int folderToUpdateIndex;
            for (folderToUpdateIndex = 0; folderToUpdateIndex < foldersContentToUpdate.size(); folderToUpdateIndex++) {
                String folderContent = foldersContentToUpdate.get(folderToUpdateIndex);
                String targetFolderOpeningTag = "<" + originalQPropertyElements.get(0).getName();
                // The folder must begin with the top path element and contain the exact fragment;
                // if none matches, the RFH2 is left unchanged.
                if (folderContent.startsWith(targetFolderOpeningTag) && folderContent.contains(contentToRemove)) {
                    break;
                }
            }
            if (folderToUpdateIndex < foldersContentToUpdate.size()) {
                // When the path holds only this property, the whole folder is dropped instead of
                // editing its text.
                if (stripComFolder) {
                    foldersContentToUpdate.remove(folderToUpdateIndex);
                } else {
                    String topLevelFolderContents = foldersContentToUpdate.get(folderToUpdateIndex);
                    // Every occurrence of the fragment in the folder is removed, not just the
                    // first.
                    String updatedContents = topLevelFolderContents.replace(contentToRemove, "");
                    foldersContentToUpdate.set(folderToUpdateIndex, updatedContents);
                }
                rfh2.setFolderStrings(foldersContentToUpdate.toArray(new String[foldersContentToUpdate.size()]));
            }
            return rfh2;
        }
        return rfh2;
    }

    // Take the original received headers and populate the message with them but update the Format, Encoding and CharSet
    private static void updateMQMDAfterHeaderUpdate(MQMessage originalMessage,
                                                    MQMessage msgToUpdate,
                                                    String newFormat,
                                                    int newEncoding,
                                                    int newCharset) {
        // Only format, encoding and CCSID change; the remaining descriptor fields are copied as
        // they are, including ones normally set by the queue manager.
        msgToUpdate.characterSet = newCharset;
        msgToUpdate.encoding = newEncoding;
        msgToUpdate.format = newFormat;
        // copy these fields, even the ones that may be read only (eg backoutCount)

        msgToUpdate.accountingToken = originalMessage.accountingToken;
        msgToUpdate.applicationIdData = originalMessage.applicationIdData;
        msgToUpdate.applicationOriginData = originalMessage.applicationOriginData;
        msgToUpdate.backoutCount = originalMessage.backoutCount;
        msgToUpdate.correlationId = originalMessage.correlationId;
        msgToUpdate.expiry = originalMessage.expiry;
        msgToUpdate.feedback = originalMessage.feedback;
        msgToUpdate.groupId = originalMessage.groupId;
        msgToUpdate.messageFlags = originalMessage.messageFlags;
        msgToUpdate.messageId = originalMessage.messageId;
        msgToUpdate.messageSequenceNumber = originalMessage.messageSequenceNumber;
        msgToUpdate.messageType = originalMessage.messageType;
        msgToUpdate.offset = originalMessage.offset;
        msgToUpdate.originalLength = originalMessage.originalLength;
        msgToUpdate.persistence = originalMessage.persistence;
        msgToUpdate.priority = originalMessage.priority;

        msgToUpdate.putApplicationName = originalMessage.putApplicationName;
        msgToUpdate.putApplicationType = originalMessage.putApplicationType;
        msgToUpdate.putDateTime = originalMessage.putDateTime;
        msgToUpdate.replyToQueueManagerName = originalMessage.replyToQueueManagerName;
        msgToUpdate.replyToQueueName = originalMessage.replyToQueueName;
        msgToUpdate.report = originalMessage.report;
        msgToUpdate.userId = originalMessage.userId;
    }

}
