/*
 * ReportPanel edits a report-options bitmask and an optional feedback value, both kept in a
 * "GrpReport" child of the message being published. The report text field holds the bitmask, and
 * seven checkboxes mirror single bits of it in both directions. Ticking a box adds or removes its
 * bit in the text, and any edit to the text re-derives every box from the parsed number. Text that
 * does not parse as an integer disables and clears the boxes. All widgets are created lazily by
 * their getters, so code must reach them through the getters rather than the fields. setMessage
 * loads both values with defaults, and getMessage writes them back.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ReportPanel extends MQPublishComponentPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Display strings come from the GHMessages bundle; REPORT_LABEL also serves as the panel's
     * title.
     */
    private static final String REPORT_LABEL			         = GHMessages.ReportPanel_report;
    private static final String POSTIVE_ACTION_LABEL             = GHMessages.ReportPanel_positiveActionNotify;
    private static final String NEGATIVE_ACTION_LABEL            = GHMessages.ReportPanel_negativeActionNotify;
    private static final String CONFIRM_ON_ARRIVAL_LABEL         = GHMessages.ReportPanel_confirmOnArrival;
    private static final String CONFIRM_ON_DELIVERY_LABEL        = GHMessages.ReportPanel_confirmOnDelivery;
    private static final String EXPIRATION_LABEL                 = GHMessages.ReportPanel_expiration;
    private static final String EXCEPTION_LABEL                  = GHMessages.ReportPanel_exception;
    private static final String DISCARD_LABEL                    = GHMessages.ReportPanel_discardMessage;

    private static final String REPORT_FLAGS_LABEL               = GHMessages.ReportPanel_reportFlags;
    /**
     * Used both as the field's initial text and as the value shown when a loaded message has no
     * report field.
     */
    private static final int REPORT_FLAGS_DEFAULT                = MQC.MQRO_NONE;

    /**
     * Initial selection of each checkbox; the document listener resets these from the report text
     * once the text field is created.
     */
    private static final boolean POSITIVE_ACTION_DEFAULT             = false;
    private static final boolean NEGATIVE_ACTION_DEFAULT             = false;
    private static final boolean CONFIRM_ON_ARRIVAL_DEFAULT          = false;
    private static final boolean CONFIRM_ON_DELIVERY_DEFAULT         = false;
    private static final boolean EXPIRATION_DEFAULT                  = false;
    private static final boolean EXCEPTION_DEFAULT                   = false;
    private static final boolean DISCARD_DEFAULT                     = false;

    private final JLabel m_reportFlagsLabel = new JLabel(REPORT_FLAGS_LABEL);
    /**
     * The report text is the single source of the bitmask; the checkboxes only reflect and edit
     * it.
     */
    private ScrollingTagAwareTextField m_reportFlagsTF;

    private JCheckBox m_positiveActionCB;
    private JCheckBox m_negativeActionCB;
    private JCheckBox m_confirmOnDeliveryCB;
    private JCheckBox m_confirmOnArrivalCB;
    private JCheckBox m_expirationCB;
    private JCheckBox m_exceptionCB;
    private JCheckBox m_discardCB;

    /**
     * The feedback label and field are laid out with the report controls but do not take part in
     * the bitmask syncing.
     */
    private final JLabel m_feedbackLabel = new JLabel(GHMessages.ReportPanel_feedback);
    private ScrollingTagAwareTextField m_feedbackTF;
    
    public ReportPanel(TagSupport store, boolean isResponse) {
        super(store, isResponse);
        X_buildPanel();
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.mq.gui.publisher.MQPublishComponentPanel#setListeners(com.talnoro.a3.a3core.ListenerFactory)
     */
    @Override
    public void setListeners(ListenerFactory factory) {
        // These factory listeners are added alongside the panel's own syncing listeners. The
        // checkbox change listeners also fire when updateMessageFlags changes a selection in code,
        // not only on user clicks.
        getReportFlagsTF().getDocument().addDocumentListener(factory.createDocumentListener());
        getPositiveActionCB().addChangeListener(factory.createChangeListener());
        getNegativeActionCB().addChangeListener(factory.createChangeListener());
        getConfirmOnArrivalCB()  .addChangeListener(factory.createChangeListener());
        getConfirmOnDeliveryCB().addChangeListener(factory.createChangeListener());
        getExpirationCB().addChangeListener(factory.createChangeListener());
        getExceptionCB().addChangeListener(factory.createChangeListener());
        getDiscardCB().addChangeListener(factory.createChangeListener());
        getFeedbackTF().getDocument().addDocumentListener(factory.createDocumentListener());
        
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.mq.gui.publisher.MQPublishComponentPanel#getMessage(com.talnoro.a3.a3core.Message)
     */
    @Override
    public void getMessage(Message message) {
        // Creates an empty GrpReport child message when none exists, so both properties below
        // always have a parent to go into.
        Message propGroupMsg = getEnsuredChildMessage(message, "GrpReport");
        
        // Report
        String flags = getReportFlagsTF().getText();
        // The raw text is stored tagged with the INT native type, so the value is written as
        // entered in the field.
        setMessageProperty(propGroupMsg, "report", flags, NativeTypes.INT.getType());

        // Feedback
        String feedback = getFeedbackTF().getText();
        // Empty text and "0" both mean no feedback, so nothing is written. A feedback field
        // already in the child message is then left as it was rather than removed.
        if (feedback.length() > 0 && !feedback.equals("0")) {
            setMessageProperty(propGroupMsg, "feedback", feedback, NativeTypes.INT.getType());
        }

    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.mq.gui.publisher.MQPublishComponentPanel#setMessage(com.talnoro.a3.a3core.Message)
     */
    @Override
    public void setMessage(Message message) {
        // A path lookup may throw IllegalArgumentException; that case is treated the same as a
        // missing field.
        MessageField field = null;
        try {
            field = message.get("GrpReport/report");
        } catch (IllegalArgumentException ex) {
           // ignore    
        }
        if (field != null && field.getValue() != null) {
            // A stored value of any type is shown through toString; the document listener then
            // re-syncs the checkboxes from it.
            getReportFlagsTF().setText(field.getValue().toString());
        } else {
            getReportFlagsTF().setText(Integer.toString(REPORT_FLAGS_DEFAULT));
        }

        // Reset before the second lookup so that if it throws, the report field found above is not
        // mistaken for the feedback field.
        field = null;
        try {
            field = message.get("GrpReport/feedback");
        } catch (IllegalArgumentException ex) {
           // ignore    
        }
        if (field != null && field.getValue() != null) {
            getFeedbackTF().setText(field.getValue().toString());
        } else {
            // Shows "0", which getMessage treats as no feedback, so reloading and saving does not
            // add a feedback property.
            getFeedbackTF().setText(Integer.toString(0));
        }        
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.mq.gui.publisher.MQPublishComponentPanel#getTitle()
     */
    @Override
    public String getTitle() {
        return REPORT_LABEL;
    }
    
    private void X_buildPanel() {
        // Eleven columns alternate preferred width with 5-pixel gaps, so components sit in even
        // columns 0 to 10; the rows follow the same pattern, giving rows 0, 2 and 4.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        
        setLayout(new TableLayout(size));
        add(m_reportFlagsLabel, "0,0");
        add(getReportFlagsTF(), "2,0");
        
        // A four-part constraint spans cells, e.g. "4,0,6,0" covers columns 4 through 6 including
        // the gap column 5, letting a checkbox label take two slots.
        add(getPositiveActionCB(), "4,0,6,0");
        add(getNegativeActionCB(), "8,0,10,0");
        
        add(getConfirmOnDeliveryCB(), "0,2,2,2");
        add(getConfirmOnArrivalCB(), "4,2,6,2");
        add(getDiscardCB(), "8,2,10,2");
        
        add(getExceptionCB(), "0,4,2,4");
        add(getExpirationCB(), "4,4,6,4");
        add(m_feedbackLabel, "8,4");
        add(getFeedbackTF(), "10,4");
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.a3.mq.gui.publisher.MQPublishComponentPanel#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Covers the report field and the seven checkboxes; the feedback field's enabled state is
        // not changed here.
        getReportFlagsTF().setEnabled(enabled);
        getPositiveActionCB().setEnabled(enabled);
        getNegativeActionCB().setEnabled(enabled);
        getConfirmOnArrivalCB().setEnabled(enabled);
        getConfirmOnDeliveryCB().setEnabled(enabled);
        getExpirationCB().setEnabled(enabled);
        getExceptionCB().setEnabled(enabled);
        getDiscardCB().setEnabled(enabled);
    }

    /**
     * Built from the tag data store rather than as an integer field, so the feedback field accepts
     * any text including tags.
     */
    private ScrollingTagAwareTextField getFeedbackTF() {
        if (m_feedbackTF == null) {
            m_feedbackTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
        }
        return m_feedbackTF;
    }

    /**
     * Each checkbox getter follows the same pattern: create the box, apply its default, then
     * attach a listener that writes its one bit into the report text. The field is assigned before
     * the getter is called again inside, so that call returns the same box instead of creating
     * another.
     */
    protected JCheckBox getConfirmOnArrivalCB() {
        if (m_confirmOnArrivalCB == null) {
            m_confirmOnArrivalCB = new JCheckBox(CONFIRM_ON_ARRIVAL_LABEL);
            m_confirmOnArrivalCB.setSelected(CONFIRM_ON_ARRIVAL_DEFAULT);
            getConfirmOnArrivalCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // ActionListener runs on user clicks but not on setSelected, so
                    // updateMessageFlags selecting boxes from the text does not write back into
                    // the text and start a loop.
                    setFlagOnField(MQC.MQRO_COA, getConfirmOnArrivalCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_confirmOnArrivalCB;
    }

    protected JCheckBox getConfirmOnDeliveryCB() {
        if (m_confirmOnDeliveryCB == null) {
            m_confirmOnDeliveryCB = new JCheckBox(CONFIRM_ON_DELIVERY_LABEL);
            m_confirmOnDeliveryCB.setSelected(CONFIRM_ON_DELIVERY_DEFAULT);
            getConfirmOnDeliveryCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern as the arrival box, for the confirm-on-delivery bit.
                    setFlagOnField(MQC.MQRO_COD, getConfirmOnDeliveryCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_confirmOnDeliveryCB;
    }

    protected JCheckBox getDiscardCB() {
        if (m_discardCB == null) {
            m_discardCB = new JCheckBox(DISCARD_LABEL);
            m_discardCB.setSelected(DISCARD_DEFAULT);
            getDiscardCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern, for the discard-message bit.
                    setFlagOnField(MQC.MQRO_DISCARD_MSG, getDiscardCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_discardCB;
    }

    protected JCheckBox getExceptionCB() {
        if (m_exceptionCB == null) {
            m_exceptionCB = new JCheckBox(EXCEPTION_LABEL);
            m_exceptionCB.setSelected(EXCEPTION_DEFAULT);
            getExceptionCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern, for the exception bit.
                    setFlagOnField(MQC.MQRO_EXCEPTION, getExceptionCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_exceptionCB;
    }

    protected JCheckBox getExpirationCB() {
        if (m_expirationCB == null) {
            m_expirationCB = new JCheckBox(EXPIRATION_LABEL);
            m_expirationCB.setSelected(EXPIRATION_DEFAULT);
            getExpirationCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern, for the expiration bit.
                    setFlagOnField(MQC.MQRO_EXPIRATION, getExpirationCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_expirationCB;
    }

    protected JCheckBox getNegativeActionCB() {
        if (m_negativeActionCB == null) {
            m_negativeActionCB = new JCheckBox(NEGATIVE_ACTION_LABEL);
            m_negativeActionCB.setSelected(NEGATIVE_ACTION_DEFAULT);
            getNegativeActionCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern, for the negative-action bit.
                    setFlagOnField(MQC.MQRO_NAN, getNegativeActionCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_negativeActionCB;
    }

    protected JCheckBox getPositiveActionCB() {
        if (m_positiveActionCB == null) {
            m_positiveActionCB = new JCheckBox(POSTIVE_ACTION_LABEL);
            m_positiveActionCB.setSelected(POSITIVE_ACTION_DEFAULT);
            getPositiveActionCB().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern, for the positive-action bit.
                    setFlagOnField(MQC.MQRO_PAN, getPositiveActionCB().isSelected(), getReportFlagsTF());
                }
            });
        }
        return m_positiveActionCB;
    }

    protected ScrollingTagAwareTextField getReportFlagsTF() {
        if (m_reportFlagsTF == null) {
            // The tag support supplies an integer-oriented tag-aware field. The listener below
            // re-syncs the checkboxes on every insert, removal or attribute change.
            m_reportFlagsTF = getTagSupport().createTagAwareIntegerTextField();
            m_reportFlagsTF.getDocument().addDocumentListener(new DocumentListener() {
                
                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateMessageFlags();                    
                }
                
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateMessageFlags();                    
                }
                
                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateMessageFlags();                    
                }
            });
            // Set after the listener is attached so the initial text already runs
            // updateMessageFlags, which also creates all seven checkboxes through their getters.
            m_reportFlagsTF.setText(Integer.toString(REPORT_FLAGS_DEFAULT));
        }
        return m_reportFlagsTF;
    }
    
    /**
     * Adds or subtracts the flag only when its bit is in the wrong state, so repeated calls are
     * harmless. Example: text "3", flag 4, on gives 3&4=0 and then 7; on again leaves 7; off on 7
     * gives 3. Bits in the text that no checkbox covers are preserved.
     */
    protected void setFlagOnField(int flag, boolean on, ScrollingTagAwareTextField field) {
        String text = field.getText();
        try {
            int val = Integer.parseInt(text);
            if (on && (val & flag) == 0) {
                val += flag;
            } else if (!on && (val & flag) != 0) {
                val -= flag;
            }
            // Writing the text fires the document listener, which re-derives all checkbox states
            // from the new value.
            field.setText(Integer.toString(val));
            toggleFlagCB(true);
        } catch (NumberFormatException e1) {
            toggleFlagCB(false);
        }
    }
    
    /**
     * Updates the check boxes based on the current value in the text field
     */
    protected void updateMessageFlags() {
        try {
            // Integer.valueOf throws NumberFormatException, a subclass of the caught
            // IllegalArgumentException, for empty or non-numeric text.
            int flags = Integer.valueOf(getReportFlagsTF().getText());
            updateMessageFlags(flags);
            toggleFlagCB(true);
        } catch (IllegalArgumentException e1) {
            toggleFlagCB(false);
        }
    }
    
    /**
     * Updates the check boxes based on the flags value
     * @param flags the flag value
     */
    protected void updateMessageFlags(int flags) {
        // Each box is selected exactly when its bit is set. Bits with no matching box have no
        // effect on any checkbox.
        getPositiveActionCB().setSelected((flags & MQC.MQRO_PAN) != 0);
        getNegativeActionCB().setSelected((flags & MQC.MQRO_NAN) != 0);
        getConfirmOnArrivalCB().setSelected((flags & MQC.MQRO_COA) != 0);
        getConfirmOnDeliveryCB().setSelected((flags & MQC.MQRO_COD) != 0);
        getExpirationCB().setSelected((flags & MQC.MQRO_EXPIRATION) != 0);
        getExceptionCB().setSelected((flags & MQC.MQRO_EXCEPTION) != 0);
        getDiscardCB().setSelected((flags & MQC.MQRO_DISCARD_MSG) != 0);
    }
    
    /**
     * Toggle the enabled state of the Flag Checkboxes
     * @param enabled
     */    
    protected void toggleFlagCB(boolean enabled) {
        getPositiveActionCB().setEnabled(enabled);
        getNegativeActionCB().setEnabled(enabled);
        getConfirmOnArrivalCB().setEnabled(enabled);
        getConfirmOnDeliveryCB().setEnabled(enabled);
        getExpirationCB().setEnabled(enabled);
        getExceptionCB().setEnabled(enabled);
        getDiscardCB().setEnabled(enabled);
        // Disabling also deselects every box by syncing them to a flags value of 0, so no stale
        // ticks remain beside unparseable text.
        if (!enabled) {
            updateMessageFlags(0);
        }
    }


}
