/*
 * Looks up JMS administered objects by name in a JNDI context and turns every failure into a
 * GHException naming the object that could not be retrieved. Both methods follow the same pattern,
 * so a wrongly typed binding and a failed lookup produce the same message text.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.utils.throwable.GHException;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.Context;

public class JNDILookup {
    /**
     * The constructor is private because the class only offers static lookups and is never
     * instantiated.
     */
    private JNDILookup() {
        //empty private constructor
    }

    public static ConnectionFactory createConnectionFactory(String connectionFactoryName, Context context) throws GHException {
        try {
            // The cast runs inside the try, so an object of another type bound under the name is
            // caught as ClassCastException and reported without a cause. The narrower catch must
            // precede catch Exception, or the code does not compile.
            final ConnectionFactory connectionFactory = (ConnectionFactory) context.lookup(connectionFactoryName);
            return connectionFactory;
        } catch (ClassCastException ex) {
            StringBuilder buf = new StringBuilder(" Can not retrieve ConnectionFactory of name ");
            buf.append(connectionFactoryName).append(" from JNDI.");
            throw new GHException(buf.toString());
        } catch (Exception ex) {
            StringBuilder buf = new StringBuilder(" Can not retrieve ConnectionFactory of name ");
            buf.append(connectionFactoryName).append(" from JNDI.");
            throw new GHException(buf.toString(), ex);
        }
    }

    public static Destination createDestination(String destinationName, Context context) throws GHException {
        try {
            final Destination destination = (Destination) context.lookup(destinationName);
            return destination;
        } catch (ClassCastException ex) {
            StringBuilder buf = new StringBuilder(" Can not retrieve Destination of name ");
            buf.append(destinationName).append(" from JNDI.");
            throw new GHException(buf.toString());
        } catch (Exception ex) {
            StringBuilder buf = new StringBuilder(" Can not retrieve Destination of name ");
            buf.append(destinationName).append(" from JNDI.");
            throw new GHException(buf.toString(), ex);
        }
    }
}
