/*
 * Creates, saves and restores Tivoli APM connections, and builds the presenters and Swing views
 * that edit, preview and import them. Each factory method checks its argument's subtype, logs a
 * warning and throws IllegalArgumentException on null or a wrong type, then wraps the argument in
 * the matching Tivoli class. Saving splits a connection in two. The name, base URL and default
 * provider, data source and data set ids and names go into child configs, each with a "value"
 * attribute. The username and encrypted password go into workspace preferences keyed by property
 * name, ".", and the connection's UUID. Loading reads both back, so the UUID attribute is what
 * links the two stores.
 */
package com.ibm.rational.rit.apm.tivoli;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionDetailsPresenter;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsPreview;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsView;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportPresenter;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportView;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliAPMConstants;
import com.ibm.rational.rit.apm.tivoli.swing.TivoliAPMConnectionDetailsPreview;
import com.ibm.rational.rit.apm.tivoli.swing.TivoliAPMConnectionDetailsView;
import com.ibm.rational.rit.apm.tivoli.swing.TivoliAPMImportView;

import java.text.MessageFormat;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides access to the discrete models, presenters and views
 * associated with an Tivoli connection.
 *
 */
public class TivoliAPMConnectionProvider implements APMConnectionProvider {

	/**
	 * Shared by all instances; warnings go here instead of being shown to the user.
	 */
	private static final Logger logger = Logger.getLogger(TivoliAPMConnectionProvider.class.getName());

	/**
	 * Returned by getId and shown in toString.
	 */
	public static final String ID = "com.talnoro.ghTester.applicationperformancemanagement.tivoli.TivoliAPMProvider";

	/**
	 * Passed to Password.getEncryptedPassword when encrypting.
	 */
	public static final String ENCRYPTION_ALGORITHM_KEY = "com.talnoro.1";

	// config keys
	public static final String NAME_PROPERTY = "name";
	/**
	 * Both loadConnectionFrom and saveConnectionTo use these child names, so renaming one orphans
	 * connections already saved under the old name.
	 */
	public static final String BASE_URL_PROPERTY = "baseURL";
	public static final String USERNAME_PROPERTY = "username";
	public static final String PASSWORD_PROPERTY = "password";
	/**
	 * These three keys lack the "Id" suffix that the matching connection getters and setters use,
	 * while the three name keys below keep theirs.
	 */
	public static final String DEFAULT_PROVIDER_PROPERTY = "defaultTivoliProvider";
	public static final String DEFAULT_DATA_SOURCE_PROPERTY = "defaultTivoliDataSource";
	public static final String DEFAULT_DATA_SET_PROPERTY = "defaultTivoliDataSet";
	public static final String DEFAULT_PROVIDER_NAME_PROPERTY = "defaultTivoliProviderName";
	public static final String DEFAULT_DATA_SOURCE_NAME_PROPERTY = "defaultTivoliDataSourceName";
	public static final String DEFAULT_DATA_SET_NAME_PROPERTY = "defaultTivoliDataSetName";
	/**
	 * Written on the root config by saveConnectionTo and read first by loadConnectionFrom. It must
	 * hold text that UUID.fromString can parse.
	 */
	public static final String UUID_ATTRIBUTE = "uuid";
	/**
	 * Attribute that carries each child config's text.
	 */
	private static final String VALUE_ATTRIBUTE = "value";
	public static final String ERR_SUBTUPE_EXP = "ChangeManagementIntegration must be of subtype: ";
	public static final String TIV_PROVIDER_NAME = GHMessages.TivoliAPMConnectionProvider_providerName;

	@Override
	public APMConnection createNewConnection() {
		// The most significant bits are the current milliseconds and the least significant bits
		// are System.nanoTime. This UUID is not a random (version 4) one; two connections differ
		// only if these clock readings differ.
		return new TivoliAPMConnection(this, new UUID(System.currentTimeMillis(), System.nanoTime()));
	}

	@Override
	public APMConnectionDetailsPresenter createPresenterForConnectionDetails(final APMConnection connection) {
		// instanceof is also false for null, so both cases reach the warning. The message prints
		// the class name, or "null" when there is no connection.
		if (connection == null || !(connection instanceof TivoliAPMConnection)) {
			logger.log(Level.WARNING, "TivoliAPMConnectionProvider was asked to create a APMConnectionDetailsPresenter, "
					+ "but was provided with a APMConnection that was either null or of an innapropriate sub-"
					+ "type: " + (connection == null ? null : connection.getClass().getName()));
			throw new IllegalArgumentException(ERR_SUBTUPE_EXP + TivoliAPMConnection.class.getName());
		}

		return new TivoliAPMConnectionPresenter((TivoliAPMConnection) connection);
	}

	@Override
	public APMConnectionDetailsView createSwingDetailsView(final APMConnectionDetailsPresenter presenter) {
		// Same guard as above, applied to the presenter before it is cast for the details view.
		if (presenter == null || !(presenter instanceof TivoliAPMConnectionPresenter)) {
			logger.log(Level.WARNING, "TivoliAPMConnectionProvider was asked to create a APMConnectionDetailsView, "
					+ "but was provided with a APMConnectionDetailsPresenter that was either null or of an innapropriate sub-"
					+ "type: " + (presenter == null ? null : presenter.getClass().getName()));

			throw new IllegalArgumentException("Creating an APMConnectionDetailsView requires a APMConnectionDetailsPresenter of type TivoliAPMConnectionDetailsPresenter");
		}

		return new TivoliAPMConnectionDetailsView((TivoliAPMConnectionPresenter) presenter);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return TIV_PROVIDER_NAME;
	}

	@Override
	public APMConnection loadConnectionFrom(final Config config) {
		// The root uuid is parsed without a check, so a value UUID.fromString rejects makes
		// loading fail with an exception.
		final String uuidProperty = config.getString(UUID_ATTRIBUTE);
		final Config nameConfig = config.getChild(NAME_PROPERTY);
		final Config urlConfig = config.getChild(BASE_URL_PROPERTY);
		final Config defaultTivoliProviderConfig = config.getChild(DEFAULT_PROVIDER_PROPERTY);
		final Config defaultTivoliDataSourceConfig = config.getChild(DEFAULT_DATA_SOURCE_PROPERTY);
		final Config defaultTivoliDataSetConfig = config.getChild(DEFAULT_DATA_SET_PROPERTY);
		final Config defaultTivoliProviderNameConfig = config.getChild(DEFAULT_PROVIDER_NAME_PROPERTY);
		final Config defaultTivoliDataSourceNameConfig = config.getChild(DEFAULT_DATA_SOURCE_NAME_PROPERTY);
		final Config defaultTivoliDataSetNameConfig = config.getChild(DEFAULT_DATA_SET_NAME_PROPERTY);
		final TivoliAPMConnection connection = new TivoliAPMConnection(this, UUID.fromString(uuidProperty));

		// A missing child config makes extractTextValueFromConfig return null, so these optional
		// fields load as null instead of failing.
		connection.setName(extractTextValueFromConfig(nameConfig));
		// Stored as saved. The presenter IDN-encodes the host on set and decodes it on get, so
		// this holds the encoded form.
		connection.setBaseURL(extractTextValueFromConfig(urlConfig));
		connection.setDefaultTivoliProviderId(extractTextValueFromConfig(defaultTivoliProviderConfig));
		connection.setDefaultTivoliDataSourceId(extractTextValueFromConfig(defaultTivoliDataSourceConfig));
		connection.setDefaultTivoliDataSetId(extractTextValueFromConfig(defaultTivoliDataSetConfig));
		connection.setDefaultTivoliProviderName(extractTextValueFromConfig(defaultTivoliProviderNameConfig));
		connection.setDefaultTivoliDataSourceName(extractTextValueFromConfig(defaultTivoliDataSourceNameConfig));
		connection.setDefaultTivoliDataSetName(extractTextValueFromConfig(defaultTivoliDataSetNameConfig));

		// The preference key is the property name, a dot and the uuid text, for example
		// "username.<uuid>". It matches the key saveConnectionTo writes.
		connection.setUsername(WorkspacePreferences.getInstance().getPreference(USERNAME_PROPERTY + '.' + uuidProperty));
		// An empty or absent stored value yields a null password, not an exception.
		connection.setPassword(decryptPassword(
				WorkspacePreferences.getInstance().getPreference(PASSWORD_PROPERTY + '.' + uuidProperty)));
		return connection;
	}

	@Override
	public void saveConnectionTo(final APMConnection connection, final Config config) {
		// There is no separate null check here; null fails instanceof and throws, but nothing is
		// logged.
		if (!(connection instanceof TivoliAPMConnection)) {
			throw new IllegalArgumentException(ERR_SUBTUPE_EXP + TivoliAPMConnection.class.getName());
		}

		final TivoliAPMConnection tivoliConnection = (TivoliAPMConnection) connection;
		// This UUID text is written both as the root attribute and as the suffix of the preference
		// keys, which ties the two stores together.
		final String id = tivoliConnection.getUUID().toString();
		config.set(UUID_ATTRIBUTE, id);

		// Each field follows the same steps: create a child, set its value attribute from the
		// getter, then attach it to config.
		final Config nameConfig = config.createNew(NAME_PROPERTY);
		nameConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getName());
		config.addChild(nameConfig);

		final Config baseUrlConfig = config.createNew(BASE_URL_PROPERTY);
		baseUrlConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getBaseURL());
		config.addChild(baseUrlConfig);

		final Config defaultTivoliProviderConfig = config.createNew(DEFAULT_PROVIDER_PROPERTY);
		defaultTivoliProviderConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliProviderId());
		config.addChild(defaultTivoliProviderConfig);

		final Config defaultTivoliProviderNameConfig = config.createNew(DEFAULT_PROVIDER_NAME_PROPERTY);
		defaultTivoliProviderNameConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliProviderName());
		config.addChild(defaultTivoliProviderNameConfig);
		
		final Config defaultTivoliDataSourceConfig = config.createNew(DEFAULT_DATA_SOURCE_PROPERTY);
		defaultTivoliDataSourceConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliDataSourceId());
		config.addChild(defaultTivoliDataSourceConfig);

		final Config defaultTivoliDataSourceNameConfig = config.createNew(DEFAULT_DATA_SOURCE_NAME_PROPERTY);
		defaultTivoliDataSourceNameConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliDataSourceName());
		config.addChild(defaultTivoliDataSourceNameConfig);
		
		final Config defaultTivoliDataSetConfig = config.createNew(DEFAULT_DATA_SET_PROPERTY);
		defaultTivoliDataSetConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliDataSetId());
		config.addChild(defaultTivoliDataSetConfig);

		final Config defaultTivoliDataSetNameConfig = config.createNew(DEFAULT_DATA_SET_NAME_PROPERTY);
		defaultTivoliDataSetNameConfig.set(VALUE_ATTRIBUTE, tivoliConnection.getDefaultTivoliDataSetName());
		config.addChild(defaultTivoliDataSetNameConfig);
		
		// The credentials go to workspace preferences rather than to config, so the saved config
		// holds neither the username nor the password.
		WorkspacePreferences.getInstance().setPreference(USERNAME_PROPERTY + '.' + id, tivoliConnection.getUsername());
		// encryptPassword returns null for empty input or an unknown algorithm, so this preference
		// may be set to null.
		WorkspacePreferences.getInstance().setPreference(PASSWORD_PROPERTY + '.' + id, encryptPassword(tivoliConnection.getPassword()));
	}

	@Override
	public String toString() {
		// Gives, for example, "<provider name> [id=<ID>]".
		return getName() + " [id=" + getId() + "]"; //$NON-NLS-1$
	}

	/**
	 * Returns null for empty or null input. Decryption errors are logged, not thrown, so a bad
	 * stored value never stops a connection from loading.
	 */
	private String decryptPassword(String encryptedPassword) {
		if (StringUtils.isEmptyOrNull(encryptedPassword)) {
			return null;
		}

		Password password = new Password();

		try {
			// decrypt the stored value; on failure the empty password is kept
			password = new Password(encryptedPassword);
		} catch (UnknownAlgorithmException unknownAlgorithmException) {
			logger.log(Level.WARNING, "Caught an UnknownAlgorithmException whilst decrypting password", unknownAlgorithmException);
		} catch (InvalidPasswordException invalidPasswordException) {
			logger.log(Level.WARNING, "Caught an InvalidPasswordException whilst decrypting password", invalidPasswordException);
		}

		return password.getPassword();
	}

	/**
	 * Sets the clear text on a fresh Password and encrypts it with ENCRYPTION_ALGORITHM_KEY. It
	 * returns null for empty input, or when the algorithm is unknown after logging a warning; the
	 * next load then gives a null password.
	 */
	private String encryptPassword(String clearTextPassword) {
		if (StringUtils.isEmptyOrNull(clearTextPassword)) {
			return null;
		}

		try {
			final Password password = new Password();
			password.setPassword(clearTextPassword);
			return password.getEncryptedPassword(ENCRYPTION_ALGORITHM_KEY);
		} catch (UnknownAlgorithmException unknownAlgorithmException) {
			logger.log(Level.WARNING, "Caught an unknownAlgorithmException whilst encrypting password, key=" + ENCRYPTION_ALGORITHM_KEY, unknownAlgorithmException);
		}

		return null;
	}

	/**
	 * A null child gives null. This lets loadConnectionFrom read children that an older or partial
	 * config never wrote.
	 */
	private String extractTextValueFromConfig(final Config config) {
		return config == null ? null : config.getString(VALUE_ATTRIBUTE);
	}

	@Override
	public APMConnectionDetailsPreview createSwingDetailsPreview(final APMConnectionDetailsPresenter presenter) {
		// Same guard as for the details view, here for the read-only preview.
		if (presenter == null || !(presenter instanceof TivoliAPMConnectionPresenter)) {
			logger.log(Level.WARNING, "TivoliAPMConnectionProvider was asked to create a TivoliAPMConnectionDetailsPreview, "
					+ "but was provided with a APMConnectionDetailsPresenter that was either null or of an innapropriate sub-"
					+ "type: " + (presenter == null ? null : presenter.getClass().getName()));

			throw new IllegalArgumentException("Creating an TivoliAPMConnectionDetailsPreview requires a APMConnectionDetailsPresenter of type TivoliAPMConnectionDetailsPresenter");
		}

		return new TivoliAPMConnectionDetailsPreview((TivoliAPMConnectionPresenter) presenter);
	}

	@Override
	public APMConnectionImportPresenter createPresenterForImport(APMConnection connection) throws APMImportException {
		// Same type check as createPresenterForConnectionDetails; the import presenter needs the
		// Tivoli connection itself.
		if (connection == null || !(connection instanceof TivoliAPMConnection)) {
			logger.log(Level.WARNING, "TivoliAPMConnectionProvider was asked to create a APMConnectionImportPresenter, "
					+ "but was provided with a APMConnection that was either null or of an innapropriate sub-"
					+ "type: " + (connection == null ? null : connection.getClass().getName()));
			throw new IllegalArgumentException(ERR_SUBTUPE_EXP + TivoliAPMConnection.class.getName());
		}
		
		return new TivoliAPMImportPresenter((TivoliAPMConnection) connection);
	}

	@Override
	public APMConnectionImportView createSwingImportPanel(APMConnectionImportPresenter presenter) {
		// Only a TivoliAPMImportPresenter is accepted, because the import view is built from that
		// concrete type.
		if (presenter == null || !(presenter instanceof TivoliAPMImportPresenter)) {
			logger.log(Level.WARNING, "TivoliAPMConnectionProvider was asked to create a TivoliAPMImportView, "
					+ "but was provided with a APMConnectionImportView that was either null or of an innapropriate sub-"
					+ "type: " + (presenter == null ? null : presenter.getClass().getName()));

			throw new IllegalArgumentException("Creating an TivoliAPMConnectionDetailsPreview requires a APMConnectionDetailsPresenter of type TivoliAPMConnectionDetailsPresenter");
		}

		return new TivoliAPMImportView((TivoliAPMImportPresenter) presenter);
	}
	
	@Override
	public void removeDefaults(final APMConnection connection) {
		// Each key fills a MessageFormat pattern from TivoliAPMConstants with the connection's
		// UUID, so the defaults are scoped to one connection. A null connection throws
		// NullPointerException at getUUID.
		String defaultAgentKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_AGENT_KEY, connection.getUUID());
		String defaultGroupKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_GROUP_KEY, connection.getUUID());
		String defaultOperationKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_OPERATION_KEY, connection.getUUID());
		
		// Only the user-profile values are removed; the config children and the workspace
		// preference credentials are left in place.
		UserProfile.getInstance().removeConfigurationValue(defaultAgentKey);
		UserProfile.getInstance().removeConfigurationValue(defaultGroupKey);
		UserProfile.getInstance().removeConfigurationValue(defaultOperationKey);
	}
}
