/*
 * Stand-in for the host's monitor event direction.
 */
package com.talnoro.eventmonitor;

public enum DirectionType { REQUEST, REPLY }
