/*
 * Stand-in for the host's application model of a project (type only: named in errors).
 */
package com.talnoro.ghTester.applicationmodel;

public class ApplicationModel {
}
