/*
 * Stand-in for the host's message asking an engine to close its workspace and exit.
 */
package com.zaldarex.comms.catalog;

import com.zaldarex.comms.api.Message;

public class CloseWorkspace implements Message {
}
