/*
 * Stand-in for the installer's context handed to a custom action that it invokes.
 */
package com.ibm.cic.agent.core.api;

public interface IInvokeContext {
}
