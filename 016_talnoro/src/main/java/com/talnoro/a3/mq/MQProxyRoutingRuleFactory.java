/*
 * Builds a router that diverts MQ traffic for a stub. create asks the MQ transport for a divert
 * ID; the router then adds that ID to the subscribe config and starts or stops diverting with it.
 * create returns null when no divert is made, and turns a non-MQ transport, an unavailable
 * transport or an MQException into a FactoryException.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.ProxyRoutingRuleFactory;
import com.talnoro.a3.a3core.Router;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.mq.divert.DivertConfigurationException;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.mq.MQException;
import com.ibm.rational.rit.spi.common.util.Log;

import java.text.MessageFormat;

public class MQProxyRoutingRuleFactory implements ProxyRoutingRuleFactory {
	@Override
	public Router create(Log engineLog, Config subscribeConfig,
			Transport invokeTransport, Transport stubTransport,
			String transportName) throws FactoryException {
		try {
			// A stub transport of another type fails this cast and is reported through the
			// ClassCastException handler with its type.
			MQTransport transport = (MQTransport)stubTransport;
			
			if (!transport.isAvailable()) {
				throw new FactoryException(GHMessages.MQProxyRoutingRuleFactory_transportNotAvailable);
			}

			String divertId = transport.createDivert(engineLog, subscribeConfig);
			// A null ID means no divert was created, so no router is returned.
			if (divertId == null) {
				return null;
			}

			return new MQRouter(engineLog, divertId, transport);
		} catch (ClassCastException e) {
			throw new FactoryException(MessageFormat.format(GHMessages.MQProxyRoutingRuleFactory_wrongTransportType, stubTransport.getType()));
		} catch (MQException e) {
			throw new FactoryException(MessageFormat.format(GHMessages.MQProxyRoutingRuleFactory_problemConfiguringRoutingRules, e.getMessage()));
		}
	}

	/**
	 * Holds one divert ID for its whole life; start and stop both pass that same ID and log to the
	 * transport.
	 */
	private static class MQRouter extends Router {
		private final String divertId;
		private final MQTransport transport;
		private final Log loggingService;

		MQRouter(Log loggingService, String divertId, MQTransport transport) {
			this.divertId = divertId;
			this.transport = transport;
			this.loggingService = loggingService;
		}

		@Override
		public Config modifySubscribeConfig(Config subscribeConfig) {
			// Writes divertId into a copy, so the config passed in is not the one returned.
			Config ret = new SimpleXMLConfig();
			subscribeConfig.copyTo(ret);
			ret.set("divertId", this.divertId);
			return ret;
		}

		@Override
		public void start() throws RoutingException {
			try {
				this.transport.startDiverting(this.loggingService, this.divertId);
			} catch (DivertConfigurationException e) {
				throw new RoutingException(e.getMessage(), e);
			}
		}

		@Override
		public void stop() throws RoutingException {
			try {
				this.transport.stopDiverting(this.loggingService, this.divertId);
			} catch (MQException e) {
				throw new RoutingException(e.getMessage(), e);
			}
		}
	}
}
