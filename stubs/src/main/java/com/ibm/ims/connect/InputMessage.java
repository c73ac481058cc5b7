/*
 * Stand-in for the vendor connect API's request data: the data segments of the next interaction.
 */
package com.ibm.ims.connect;

public class InputMessage {

    private byte[][] data = new byte[0][];

    public void setInputMessageData(byte[] data) throws ImsConnectApiException {
        this.data = data.length == 0 ? new byte[0][] : new byte[][] {data};
    }

    public void setInputMessageData(byte[][] data) throws ImsConnectApiException {
        this.data = data;
    }

    byte[][] getData() {
        return data;
    }
}
