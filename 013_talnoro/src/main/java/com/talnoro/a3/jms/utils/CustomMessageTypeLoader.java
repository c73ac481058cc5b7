/*
 * Discovers custom JMS message definitions through the Java ServiceLoader mechanism and caches the
 * accepted ones in a static list shared by the whole class. getCustomMessageTypes triggers a
 * one-time synchronized scan, then returns that same list on every call. A definition is kept only
 * if it has a non-blank type id, a non-null factory, and a message class that extends or
 * implements one of the five standard JMS message body interfaces; rejected ones are logged as
 * warnings.
 */
package com.talnoro.a3.jms.utils;

import com.ibm.rational.rit.jms.message.JMSMessageDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class CustomMessageTypeLoader {
    private static Logger LOGGER = Logger.getLogger(CustomMessageTypeLoader.class.getName());

	private static List<JMSMessageDefinition> customMessageTypes = new ArrayList<JMSMessageDefinition>();
    /**
     * Set at the end of the first scan whatever its outcome, so later calls skip discovery even if
     * the scan failed or found nothing.
     */
    private static boolean loaded = false;

	/**
	 * Only the class loader passed on the first call is used for discovery; loaders given on later
	 * calls are ignored because the scan has already run.
	 */
	public static List<JMSMessageDefinition> getCustomMessageTypes(ClassLoader cl) {
	    findCustomMessageTypes(cl);
		return customMessageTypes;
	}

    /**
     * Synchronized so that concurrent first callers cannot both scan and add duplicate definitions
     * to the shared list.
     */
    private static synchronized void findCustomMessageTypes(ClassLoader cl) {
        if (loaded) {
            return;
        }

        try {
            ServiceLoader<JMSMessageDefinition> descriptionLoader = ServiceLoader.load(JMSMessageDefinition.class, cl);
            for (JMSMessageDefinition desc : descriptionLoader) {
                // A blank id such as "  " is rejected as well as null, because trim leaves it
                // empty.
                if (desc.getMessageTypeId() == null || desc.getMessageTypeId().trim().isEmpty()) {
                    LOGGER.log(Level.WARNING, "Cannot load custom JMS message defintion, the specified mesasge type id is null or empty");
                    continue;
                }
                if (desc.getFactory() == null) {
                    LOGGER.log(Level.WARNING, "Cannot load custom JMS message defintion (mesasge type id= " + desc.getMessageTypeId() + "), the specified factory is null");
                    continue;
                }
                if (TextMessage.class.isAssignableFrom(desc.getMessageClassOrInterface())
                		|| BytesMessage.class.isAssignableFrom(desc.getMessageClassOrInterface())
                		|| MapMessage.class.isAssignableFrom(desc.getMessageClassOrInterface())
                		|| StreamMessage.class.isAssignableFrom(desc.getMessageClassOrInterface())
                		|| ObjectMessage.class.isAssignableFrom(desc.getMessageClassOrInterface())){

                    customMessageTypes.add(desc);
                    LOGGER.log(Level.FINEST, "Loaded custom JMS message definition with id " + desc.getMessageTypeId());
                } else {
                    LOGGER.log(Level.WARNING, "Cannot load custom JMS message defintion (mesasge type id= " + desc.getMessageTypeId() + "), the specified message class or interface (" +
                                              desc.getMessageClassOrInterface() + ") does not extend or implement one of the five standard JMS message interfaces");
                }
            }
            if (customMessageTypes.isEmpty()) {
                LOGGER.log(Level.FINEST, "No custom JMS message defintions found");
            }
        } catch (ServiceConfigurationError error) {
            // A provider that cannot be located or instantiated ends the iteration here;
            // definitions accepted before the failure stay in the list.
            LOGGER.log(Level.SEVERE, "ServiceConfigurationError encountered loading custom JMS message definitions: " + error);
            error.printStackTrace();
        }
        loaded = true;
    }
}
