/*
 * Outlines the field in red and sets a format tooltip whenever its tag-resolved text fails a full
 * regular-expression match while enabled. Every document edit and every change to the enabled
 * property reruns the same check, and the text is resolved through the tag store before it is
 * matched.
 */
package com.talnoro.a3.wmutils.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.gui.components.TagAwareTextField;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TagAwareRegexTextField extends TagAwareTextField {

	private static final long serialVersionUID = 5804392834363244275L;

	private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border"); //$NON-NLS-1$
	/**
	 * Draws a red line outside the look-and-feel's default text field border, so a flagged field
	 * keeps its usual inner look.
	 */
	private static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);
	
	/**
	 * When this is null, checking is off and the border and tooltip are left as they are.
	 */
	private Pattern regex;

	public TagAwareRegexTextField(final TagDataStore tagDataStore, Pattern regex) {
		this(tagDataStore, true);
		this.regex = regex;
	}
	
	public TagAwareRegexTextField(final TagDataStore tagDataStore, boolean processKeyEvents) {
		super(tagDataStore, processKeyEvents);
		
		this.addPropertyChangeListener("enabled", new PropertyChangeListener() { //$NON-NLS-1$
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				X_setValidity();
			}
		});
		
		this.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_setValidity();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_setValidity();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_setValidity();
			}
		});
		
		X_setValidity();
	}
	
	private void X_setValidity() {
		if (regex != null) {
			// matches() needs the whole text to fit, so with the pattern \d+ the text 12a is
			// flagged; a disabled field is never flagged.
			if (isEnabled() && !regex.matcher(getTagEscapedText()).matches()) {
				setBorder(s_errorBorder);
				setToolTipText("Value is not in the correct format."); //$NON-NLS-1$
			} else {
				setBorder(s_normal);
				setToolTipText(null);
			}
		}
	}
	
	public String getTagEscapedText() {
	    String text;
	    
		try {
			TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(getTagDataStore());
			text = (String) replacer.processTaggedString(getText());
		} catch (TagNotFoundException e) {
		    // If any tag cannot be resolved, the raw text, tags included, is what gets validated.
		    text = getText();
		}
		
		return text;
	}
}
