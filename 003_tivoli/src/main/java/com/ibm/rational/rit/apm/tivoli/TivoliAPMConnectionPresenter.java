package com.ibm.rational.rit.apm.tivoli;

import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionDetailsPresenter;
import com.talnoro.ghTester.mvp.AbstractPresenter;
import com.talnoro.utils.net.IDNUtils;

/**
 * Presenter implementation for an APM connection's details. All query methods
 * will return values from the connection model directly and all field updaters
 * will set values directly on the connection model. The user inputs are never
 * validated here, it is the responsibility of implementers of this presenter
 * to only assign legal values to field updaters as the model does not validate
 * assigned inputs.
 *
 */
public class TivoliAPMConnectionPresenter extends AbstractPresenter implements APMConnectionDetailsPresenter {

	/**
	 * Property names for the detail fields; the default id and name keys match the model's field
	 * names.
	 */
	public static final String NAME = "name";
	public static final String BASE_URL = "baseURL";

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String DEFAULT_PROVIDER_ID = "defaultTivoliProviderId";
	public static final String DEFAULT_DATA_SOURCE_ID = "defaultTivoliDataSourceId";
	public static final String DEFAULT_DATA_SET_ID = "defaultTivoliDataSetId";
	
	public static final String DEFAULT_PROVIDER_NAME = "defaultTivoliProviderName";
	public static final String DEFAULT_DATA_SOURCE_NAME = "defaultTivoliDataSourceName";
	public static final String DEFAULT_DATA_SET_NAME = "defaultTivoliDataSetName";

	private final TivoliAPMConnection connection;

	/**
	 * Create a new TivoliAPMConnectionPresenter for the given connection
	 * model object.
	 *
	 * @param connection	The connection the presenter is attached to.
	 */
	public TivoliAPMConnectionPresenter(final TivoliAPMConnection connection) {
		this.connection = connection;
	}

	@Override
	public final String getName() {
		return connection.getName();
	}

	@Override
	public final void setName(final String name) {
		this.connection.setName(name);
	}

	@Override
	public final String getBaseURL() {
		// The model stores the host in its encoded ASCII form, so it is decoded back to the form
		// the user typed before being shown.
		return IDNUtils.decodeHostWithinURI(connection.getBaseURL());
	}

	@Override
	public final void setBaseURL(final String baseURL) {
		// The host is encoded before storing so the model only ever holds the ASCII form that
		// getBaseURL decodes again.
		this.connection.setBaseURL(IDNUtils.encodeHostWithinURI(baseURL));
	}

	@Override
	public final String getUsername() {
		return connection.getUsername();
	}

	@Override
	public final void setUsername(final String username) {
		connection.setUsername(username);
	}

	@Override
	public final boolean isUsernameControlEnabled() {
		// The username field is always editable for this connection type.
		return true;
	}

	@Override
	public final String getPassword() {
		return connection.getPassword();
	}

	@Override
	public final void setPassword(final String password) {
		connection.setPassword(password);
	}

	/**
	 * The default provider, data source and data set each keep an id and a display name, set
	 * separately; setting one never updates the other.
	 */
	public String getDefaultProviderId() {
		return connection.getDefaultTivoliProviderId();
	}

	public void setDefaultTivoliProviderId(final String id) {
		connection.setDefaultTivoliProviderId(id);
	}

	public String getDefaultDataSourceId() {
		return connection.getDefaultTivoliDataSourceId();
	}

	public void setDefaultTivoliDataSourceId(final String id) {
		connection.setDefaultTivoliDataSourceId(id);
	}

	public String getDefaultDataSetId() {
		return connection.getDefaultTivoliDataSetId();
	}

	public void setDefaultTivoliDataSetId(final String id) {
		connection.setDefaultTivoliDataSetId(id);
	}
	
	public String getDefaultDataSourceName() {
		return connection.getDefaultTivoliDataSourceName();
	}
	
	public String getDefaultDataSetName() {
		return connection.getDefaultTivoliDataSetName();
	}
			
	public String getDefaultProviderName()
	{
		return connection.getDefaultTivoliProviderName();
	}
	
	public void setDefaultTivoliProviderName(final String id) {
		connection.setDefaultTivoliProviderName(id);
	}	
	
	public void setDefaultTivoliDataSourceName(final String id) {
		connection.setDefaultTivoliDataSourceName(id);
	}
	
	public void setDefaultTivoliDataSetName(final String id) {
		connection.setDefaultTivoliDataSetName(id);
	}
}
