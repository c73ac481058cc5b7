/*
 * Abstracts a connection to a broker for fetching statistics: connect comes first, then any of the
 * stats getters, each returning a name-to-value map, and disconnect ends the session. Failures
 * surface as GHException.
 */
package com.talnoro.ghviewer.plugins.wmbroker.invoke;

import com.talnoro.utils.throwable.GHException;

import java.util.Map;

public interface BrokerWrapper {
  void connect(String brokerURL, String brokerId, String clientId, String clientGroup,
      String connectString, String hintUrl, boolean autoReconnect, boolean autoShare) throws GHException;

  Map<String, Object> getClientGroupStats(String clientGroupId) throws GHException;

  Map<String, Object> getClientStatsById(String clientId) throws GHException;

  Map<String, Object> getEventTypeStats(String eventTypeId) throws GHException;

  Map<String, Object> getBrokerStats() throws GHException;

  Map<String, Object> getTerritoryStats() throws GHException;

  Map<String, Object> getTerritoryGatewayStats(String territoryId) throws GHException;

  /**
   * Reports connection state without throwing, unlike the other members.
   */
  boolean isConnected();

  void disconnect() throws GHException;

}
