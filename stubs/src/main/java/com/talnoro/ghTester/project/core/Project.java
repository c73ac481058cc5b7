/*
 * Stand-in for the host's test project that resources belong to; the email resources only pass it
 * on.
 */
package com.talnoro.ghTester.project.core;

public class Project {
}
