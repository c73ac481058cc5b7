// Stands in for the integration server's binary pipeline coder (com.wm.util.coder, not served): the Java
// serialisation of the document.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IDataBinCoder extends IDataCoder {

    public byte[] encodeToBytes(IData data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(out)) {
            o.writeObject(data);
        }
        return out.toByteArray();
    }

    public IData decodeFromBytes(byte[] data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (IData) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Not a binary pipeline", e);
        }
    }
}
