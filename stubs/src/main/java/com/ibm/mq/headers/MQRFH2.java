/*
 * Stand-in for the vendor client's rules-and-formatting header version 2 (MQRFH2): a 36-byte
 * fixed part (format, encoding and character set of what follows) and folders of XML text, each
 * a length and the text padded to 4 bytes. Folders are read as element trees.
 */
package com.ibm.mq.headers;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.ibm.mq.MQMessage;

/**
 * This stub offers only the folder strings and a read-only element view. The client's MQRFH2 also
 * gets and sets field values by folder and field name.
 */
public class MQRFH2 extends ChainedHeader {

    static final String FORMAT = "MQHRF2  ";

    private int flags;
    private int nameValueCCSID = 1208;
    private String[] folderStrings = new String[0];

    public MQRFH2() {
        super(1208);
    }

    /** Reads the header from the stream, its ints in the encoding, its fixed texts in the character set. */
    public MQRFH2(DataInput in, int encoding, int characterSet) throws MQDataException, IOException {
        super(1208);
        String strucId = HeaderIO.readText(in, 4, characterSet);
        if (!"RFH ".equals(strucId)) {
            throw new MQDataException(2, 2142, this);
        }
        HeaderIO.readInt(in, encoding);
        int strucLength = HeaderIO.readInt(in, encoding);
        this.encoding = HeaderIO.readInt(in, encoding);
        codedCharSetId = HeaderIO.readInt(in, encoding);
        format = HeaderIO.readText(in, 8, characterSet);
        flags = HeaderIO.readInt(in, encoding);
        nameValueCCSID = HeaderIO.readInt(in, encoding);
        List<String> folders = new ArrayList<>();
        for (int read = 36; read < strucLength;) {
            int length = HeaderIO.readInt(in, encoding);
            folders.add(HeaderIO.readText(in, length, nameValueCCSID).trim());
            read += 4 + length;
        }
        folderStrings = folders.toArray(new String[0]);
    }

    @Override
    String formatName() {
        return FORMAT;
    }

    @Override
    public void write(DataOutput out, int encoding, int characterSet) throws IOException {
        List<byte[]> folders = new ArrayList<>();
        int strucLength = 36;
        for (String f : folderStrings) {
            byte[] b = f.getBytes(MQMessage.charset(nameValueCCSID));
            folders.add(b);
            strucLength += 4 + (b.length + 3) / 4 * 4;
        }
        HeaderIO.writeText(out, "RFH ", 4, characterSet);
        HeaderIO.writeInt(out, 2, encoding);
        HeaderIO.writeInt(out, strucLength, encoding);
        HeaderIO.writeInt(out, this.encoding, encoding);
        HeaderIO.writeInt(out, codedCharSetId, encoding);
        HeaderIO.writeText(out, format, 8, characterSet);
        HeaderIO.writeInt(out, flags, encoding);
        HeaderIO.writeInt(out, nameValueCCSID, encoding);
        for (int i = 0; i < folders.size(); i++) {
            int padded = (folders.get(i).length + 3) / 4 * 4;
            HeaderIO.writeInt(out, padded, encoding);
            HeaderIO.writeText(out, folderStrings[i], padded, nameValueCCSID);
        }
    }

    public String[] getFolderStrings() {
        return folderStrings.clone();
    }

    public void setFolderStrings(String[] folders) {
        folderStrings = folders.clone();
    }

    /**
     * Each call parses the folder texts afresh, so the elements are detached copies with no
     * setters, unlike the client's MQRFH2 elements, which can be changed and added to.
     */
    public Element[] getFolders() throws IOException {
        Element[] out = new Element[folderStrings.length];
        for (int i = 0; i < out.length; i++) {
            try {
                byte[] xml = folderStrings[i].getBytes(StandardCharsets.UTF_8);
                out[i] = new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xml)).getDocumentElement());
            } catch (Exception e) {
                throw new IOException("folder " + i + " is not well-formed: " + e.getMessage(), e);
            }
        }
        return out;
    }

    /** The folder of that name; when there is none, a new empty one if create, else null. */
    public Element getFolder(String name, boolean create) throws IOException {
        for (Element e : getFolders()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        if (!create) {
            return null;
        }
        String[] more = java.util.Arrays.copyOf(folderStrings, folderStrings.length + 1);
        more[folderStrings.length] = "<" + name + "></" + name + ">";
        folderStrings = more;
        return getFolder(name, false);
    }

    /** An element of a folder: its name, its child elements and its text. */
    public static class Element {

        private final org.w3c.dom.Element node;

        Element(org.w3c.dom.Element node) {
            this.node = node;
        }

        public String getName() {
            return node.getTagName();
        }

        public Element[] getChildren() {
            List<Element> children = new ArrayList<>();
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof org.w3c.dom.Element) {
                    children.add(new Element((org.w3c.dom.Element) n));
                }
            }
            return children.toArray(new Element[0]);
        }

        /** The first child element of that name, or null. */
        public Element getChild(String name) {
            for (Element e : getChildren()) {
                if (e.getName().equals(name)) {
                    return e;
                }
            }
            return null;
        }

        public String getStringValue() {
            return node.getTextContent();
        }
    }
}
