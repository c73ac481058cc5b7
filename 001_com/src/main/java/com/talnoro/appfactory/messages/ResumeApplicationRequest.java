package com.talnoro.appfactory.messages;

/**
 * Asks an application to resume after it was suspended.
 */
public class ResumeApplicationRequest {

}
