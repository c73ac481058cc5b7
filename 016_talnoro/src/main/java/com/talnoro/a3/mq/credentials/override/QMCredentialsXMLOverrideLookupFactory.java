/*
 * Picks the credentials override lookup from an XML file in the install location. With no file,
 * the lookup returns null for every name. With a file that loads, the XML-backed lookup is
 * returned. With a file that fails to read or parse, the lookup throws the load error's message on
 * every call, so the failure surfaces when a lookup is made.
 */
package com.talnoro.a3.mq.credentials.override;

import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class QMCredentialsXMLOverrideLookupFactory {

	private static final Logger LOGGER = Logger.getLogger(QMCredentialsXMLOverrideLookupFactory.class.getName());

	private static final String OVERRIDE_FILENAME = "MQ_Override.xml";

	/**
	 * Checks only that the file exists, not that it is readable or valid.
	 */
	public static boolean credentialsOverriden() {
		File overrideXMLFile = new File(getOverrideFileLocation());
		return overrideXMLFile.exists();
	}

	public static IQMCredentialsOverrideLookup createCredentialsOverrideLookup() {
		if (!credentialsOverriden()) {
			return new ReturnNullOverrideLookup();
		}

		XMLOverrideLookup xmlLookup = new XMLOverrideLookup();
		String xmlOverrideLocation = getOverrideFileLocation();
		try (FileReader overrideReader = new FileReader(new File(xmlOverrideLocation))) {
			InputSource overrideInput = new InputSource(overrideReader);
			xmlLookup.loadOverrideData(overrideInput);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Couldn't load MQ credentials override XML file at location: " + xmlOverrideLocation, e);
			return new ThrowExceptionOverrideLookup(MessageFormat.format(GHMessages.QMCredentialsXMLOverrideLookupFactory_couldNotLoadOverrideFile, xmlOverrideLocation, e
					.getMessage()));
		}

		return xmlLookup;
	}

	private static String getOverrideFileLocation() {
		return new File(InstallLocation.getInstallLocationFile(), OVERRIDE_FILENAME).getAbsolutePath();
	}
}
