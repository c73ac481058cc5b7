/*
 * Stand-in for the agent's marshaller of message trees: the stand-in's own wire form is Java
 * serialisation, read back with the object factory's class loader.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.marshall.composite;

import com.ibm.rational.rit.javaagent.linkage.shared.objectfactory.ObjectFactories;
import com.ibm.rational.rit.javaagent.linkage.shared.objectfactory.ObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;

public class CompositeMarshaller {

    private final ObjectFactory m_factory;

    public CompositeMarshaller() {
        this(ObjectFactories.createBiDiObjectFactory(CompositeMarshaller.class.getClassLoader()));
    }

    public CompositeMarshaller(ObjectFactory factory) {
        m_factory = factory;
    }

    public byte[] write(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The object written in bytes; EOFException where they end too soon. */
    public Object read(byte[] bytes) throws EOFException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                return Class.forName(desc.getName(), false, m_factory.getClassLoader());
            }
        }) {
            return in.readObject();
        } catch (EOFException e) {
            throw e;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a marshalled message", e);
        }
    }
}
