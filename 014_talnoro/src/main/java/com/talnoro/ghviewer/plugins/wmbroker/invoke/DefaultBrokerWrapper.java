/*
 * Implements BrokerWrapper over a BrokerAdminClient. connect builds the client from a connection
 * descriptor. Each stats getter calls the matching client method and flattens the returned
 * BrokerEvent into a HashMap through the recursive toMap. Every BrokerException is rethrown as
 * GHException, so callers see one exception type.
 */
package com.talnoro.ghviewer.plugins.wmbroker.invoke;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerField;

import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;

class DefaultBrokerWrapper implements BrokerWrapper {
  /**
   * The BrokerAdminClient constructor receives this group, not the clientGroup argument, so every
   * client joins this group.
   */
  private static final String WMBROKER_ADMIN_GROUP = "admin";

  /**
   * Null until connect succeeds; every other method dereferences it, so connect must be called
   * first.
   */
  BrokerAdminClient client;

  @Override
  public void connect(final String brokerURL, final String brokerId, final String clientId,
      final String clientGroup, final String connectString, final String hintUrl, final boolean autoReconnect,
      final boolean autoShare) throws GHException {
    BrokerConnectionDescriptor bcd = new BrokerConnectionDescriptor();
    // A null, empty or whitespace-only hint is skipped, leaving the descriptor's access label hint
    // unset.
    if (hintUrl != null && hintUrl.trim().length() != 0) {
      bcd.setAccessLabelHint(hintUrl);
    }
    bcd.setAutomaticReconnect(autoReconnect);
    bcd.setConnectionShare(autoShare);

    try {
      // The field is assigned only when construction succeeds; on failure it keeps its earlier
      // value.
      client =
          new BrokerAdminClient(brokerURL, brokerId, clientId, WMBROKER_ADMIN_GROUP, connectString, bcd);
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getClientGroupStats(final String clientGroupId) throws GHException {
    try {
      return toMap(client.getClientGroupStats(clientGroupId));
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getClientStatsById(final String clientId) throws GHException {
    try {
      return toMap(client.getClientStatsById(clientId));
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getEventTypeStats(final String eventTypeId) throws GHException {
    try {
      return toMap(client.getEventTypeStats(eventTypeId));
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getBrokerStats() throws GHException {
    try {
      return toMap(client.getBrokerStats());
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getTerritoryStats() throws GHException {
    try {
      return toMap(client.getTerritoryStats());
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public Map<String, Object> getTerritoryGatewayStats(final String territoryId) throws GHException {
    try {
      return toMap(client.getTerritoryGatewayStats(territoryId));
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  @Override
  public boolean isConnected() {
    return client.isConnected();
  }

  @Override
  public void disconnect() throws GHException {
    try {
      client.disconnect();
    } catch (BrokerException e) {
      throw new GHException(e);
    }
  }

  /**
   * Converts the fields of a broker event into a map; dates become java.util.Date values and
   * nested events become nested maps.
   */
  private Map<String, Object> toMap(final BrokerEvent evt) throws BrokerException {
    // Each call builds a new map, so a nested event yields a separate inner map stored under its
    // field's name.
    Map<String, Object> result = new HashMap<String, Object>();
    for (String name : evt.getFieldNames(null)) {
      BrokerField field = evt.getField(name);
      // Only type codes 40, 130 and 32767 are converted; any other field value is stored exactly
      // as the broker returned it.
      switch (field.type) {
        case 40:
          BrokerDate date = (BrokerDate) field.value;
          result.put(name, date.getJavaDate());
          break;
        case 130:
        case 32767:
          // The recursion has no depth limit: an event nested three levels deep yields three
          // levels of map.
          result.put(name, toMap((BrokerEvent) field.value));
          break;
        default:
          result.put(name, field.value);
      }
    }
    return result;
  }

}
