/*
 * Edits the call settings of a CTG producer action: program, transaction name or TPN, LUW control
 * mode and token, response data length and whether to trim the response. The pane keeps no Config
 * state; its values move only through getMessage, which writes one message field per setting, and
 * setMessage, which reads them back into the controls. setListeners attaches a factory listener to
 * every input so edits are reported, and setEnabled switches all inputs together.
 */
package com.talnoro.a3.ctg.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ctg.CTGConstants;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CTGProducerConfigPane extends A3GUIPane{
    private final JPanel m_component = new JPanel();

    private final JLabel m_programLabel = new JLabel("Program");
    private final ScrollingTagAwareTextField m_programTF;

    private final JLabel m_LUWModeLabel = new JLabel("LUW Control");
    /**
     * Lists every ECIExtendMode constant; the selected constant is sent as its code and restored
     * from a code with getMode.
     */
    private final JComboBox m_LUWModeCB = new JComboBox(CTGConstants.ECIExtendMode.values());
    private final JLabel m_LUWLabel = new JLabel("LUW Token");
    private final ScrollingTagAwareTextField m_LuwID;

    private final JLabel m_transIDLabel = new JLabel("Transaction Name");
    private final ScrollingTagAwareTextField m_transID;
    /**
     * Decides whether the transaction text is sent as "Tpn Name" or "Tran Name"; getMessage writes
     * only one of the two fields.
     */
    private final JCheckBox m_useAsTPN = new JCheckBox("Use as TPN");

    private final JLabel m_rdlLabel = new JLabel("Response Data Length");
    private final ScrollingTagAwareTextField m_rdlSize;

    private final JCheckBox m_trim = new JCheckBox("Trim Response");

    /**
     * Constructor
     * @param ts Tag support associated with this Pane
     */
    public CTGProducerConfigPane(TagSupport ts){
        super(ts);
        m_programTF = ts.createTagAwareTextField();
        // The LUW token and response data length use integer text fields, while program and
        // transaction use plain tag-aware text fields.
        m_LuwID = ts.createTagAwareIntegerTextField();
        m_transID = ts.createTagAwareTextField();
        m_rdlSize = ts.createTagAwareIntegerTextField();
        X_buildComponent();
    }

    public void saveState(Config cfg) {
        // Calling either Config method throws, so this pane's settings have to be carried through
        // getMessage and setMessage instead.
        throw new UnsupportedOperationException("Not implemented for Producer based panels");
    }

    public void restoreState(Config p_config) {
        throw new UnsupportedOperationException("Not implemented for Producer based panels");
    }

    public void setListeners(ListenerFactory factory) {
        m_programTF.getDocument().addDocumentListener(factory.createDocumentListener());
        m_transID.getDocument().addDocumentListener(factory.createDocumentListener());
        m_useAsTPN.addChangeListener(factory.createChangeListener());
        m_LUWModeCB.addItemListener(factory.createItemListener());
        m_LuwID.getDocument().addDocumentListener(factory.createDocumentListener());
        m_rdlSize.getDocument().addDocumentListener(factory.createDocumentListener());
        m_trim.addChangeListener(factory.createChangeListener());
    }

    public void contextAttributeChanged(ContextInfo context, String attribute) {
        //not implemented
    }

    public void getMessage(Message message) {
        message.add(new DefaultMessageField("Program", m_programTF.getText()));

        // Example: with the box ticked and "ABCD" typed, the message gets "Tpn Name" set to "ABCD"
        // and no "Tran Name" field.
        if (m_useAsTPN.isSelected()) {
            message.add(new DefaultMessageField("Tpn Name", m_transID.getText()));
        } else {
            message.add(new DefaultMessageField("Tran Name", m_transID.getText()));
        }

        CTGConstants.ECIExtendMode mode = (CTGConstants.ECIExtendMode)m_LUWModeCB.getSelectedItem();
        message.add(new DefaultMessageField("LUW Mode", mode.getCode()));

        String luw = m_LuwID.getText();
        // Only an exactly empty field becomes "0"; whitespace or tag text passes through
        // unchanged.
        luw = luw.equals("") ? "0" : luw; //default to zero
        message.add(new DefaultMessageField("LUW Token", luw));

        String rdl = m_rdlSize.getText();
        rdl = rdl.equals("") ? "0" : rdl; //default to zero
        message.add(new DefaultMessageField("Response Data Length", rdl));

        // Stored as a boolean rather than as text.
        message.add(new DefaultMessageField("Trim", m_trim.isSelected()));
    }

    public void setMessage(Message message) {
        m_programTF.setText(CTGConstants.getStringFieldValue(message, "Program"));
        String temp = CTGConstants.getStringFieldValue(message, "Tpn Name");
        // A non-blank "Tpn Name" takes priority and ticks the TPN box; otherwise "Tran Name" is
        // loaded and the box is cleared, mirroring the choice made in getMessage.
        if (!StringUtils.isBlankOrNull(temp)) {
            m_transID.setText(temp);
            m_useAsTPN.setSelected(true);
        } else {
            m_transID.setText(CTGConstants.getStringFieldValue(message, "Tran Name"));
            m_useAsTPN.setSelected(false);
        }

        // The stored code is mapped back to its ECIExtendMode constant so the combo box shows the
        // matching entry.
        int code = CTGConstants.getIntFieldValue(message, "LUW Mode");
        CTGConstants.ECIExtendMode mode = CTGConstants.ECIExtendMode.getMode(code);
        m_LUWModeCB.setSelectedItem(mode);

        m_LuwID.setText(CTGConstants.getStringFieldValue(message, "LUW Token"));

        String resLen = CTGConstants.getStringFieldValue(message, "Response Data Length");
        // Only a null result triggers the fallback; an empty string from the newer field is used
        // as it is.
        if (resLen == null) {
            // fall back to the older field name
            resLen = CTGConstants.getStringFieldValue(message, "Commarea Length");
        }
        m_rdlSize.setText(resLen);

        m_trim.setSelected(CTGConstants.getBooleanFieldValue(message,"Trim"));
    }

    protected JComponent getEditorComponent() {
        return m_component;
    }

    public void setEnabled(boolean enabled) {
        m_programTF.setEnabled(enabled);
        m_transID.setEnabled(enabled);
        m_useAsTPN.setEnabled(enabled);
        m_LUWModeCB.setEnabled(enabled);
        m_LuwID.setEnabled(enabled);
        m_rdlSize.setEnabled(enabled);
        m_trim.setEnabled(enabled);
    }

    private void X_buildComponent(){
        // Nine columns hold label, field, label, field and checkbox separated by 5 pixel gaps;
        // rows 0, 2 and 4 hold content with 5 pixel gap rows between them.
        double[][] size = {
            {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        m_component.setLayout(new TableLayout(size));
        m_component.add(m_programLabel,   "0,0");
        m_component.add(m_programTF,      "2,0");
        m_component.add(m_transIDLabel,   "4,0");
        m_component.add(m_transID,        "6,0");
        m_component.add(m_useAsTPN,       "8,0");


        // The LUW and response controls sit in their own sub-panels with their own column widths,
        // so their labels do not line up with the program row above.
        JPanel luwControl = new JPanel();
        double[][] luwControlSize = {
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED}};
        luwControl.setLayout(new TableLayout(luwControlSize));
        luwControl.add(m_LUWModeLabel,    "0,0");
        luwControl.add(m_LUWModeCB,       "2,0");
        luwControl.add(m_LUWLabel,        "4,0");
        luwControl.add(m_LuwID,           "6,0");

        JPanel rdlControl = new JPanel();
        double[][] bufControlSize = {
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED}};
        rdlControl.setLayout(new TableLayout(bufControlSize));
        rdlControl.add(m_rdlLabel,        "0,0");
        rdlControl.add(m_rdlSize,         "2,0");
        rdlControl.add(m_trim,            "4,0");

        // Each constraint spans columns 0 through 8 of its row, so the sub-panel stretches across
        // the full width.
        m_component.add(luwControl,      "0,2,8,2");
        m_component.add(rdlControl,      "0,4,8,4");
    }
}
