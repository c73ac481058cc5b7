/*
 * Edits an outgoing email: six header text fields on one tab and a table of extra parameters on
 * another, moving them to and from a Message. setMessage fills the fields through
 * getHeaderFieldValue, loads the "Parameters" sub-message into the table, and adds empty "Headers"
 * and "Parameters" children to the message when they are missing. getMessage does the reverse. It
 * writes the six fields as string properties into "Headers" and the table rows into "Parameters",
 * creating either child if absent. The header names used for reading and writing are the same six
 * strings, so a value survives a round trip.
 */
package com.talnoro.a3.email.gui.panes;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EmailProducerConfigPane extends A3GUIPane {
    // for the basic, unadvanced view
    private final ScrollingTagAwareTextField toField;
    private final ScrollingTagAwareTextField ccField;
    private final ScrollingTagAwareTextField bccField;
    private final ScrollingTagAwareTextField fromField;
    private final ScrollingTagAwareTextField replyToField;
    private final ScrollingTagAwareTextField subjectField;
    /**
     * Shares emailAdvanceModel, so edits in this panel are what getMessage serialises.
     */
    private final PropertiesPanel emailAdvancePanel;

    // tab panel with two panels
    private final JTabbedPane mainTabbedPane = new JTabbedPane();

    // advanced panel to set email properties
    private final PropertiesTableModel emailAdvanceModel = new PropertiesTableModel(new MessageProperty[] {});


    /**
     * Creates a new email producer config pane.
     *
     * @param tagSupport  the tag support
     */
    public EmailProducerConfigPane(TagSupport tagSupport) {
        super(tagSupport);

        this.toField = tagSupport.createTagAwareTextField();
        this.fromField = tagSupport.createTagAwareTextField();
        this.ccField = tagSupport.createTagAwareTextField();
        this.bccField = tagSupport.createTagAwareTextField();
        this.subjectField = tagSupport.createTagAwareTextField();
        this.replyToField = tagSupport.createTagAwareTextField();
        this.emailAdvancePanel = new PropertiesPanel(this.emailAdvanceModel, true, getTagSupport(),
                new StandardMessagePropertyEditorFactory());

        // Runs last because the layout adds every field created above.
        buildComponent();
    }

    @Override
    protected JComponent getEditorComponent() {
        return this.mainTabbedPane;
    }

    @Override
    public void setEnabled(boolean b) {
        this.toField.setEnabled(b);
        this.fromField.setEnabled(b);
        this.ccField.setEnabled(b);
        this.bccField.setEnabled(b);
        this.subjectField.setEnabled(b);
        this.replyToField.setEnabled(b);
        this.emailAdvancePanel.setEnabled(b);
    }

    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        // Each text field gets its own document listener, and the table model listener catches row
        // edits in the advanced tab.
        this.toField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.fromField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.ccField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.bccField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.subjectField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.replyToField.getDocument().addDocumentListener(listenerFactory.createDocumentListener());

        this.emailAdvanceModel.addTableModelListener(listenerFactory.createTableModelListener());
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {}

    private void buildComponent(){
        // Properties Editor Panel
        double[][] spLayout = new double[][] {
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 7, TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,  TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };

        // Seven columns hold label, gap, field, a wider gap, label, gap and field, with both field
        // columns stretching. Subject spans columns 2 to 6. To/CC and From/Reply To share rows,
        // and BCC sits alone in the right-hand pair of the last row.
        JPanel propertiesPanel = new JPanel(new TableLayout(spLayout));
        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailSubject), "0,0"); //$NON-NLS-1$
        propertiesPanel.add(this.subjectField, "2,0,6,0"); //$NON-NLS-1$

        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailTo), "0,2"); //$NON-NLS-1$
        propertiesPanel.add(this.toField, "2,2"); //$NON-NLS-1$
        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailCC), "4,2"); //$NON-NLS-1$
        propertiesPanel.add(this.ccField, "6,2"); //$NON-NLS-1$

        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailFrom), "0,4"); //$NON-NLS-1$
        propertiesPanel.add(this.fromField, "2,4"); //$NON-NLS-1$
        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailReplyTo), "4,4"); //$NON-NLS-1$
        propertiesPanel.add(this.replyToField, "6,4"); //$NON-NLS-1$

        propertiesPanel.add(new JLabel(GHMessages.EmailProducerConfigPane_emailBCC), "4,6"); //$NON-NLS-1$
        propertiesPanel.add(this.bccField, "6,6"); //$NON-NLS-1$

        // Tab titles reuse the consumer pane's message keys.
        mainTabbedPane.addTab(GHMessages.EmailConsumerConfigPane_EmailProps, propertiesPanel);

        JPanel advancedEmailPanel = new JPanel(new BorderLayout());
        advancedEmailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        advancedEmailPanel.add(this.emailAdvancePanel, BorderLayout.CENTER);

        mainTabbedPane.addTab(GHMessages.EmailConsumerConfigPane_advance, advancedEmailPanel);
    }

    /**
     * Copies header values and parameters from the message into the widgets, and also changes the
     * message by adding any missing "Parameters" and "Headers" children.
     */
    @Override
    public void setMessage(Message message) {
        //
        // Set the top level fields associated with a header.
        //
        this.fromField.setText ( getHeaderFieldValue(message, "From"));
        this.toField.setText ( getHeaderFieldValue(message, "To"));
        this.ccField.setText ( getHeaderFieldValue(message, "CC"));
        this.bccField.setText ( getHeaderFieldValue(message, "BCC"));
        this.replyToField.setText( getHeaderFieldValue(message, "Reply To"));
        this.subjectField.setText( getHeaderFieldValue(message, "Subject"));

        //
        // Now we need to work on the email parameters
        //
        MessageField emailParameters = message.getChild("Parameters"); //$NON-NLS-1$
        // An absent "Parameters" child is added empty, so getMessage later finds one to write
        // into.
        if (emailParameters == null) {
            emailParameters = new MessageField ("Parameters", new DefaultMessage()); //$NON-NLS-1$
            message.add(emailParameters);
        }
        // When the child's value is not a message, the table keeps its previous rows.
        if (emailParameters.containsMessage()) {
            this.emailAdvanceModel.setProperties( MessageProperty.getMessageProperties( (Message) emailParameters.getValue())  );
        }

        //
        // Make sure the message has a Headers field.
        //
        MessageField headersField = message.getChild("Headers"); //$NON-NLS-1$
        // "Headers" is added only after the six header values were read above. Adding an empty one
        // first would make getHeaderFieldValue skip its top-level fallback and return "" for every
        // header.
        if (headersField == null) {
            headersField = new MessageField ("Headers", new DefaultMessage()); //$NON-NLS-1$
            message.add(headersField);
        }
    }

    /**
     * Reads one header with two rules. With a "Headers" child, the named child inside it is used.
     * If that value is "", the top-level field of the same name is used instead, so Headers/To =
     * "" with a top-level To = "x" gives "x". If the named child is absent from Headers, the
     * result is "" with no fallback. Without a "Headers" child, only the top-level field is read.
     */
    private String getHeaderFieldValue(Message message, String headerName) {
        String retValue = ""; //$NON-NLS-1$
        MessageField headerField = message.getChild("Headers"); //$NON-NLS-1$
        if (headerField != null) {
            Message headerValue =  headerField.getMessageValue();
            MessageField sentField = headerValue.getChild(headerName);
            if( sentField != null ){
                // The cast requires a String value; any other type throws ClassCastException.
                retValue = (String)sentField.getValue();
                if ("".equals( retValue )) { //$NON-NLS-1$
                    MessageField oldField = message.getChild(headerName);
                    if (oldField != null) {
                        retValue = (String)oldField.getValue();
                    }
                }
            }
        } else {
            // no Headers field: read the top-level field
            MessageField sentField =  message.getChild(headerName);
            if (sentField != null) {
                retValue = (String)sentField.getValue();
            }
        }
        // Stays "" when no matching field is found.
        return retValue;
    }

    @Override
    public void getMessage(Message m) {
        //
        // The header properties are stored in the Headers message field.
        //
        MessageField emailHeaderField = m.getChild("Headers"); //$NON-NLS-1$
        // Created when absent so the header values always have a message to be serialised into.
        if (emailHeaderField == null) {
            emailHeaderField = new MessageField ("Headers", new DefaultMessage()); //$NON-NLS-1$
            m.add(emailHeaderField);
        }

        // The six names match the strings setMessage reads, so each field round-trips to the same
        // header.
        MessageProperty[] headerValues = new MessageProperty[6];
        headerValues[0] = new MessageProperty ("From", NativeTypes.STRING.getType(), this.fromField.getText()); //$NON-NLS-1$
        headerValues[1] = new MessageProperty ("To", NativeTypes.STRING.getType(), this.toField.getText()); //$NON-NLS-1$
        headerValues[2] = new MessageProperty ("CC", NativeTypes.STRING.getType(), this.ccField.getText()); //$NON-NLS-1$
        headerValues[3] = new MessageProperty ("BCC", NativeTypes.STRING.getType(), this.bccField.getText()); //$NON-NLS-1$
        headerValues[4] = new MessageProperty ("Reply To", NativeTypes.STRING.getType(), this.replyToField.getText()); //$NON-NLS-1$
        headerValues[5] = new MessageProperty ("Subject", NativeTypes.STRING.getType(), this.subjectField.getText()); //$NON-NLS-1$

        // Writes the six header properties into the "Headers" sub-message.
        MessageProperty.serialiseMessageProperties((Message) emailHeaderField.getValue(),headerValues);

        //
        // Now we need to work on the email parameters
        //
        MessageField emailParameters = m.getChild("Parameters"); //$NON-NLS-1$
        if (emailParameters == null) {
            emailParameters = new MessageField ("Parameters", new DefaultMessage()); //$NON-NLS-1$
            m.add(emailParameters);
        }
        // Writes the current table rows into the "Parameters" sub-message, where setMessage reads
        // them back.
        MessageProperty.serialiseMessageProperties((Message) emailParameters.getValue(), this.emailAdvanceModel.getPropertiesArray());
    }
}
