/*
 * Stand-in for the host's presenter of a performance-management connection's details (the fields
 * that every kind of connection has).
 */
package com.talnoro.ghTester.applicationperformancemanagement;

public interface APMConnectionDetailsPresenter {

    String getName();

    void setName(String name);

    String getBaseURL();

    void setBaseURL(String baseURL);

    String getUsername();

    void setUsername(String username);

    boolean isUsernameControlEnabled();

    String getPassword();

    void setPassword(String password);
}
