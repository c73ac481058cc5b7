package com.talnoro.appfactory.http;

/**
 * Constants used by both ends of the HTTP protocol.
 */

public class Constants
{
  /**
   * Start a new application with the specified parameters. Returns an id that
   * can be used to terminate the application.
   */
  static final String START_APPLICATION_MSG = "/startApplication";
  
  /**
   * Terminate the application process with the specified id. A status is
   * returned.
   */
  static final String KILL_APPLICATION_MSG = "/killApplication";
  
  /**
   * Retrieves configuration data for the agent, expressed as a Map with one
   * key/value: - jmxPort (int).
   */
  static final String AGENT_CONFIG_MSG = "/config";
  
  /**
   * Retrieves a list of test engine names available in the agent.
   */
  static final String TEST_ENGINES_MSG = "/testEngines";
  
    /*
     * Message sent to application to resume execution.
     */
    static final String RESUME_APPLICATION_MSG = "/resumeApplication";
    
    /*
     * Message sent to application to stop execution.
     */
    static final String STOP_APPLICATION_MSG = "/stopApplication";
 
    
  /**
   * Message sent to the controller to indicate that an
   * application was started.
   */
  static final String APPLICATION_STARTED_EVENT = "/applicationStarted";
  
  /**
   * Message sent to the controller to indicate that an application
   * instance has exited.
   */
  static final String APPLICATION_EXITED_EVENT = "/applicationExited";

  /*
   * Message from application to the controller indicating that execution suspended.
   */
  static final String APPLICATION_SUSPENDED_EVENT = "/applicationSuspended";
  
  /**
   *  Heartbeat sent from application to the controller.
   */
  static final String APPLICATION_HEARTBEAT_EVENT = "/applicationHeartbeat";
  
  /**
   *  Message sent from application to the controller.
   */  
  static final String APPLICATION_MESSAGE_EVENT = "/applicationMessage";
  
  /**
   * Parameter with the list of arguments for the started application.
   */
  static final String ARGS_PARAM = "args";

  /**
   * Parameter with the name of the application to start.
   */
  static final String APPLICATION_PARAM = "application";
  
  /**
   * Parameter giving the application process id.
   */
  static final String PROCESS_ID_PARAM = "processId";
  
  /**
   * Parameter giving the URL that the application is listening on.
   */
  static final String EVENT_URL_PARAM = "eventURL";
  
  /**
   * Parameter giving the application process status.
   */
  static final String STATUS_PARAM = "status";
  
  /**
   * Parameter giving the exit code.
   */
  static final String EXIT_CODE_PARAM = "exitCode";
  
  /**
   * An associated string value when there is an error.
   */
  static final String ERROR_TEXT_PARAM = "errorText";
  
  /**
   * Text message from application.
   */
  static final String MESSAGE_PARAM = "message";

  /**
   * Level for the message.
   */
  static final String MESSAGE_LEVEL_PARAM = "messageLevel";
  
    
  static final String JMX_PORT_PARAM = "jmxPort";
  
  /**
   * Parameter with a serialised array of test engine string names.
   */
  static final String TEST_ENGINES_PARAM = "testEngines";

  /**
   * Placeholder for no jmx port set.
   */
  public static final int NO_JMX_PORT_PARAM_VALUE = -99;
  
  
  /**
   * Error level for message
   */
  public static final int MESSAGE_LEVEL_ERROR = 0;
  /**
   * Warning level for message
   */
  public static final int MESSAGE_LEVEL_WARNING = 1;
  /**
   * Info level for message
   */
  public static final int MESSAGE_LEVEL_INFO = 2;
}
