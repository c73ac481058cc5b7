/*
 * Stand-in for the viewer's alert levels.
 */
package com.talnoro.ghviewer.api;

public enum AlertLevelEnum {
    LOW, MEDIUM, HIGH
}
