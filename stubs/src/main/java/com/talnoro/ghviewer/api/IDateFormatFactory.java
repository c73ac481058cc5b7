/*
 * Stand-in for the host viewer's date format factory (type only: passed to browser branches).
 */
package com.talnoro.ghviewer.api;

public interface IDateFormatFactory {
}
