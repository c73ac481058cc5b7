/*
 * Turns a report job's execution statistics into timing and error stats per caller/callee pair.
 * getStats first walks the stats entries and records each execution together with the processes
 * still running when it began. It then asks the integration server which services each process
 * calls and seeds an empty Stats for each pair. Last, each recorded execution adds its duration
 * and any error to the pairs it matches. Results build up in instance fields, so a second call
 * adds to the first.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.wmis.WMISReportProvider.ReportJob;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISUtils.ReferenceType;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.ghTester.results.model.CoveragePersister.Activity;
import com.talnoro.ghTester.results.model.CoveragePersister.Stats;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMISLogAnalyzer {

	/**
	 * One execution of a service: its name, duration and error, and the processes counted as its
	 * callers.
	 */
	private static class ActivityExecution{
		public final String[] processes;
		public final String name;
		public final long duration;
		public final String error;
		
		public ActivityExecution(String name, long start, long end, String error, Collection<String> processes) {
			this.name = name;
			// Duration is the end value minus the start value; for example, s=1000 and e=1250 give
			// 250.
			this.duration = end - start;
			this.error = error;
			this.processes = processes.toArray(new String[processes.size()]);
		}
	}

	/**
	 * Keyed by caller/callee Activity. Entries are added only in setActivityBaseline, and getStats
	 * hands back this same map.
	 */
	private final Map<Activity, Stats> activities =  Collections.synchronizedMap(new TreeMap<Activity, Stats>());
	
	private final List<ActivityExecution> events = new LinkedList<ActivityExecution>();
	
	Map<Activity, Stats> getStats(ReportJob job) {
		try {			
			organizeActivities(job.getStatData());
			setActivityBaseline(job.getStatData(), job.getConnection());
			for(ActivityExecution event : events) {
				for (String process : event.processes) {
					Activity a = new Activity(process, event.name);
					
					Stats stats = activities.get(a);
					// Only pairs seeded by the baseline get counted. An execution under a process
					// that does not list it as a SERVICE reference is dropped.
					if(stats != null){
						stats.addDurationTiming(event.duration);
						if(event.error != null) {
							// The error text is recorded with the first two arguments left null.
							stats.activityError(null, null, event.error);
						}
					}
				}
			}
			return activities;
		} catch (ServiceException e) {
			Logger.getLogger(WMISLogAnalyzer.class.getName()).log(Level.SEVERE, "Error querying integration server for dependencies.", e);
			return Collections.emptyMap();
		}
	}
	
	/**
	 * Organize all the activities into a time ordered list grouped by activity
	 * 
	 * @param data The statistics list
	 */
	private void organizeActivities(IData data) {
		IData stats = WMISUtils.getIData(data, "stats");
		IData[] entries = WMISUtils.getIDataArray(stats, "stats");
		// Maps an end time to the processes ending then, so that lower-keyed processes can be
		// pruned as later entries start.
		Map<Long, List<String>> runningProcesses = new TreeMap<Long, List<String>>();
		for(IData entry : entries) {
			String process = WMISUtils.getString(entry, "n");
			if(!shouldExclude(process)) {
				long start = (Long)WMISUtils.getObject(entry, "s");
				long end = (Long)WMISUtils.getObject(entry, "e");
				String error = WMISUtils.getString(entry, "x");
				// Keys are gathered first and removed afterwards, because removing them while
				// iterating keySet would throw ConcurrentModificationException.
				Collection<Long> toRemove = new LinkedList<Long>();
				for(Long parentEnd : runningProcesses.keySet()){
					// Processes that ended strictly before this start are dropped. For example,
					// with A 0–100 and B 10–50 running, an entry C starting at 60 removes B
					// (50<60) and keeps A, so C's callers are {A}.
					if(parentEnd < start) {
						toRemove.add(parentEnd);
					}
				}
				for(Long key : toRemove) {
					runningProcesses.remove(key);
				}
				// Callers are taken before this process is registered, so it is not listed as its
				// own caller.
				events.add(new ActivityExecution(process, start, end, error, mergeSet(runningProcesses.values())));
			
				// Processes ending at the same time share one list under that key.
				List<String> processesAtTime = runningProcesses.get(end);
				if(processesAtTime == null) {
					processesAtTime = new LinkedList<String>();
					runningProcesses.put(end, processesAtTime);
				}
				processesAtTime.add(process);
			}
		}	
	}
	
	/**
	 * Flattens the lists into one set, so a name that appears under several end times counts once.
	 */
	private static <T> Set<T> mergeSet(Collection<? extends Collection<T>> values) {
		Set<T> set = new HashSet<T>();
		for(Collection<T> value : values) {
			set.addAll(value);
		}
		return set;
	}

	/**
	 * Set the activity baseline based on the activities that were performed.  Based on the reference capabilities and
	 * the processes executed
	 * for example:
	 * 	Activities: Service1
	 * Dependencies:
	 * 	Service1 calls Service2 and Service3
	 * Resulting Activity Map
	 * Service1 -> Service2
	 * Service1 -> Service3
	 * 
	 * @param data The statistics list
	 * @param connection The connection to the integration server
	 * @throws ServiceException
	 */
	private void setActivityBaseline(IData data, WMISWrapper connection) throws ServiceException {
		IData stats = WMISUtils.getIData(data, "stats");
		IData[] entries = WMISUtils.getIDataArray(stats, "stats");
		Set<String> referencedProcesses = new HashSet<String>();
		for(IData entry : entries) {
			String process = WMISUtils.getString(entry, "n");
			// The server is queried only once per process name, however many entries that name
			// has.
			if (!referencedProcesses.contains(process) && !shouldExclude(process)) {
				Map<ReferenceType, List<String>> references = WMISUtils.getReferences(connection, process);
				
				// A process whose node is not found has no references.
				List<String> refs = references.getOrDefault(ReferenceType.SERVICE, Collections.<String>emptyList());
				for(String activity : refs) {
					if(!shouldExclude(activity)) {
						Activity a = new Activity(process,activity);
						// An existing Stats is kept, so a pair reached again keeps its counts
						// instead of being reset.
						if(!activities.containsKey(a)) {
							activities.put(a, new Stats());
						}		
					}
				}
				
				referencedProcesses.add(process);
			}
		}
	}
	
	/**
	 * Services under the "ZaldaRex." prefix are left out both as processes and as referenced
	 * activities.
	 */
	private boolean shouldExclude(String service){
		return service.startsWith("ZaldaRex.");
	}
}
