/*
 * Takes one sample of server statistics each time the timer fires and passes it to the owning
 * datasource. Two server queries run first, one for server-wide figures and one for per-service
 * figures. Their values are read into locals and written to one sample: a "server" row with the
 * totals, plus one "service" row for each service named in the datasource's service set. The
 * finished sample goes to onData. Any failure is logged and raised as a HIGH alert instead, and no
 * sample is sent.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.a3.wmis.utils.WMISConstants;
import com.talnoro.ghviewer.api.AlertLevelEnum;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceData;
import com.talnoro.ghviewer.api.ISubsourceRow;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WMISSampler extends TimerTask {
	
	/**
	 * Shared with the datasource for the task's whole life: it supplies the connection, the data
	 * factory, the URL, the monitored service names, the log and both callbacks.
	 */
	private final WMISDatasource datasource;

	/**
	 * Create a new WMISSampler task for the specified datasource.
	 * @param datasource to create the sampler task for.
	 */
	public WMISSampler( WMISDatasource datasource ) {
		this.datasource = datasource;
	}

	/**
	 * Create a new datasource data segment with the latest
	 * data from the datasource.
	 */
	public void run() {
        try {
            // get server statistics
            IData pipeline = IDataFactory.create();
            // Both queries must return before any sample is built. An exception from either one
            // skips this run and ends in one of the catch blocks below.
            IData result = datasource.getConnection().invoke( "wm.server.query", "getStats", pipeline );
            IData serviceStatistics = datasource.getConnection().invoke( "wm.server.query", "getServiceStats", pipeline );

            // The timestamp is taken after both queries have answered, so it marks when the data
            // arrived rather than when the run started.
            IDatasourceData sampleData = datasource.getDatasourceDataFactory().createDatasourceData( new Date() );

            // add values from "getStats"
            String url = datasource.getURL();

            // These are declared without values because each is assigned inside the try below. Any
            // exception there leaves run() before they are read.
            int curr_sys_threads;
            int peak_sys_threads;
            int curr_svc_threads;
            int peak_svc_threads;
            int curr_tot_sess;
            int peak_tot_sess;
            int curr_lic_sess;
            int peak_lic_sess;
            int completed_reqs;
            int avg_req_time;
            int tot_avg_req_time;
            int svc_err_count;
            int start_req_rate;
            int end_req_rate;
            int tot_jvm_mem;
            int used_jvm_mem;
            int free_jvm_mem;
            int uptime;
            
            // The cursor is destroyed in finally, so it is released even when reading a value
            // throws.
            IDataCursor serverCursor = result.getCursor();
            try {
	            // Any key absent from the response reads as 0, so a missing statistic is recorded
	            // as zero rather than failing the sample.
	            curr_sys_threads = getIDataInt(serverCursor, "sysT");
	            peak_sys_threads = getIDataInt(serverCursor, "sysTMax");
	            curr_svc_threads = getIDataInt(serverCursor, "svrT");
	            peak_svc_threads = getIDataInt(serverCursor, "svrTMax");
	            curr_tot_sess = getIDataInt(serverCursor, "conn");
	            peak_tot_sess = getIDataInt(serverCursor, "connMax");
	            curr_lic_sess = getIDataInt(serverCursor, "ssnUsed");
	            peak_lic_sess = getIDataInt(serverCursor, "ssnPeak");
	            completed_reqs = getIDataInt(serverCursor, "reqTotal");
	            avg_req_time = getIDataInt(serverCursor, "reqAvg");
	            tot_avg_req_time = getIDataInt(serverCursor, "reqTotAvg");
	            svc_err_count = getIDataInt(serverCursor, "errSvc");
	            start_req_rate = getIDataInt(serverCursor, "newReqPM");
	            end_req_rate = getIDataInt(serverCursor, "endReqPM");
	            tot_jvm_mem = getIDataInt(serverCursor, "totalMem");
	            used_jvm_mem = getIDataInt(serverCursor, "usedMem");
	            free_jvm_mem = getIDataInt(serverCursor, "freeMem");
	            // An uptime string in neither recognised format becomes 0 seconds; a missing
	            // uptime string also becomes 0 seconds.
	            String uptimeString = IDataUtil.getString(serverCursor, "uptime");
	            uptime = uptimeString == null ? 0 : getServerUptime(uptimeString);
            }
            finally {
            	serverCursor.destroy();
            }

            // add values from "getServiceStats"
            int tot_invoked = 0;
            int cached_svc = 0;
            int prefetched_svc = 0;
            HashMap<String,Integer> monitored_svc_invoked = new HashMap<String,Integer>();

            // A response with no entries yields an empty array, and the loop then leaves every
            // count at 0.
            IData[] datas = this.getServiceStatsArray(serviceStatistics);
            for (IData serviceStatData : datas) {

                IDataCursor serviceCursor = serviceStatData.getCursor();
                try {
                    // add cached status
                    if ( "Y".equals(IDataUtil.getString(serviceCursor, "isCached"))) {
                        cached_svc++;
                    }

                    // add prefetch status
                    if ( "Y".equals(IDataUtil.getString(serviceCursor, "isPrefetched"))) {
                        prefetched_svc++;
                    }

                    // add the number of times the service
                    // has been invoked
                    String serviceName = IDataUtil.getString(serviceCursor, "name");
                    int invoked = getIDataInt(serviceCursor, "sAccessTotal");
                    // The total covers every service in the response, not only the monitored ones.
                    tot_invoked += invoked;
                    // The name is upper-cased only for the lookup, so matching works when the
                    // service set holds upper-case names. The map keeps the name as reported. A
                    // service with no name throws here and drops the whole sample.
                    if ( this.datasource.getServices().contains(serviceName.toUpperCase())) {
                        // If two entries share a name, the later entry's count replaces the
                        // earlier one.
                        monitored_svc_invoked.put(serviceName, invoked);
                    }
                }
                finally {
                    serviceCursor.destroy();
                }
            }

            ISubsourceRow server = sampleData.createSubsourceRow( "server" );
            // Host and port are added only when the whole URL matches HOST_PORT; otherwise the row
            // has neither value. The port is stored as a long, unlike the int statistics.
            Matcher matcher = WMISConstants.HOST_PORT.matcher( url );
            if (matcher.matches()) {
                server.addValue( "host", matcher.group(1) );
                server.addValue( "port", Long.parseLong( matcher.group(2) ) );
            }
            server.addValue( "curr_sys_threads", curr_sys_threads);
            server.addValue( "peak_sys_threads", peak_sys_threads);
            server.addValue( "curr_svc_threads", curr_svc_threads);
            server.addValue( "peak_svc_threads", peak_svc_threads);
            server.addValue( "curr_tot_sess", curr_tot_sess);
            server.addValue( "peak_tot_sess", peak_tot_sess);
            server.addValue( "curr_lic_sess", curr_lic_sess);
            server.addValue( "peak_lic_sess", peak_lic_sess);
            server.addValue( "completed_reqs", completed_reqs);
            server.addValue( "avg_req_time", avg_req_time);
            server.addValue( "tot_avg_req_time", tot_avg_req_time);
            server.addValue( "svc_err_count", svc_err_count );
            server.addValue( "start_req_rate", start_req_rate );
            server.addValue( "end_req_rate", end_req_rate );
            server.addValue( "tot_jvm_mem", tot_jvm_mem );
            server.addValue( "used_jvm_mem", used_jvm_mem );
            server.addValue( "free_jvm_mem", free_jvm_mem );
            server.addValue( "uptime", uptime );
            server.addValue( "tot_invoked",  tot_invoked );
            server.addValue( "cached_svc", cached_svc );
            server.addValue( "prefetched_svc", prefetched_svc );
            
            // One row per monitored service that appeared in the response. HashMap gives no fixed
            // row order.
            for ( String serviceName : monitored_svc_invoked.keySet() ) {
            	ISubsourceRow service = sampleData.createSubsourceRow("service");
            	service.addValue("service", serviceName);
            	service.addValue("invoked", monitored_svc_invoked.get(serviceName).intValue());
            }

            // notify the data recipients
            this.datasource.onData( sampleData );
        } catch (GHException e) {
        	// Catching here, rather than letting the exception escape, keeps a failed run from
        	// cancelling the Timer that schedules this task.
        	this.datasource.getLOG().log(Level.SEVERE, "Error running WMIS sampler", e); //$NON-NLS-1$
        	this.datasource.onAlert(AlertLevelEnum.HIGH, GHMessages.WMISSampler_errorRunningWMISSampler + e.getMessage());
        } catch (DatasourceSchemaException e) {
        	this.datasource.getLOG().log(Level.SEVERE, "Error saving WMIS sample", e); //$NON-NLS-1$
        	this.datasource.onAlert(AlertLevelEnum.HIGH, GHMessages.WMISSampler_errorSavingWMISSampler + e.getMessage());
        } catch (Throwable e) {
        	this.datasource.getLOG().log(Level.SEVERE, "Error saving WMIS sample", e); //$NON-NLS-1$
        	this.datasource.onAlert(AlertLevelEnum.HIGH, GHMessages.WMISSampler_errorRunningWMISSampler + e.getMessage());
        }
	}
	
	/**
	 * The whole string must match, for example "5h:03m:07s".
	 */
	static final Pattern NO_DAYS = Pattern.compile("(\\d+)h\\:(\\d+)m\\:(\\d+)s"); //$NON-NLS-1$
	/**
	 * The days count may be followed by "day" or "days", with or without spaces, for example "2
	 * days 1h:00m:05s".
	 */
	static final Pattern WITH_DAYS = Pattern.compile("(\\d+)\\s*days?\\s*(\\d+)h\\:(\\d+)m\\:(\\d+)s"); //$NON-NLS-1$
	static final int SECONDS_PER_MINUTE = 60;
	static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
	static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
	
	/**
	 * NO_DAYS is tried first. A string with a days prefix fails that full match and falls through
	 * to WITH_DAYS. For example, "5h:03m:07s" gives 5*3600 + 3*60 + 7 = 18187, and "2 days
	 * 1h:00m:05s" gives 2*86400 + 3600 + 0 + 5 = 176405.
	 */
	int getServerUptime( String uptime ) {
		int ret = 0;
		Matcher matcher = NO_DAYS.matcher(uptime);
		if (matcher.matches()) {
			int hours = Integer.parseInt(matcher.group(1));
			int minutes = Integer.parseInt(matcher.group(2));
			int seconds = Integer.parseInt(matcher.group(3));
			ret = hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
		}
		else {
			matcher = WITH_DAYS.matcher(uptime);
			if (matcher.matches()) {
				int days = Integer.parseInt(matcher.group(1));
				int hours = Integer.parseInt(matcher.group(2));
				int minutes = Integer.parseInt(matcher.group(3));
				int seconds = Integer.parseInt(matcher.group(4));
				ret = days * SECONDS_PER_DAY + hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
			}
		}
		// Still 0 here when neither pattern matched.
		return ret;
	}
	
	private IData[] getServiceStatsArray(IData serviceStats) {
		
		IData[] ret;
		
		IDataCursor c = serviceStats.getCursor();
		try {
			// first() is false when the response holds no entries at all; in that case the
			// "SvcStats" lookup is skipped.
			if (c.first()) {
				ret = IDataUtil.getIDataArray(c, "SvcStats"); //$NON-NLS-1$
			}
			else {
				ret = new IData[0]; // empty array
			}
		}
		finally {
			c.destroy();
		}
		return ret;
	}

    private int getIDataInt(IDataCursor cursor, String key) {
        // The default is fixed at 0, so a missing key cannot be told apart from a reported zero.
        return IDataUtil.getInt(cursor, key, 0);
    }
}
