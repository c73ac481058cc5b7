package com.talnoro.appfactory.messages;

/**
 * Asks an application to stop.
 */
public class StopApplicationRequest {

}
