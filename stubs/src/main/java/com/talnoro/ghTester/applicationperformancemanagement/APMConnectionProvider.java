/*
 * Stand-in for the host's provider of one kind of performance-management connection: it creates,
 * loads and saves the connections and builds their presenters and Swing panes. Providers are
 * registered on the extension point PROVIDERS (stubs' plugin.xml), one provider element with id and
 * class each.
 */
package com.talnoro.ghTester.applicationperformancemanagement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsPreview;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsView;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportPresenter;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportView;

public interface APMConnectionProvider {

    String PROVIDERS = "com.talnoro.ghTester.applicationperformancemanagement.providers";

    String getId();

    String getName();

    APMConnection createNewConnection();

    APMConnection loadConnectionFrom(Config config);

    void saveConnectionTo(APMConnection connection, Config config);

    /** Forgets what the import page remembered for the connection. */
    void removeDefaults(APMConnection connection);

    APMConnectionDetailsPresenter createPresenterForConnectionDetails(APMConnection connection);

    APMConnectionDetailsView createSwingDetailsView(APMConnectionDetailsPresenter presenter);

    APMConnectionDetailsPreview createSwingDetailsPreview(APMConnectionDetailsPresenter presenter);

    APMConnectionImportPresenter createPresenterForImport(APMConnection connection) throws APMImportException;

    APMConnectionImportView createSwingImportPanel(APMConnectionImportPresenter presenter);
}
