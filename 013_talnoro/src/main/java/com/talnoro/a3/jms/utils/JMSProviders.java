/*
 * Holds fixed descriptions of known JMS naming providers, each an anonymous JMSProvider giving an
 * initial context factory class name, a sample provider URL and a display label. Every instance
 * returns its factory class name from toString, so anything that shows the object as text shows
 * the class name rather than the label. getProviders exposes them in one fixed order, and the
 * single-provider accessor returns only the first entry.
 */
package com.talnoro.a3.jms.utils;

public class JMSProviders {

    public static JMSProvider s_tibcoEMS = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.tibco.tibjms.naming.TibjmsInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            // The mask is a sample URL made of a scheme, localhost and a port.
            return "tibjmsnaming://localhost:7222";
        }

        @Override
        public String getDescription() {
            return "TIBCO EMS";
        }
        @Override
        public String toString() {
            // toString gives the factory class name, not getDescription, for every provider in
            // this class.
            return getICF();
        }
    };

    public static JMSProvider s_sonicMQ = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.sonicsw.jndi.mfcontext.MFContextFactory";
        }

        @Override
        public String getURLMask() {
            return "tcp://localhost:2506";
        }

        @Override
        public String getDescription() {
            return "Sonic MQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_oracleJMS = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.evermind.server.rmi.RMIInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "ormi://localhost";
        }

        @Override
        public String getDescription() {
            return "Oracle JMS";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_fioranoJMS = new JMSProvider() {

        @Override
        public String getICF() {
            return "fiorano.jms.runtime.naming.FioranoInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "http://localhost:1956";
        }

        @Override
        public String getDescription() {
            return "Fiorano MQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_IBMWebSphereJMS = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.ibm.websphere.naming.WsnInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "iiop://localhost:2809";
        }

        @Override
        public String getDescription() {
            return "IBM WebSphere MQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_IBM_EJS_JMS = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.ibm.ejs.ns.jndi.CNInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "iiop://localhost:900";
        }

        @Override
        public String getDescription() {
            return "IBM WebSphere MQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_SunFSContextfactory = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.sun.jndi.fscontext.RefFSContextFactory";
        }

        @Override
        public String getURLMask() {
            // Unlike the other masks this one holds a path placeholder in angle brackets instead
            // of a host and port.
            return "file://<filepath>";
        }

        @Override
        public String getDescription() {
            return "Sun File System Context Factory";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_solaceContextFactory = new JMSProvider() {
        @Override
        public String getDescription() {
            return "Solace Router";
        }

        @Override
        public String getICF() {
            return "com.solacesystems.jndi.SolJNDIInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "smf://localhost:55555";
        }

        @Override
        public String toString() {
            return getICF();
        }
    };

    
    public static JMSProvider s_LDAPContextFactory = new JMSProvider() {

        @Override
        public String getICF() {
            return "com.sun.jndi.ldap.LdapCtxFactory";
        }

        @Override
        public String getURLMask() {
            return "ldap://localhost:389";
        }

        @Override
        public String getDescription() {
            return "IBM WebSphere MQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    
    public static JMSProvider s_webLogicContextFactory = new JMSProvider() {

        @Override
        public String getICF() {
            return "weblogic.jndi.WLInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "t3://localhost:7001";
        }

        @Override
        public String getDescription() {
            return "WebLogic JMS";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };

    public static JMSProvider s_activeMQContextFactory = new JMSProvider() {

        @Override
        public String getICF() {
            return "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
        }

        @Override
        public String getURLMask() {
            return "tcp://localhost:61616";
        }

        @Override
        public String getDescription() {
            return "Apache ActiveMQ";
        }
        @Override
        public String toString() {
            return getICF();
        }
    };
    
    
    /**
     * Its order, not the declaration order of the fields, is what getProviders returns; the
     * directory-based entry comes before s_solaceContextFactory here.
     */
    private static final JMSProvider[] s_providers = { 
        JMSProviders.s_tibcoEMS,
        JMSProviders.s_sonicMQ,
        JMSProviders.s_oracleJMS,
        JMSProviders.s_fioranoJMS,
        JMSProviders.s_IBMWebSphereJMS,
        JMSProviders.s_IBM_EJS_JMS,
        JMSProviders.s_SunFSContextfactory,
        JMSProviders.s_LDAPContextFactory,
        JMSProviders.s_solaceContextFactory,
        JMSProviders.s_webLogicContextFactory,
        JMSProviders.s_activeMQContextFactory
    };

    public static JMSProvider[] getProviders() {
        // Returns this shared array itself, so a caller that writes into it changes what every
        // later caller sees.
        return s_providers;
    }
    
    public static JMSProvider[] getTibcoEMSProvider() {
        // A new one-element array on each call.
        return new JMSProvider[] {s_tibcoEMS};
    }
}
