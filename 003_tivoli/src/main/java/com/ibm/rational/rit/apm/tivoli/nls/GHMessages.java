/*
 * Supplies localized text for the Tivoli connection and import screens as public static String
 * fields. The static initializer fills them from the GHMessages bundle through Eclipse NLS, which
 * matches each key to a field of the same name, and then applies GHMessageIdDecorator using a
 * second bundle of message identifiers. Callers read the fields statically, as
 * TivoliAPMImportPresenter does with its error messages.
 */
package com.ibm.rational.rit.apm.tivoli.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
  
  /**
   * Each field is set by name from a bundle key, so renaming a field requires renaming its key.
   * Eclipse NLS gives fields that have no key a missing-message text.
   */
  public static String TivoliAPMConnection_noNameTag;
  
  public static String TivoliAPMConnectionDetailsView_name;
  public static String TivoliAPMConnectionDetailsView_url;
  public static String TivoliAPMConnectionDetailsView_username;
  public static String TivoliAPMConnectionDetailsView_password;
  public static String TivoliAPMConnectionDetailsView_connect;
  public static String TivoliAPMConnectionDetailsView_defaultProvider;
  public static String TivoliAPMConnectionDetailsView_defaultDataSource;
  public static String TivoliAPMConnectionDetailsView_defaultDataSet;
  public static String TivoliAPMConnectionDetailsView_queryServer;
  public static String TivoliAPMConnectionDetailsView_jobGetDetailsTitle;
  public static String TivoliAPMConnectionDetailsView_jobGetDetailsDesc;
  public static String TivoliAPMConnectionDetailsView_errHttpStatus;
  public static String TivoliAPMConnectionDetailsView_errCommFail;
  public static String TivoliAPMConnectionDetailsView_errUserRejected;
  
  public static String TivoliAPMConnectionProvider_providerName;
  
  public static String TivoliAPMImportPresenter_malformedURLError;
  public static String TivoliAPMImportPresenter_couldNotConnectToServerError;
  
  public static String TivoliAPMImportView_restAPIError;
  public static String TivoliAPMImportView_selectAgent;
  public static String TivoliAPMImportView_timeRange;
  public static String TivoliAPMImportView_dateTimeRange;
  public static String TivoliAPMImportView_tivoliTimePeriod;
  public static String TivoliAPMImportView_fromDate;
  public static String TivoliAPMImportView_toDate;
  public static String TivoliAPMImportView_period;
  public static String TivoliAPMImportView_queryServer;
  public static String TivoliAPMImportView_jobGetDetailsTitle;
  public static String TivoliAPMImportView_jobGetDetailsDesc;
  public static String TivoliAPMImportView_agent;
  public static String TivoliAPMImportView_transactionGroup;
  public static String TivoliAPMImportView_operation;
  
  public static String AgentSearchDialog_agentSearchMessage;
  
  /**
   * Base name of the properties bundle, resolved on the classpath together with its locale
   * variants.
   */
  private static final String BUNDLE_NAME = "com.ibm.rational.rit.apm.tivoli.nls.GHMessages"; //$NON-NLS-1$
  /**
   * A separate bundle, passed to the decorator, that holds message identifiers.
   */
  private static final String BUNDLE_MSGIDS = "com.ibm.rational.rit.apm.tivoli.nls.GHMessageIdentifiers"; //$NON-NLS-1$

  static {
    // Loads the texts first, so the decorator call after it sees the filled fields.
    NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
    GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
  }

  /**
   * Private so the class is used only through its static fields.
   */
  private GHMessages() {
  }

}
