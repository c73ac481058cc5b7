/*
 * Edits the single program name of a CTG consumer action. The value lives in one tag-aware text
 * field and moves under the key "Program" in both directions: saveState and restoreState copy it
 * to and from a Config, while getMessage and setMessage copy it to and from a message field.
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

public class CTGConsumerConfigPane extends A3GUIPane{
    private final JPanel m_component = new JPanel();

    private final JLabel m_programLabel = new JLabel("Program");
    /**
     * Created in the constructor from the tag support, so it already exists when X_buildComponent
     * places it in the layout.
     */
    private final ScrollingTagAwareTextField m_programTF;

    /**
     * Constructor
     * @param ts Tag support associated with this Pane
     */
    public CTGConsumerConfigPane(TagSupport ts){
        super(ts);
        m_programTF = ts.createTagAwareTextField();
        X_buildComponent();
    }

    public void saveState(Config cfg) {
        cfg.set("Program", m_programTF.getText());
    }

    public void restoreState(Config p_config) {
        // A missing "Program" key yields an empty string, so the field is cleared rather than
        // keeping an earlier value.
        final String p = p_config.getString("Program", "");
        m_programTF.setText(p);
    }

    public void setListeners(ListenerFactory factory) {
        // Each edit to the program text notifies a listener created by the factory.
        m_programTF.getDocument().addDocumentListener(factory.createDocumentListener());
    }

    public void contextAttributeChanged(ContextInfo context, String attribute) {
        //not implemented
    }

    public void getMessage(Message message) {
        message.add(new DefaultMessageField("Program", m_programTF.getText()));
    }

    public void setMessage(Message message) {
        m_programTF.setText(CTGConstants.getStringFieldValue(message, "Program"));
    }

    protected JComponent getEditorComponent() {
        return m_component;
    }

    public void setEnabled(boolean enabled) {
        m_programTF.setEnabled(enabled);
    }

    private void X_buildComponent(){
        // One row with three columns: the label at its preferred width, a 5 pixel gap, then the
        // text field filling the remaining width.
        double[][] size = {
            {TableLayout.PREFERRED, 5, TableLayout.FILL},
            {TableLayout.PREFERRED}};

        m_component.setLayout(new TableLayout(size));
        m_component.add(m_programLabel,   "0,0");
        m_component.add(m_programTF,      "2,0");
    }
}
