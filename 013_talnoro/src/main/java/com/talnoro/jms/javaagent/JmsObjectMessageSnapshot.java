/*
 * Extracts the payload of a JMS ObjectMessage into a node tree, with class lookup routed through a
 * JSSClassLoader. The overriding method saves the thread's context class loader and installs a
 * JSSClassLoader that wraps it. It then calls getObject and restores the old loader in finally. A
 * present object becomes a "pojo" leaf named "object", and a missing class becomes a text leaf.
 * The private helper deserializes raw bytes and tries the class loaders of JavaObjectSchemaSource
 * entries before falling back.
 */
package com.talnoro.jms.javaagent;

import com.talnoro.a3.javaobject.JSSClassLoader;
import com.talnoro.a3.javaobject.JavaObjectSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.ibm.rational.rit.javaagent.ext.jms.shared.JmsObjectMessageSnapshotShared;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

public class JmsObjectMessageSnapshot extends JmsObjectMessageSnapshotShared {

    public JmsObjectMessageSnapshot(final ObjectMessage msg) {
        super(msg);
    }
    @Override
    public void decompileFromJMSMessage(final NodeBuilder body) throws JMSException {
        // The previous loader is kept so that the finally block can put it back, even when
        // getObject throws.
        final ClassLoader prevCL = Thread.currentThread().getContextClassLoader();
        try {
            // Creating the wrapping loader can throw IOException, which the IOException handler
            // below wraps in a JMSException.
            final ClassLoader javaObjCL = getJSSClassLoader(prevCL);
            Thread.currentThread().setContextClassLoader(javaObjCL);

            final Serializable object = m_message.getObject(); //throws MessageFormatException if class cant be found
            // A null payload adds no leaf, so the body has no "object" entry.
            if (object != null) {
                body.addLeaf("object", "pojo", object);
            }
        } catch(final MessageFormatException mfe) {
            // A MessageFormatException does not fail the call; the body gets an "object" leaf
            // holding the error text with ": Class Not Found" appended.
            body.addLeaf("object", mfe.getLocalizedMessage() + ": Class Not Found");
        } catch (final JMSException e) {
            throw e;
        } catch (final IOException e) {
            // The IOException is linked to the new JMSException, so callers still see the root
            // cause.
            final JMSException jmse = new JMSException(e.getMessage());
            jmse.setLinkedException(e);
            throw jmse;
        } catch (final Exception e) {
            // Any other exception is printed and swallowed, so the body is left without an
            // "object" leaf.
            e.printStackTrace();
        } finally {
            Thread.currentThread().setContextClassLoader(prevCL);
        }
    }

    /**
     * Public and static so other code can build the same loader; JmsEventSupport uses it for its
     * unmarshalling object factory.
     */
    public static ClassLoader getJSSClassLoader(final ClassLoader cl) throws IOException {
        return new JSSClassLoader(cl);
    }

    /**
     * Reads one serialized object from the bytes, resolving each class through a custom
     * ObjectInputStream.
     */
    private static Object byteArrayToObject(final byte[] bytes) throws IOException, ClassNotFoundException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        final ObjectInputStream ois = new ObjectInputStream(bais){
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                final String name = desc.getName();
                // Schema sources are tried in collection order. The first JavaObjectSchemaSource
                // whose loader finds the class wins, and the others are skipped.
                final Collection<SchemaSource> sources = StaticSchemaProvider.getSchemaProvider().getSources();
                for (final SchemaSource ss : sources) {
                    if (ss instanceof JavaObjectSchemaSource) {
                        try {
                            // The flag is false, so resolving a class does not run its static
                            // initializers.
                            return Class.forName(name, false, ((JavaObjectSchemaSource)ss).getClassLoader());
                        } catch(final ClassNotFoundException e) {
                            //Ignore - falling back on default ClassLoader
                        }
                    }
                }
                // Fallback when no schema source knows the class; a ClassNotFoundException here
                // propagates out of readObject.
                return Class.forName(name, false, bais.getClass().getClassLoader());
            };
        };
        final Object o = ois.readObject();
        // Only the first object in the byte array is read before the stream is closed.
        ois.close();
        return o;
    }
}
