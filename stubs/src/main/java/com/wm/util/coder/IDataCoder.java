// Stands in for the integration server's pipeline coder base (com.wm.util.coder, not served).
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;

public abstract class IDataCoder {
    public abstract byte[] encodeToBytes(IData data) throws IOException;

    public abstract IData decodeFromBytes(byte[] data) throws IOException;
}
