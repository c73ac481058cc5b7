package com.talnoro.a3.wmis;

import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.results.model.CoveragePersister.Activity;
import com.talnoro.ghTester.results.model.CoveragePersister.Stats;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.identity.AuthenticationManager;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gathers the report data of an integration server service component: the server's log of the
 * service invocations in the component's packages ("ZaldaRex.util:getStats", answering
 * {@code stats/stats}: n = service, s/e = start/end millis, x = error), which the report job turns
 * into activity statistics with {@link WMISLogAnalyzer}.
 */
public class WMISReportProvider {

	private final Config m_transportConfig;
	private final AuthenticationManager m_authenticationManager;
	private final String[] m_packages;

	public WMISReportProvider(Config transportConfig, AuthenticationManager authenticationManager, String[] packages) {
		m_transportConfig = transportConfig;
		m_authenticationManager = authenticationManager;
		m_packages = packages;
	}

	/** A job that reads the statistics of the physical server the component is bound to. */
	public ILaunch createJob(EditableResource physical) {
		return new ReportJob(physical.getID());
	}

	/** The server's invocation log for the component's packages. */
	public IData getStatData(WMISWrapper connection) throws ServiceException {
		IData request = WMISUtils.newIData();
		WMISUtils.put(request, "packages", m_packages);
		return connection.invoke("ZaldaRex.util", "getStats", request);
	}

	/** A new connection to the server. */
	public WMISWrapper getConnection() throws ServiceException {
		return WMISUtils.getConnection(m_transportConfig, m_authenticationManager);
	}

	/**
	 * The report job: one connection for its run; the log is read once and kept, so the analyzer's
	 * two passes see the same entries.
	 */
	public class ReportJob implements ILaunch {

		private final String m_name;
		private WMISWrapper m_connection;
		private IData m_statData;
		private Map<Activity, Stats> m_stats = Collections.emptyMap();

		ReportJob(String name) {
			m_name = name;
		}

		@Override
		public String getName() {
			return m_name;
		}

		public WMISWrapper getConnection() {
			return m_connection;
		}

		public IData getStatData() throws ServiceException {
			if (m_statData == null) {
				m_statData = WMISReportProvider.this.getStatData(m_connection);
			}
			return m_statData;
		}

		/** The activity statistics of the last run. */
		public Map<Activity, Stats> getStats() {
			return m_stats;
		}

		@Override
		public void launch(IProgressMonitor monitor) throws ServiceException {
			m_connection = WMISReportProvider.this.getConnection();
			m_statData = null;
			try {
				monitor.subTask(m_name);
				m_stats = new WMISLogAnalyzer().getStats(this);
			} finally {
				m_connection.cleanUpConnection();
				m_connection.disconnect();
			}
		}
	}
}
