/*
 * Stand-in for the host viewer's sample of a datasource.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.a3.a3core.Message;

public interface IDatasourceData {

    Message getMessage();
}
