/*
 * Stand-in for the transaction gateway client's container of a channel: named BIT data (with a
 * CCSID, 0 for none) or CHAR text.
 */
package com.ibm.ctg.client;

import com.ibm.ctg.client.exceptions.ContainerException;

/**
 * Holds one container's name, type, CCSID and either bytes or text; each content getter throws
 * ContainerException when the container holds the other type.
 */
public class Container {

    public enum ContainerType {
        BIT, CHAR
    }

    private final String name;
    private final ContainerType type;
    private final byte[] bitData;
    private final String charData;
    private final int ccsid;

    Container(String name, ContainerType type, byte[] bitData, String charData, int ccsid) {
        this.name = name;
        this.type = type;
        this.bitData = bitData;
        this.charData = charData;
        this.ccsid = ccsid;
    }

    public String getName() {
        return name;
    }

    public ContainerType getType() {
        return type;
    }

    public int getCCSID() {
        return ccsid;
    }

    public byte[] getBITData() throws ContainerException {
        if (type != ContainerType.BIT) {
            throw new ContainerException("Container " + name + " holds CHAR data");
        }
        return bitData;
    }

    public String getCHARData() throws ContainerException {
        if (type != ContainerType.CHAR) {
            throw new ContainerException("Container " + name + " holds BIT data");
        }
        return charData;
    }
}
