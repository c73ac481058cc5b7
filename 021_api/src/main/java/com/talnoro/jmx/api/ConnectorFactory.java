/*
 * Opens JMX connections described by a jmxConnector config node, whose id picks a provider from
 * the com.talnoro.jmx.provider extension point. newInstance finds the node. The provider element
 * then supplies an optional Implementation that fills the connection environment, and a url format
 * whose args are filled from the node's id/value children. createConfig and addConfigChild build
 * such nodes for newInstance to read. The thread context class loader may be swapped while
 * connecting and is put back afterwards.
 */
package com.talnoro.jmx.api;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ConnectorFactory {
  private static final String DEFAULT_PROVIDER_ID = "default";

  private static final String ATTIBUTE_PROVIDER_ID = "id";
  private static final String ATTIBUTE_USERNAME = "user";
  private static final String ATTIBUTE_PASSSWORD = "pass";

  private static final ConnectorFactory INSTANCE = new ConnectorFactory();

  public static final ConnectorFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Accepts either the jmxConnector node itself or a parent node; for a parent only its first
   * jmxConnector child is used, and null is returned when there is none.
   */
  public JMXConnector newInstance(final Config config) throws IOException {
    if ("jmxConnector".equals(config.getName())) {
      return X_newInstance(config);
    }

    Iterator<Config> connectors = config.getChildrenCalled("jmxConnector").iterator();
    if (connectors.hasNext()) {
      return X_newInstance(connectors.next());
    }
    return null;
  }

  private JMXConnector X_newInstance(final Config connector) throws IOException, MalformedURLException {
    // Saved so the finally block can restore it whatever setContextClassLoader changed, even when
    // connecting throws.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try {
      // A missing id attribute selects the provider registered with id default.
      IConfigurationElement provider = getProvider(connector.getString(ATTIBUTE_PROVIDER_ID, DEFAULT_PROVIDER_ID));

      Map<String, Object> environment = new HashMap<String, Object>();
      environment.put("java.naming.security.principal", connector.getString(ATTIBUTE_USERNAME, DEFAULT_PROVIDER_ID));
      // The pass attribute holds what createConfig wrote via getEncryptedPassword; the getPassword
      // value of that Password is what is sent as credentials.
      environment.put("java.naming.security.credentials",
          new Password(connector.getString(ATTIBUTE_PASSSWORD, "")).getPassword());

      // Order matters: the provider implementation may put a protocol provider class loader into
      // the map, and the next call reads it.
      setEnvironment(provider, environment);
      setContextClassLoader(environment);

      // JMXServiceURL throws MalformedURLException when the formatted string is not a valid JMX
      // service URL.
      return JMXConnectorFactory.connect(new JMXServiceURL(getServiceURL(provider, connector)), environment);
    } catch (CoreException e) {
      throw new RuntimeException("invalid configuration", e);
    } catch (UnknownAlgorithmException e) {
      throw new RuntimeException("invalid configuration", e);
    } catch (InvalidPasswordException e) {
      throw new RuntimeException("invalid configuration", e);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("invalid configuration", e);
    } finally {
      Thread.currentThread().setContextClassLoader(cl);
    }
  }

  private ClassLoader setContextClassLoader(Map<String, Object> environment) {
    // This is the standard JMX protocol provider class loader entry; when it is absent the thread
    // loader stays unchanged and null is returned.
    ClassLoader ctx = (ClassLoader) environment.get(JMXConnectorFactory.PROTOCOL_PROVIDER_CLASS_LOADER);
    if (ctx != null) {
      Thread.currentThread().setContextClassLoader(ctx);
    }
    return ctx;
  }

  // Builds the service URL from the provider's format string and the connector's matching argument values
  private String getServiceURL(IConfigurationElement element, Config connector) throws ClassNotFoundException {
    IConfigurationElement url = element.getChildren("url")[0];
    return String.format(url.getAttribute("format"), getArgs(url.getChildren("arg"), connector));
  }

  private Object[] getArgs(IConfigurationElement[] args, Config connector) throws ClassNotFoundException {
    Object[] value = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      value[i] = getValue(connector, args[i].getAttribute("id"), args[i].getAttribute("class"));
    }
    return value;
  }

  /**
   * Returns the converted value of the first child whose id matches; when none matches, null
   * reaches String.format, which prints it as null.
   */
  private Object getValue(Config connector, String id, String clazz) throws ClassNotFoundException {
    for (Config child : connector.getChildren()) {
      if (ObjectUtils.equals(child.getString("id"), id)) {
        return asInstanceOf(Class.forName(clazz), child.getString("value"));
      }
    }
    return null;
  }

  /**
   * For example, class java.lang.Integer with text 9999 yields 9999, while non-numeric text throws
   * NumberFormatException.
   */
  private static Object asInstanceOf(Class<?> type, String text) {
    if (String.class.equals(type)) {
      return text;
    }
    if (Integer.class.equals(type)) {
      return Integer.valueOf(text);
    }
    throw new UnsupportedOperationException(new StringBuilder("can not create ").append(type.getCanonicalName())
        .append(" from ").append(text).toString());
  }

  private void setEnvironment(IConfigurationElement element, Map<String, Object> environment) throws CoreException {
    // The class attribute is optional; when present it must name an Implementation, and a new one
    // is created for each connection.
    if (StringUtils.isNotEmpty(element.getAttribute("class"))) {
      ((Implementation) element.createExecutableExtension("class")).setEnvironment(environment);
    }
  }

  /**
   * Returns the first registered element whose id equals factoryId, or null when none does.
   */
  private IConfigurationElement getProvider(String factoryId) {
    for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
        "com.talnoro.jmx.provider")) {
      if (ObjectUtils.equals(factoryId, getProviderId(element))) {
        return element;
      }
    }
    return null;
  }

  private String getProviderId(IConfigurationElement element) {
    return element.getAttribute("id");
  }

  /**
   * Builds a detached jmxConnector node, and the password is stored only in its encrypted form.
   */
  public Config createConfig(String id, String username, Password password) throws UnknownAlgorithmException {
    Config factory = new SimpleXMLConfig();
    Config connector = factory.createNew("jmxConnector");
    connector.set(ATTIBUTE_PROVIDER_ID, id);
    connector.set(ATTIBUTE_USERNAME, username);
    connector.set(ATTIBUTE_PASSSWORD, password.getEncryptedPassword());

    return connector;
  }

  /**
   * Adds an id/value child that getValue later matches against a provider url arg id.
   */
  public void addConfigChild(Config config, String id, String value) {
    Config child = config.createNew();
    child.set("id", id);
    child.set("value", value);
    config.addChild(child);
  }
}
