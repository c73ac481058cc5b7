/*
 * Stand-in for the host's context of a parse: makes new resources of a type and asks the user.
 */
package com.talnoro.ghTester.synchronisation.model;

public interface SyncSourceParserContext {

    /** A new resource of the type (null when there is no template of it). */
    Object createResource(String type);

    /** Asks the user a yes/no question; true for yes. */
    boolean showYesNoWarning(String message);
}
