/*
 * Stand-in for the host's site of a workbench part (only passed through).
 */
package com.talnoro.eclipse.ui;

public interface IWorkbenchPartSite {
}
