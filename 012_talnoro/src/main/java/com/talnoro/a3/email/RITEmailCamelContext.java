/*
 * Lazily builds one OSGi Camel context per instance, bound to the email bundle's context. It hands
 * out a producer template, a consumer template and a registry, each created from that context on
 * first use. Every endpoint the context returns is wrapped in a dynamic proxy, so polling
 * consumers created through it get no-op exception handlers and interrupts or polling errors pass
 * silently. The getters are synchronized and each creates and starts the context if needed;
 * dispose stops it.
 */
package com.talnoro.a3.email;

import com.talnoro.email.Activator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.core.osgi.OsgiDefaultCamelContext;
import org.apache.camel.spi.ExceptionHandler;
import org.apache.camel.support.EventDrivenPollingConsumer;
import org.apache.camel.support.SimpleRegistry;

public class RITEmailCamelContext {

	static final Logger log = Logger.getLogger(RITEmailCamelContext.class.getName());

	private OsgiDefaultCamelContext context;
	private ProducerTemplate producerTemplate;
	private ConsumerTemplate consumerTemplate;
	private SimpleRegistry registry;

	public synchronized CamelContext getCamelContext() throws Exception {
		if (context == null) {
			context = new OsgiDefaultCamelContext(Activator.getDefault().getBundle().getBundleContext()) {
				@Override
				public Endpoint getEndpoint(final String uri) {
					final Endpoint e = super.getEndpoint(uri);

					try {
						// The proxy exposes only the Endpoint interface, so callers cannot cast
						// the result to a concrete endpoint class.
						return (Endpoint) Proxy.newProxyInstance (e.getClass().getClassLoader(),
								new Class[] {Class.forName("org.apache.camel.Endpoint")},
								new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								Object o;
								try {
									o = method.invoke (e, args);
								} catch (InvocationTargetException ite) {
									// Unwrapping the reflection wrapper lets callers see the
									// endpoint's own exception instead of an
									// InvocationTargetException.
									throw ite.getCause();
								}

								// Any call whose result is an EventDrivenPollingConsumer has both
								// its interrupted-exception handler and its general exception
								// handler replaced by no-ops.
								if (o instanceof EventDrivenPollingConsumer) {
									EventDrivenPollingConsumer edpc = (EventDrivenPollingConsumer) o;
									edpc.setInterruptedExceptionHandler(new NoOpExceptionHandler());
									edpc.setExceptionHandler(new NoOpExceptionHandler());
								}

								return o;
							}							
						});
					} catch (ClassNotFoundException e1) {
						log.log(Level.WARNING, "Unable to decorate PollingConsumer."); //$NON-NLS-1$
					}
					// Reached only when the Endpoint class cannot be loaded; the undecorated
					// endpoint is then returned.
					return e;
				}
			};

			// The context is started once, when first created; later calls return the already
			// running context.
			context.start();
		}

		return context;
	}

	public synchronized ProducerTemplate getProducerTemplate() throws Exception {
		if (producerTemplate == null) {
			producerTemplate =  getCamelContext().createProducerTemplate();
		}
		return producerTemplate;
	}

	public synchronized ConsumerTemplate getConsumerTemplate() throws Exception {
		if (consumerTemplate == null) {
			consumerTemplate =  getCamelContext().createConsumerTemplate();
		}
		return consumerTemplate;
	}

	public synchronized SimpleRegistry getRegistry() throws Exception {
		if (registry == null) {
			registry = new SimpleRegistry();
			// Makes sure the context exists before the registry is attached to it.
			getCamelContext();
			context.setRegistry(registry);
		}
		return registry;
	}

	/**
	 * Failures while stopping are logged, not rethrown. The fields keep their values, so later
	 * getters return the stopped context and the templates built from it.
	 */
	public void dispose() throws Exception {
		try {
			if (context != null) {
				context.stop();
			}
		}
		catch (Exception e) {
			log.log(Level.WARNING, "Problem stopping context.", e); //$NON-NLS-1$
		}
	}

	public Endpoint getEndpoint(String uri) {
		// Reads the field directly, so getCamelContext must have run first; before that the field
		// is null and this throws NullPointerException.
		return context.getEndpoint(uri);
	}

	/**
	 * All three overloads have empty bodies, so every exception passed in is dropped.
	 */
	static class NoOpExceptionHandler implements ExceptionHandler {
		@Override
		public void handleException(Throwable exception) {}
		
		@Override
		public void handleException(String message, Throwable exception) {}
		
		@Override
		public void handleException(String message, Exchange exchange, Throwable exception) {}
	}
}
