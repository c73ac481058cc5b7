/*
 * Looks up JMS resources as the parent factory does, with two additions. Before lookups, it sets
 * up the configured JNDI user's identity on the calling thread. It classifies destinations by
 * reflectively calling their own isQueue or isTopic methods. A static ThreadLocal records the user
 * each thread last set up, so a context is built only when that user changes.
 */
package com.talnoro.a3.jms.weblogic;

import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.jms.Destination;

/**
 * Specialisation for looking up WebLogic JMS destinations that ensures a user
 * identity has been established on the current thread before lookup and
 * remoting take place.
 */
public class WebLogicResourceFactory extends JMSResourceFactory {
    
    public WebLogicResourceFactory(Config config) {
        super(config);
    }

    // =========================================================================
    // Class Data
    // =========================================================================
    
    private static final ThreadLocal<String> weblogicUser = new ThreadLocal<String>();
    
    // =========================================================================
    // Overridden Methods
    // =========================================================================
    
    public void establishIdentity() throws GHException {
        String userName = getJndiUser();
        // With no JNDI user there is nothing to set up. A user equal to this thread's recorded one
        // means the work is already done, so repeat calls return at once.
        if (userName == null || userName.equals(weblogicUser.get())) {
            return;
        }
        
        // we need to create a context so that we can get an identity.
        Hashtable<String, Object> hash = createHashtable(null);
        createContext(hash);
        
        // This is recorded only after createContext returns. If that call throws, the thread keeps
        // its old value and the next call tries again.
        weblogicUser.set(userName);
    }
    
    @Override
    public boolean  isQueue(Destination destination) {
        try {
            // Any failure falls through to the parent's check. Examples are a destination class
            // with no public no-argument isQueue, or one returning null.
            return X_invokeCheckMethod("isQueue", destination);
        } catch (Throwable t) {
        }
        return super.isQueue(destination);
    }
    
    @Override
    public boolean  isTopic(Destination destination) {
        try {
            return X_invokeCheckMethod("isTopic", destination);
        } catch (Throwable t) {
        }
        return super.isTopic(destination);
    }
    
    // =========================================================================
    // Hidden Methods
    // =========================================================================
    private boolean X_invokeCheckMethod(final String methodName, final Destination destination) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        final Method topicMethod = destination.getClass().getMethod(methodName, PARAMETER_TYPES_NONE);
        // The Object result is cast and unboxed. A null or non-Boolean result throws, and the
        // callers catch it.
        return (boolean) topicMethod.invoke(destination);
    }
    /**
     * This is an empty parameter list, so getMethod finds only the no-argument overload.
     */
    protected static final Class<?>[] PARAMETER_TYPES_NONE = new Class[] {};
}
