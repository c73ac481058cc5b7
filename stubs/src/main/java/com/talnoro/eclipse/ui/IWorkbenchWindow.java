/*
 * Stand-in for the host's workbench window (only passed through).
 */
package com.talnoro.eclipse.ui;

public interface IWorkbenchWindow {
}
