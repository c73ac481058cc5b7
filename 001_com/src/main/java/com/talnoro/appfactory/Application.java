package com.talnoro.appfactory;

/**
 * Abstracted representation of a running application. 
 */
public interface Application {
	
	/**
	 * Called to stop the application. This method should clean up any resources or processes.
	 */
	void stopApplication();
	
	/**
	 * Called when the application is suspended, and then told to resume. Application should
	 * resume whatever it is doing.
	 */
	public boolean resumeApplication();
	
	/**
	 * Called when a message to the controller is failed to be delivered.
	 */
	public void failedToSendEvent();
}
