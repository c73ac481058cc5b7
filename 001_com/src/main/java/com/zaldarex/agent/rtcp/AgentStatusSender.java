package com.zaldarex.agent.rtcp;

import com.talnoro.common.Version;
import com.talnoro.licence.AgentSpawnedAppType;
import com.zaldarex.agent.Agent;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.SystemStats;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  Obtains Agent status data from an instance of the Agent and delivers the Agent status information into a given RTCP instance.
 *  Optionally, use a ScheduledExecutorService to hold an instance of this class to enable regular auto-registrations with RTCP server. 
 */
public class AgentStatusSender implements Runnable {
    private final AgentsClient client;
    private final String id;
    private final String host;
    private final Agent agent;
    private final String urlString;
    /**
     * Remembers the last failure so repeated failures of the same exception class print only one
     * message, and recovery prints once.
     */
    private Throwable lastErrorCaught = null;
    private final List<RegistrationDomain> registrationDomains;
    private final Set<String> capabilities;
    private final Set<String> agentTags;
    private final String identifierName;
    private final String securityTokenString;

    /**
     * @param ghRepoBase
     * @param id
     * @param host
     * @param agent
     *            associated with this status data
     * @param registrationDomains 
     * @param capabilities
     * @param agentTags
     * @param securityToken
     * @param identifierName
     * @throws MalformedURLException
     */
    public AgentStatusSender(String ghRepoBase, String id, String host, Agent agent, List<RegistrationDomain> registrationDomains, 
    		Set<String> capabilities, Set<String> agentTags, ObjectCommunicatorImpl.SecurityToken securityToken, String identifierName) throws MalformedURLException {

        if (!ghRepoBase.endsWith("/")) {
            ghRepoBase += "/";
        }

        this.urlString = ghRepoBase + "rest/agent/status/" + id;
        this.client = RTCPClientManager.getInstance(ghRepoBase).getAgentsClient();
        this.securityTokenString = ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken);
        this.id = id;
        this.host = host;
        this.agent = agent;
        this.registrationDomains = registrationDomains;
        this.capabilities = capabilities;
        this.agentTags = agentTags;
        this.identifierName = identifierName;

    }

    /**
     * Calls the send operation on the current thread's execution context
     */
    public void sendNow() {
        run();
    }

    /**
     * Can be passed to a ScheduledExecutorService instance.
     */
    @Override
	public void run() {
        // All exceptions are caught so a scheduled executor keeps running this task; an escaping
        // exception would cancel later runs.
        try {

            AgentStatus status = RTCPComms.createAgentStatus(host,agent.getHTTPPort(),Version.RELEASE_VERSION_STRING, agent.getConfigLocation(), registrationDomains, capabilities, agentTags, identifierName);
            status.setId(this.id);
            populateSystemStats(status);
            populateAgentInstances(status);

            client.sendAgentStatus(id, status, securityTokenString);

            // Only after a previous failure is the resumed message printed; the error state is
            // cleared so a later failure is reported again.
            if (lastErrorCaught != null) {
                lastErrorCaught = null;
                System.out.println("Communication with RTCP on '" + urlString + "' has been resumed.\n");
            }
        } catch (ConnectException e) {

            // Suppress multiple messages of same type in sequence
            if (lastErrorCaught == null || !(lastErrorCaught.getClass().equals(e.getClass()))) {
                System.out.println("Communication with RTCP on '" + urlString + "' has been interrupted.\n"
                        + "Has the server been stopped?\n" + "This agent will continue to connect and will inform you when communication is resumed.\n"
                        + "Running stubs are not affected.\n");
                lastErrorCaught = e;
            }
        } catch (Exception e) {
            // Suppress multiple messages of same type in sequence
            if (lastErrorCaught == null || !(lastErrorCaught.getClass().equals(e.getClass()))) {
                System.out.println("Error communicating with RTCP: " + e.getMessage());
                lastErrorCaught = e;
            }
        }
    }

    /**
     * Queries the associated {@link Agent} instance for a list of running instances and updates the status with these.
     * 
     * @param status
     */
    private void populateAgentInstances(AgentStatus status) {
        List<Instance> instances = agent.getInstances(AgentSpawnedAppType.RUN_TESTS);
        // A null list means no instances are added; the status keeps whatever instances it already
        // has.
        if(instances == null) {
            return;
        }
        for (Instance instance : instances) {
            status.getInstances().add(instance);
        }
    }

    /**
     * Consumes information supported by the platform and updates the status with its content.
     * 
     * @param status
     */
    private void populateSystemStats(AgentStatus status) {
        OperatingSystemMXBean osMBean = ManagementFactory.getOperatingSystemMXBean();
        // The JDK returns a negative value when the load average is unavailable, for example on
        // Windows, and it is sent as is.
        double loadAverage = osMBean.getSystemLoadAverage();
        int processors = osMBean.getAvailableProcessors();
        String architecture = osMBean.getArch();
        String name = osMBean.getName();
        String version = osMBean.getVersion();
        long freeMemory = getFreeMemory();
        SystemStats stats = AgentFactory.eINSTANCE.createSystemStats();

        stats.setArchitecture(architecture);
        stats.setFreeMemory(freeMemory);
        stats.setLoadAverage(loadAverage);
        stats.setOsName(name);
        stats.setOsVersion(version);
        stats.setProcessors(processors);

        status.setSystemStats(stats);
    }

    /**
     * The free physical memory size is not part of the standard OperatingSystemMXBean interface. We therefore use
     * reflection here and return -1 should the method not be found.
     * 
     * @return -1 if not able to be obtained otherwise the available physical memory.
     */
    private long getFreeMemory() {
        try {
            java.lang.management.OperatingSystemMXBean osMBean = java.lang.management.ManagementFactory.getOperatingSystemMXBean();
            Class<?> theRealClass = Class.forName("com.sun.management.OperatingSystemMXBean");

            // getMethod throws rather than returning null when the method is absent, which the
            // catch turns into -1.
            Method accessor = theRealClass.getMethod("getFreePhysicalMemorySize");

            if (accessor == null) {
                return -1;
            }

            Long result = (Long) accessor.invoke(osMBean);

            // A null from the accessor would fail on unboxing, and that is also caught and
            // reported as -1.
            return result;
        } catch (Throwable e) {

            // Take no further action here, method is not available on this platform
            return -1;
        }
    }

    public static class AgentStatusSenderThreadFactory implements ThreadFactory {
        /**
         * Shared by all factory instances, so thread names stay unique across the JVM:
         * agent-status-thread-1, -2 and so on.
         */
        private static final AtomicLong threadId = new AtomicLong(0);

        private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {

                System.out.println("Un-caught exception from scheduled task thread: " + t.getName());
                e.printStackTrace();
            }
        };

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);

            try {
                // The thread is returned even if the handler or name could not be set.
                thread.setUncaughtExceptionHandler(handler);
                thread.setName("agent-status-thread-" + threadId.incrementAndGet());
            } catch (SecurityException e) {
                // Cannot set name; ignore
            }

            return thread;
        }
    }
}
