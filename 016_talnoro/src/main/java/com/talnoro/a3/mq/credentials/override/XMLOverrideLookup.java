/*
 * Answers credentials lookups from override data that Castor unmarshals from XML. loadOverrideData
 * must run first, because every lookup reads the data it stores. A name is matched exactly first,
 * then against the default "*" entry. If neither matches, the connectUnknown flag decides between
 * returning null and throwing.
 */
package com.talnoro.a3.mq.credentials.override;

import com.talnoro.ibmmq.nls.GHMessages;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

class XMLOverrideLookup implements IQMCredentialsOverrideLookup {

	private static final Logger LOGGER = Logger.getLogger(XMLOverrideLookup.class.getName());

	private static final String PARSER_MAPPING_FILE_LOCATION = "MQOverrideMapping.xml";

	private CredentialsOverrideData credentialsOverrideData;

	void loadOverrideData(InputSource overrideStream) throws MQQueueManagerCredentialsOverrideLookupException {
		try {
			XMLContext context = new XMLContext();
			Mapping mapping = new Mapping(XMLOverrideLookup.class.getClassLoader());
			// The mapping resource resolves relative to this class's package, and the stream is
			// closed once the mapping has been added.
			try (InputStream mappingStream = XMLOverrideLookup.class.getResourceAsStream(PARSER_MAPPING_FILE_LOCATION)) {
				InputSource is = new InputSource(mappingStream);
				mapping.loadMapping(is);
				// Castor reads the mapping source only when it is added to the context.
				context.addMapping(mapping);
			}

			Unmarshaller unmarshaller = context.createUnmarshaller();

			// Unknown attributes or elements in the override file make unmarshalling fail instead
			// of being skipped.
			unmarshaller.setIgnoreExtraAttributes(false);
			unmarshaller.setIgnoreExtraElements(false);

			credentialsOverrideData = (CredentialsOverrideData) unmarshaller.unmarshal(overrideStream);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception encountered whilst loading MQ queue manager username/channel override XML File", e);
			// Any failure is logged with its stack trace and rethrown as the lookup exception,
			// whose text carries only the cause's message.
			throw new MQQueueManagerCredentialsOverrideLookupException(MessageFormat.format(GHMessages.XmlOverrideLookup_failedLoadingOverrideFile, e.getMessage()));
		}
	}

	@Override
	public UsernameChannelCredentials getCredentialsOverride(String queueManagerName) throws MQQueueManagerCredentialsOverrideLookupException {
		UsernameChannelCredentials credentialsOverride = credentialsOverrideData.getCredentialOverrides().get(queueManagerName);
		if (credentialsOverride != null) {
			return credentialsOverride;
		} else {
			if (credentialsOverrideData.getDefaultCredentials() != null) {
				return credentialsOverrideData.getDefaultCredentials();
			} else {
				// For example, the name "QM2" with no "QM2" or "*" entry throws when
				// connectUnknown is false and returns null when it is true.
				if (!credentialsOverrideData.getConnectUnknown()) {
					throw new MQQueueManagerCredentialsOverrideLookupException(MessageFormat.format(GHMessages.XmlOverrideLookup_NoCredentialsOverrideFound, queueManagerName));
				} else {
					return null;
				}
			}
		}
	}
}
