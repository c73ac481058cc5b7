package com.talnoro.a3.iata;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.utils.throwable.GHException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Formatter class for the IATA message format.
 * </p>
 */
public class IATAFormatter extends AbstractMessageFormatter {

    /**
     * The IATA Formatter id.
     */
    public static final String FORMATTER_ID = "com.talnoro.a3.iata.IATAFormatter";

    /**
     * The Description for the Formatter.
     */
    private final static String DESCRIPTION = "IATA";

    /**
     * The Compiled Type for the Formatter.
     */
    private final static String COMPILED_TYPE = "java.lang.String";

    /**
     * New Line character.
     */
    public static final String NEWLINE = "\n";

    /**
     * The Generic name for unparsable String representations of IATA messages.
     */
    public static final String GENERIC = "Generic";

    /**
     * The SchemaSource for the IATA schema.
     */
    private final static SchemaSource source = new IATASchemaSource();

    /**
     * The Schema object obtained from the IATA source.
     */
    private static Schema s_schema = null;

    /**
     * The Definitions associated with the Schema.
     */
    private static Definitions s_definitions = null;

    /**
     * The Definition Wrapper to wrap around Definitions.
     */
    private static DefinitionWrapper s_defSearch = null;

    /**
     * The Root Wrapper to wrap around the Roots of the Schema datum.
     */
    private static RootWrapper s_rootSearch = null;

    /**
     * Initialise the formatter.
     */
    public IATAFormatter() {
        // try and build the schema
        try {
            // Each new instance overwrites the shared static schema and search wrappers, so every
            // formatter uses whichever schema was loaded last.
            s_schema = source.refresh(new SchemaWarningHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If refresh threw, s_schema is still null (or left over from an earlier instance) and
        // this line can fail with a NullPointerException.
        s_definitions = s_schema.getDefinitions();
        s_defSearch = new DefinitionWrapper(s_definitions.getChildrenRO());
        s_rootSearch = new RootWrapper(s_schema.getRoots().getChildrenRO());

    }

    /**
     * @see com.talnoro.a3.a3core.AbstractMessageFormatter#getDescription()
     */
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * @see com.talnoro.a3.a3core.MessageFormatter#getCompiledType()
     */
    public String getCompiledType() {
        return COMPILED_TYPE;
    }

    /**
     * @see com.talnoro.a3.a3core.MessageFormatter#getID()
     */
    public String getID() {
        return FORMATTER_ID;
    }

    /**
     * @see com.talnoro.a3.a3core.MessageFormatter#compile(com.talnoro.a3.a3core.A3Message)
     */
    public Object compile(A3Message msg) throws GHException {
        // Get the name and body of the message.
        Message body = (Message) msg.getBody();
        // Build the output
        StringBuffer output = new StringBuffer(512);

        // If the Message is specified to be a Generic Message, it's
        // not parsable
        if (GENERIC.equals(msg.getName())) {
            // Iterate throught the message body and extract
            // each message field, appending to return value.
            Iterator bodyIter = body.iterator();

            // A Generic message is written back as one body value per line, each ended by a
            // newline, with no root or END lines.
            while (bodyIter.hasNext()) {
                // Get the next node
                MessageField mf = (MessageField) bodyIter.next();
                // Get the value and append
                output.append(mf.getValue());
                output.append(NEWLINE);
            }
        } else {
            // The partial buffer holds the line being built across recursive calls; it is emitted
            // into output once a field value closes it, or else when its top-level field ends.
            StringBuffer partial = new StringBuffer();
            // Output the Root line
            output.append(msg.getName());

            // Iterate throught the message body and extract
            // each message field
            Iterator bodyIter = body.iterator();

            // Each top-level field yields one line; the root name is written with no newline of
            // its own, because each line built below starts with one.
            while (bodyIter.hasNext()) {
                // Get the next node
                MessageField mf = (MessageField) bodyIter.next();

                // Process the node, using recursion
                X_processFieldNode(mf, output, partial);
                // Emit a line still held in the partial buffer, such as one with no values,
                // without the separators of its trailing empty values
                int end = partial.length();
                while (end > 0 && partial.charAt(end - 1) == '/') {
                    end--;
                }
                output.append(partial.substring(0, end));
                partial.delete(0, partial.length());

                // This newline lands in the partial buffer, not the output, and is cleared when
                // the next nested Message field resets partial.
                partial.append(NEWLINE);
            }

            // Output the END<root>
            output.append(NEWLINE);
            output.append("END");
            output.append(msg.getName());
            output.append(NEWLINE);
        }
        return output.toString();
    }

    /**
     * The processFieldNode method recurses through all nodes, generating the necessary output.
     *
     * @param   fld     The MessageField node to use on the Recusive step
     * @param   output  the buffer receiving the completed lines
     * @param   partial the buffer holding the line currently being built
     */
    private void X_processFieldNode(MessageField fld, StringBuffer output, StringBuffer partial) {
        // Get the value of the field
        Object fldValue = fld.getValue();

        // A Message value starts a new line named after its definition; any other value is
        // appended as a "/"-separated field.
        if (fldValue instanceof Message) {
            // Message field value
            partial.delete(0, partial.length()); // Clear the partial buffer
            // The line opens with a newline, so a line is written as "\n<id>/<v1>/<v2>" and the
            // next line starts on its own row.
            partial.append(NEWLINE);

            // First bit of info in the partial buffer
            // is the field metetype.
            String fldName = fld.getName();
            Definition d = s_defSearch.searchByName(fldName);
            // The field name is mapped back to the definition ID (the metatype) when a definition
            // has that name; otherwise the name is used as is.
            fldName = d != null ? d.getID() : fldName;
            partial.append(fldName);

            // Get the Message
            Message objMsg = (Message) fldValue;

            Iterator i = objMsg.iterator();

            while (i.hasNext()) {
                // Get the next node
                MessageField mf = (MessageField) i.next();
                // Recurse
                X_processFieldNode(mf, output, partial);
            }
        } else {
            // Process a non-DefinitionSource Node
            partial.append("/");
            // A null field value throws a NullPointerException here.
            partial.append(fld.getValue().toString());
            // Graphic line check
            if (partial.charAt(partial.length() - 1) != '/') {
                // The line is flushed after the first value that does not end in "/"; an empty
                // value leaves partial ending in "/" so building continues.
                output.append(partial);
                partial.delete(0, partial.length()); // Clear the partial buffer
            }
        }
    }

    /**
     * @see com.talnoro.a3.a3core.MessageFormatter#decompile(java.lang.Object)
     */
    public A3Message decompile(Object obj) throws GHException {
        // Stage one. Build the String/
        A3Message root = new A3Message();

        Message header = new DefaultMessage();
        root.setHeader(header);

        Message body = new DefaultMessage();

        String payload = null;
        if (obj instanceof byte[]) {
            // Bytes are decoded with the platform default charset.
            payload = new String((byte[]) obj);
        } else if (obj instanceof String) {
            payload = (String) obj;
        } else {
            throw new GHException("Invalid type passed to formatter, only String and byte[] are supported.");
        }

        // Get the String as a stream
        BufferedReader br = new BufferedReader(new StringReader(payload));

        // Parse the stream.
        try {
            // Get the first line, and trim any whitespace
            String msgType = br.readLine();
            // An empty payload yields null here; it is treated as an empty type, which matches no
            // root and gives a Generic message.
            msgType = msgType != null ? msgType.trim() : "";
            // Root matching ignores case, but the type is stored as read and the terminator
            // "END"+type is compared ignoring case after trimming.
            if (s_rootSearch.exists(msgType)) {
                // Set the message type into body header
                root.setName(msgType);
                // Parse the rest of the Stream.
                X_parseStream(br, body, new StringBuilder("END").append(msgType).toString());
            } else {
                // Not a recognised root element. Just create
                // a generic Message.
                root.setName(GENERIC);
                // Load in the generic stream
                String line = br.readLine();
                // In Generic mode the first line was already used for the type check and is not
                // kept; only the following lines become fields.
                while (line != null) {
                    MessageField child = new MessageField();
                    child.setValue(line);
                    // Generic fields have empty names; compile writes back only their values.
                    child.setName("");

                    body.add(child);
                    // Get next line
                    line = br.readLine();
                }
            }

        } catch (IOException ioe) {
            // A read failure is only printed, and the message is returned with whatever body was
            // parsed so far.
            ioe.printStackTrace();
        }

        // Set the message body
        root.setBody(body);
        return root;
    }

    /**
     * Parse the Stream into it's Message Elements.
     *
     * @param   br
     * @param   body
     * @param   terminator
     */
    private void X_parseStream(BufferedReader br, Message body, String terminator) {

        try {
            // Read line by line until the end of the stream or the terminator line
            for (String line = br.readLine(); line != null && !line.trim().equalsIgnoreCase(terminator); line = br.readLine()) {
                // create a new message field for the line
                MessageField parent = new MessageField();
                // Create a new message for the value of the parent message
                Message elementMsg = new DefaultMessage();
                // Split the line, using the message 
                String[] elements = line.split("/", -1);
                // Make sure that the line had at least one element
                if (elements.length > 0) {
                    // Get the root name of the element
                    String elementRootName = elements[0].trim();

                    // Check to make sure that this is not a blank line
                    if (elementRootName == null || elementRootName.length() == 0) {
                        // A blank line, or one starting with "/", adds no field at all.
                        continue;
                    }

                    // Check against the Definitions for this Message Type
                    Definition d = (Definition) s_definitions.getChildByIDThenByName(elementRootName);
                    // Get the meaning of the Element.
                    elementRootName = (d == null) ? elementRootName : d.getName();

                    // Set the name of the parent field
                    parent.setName(elementRootName);
                    // Set the metetype for the field
                    parent.setMetaType(elements[0].trim());

                    // get the child associations of the Definition node
                    List as = (d != null) ? d.getChildrenRO() : null;
                    // Check for a null value, and supply a blank list if null
                    as = (as != null) ? as : new ArrayList();

                    // Get the maximum number of children the element has.
                    int noFields = ((elements.length - 1) > as.size()) ? (elements.length - 1) : as.size();

                    // Iterate through, creating child elements of the Message.
                    for (int i = 0; i < noFields; i++) {
                        // Get the next definition, if available
                        AssocDef ad = (i < as.size()) ? (AssocDef) as.get(i) : null;
                        // Test for null, and create a child node if necessary
                        if (ad == null || ad.getID().charAt(0) == '#') {
                            // no def, although there is a value... or the definition is unbound
                            String elementName = (ad == null) ? "field_" + (i + 1) : ad.getName();
                            // create attribute specific information
                            String elementValue = ((i + 1) < elements.length) ? elements[(i + 1)].trim() : "";
                            // create the element
                            MessageField child = new MessageField();
                            // A field with no definition is named by its position, e.g. the third
                            // value becomes "field_3".
                            child.setName(elementName);
                            // A missing trailing value becomes "", so a defined line always gets
                            // one child per association, even when it is short.
                            child.setValue(elementValue);
                            // Add to the message
                            elementMsg.add(child);
                        }
                    }
                }

                // Set the message as the value of the field
                parent.setValue(elementMsg);
                // A line whose definition has only bound associations (IDs not starting with '#')
                // and no extra values gives an empty element Message.
                body.add(parent);
            }
        } catch (IOException ioe) {
            // On a read failure the fields parsed so far stay in the body.
            ioe.printStackTrace();
        }
    }

    /**
     * Wrapper class to hide the complexities of the collections from the rest of the code.
     */
    final class DefinitionWrapper {

        /**
         * The lis of definitions
         */
        Collection list = null;

        /**
         * Main constructor.
         *
         * @param l the subsetof Definitions to search
         */
        public DefinitionWrapper(Collection l) {
            list = l;
        }

        /**
         * searchByName iterates through the List to find the named Definition.
         *
         * @param   target the Definition to search for.
         *
         * @return  The Definition, or null if it does not exist
         */
        public Definition searchByName(String target) {
            if (list != null) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    Definition d = (Definition) i.next();
                    // Names are matched exactly and case-sensitively; the first match wins.
                    if (d.getName().equals(target)) {
                        return d;
                    }
                }
            }
            // A null return makes compile fall back to the field's own name as the line ID.
            return null;
        }
    }

    /**
     * Wrapper class to hide the complexities of the collections from the rest of the code.
     */final class RootWrapper {

        /**
         * The list of root elements.
         */
        Collection list = null;

        /**
         * Main constructor.
         *
         * @param l the Roots to search
         */
        public RootWrapper(Collection l) {
            list = l;
        }

        /**
         * exists iterates through the List to find a Root with the given ID, ignoring case.
         *
         * @param   target the Root ID to search for.
         *
         * @return  true if the Root exists, otherwise false
         */
        public boolean exists(String target) {
            target = target.trim();
            if (list != null) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    Root root = (Root) i.next();
                    String rootName = root.getID();
                    if (rootName != null && rootName.equalsIgnoreCase(target)) {
                        // Matches on the root ID, ignoring case, so "foo" is accepted for root
                        // FOO.
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * @see com.talnoro.a3.a3core.AbstractMessageFormatter#createDefaultSchemaSource()
     */
    @Override
    public SchemaSource createDefaultSchemaSource() {
        // Returns a new source each time, separate from the static one the constructor uses.
        return new IATASchemaSource();
    }
}
