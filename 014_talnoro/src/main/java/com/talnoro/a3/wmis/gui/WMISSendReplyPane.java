/*
 * Shows one checkbox that decides whether the input pipeline goes into a reply. The value lives
 * only in the message, as the boolean field mergeWithPipeline, so the config hooks do nothing.
 */
package com.talnoro.a3.wmis.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.wm.nls.GHMessages;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class WMISSendReplyPane extends A3GUIPane {

    /**
     * Created in the constructor; this checkbox is the whole editor component.
     */
    private final JCheckBox m_jcbIncludePipeline;
    
    public WMISSendReplyPane(TagSupport tagSupport) {
        super(tagSupport);

        m_jcbIncludePipeline = new JCheckBox(GHMessages.WMISSendReplyPane_includeInputPipelineInResponse);
    }

    @Override
    public void restoreState(Config description) {
        // no-op;
    }

    @Override
    public void saveState(Config description) {
        // no-op;
    }

    @Override
    protected JComponent getEditorComponent() {
        return m_jcbIncludePipeline;
    }

    /**
     * A missing mergeWithPipeline field leaves the box ticked; a present one is cast to Boolean
     * and unboxed.
     */
    @Override
    public void setMessage(Message message) {
        boolean select = true;
        MessageField mfMergePipeline = message.get("mergeWithPipeline");
        if (mfMergePipeline != null) {
            select = (Boolean) mfMergePipeline.getValue();
        }
        m_jcbIncludePipeline.setSelected(select);
    }

    /**
     * Appends a new field typed NativeTypes.BOOLEAN on each call instead of looking up an existing
     * one.
     */
    @Override
    public void getMessage(Message msg) {
        MessageField mfMergePipeline = new MessageField();
        mfMergePipeline.setName("mergeWithPipeline");
        mfMergePipeline.setValue(Boolean.valueOf(m_jcbIncludePipeline.isSelected()),NativeTypes.BOOLEAN.getType());
        msg.add(mfMergePipeline);
    }

    @Override
    public void setEnabled(boolean enabled) {
        m_jcbIncludePipeline.setEnabled(enabled);
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        m_jcbIncludePipeline.addActionListener(factory.createActionListener());
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {
        // no-op;
    }

}
