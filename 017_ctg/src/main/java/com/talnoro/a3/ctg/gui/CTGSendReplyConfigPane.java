/*
 * Edits the reply that a CTG send-reply action returns: CICS return code, abend code and LUW
 * token. Values move only through getMessage, which writes three message fields, and setMessage,
 * which reads the same keys back into the fields; the Config methods do nothing.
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

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CTGSendReplyConfigPane extends A3GUIPane{
    private final JPanel m_component = new JPanel();

    private final JLabel m_LUWLabel = new JLabel("LUW Token");
    private final ScrollingTagAwareTextField m_LuwToken;

    private final JLabel m_AbendCodeLabel = new JLabel("Abend Code");
    private final ScrollingTagAwareTextField m_AbendCode;

    private final JLabel m_CICSRcLabel = new JLabel("CICS Return Code");
    private final ScrollingTagAwareTextField m_CICSRc;

    /**
     * Constructor
     * @param ts Tag support associated with this Pane
     */
    public CTGSendReplyConfigPane(TagSupport ts){
        super(ts);
        // Return code and LUW token use integer text fields; the abend code is free text.
        m_LuwToken = ts.createTagAwareIntegerTextField();
        m_AbendCode = ts.createTagAwareTextField();
        m_CICSRc = ts.createTagAwareIntegerTextField();
        X_buildComponent();
    }

    /**
     * Left empty, so nothing about this pane is saved to or restored from a Config.
     */
    public void saveState(Config cfg) {
    }

    public void restoreState(Config p_config) {
    }

    public void setListeners(ListenerFactory factory) {
        m_LuwToken.getDocument().addDocumentListener(factory.createDocumentListener());
        m_AbendCode.getDocument().addDocumentListener(factory.createDocumentListener());
        m_CICSRc.getDocument().addDocumentListener(factory.createDocumentListener());
    }

    public void contextAttributeChanged(ContextInfo context, String attribute) {
        //Not Implemented
    }

    public void getMessage(Message message) {
        String crcText = m_CICSRc.getText();
        int crc = 0;
        try{
            // Any parse failure leaves crc at 0: "12" sends 12, while "", "abc", tag text or a
            // value outside the int range all send 0.
            crc = Integer.parseInt(crcText);
        } catch(Exception e){
            //Do nothing as no numeric value is fine.
        }
        // The return code is added as an int, while the abend code and LUW token are added as
        // text.
        message.add(new DefaultMessageField("CICS Return Code", crc));
        // The key is "CICS Abend Code", not the label text "Abend Code"; setMessage reads the same
        // key.
        message.add(new DefaultMessageField("CICS Abend Code", m_AbendCode.getText()));

        String luw = m_LuwToken.getText();
        // An exactly empty token is sent as "0"; any other text is passed through as typed.
        luw = luw.equals("") ? "0" : luw; //default to zero
        message.add(new DefaultMessageField("LUW Token", luw));
    }

    public void setMessage(Message message) {
        m_CICSRc.setText(CTGConstants.getStringFieldValue(message, "CICS Return Code"));
        m_AbendCode.setText(CTGConstants.getStringFieldValue(message, "CICS Abend Code"));
        m_LuwToken.setText(CTGConstants.getStringFieldValue(message, "LUW Token"));
    }

    protected JComponent getEditorComponent() {
        return m_component;
    }

    public void setEnabled(boolean enabled) {
        m_LuwToken.setEnabled(enabled);
        m_AbendCode.setEnabled(enabled);
        m_CICSRc.setEnabled(enabled);
    }

    private void X_buildComponent(){
        // Seven columns give two label-and-field pairs per row with 5 pixel gaps; the return code
        // and abend code share the first row and the LUW token sits alone on the second.
        double[][] size = {
            {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        m_component.setLayout(new TableLayout(size));
        m_component.add(m_CICSRcLabel,    "0,0");
        m_component.add(m_CICSRc,         "2,0");
        m_component.add(m_AbendCodeLabel, "4,0");
        m_component.add(m_AbendCode,      "6,0");
        m_component.add(m_LUWLabel,       "0,2");
        m_component.add(m_LuwToken,       "2,2");
    }
}
