/*
 * Supplies pass-through behaviour for the CICS gateway transport, offering only delay and
 * simulated error, with defaults starting on delay. For simulated errors it builds a panel that
 * places the delay editor above a CICS return code list and an abend code field. Both controls are
 * wired so that each edit is written straight into a CTGSimulateErrorProperties object. That
 * object loads and saves the two values under the keys cicsRC and abendCode and shows them as
 * "(code) abend".
 */
package com.talnoro.a3.ctg;

import com.talnoro.config.Config;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.ibm.ctg.client.ECIReturnCodes;
import com.ibm.ctg.client.EPIReturnCodes;
import com.ibm.ctg.client.ESIReturnCodes;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CTGPassThroughFactory extends PassThroughFactory {
	
	/**
	 * The single template type; createDefaultProperties uses its first entry.
	 */
	private static final String[] templateTypes = { "ctg_transport" };

	private static final List<PassThroughBehaviour> supportedBehaviours;
	
	static {
		List<PassThroughBehaviour> behaviours = new ArrayList<>();
		behaviours.add(PassThroughBehaviour.DELAY);
		behaviours.add(PassThroughBehaviour.SIMULATE_ERROR);
		// Wrapped as unmodifiable, so callers of getSupportedBehaviours cannot change the shared
		// list.
		supportedBehaviours = Collections.unmodifiableList(behaviours);
	}
	
	/**
	 * Pairs a return code constant name with its numeric value, read by reflection from the
	 * gateway class chosen by the name's prefix.
	 */
	class ReturnCode {
		private final String name;
		private String displayName;
		private int code;
		
		private ReturnCode(String name) {
			this.name = name;
			Class<?> clazz = null;
			if(name.startsWith("ECI_")) {
				clazz = ECIReturnCodes.class;
			} else if(name.startsWith("EPI_")) {
				clazz = EPIReturnCodes.class;
			} else if(name.startsWith("ESI_")) {
				clazz = ESIReturnCodes.class;
			}
			
			// Drops the four-character prefix, so a name ECI_FOO with value -3 is shown as FOO
			// (-3).
			displayName = name.substring(4);
			
			// look up the numeric value of the named return code
			try {
				// If the lookup fails for any reason, including a name with none of the three
				// prefixes, the exception is swallowed, code stays 0 and the display name has no
				// number.
				Field f = clazz.getDeclaredField(name);
				code = f.getInt(null);
				displayName = displayName + " (" + code + ")";
			} catch(Exception e) {};
		}
		
		@Override
		public String toString() {
			return displayName;
		}
	}
	
	@Override
	public String[] getSupportedTemplateTypes() {
		return templateTypes;
	}

	@Override
	public List<PassThroughBehaviour> getSupportedBehaviours() {
		return supportedBehaviours;
	}
	
	/**
	 * Held in a field. It is replaced on each call, so it always refers to the latest text field;
	 * the listeners act on the text field of their own panel.
	 */
	private ScrollingTagAwareTextField abendCode;

	@Override
	protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore) {
		
		JComponent delayComponent = getDelayEditComponent(properties, tagDataStore);

		final CTGSimulateErrorProperties errorProps = (CTGSimulateErrorProperties) properties;

		// Three columns (label, gap, field) and five rows (delay, gap, return code, gap, abend
		// code); the delay editor spans every column of row 0.
		double[][] size = {
				{TableLayout.PREFERRED, 5.0, TableLayout.FILL},
				{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}
		};

		JPanel resultPanel = new JPanel(new TableLayout(size));
		resultPanel.setBorder(BorderFactory.createEmptyBorder());

		resultPanel.add(delayComponent, "0,0,2,0");

		// CICS return code
		resultPanel.add(new JLabel(CTGConstants.CTG_CICS_RETURN_CODE), "0,2");

		// Codes whose value is 0, including any whose lookup failed, are left out, so the list
		// holds only non-zero codes from both name arrays.
		List<ReturnCode> rcList = new ArrayList<ReturnCode>();
		for(String s : ECIReturnCodes.astrCics_Rc) {
			ReturnCode rc = new ReturnCode(s);
			if(rc.code != 0) {
				rcList.add(rc);
			}
		}
		for(String s : ECIReturnCodes.astrCics_Rc2) {
			ReturnCode rc = new ReturnCode(s);
			if(rc.code != 0) {
				rcList.add(rc);
			}
		}
		
		final JComboBox cicsRC = new JComboBox(new DefaultComboBoxModel(rcList.toArray()));
		resultPanel.add(cicsRC, "2,2");
		final ScrollingTagAwareTextField abendField = new ScrollingTagAwareTextField(tagDataStore);
		
		// Choosing a code stores it at once and enables the abend field only for -7, the
		// abended-transaction code that CICSMessageHandler also checks.
		cicsRC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReturnCode rc = (ReturnCode) cicsRC.getSelectedItem();
				errorProps.setCicsRCValue(rc.code);
				
				// the abend code only applies to an abended transaction
				if(rc.code == -7) {
					abendField.setEnabled(true);
				} else {
					abendField.setEnabled(false);
				}
			}
		});

		// Abend code
		resultPanel.add(new JLabel("Abend Code"), "0,4");
		abendCode = abendField;
		resultPanel.add(abendCode, "2,4");
		// All three document events copy the whole text, so typing, deleting and attribute changes
		// keep the stored abend code in step.
		abendCode.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				errorProps.setAbendCodeValue(abendField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				errorProps.setAbendCodeValue(abendField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				errorProps.setAbendCodeValue(abendField.getText());
			}
		});

		// initial values
		int selectedRC = errorProps.getCicsRCValue();
		// A saved code is matched by value, and if it is not in the list no index is set here;
		// with no saved code the first entry is chosen.
		if(selectedRC != 0) {
			int count = cicsRC.getItemCount();
			for(int i=0; i<count; i++) {
				if(((ReturnCode) cicsRC.getItemAt(i)).code == selectedRC) {
					cicsRC.setSelectedIndex(i);
					break;
				}
			}
		} else {
			cicsRC.setSelectedIndex(0);
		}
		
		// Set after the document listener is attached, so the loaded text is also written back
		// into the properties.
		abendCode.setText(errorProps.getAbendCodeValue());


		return resultPanel;
	}

	@Override
	protected SimulateErrorProperties getSimulateErrorProperties() {
		return new CTGSimulateErrorProperties();
	}
	
	@Override
	public PassThroughProperties createDefaultProperties() {
		PassThroughProperties properties = new PassThroughProperties(getSupportedTemplateTypes()[0]);
        properties.setBehaviour(PassThroughBehaviour.DELAY);
        
        return properties;
	}
	
	/**
	 * Holds the simulated return code and abend code, which start at 0 and empty, the same
	 * defaults doLoad uses.
	 */
	class CTGSimulateErrorProperties extends SimulateErrorProperties {

		private int cicsRCValue = 0;
		private String abendCodeValue = "";
		
		public int getCicsRCValue() {
			return cicsRCValue;
		}
		
		public void setCicsRCValue(int value) {
			cicsRCValue = value;
		}
		
		public String getAbendCodeValue() {
			return abendCodeValue;
		}
		
		public void setAbendCodeValue(String value) {
			abendCodeValue = value;
		}
		
		@Override
		protected void doLoad(Config from) {
			cicsRCValue = from.getInt("cicsRC", 0);
			abendCodeValue = from.getString("abendCode", "");
			
		}

		@Override
		protected void doSave(Config to) {
			to.set("cicsRC", cicsRCValue);
			to.set("abendCode", abendCodeValue);			
		}
		
		@Override
		public String getDisplayText() {
			return "(" + cicsRCValue + ") " + abendCodeValue;
		}
	}
}
