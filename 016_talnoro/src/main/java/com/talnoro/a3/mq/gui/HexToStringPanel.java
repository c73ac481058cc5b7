/*
 * Keeps two text fields in sync: a tag-aware field holding hex, and a plain field holding the
 * string those bytes decode to in the platform default charset. Any change in either document
 * rewrites the other field. Two flags stop each rewrite from echoing back into the field that
 * started it. Both fields are built lazily on their first getter call, and each getter attaches
 * its sync listener at that point. Hex that can't be decoded shows a placeholder in the string
 * field, and the placeholder differs when the hex contains tags.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.GeneralUtils;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class HexToStringPanel {
	/**
	 * An empty byte array, turned back into an empty string whenever the string field is reset.
	 */
	public static final byte[] FIELD_DEFAULT = new String().getBytes();
	
	private static final String INVALID_HEX = "##INVALID HEX VALUE##"; //$NON-NLS-1$
	private static final String TAGGED_VALUE_STIRNG = "##TAGGED VALUE##"; //$NON-NLS-1$

	private JLabel m_fieldLabel;
	private ScrollingTagAwareTextField m_fieldBinaryTF;
	private JTextField m_fieldTF;
	private TagSupport m_tagSupport;
	private final String m_label;
	
	/**
	 * Each flag is true only while the panel itself writes the other field, so the document event
	 * that write raises is ignored.
	 */
	private boolean m_suppressHexListener = false;
	private boolean m_suppressStringListener = false;
	
	public HexToStringPanel(String label, TagSupport tagSupport) {
		m_label = label;
		setTagSupport(tagSupport);
	}
	
	/**
	 * These factory listeners are added alongside the sync listeners, not in place of them.
	 */
	public void setListeners(ListenerFactory factory) {
		getFieldTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getFieldBinaryTF().getTextComponent().getDocument().addDocumentListener(factory.createDocumentListener());
	}
	
	public ScrollingTagAwareTextField getFieldBinaryTF() {
		if (m_fieldBinaryTF == null) {
			// Reads the tag data store, so tag support must already be set, as the constructor
			// does.
			m_fieldBinaryTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
			getFieldBinaryTF().getTextComponent().getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					// All three document events take the same path, so any edit re-derives the
					// string field.
					X_transferHexToString(getFieldBinaryTF(), getFieldTF());
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					X_transferHexToString(getFieldBinaryTF(), getFieldTF());
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					X_transferHexToString(getFieldBinaryTF(), getFieldTF());
				}			
			});	
		}
		return m_fieldBinaryTF;
	}

	public JTextField getFieldTF() {
		if (m_fieldTF == null) {
			m_fieldTF = new JTextField();
			getFieldTF().getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					X_transferStringToHex(getFieldBinaryTF(), getFieldTF());
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					X_transferStringToHex(getFieldBinaryTF(), getFieldTF());
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					X_transferStringToHex(getFieldBinaryTF(), getFieldTF());
				}			
			});	
			// Set after the listener is attached, so this reset goes through the same sync path as
			// user edits.
			getFieldTF().setText(new String(FIELD_DEFAULT));
		}
		return m_fieldTF;
	}
	
	public JLabel getFieldLabel() {
		if (m_fieldLabel == null) {
			m_fieldLabel = new JLabel(m_label);
		}
		return m_fieldLabel;
	}

	/**
	 * Encodes the text with the platform default charset, then writes its hex form while the hex
	 * listener is suppressed.
	 */
	private void X_transferStringToHex(final ScrollingTagAwareTextField hexTF, JTextComponent stringTF) {
		if (!m_suppressStringListener) {
			m_suppressHexListener = true;
			hexTF.setText(GeneralUtils.toHex(stringTF.getText().getBytes()));
			m_suppressHexListener = false;
		}
	}

	private void X_transferHexToString(final ScrollingTagAwareTextField hexTF, JTextComponent stringTF) {
		try {
			if (!m_suppressHexListener) {
				m_suppressStringListener  = true;
				// fromHex can throw after the flag was raised, which is why the catch lowers it
				// again.
				stringTF.setText(new String(GeneralUtils.fromHex(hexTF.getText())));
				m_suppressStringListener  = false;
			}
		} catch (IllegalArgumentException e) { // catch Tagged Hex Values
			// The flag is still true at this point, so writing the placeholder does not trigger a
			// string-to-hex transfer.
			if(TagUtils.containsTags(hexTF.getText())) {
			 stringTF.setText(TAGGED_VALUE_STIRNG);
			} else {
				stringTF.setText(INVALID_HEX);	
			}
			// Without this reset, later edits in the string field would never reach the hex field.
			m_suppressStringListener  = false;
		}
	}
	
	protected TagSupport getTagSupport() {
		return m_tagSupport;
	}
	
	protected void setTagSupport(TagSupport tagSupport) {
		this.m_tagSupport = tagSupport;
	}

	public String getHexValue() {
		return getFieldBinaryTF().getText();
	}

	/**
	 * Accepts a byte array, which is converted to hex, or any object via toString. Null resets the
	 * string field instead, and its listener then rewrites the hex field.
	 */
	public void setHexValue(Object text) {
		Object obj = text;
		if(obj instanceof byte[]){
			obj = GeneralUtils.toHex((byte[]) obj);
		}
		if(obj != null){
				getFieldBinaryTF().setText(obj.toString());
		}else{
			getFieldTF().setText(new String(FIELD_DEFAULT));
		}
	}
	
	/**
	 * The label is left as it is; only the two fields change state.
	 */
	public void setEnabled(boolean enabled) {
		getFieldBinaryTF().setEnabled(enabled);
		getFieldTF().setEnabled(enabled);
	}
}
