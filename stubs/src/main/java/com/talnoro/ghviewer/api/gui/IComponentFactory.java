/*
 * Stand-in for the host viewer's component factory (type only: passed to settings panels).
 */
package com.talnoro.ghviewer.api.gui;

public interface IComponentFactory {
}
