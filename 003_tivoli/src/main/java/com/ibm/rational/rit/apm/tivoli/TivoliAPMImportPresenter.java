/*
 * Keeps the user's import choices (agent, transaction group, operation, filters and time range) in
 * a TivoliExtractorProperties object and turns them into a request for CSV data through a
 * TivoliAPMExtractor built from the connection's base URL and credentials. The agent, group and
 * operation setters also save their value in the user profile under a key formed with the
 * connection UUID, and the matching getDefault methods read it back. getAgentChoices creates the
 * HTTP client and extractor, and getTransactionGroupChoices and getOperationChoices reuse that
 * extractor, so it must run before them. Connection failures become APMImportException with a
 * localized message.
 */
package com.ibm.rational.rit.apm.tivoli;

import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportPresenter;
import com.talnoro.ghTester.mvp.AbstractPresenter;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.ghTester.resources.perfprofile.ProcessingException;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliAPMConstants;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataIdentifier;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliExtractorProperties;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliAPMExtractor;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliHttpClient;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliHttpClientImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TivoliAPMImportPresenter extends AbstractPresenter implements APMConnectionImportPresenter {
  
  public static final String AGENT = "agentName";
  public static final String TRANSACTION = "transactionGroup";
  public static final String OPERATION = "operationName";
  public static final String FILTERS = "filters";
  public static final String TIMESTAMP_COLUMN = "timestampColumn";
  public static final String FROM_DATE = "fromDate";
  public static final String TO_DATE = "toDate";
  public static final String PERIOD = "period";
  
  private final TivoliAPMConnection connection;
  /**
   * Created by each getAgentChoices call, or by getCSVData when no extractor exists yet.
   */
  private TivoliHttpClient tivoliHttpClient;
  /**
   * Shared by every server query here; a null value means no client has been built yet.
   */
  private TivoliAPMExtractor tivoliAPMExtractor;

  /**
   * Holds every value the getters and setters below read and write; one instance per presenter.
   */
  private final TivoliExtractorProperties extractorProperties;
  
  public TivoliAPMImportPresenter(TivoliAPMConnection connection) {
    this.connection = connection;
    this.extractorProperties = new TivoliExtractorProperties();
  }

  public String getAgent() {
    return extractorProperties.getAgentName();
  }

  /**
   * The value is also stored under DEFAULT_AGENT_KEY formatted with the connection UUID, so
   * getDefaultAgent returns it for the same connection later.
   */
  public void setAgent(String agent) {
    extractorProperties.setAgentName(agent);
    
    String defaultAgentKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_AGENT_KEY, connection.getUUID());
    UserProfile.getInstance().setConfigurationValue(defaultAgentKey, agent);
  }

  public String getTransactionGroup() {
    return extractorProperties.getTransactionGroup();
  }

  /**
   * Saved under DEFAULT_GROUP_KEY for this connection, the same way as the agent.
   */
  public void setTransactionGroup(String transactionGroup) {
    extractorProperties.setTransactionGroup(transactionGroup);
    
    String defaultGroupKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_GROUP_KEY, connection.getUUID());
    UserProfile.getInstance().setConfigurationValue(defaultGroupKey, transactionGroup);
  }

  public String getOperation() {
    return extractorProperties.getOperationName();
  }

  /**
   * Saved under DEFAULT_OPERATION_KEY for this connection, the same way as the agent.
   */
  public void setOperation(String operation) {
    extractorProperties.setOperationName(operation);
    
    String defaultOperationKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_OPERATION_KEY, connection.getUUID());
    UserProfile.getInstance().setConfigurationValue(defaultOperationKey, operation);
  }

  public String getFilters() {
    return extractorProperties.getFilters();
  }

  /**
   * Unlike agent, group and operation, this value is not saved to the user profile.
   */
  public void setFilters(String filters) {
    extractorProperties.setFilters(filters);
  }

  public String getTimestampColumn() {
    return extractorProperties.getTimestampColumn();
  }

  public void setTimestampColumn(String timestampColumn) {
    extractorProperties.setTimestampColumn(timestampColumn);
  }

  public Date getFromDate() {
    return extractorProperties.getFromDate();
  }

  public void setFromDate(Date fromDate) {
    extractorProperties.setFromDate(fromDate);
  }

  public Date getToDate() {
    return extractorProperties.getToDate();
  }

  public void setToDate(Date toDate) {
    extractorProperties.setToDate(toDate);
  }
  
  public void setPeriod(String period) {
    extractorProperties.setPeriod(period);
  }

  public String getPeriod() {
    return extractorProperties.getPeriod();
  }
 
  @Override
  public APMExtractor.CSVData getCSVData() throws APMImportException {
    if (tivoliAPMExtractor == null) {
      try {
        this.tivoliHttpClient = new TivoliHttpClientImpl(new URL(connection.getBaseURL()),
            connection.getUsername(), connection.getPassword());
      } catch (MalformedURLException e) {
        throw new APMImportException(GHMessages.TivoliAPMImportPresenter_malformedURLError);
      }
      tivoliAPMExtractor = new TivoliAPMExtractor(tivoliHttpClient, connection.getBaseURL());
    }
    
    APMExtractor.CSVData csvData = null;
    
    // The request uses the provider, data source and data set names, while the choice lists query
    // by their IDs.
    final String provider = connection.getDefaultTivoliProviderName();
    final String dataSource = connection.getDefaultTivoliDataSourceName();
    final String dataSet = connection.getDefaultTivoliDataSetName();
    final String agentName = getAgent();
    
    String fromDate = null;
    String toDate = null;
    String period = null;
 
    // A period is sent only when neither date is set; if the period is also null, all three time
    // values stay null.
    if (getFromDate() == null && getToDate() == null) {
      if (getPeriod() != null) {
        period = getPeriod();
      }
    } else {
      // Reached whenever either date is set; an unset date stays null. Formats as compact
      // local time, e.g. 5 March 2024 14:07:09 becomes 20240305T140709.
      final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
      fromDate = getFromDate() == null ? null : dateFormat.format(getFromDate());
      toDate = getToDate() == null ? null : dateFormat.format(getToDate());
    }
    
    // Fixed values are used here: the TIMESTAMP column and all properties, whatever
    // setTimestampColumn stored.
    final String timestampColumn = "TIMESTAMP";
    final String properties = "all";
    
    // The selected operation is matched on AGG_NAME and the selected group on GRP_LVL, both by
    // equality.
    List<TivoliDataIdentifier.Filter> filters = new ArrayList<TivoliDataIdentifier.Filter>();
    filters.add(new TivoliDataIdentifier.Filter("AGG_NAME", "=", getOperation()));
    filters.add(new TivoliDataIdentifier.Filter("GRP_LVL", "=", getTransactionGroup()));
    
    TivoliDataIdentifier tivoliDataIdentifier = new TivoliDataIdentifier(provider, dataSource,
        dataSet, agentName, properties, fromDate, toDate, filters, period, timestampColumn, true);
    
    try {
      csvData = tivoliAPMExtractor.get(tivoliDataIdentifier);
    } catch (IOException | HttpClientException | ProcessingException  e) {
      throw new APMImportException(GHMessages.TivoliAPMImportPresenter_couldNotConnectToServerError);
    }
    return csvData;
  }

  @Override
  public boolean hasNext() {
    return !getAgent().trim().isEmpty() && !getTransactionGroup().trim().isEmpty() &&
        !getOperation().trim().isEmpty();
  }
  
  /**
   * Always rebuilds the client and extractor from the current connection settings, replacing any
   * earlier ones, then lists the agents for the default provider, data source and data set IDs.
   */
  public List<String> getAgentChoices() throws APMImportException {
    try {
      tivoliHttpClient = new TivoliHttpClientImpl(new URL(connection.getBaseURL()),
          connection.getUsername(), connection.getPassword());
    } catch (MalformedURLException e) {
      throw new APMImportException(GHMessages.TivoliAPMImportPresenter_malformedURLError);
    }
    
    tivoliAPMExtractor = new TivoliAPMExtractor(tivoliHttpClient, connection.getBaseURL());
    
    List<String> tivoliAgents = new ArrayList<String>();
    try {
      tivoliAgents = tivoliAPMExtractor.getAgents(connection.getDefaultTivoliProviderId(),
          connection.getDefaultTivoliDataSourceId(), connection.getDefaultTivoliDataSetId());
    } catch (IOException | HttpClientException e) {
      throw new APMImportException(GHMessages.TivoliAPMImportPresenter_couldNotConnectToServerError);
    }
    return tivoliAgents;
  }
  
  /**
   * Uses the extractor left by getAgentChoices or getCSVData; the list comes from the same default
   * IDs.
   */
  public List<String> getTransactionGroupChoices() throws APMImportException {
    List<String> transactionGroups = new ArrayList<String>();
    try {
      transactionGroups = tivoliAPMExtractor.getGroups(connection.getDefaultTivoliProviderId(),
          connection.getDefaultTivoliDataSourceId(), connection.getDefaultTivoliDataSetId());
    } catch (IOException | HttpClientException e) {
      throw new APMImportException(GHMessages.TivoliAPMImportPresenter_couldNotConnectToServerError); 
    }
    return transactionGroups;
  }
  
  /**
   * The operations listed depend on the currently selected agent, so setAgent should be called
   * first.
   */
  public List<String> getOperationChoices() throws APMImportException {
    List<String> operations = new ArrayList<>();
    try {
      operations = tivoliAPMExtractor.getOperations(connection.getDefaultTivoliProviderId(),
          connection.getDefaultTivoliDataSourceId(), connection.getDefaultTivoliDataSetId(), getAgent());
    } catch (IOException | HttpClientException e) {
      throw new APMImportException(GHMessages.TivoliAPMImportPresenter_couldNotConnectToServerError);
    }
    return operations;
  }

  /**
   * Returns what setAgent last saved for this connection UUID, or "" when nothing has been saved.
   */
  public String getDefaultAgent() {
    String defaultAgentKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_AGENT_KEY, connection.getUUID());
    String defaultAgent = UserProfile.getInstance().getConfigurationValue(defaultAgentKey, "");
    return defaultAgent;
  }
  
  /**
   * Reads the group saved by setTransactionGroup for this connection, or "" when nothing has been
   * saved.
   */
  public String getDefaultTransactionGroup() {
    String defaultGroupKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_GROUP_KEY, connection.getUUID());
    String defaultGroup = UserProfile.getInstance().getConfigurationValue(defaultGroupKey, "");
    return defaultGroup;
  }
  
  /**
   * Reads the operation saved by setOperation for this connection, or "" when nothing has been
   * saved.
   */
  public String getDefaultOperation() {
    String defaultOperationKey = MessageFormat.format(TivoliAPMConstants.DEFAULT_OPERATION_KEY, connection.getUUID());
    String defaultOperation = UserProfile.getInstance().getConfigurationValue(defaultOperationKey, "");
    return defaultOperation;
  }

}
