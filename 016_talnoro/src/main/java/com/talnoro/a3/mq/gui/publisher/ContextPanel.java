/*
 * A Swing panel for editing a message's context values: application identity data, accounting
 * token, user id and application origin data. Each widget is created lazily by its getter on first
 * use, so the layout build, the listener wiring and the copying to and from a Message all work on
 * the same instances. setMessage reads the four values by path from the GrpIdentContext and
 * GrpOriginContext children and falls back to the default constants when a path is absent.
 * getMessage writes them back under the children returned by getEnsuredChildMessage.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.gui.HexToStringPanel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

public class ContextPanel extends MQPublishComponentPanel {

	private static final long serialVersionUID = 1L;

	private static final String CONTEXT_LABEL = GHMessages.ContextPanel_context;
	private static final String APPLICATION_IDENTITY_DATA_LABEL = GHMessages.ContextPanel_appIdentityData;
	private static final String APPLICATION_ORIGIN_DATA_LABEL = GHMessages.ContextPanel_appOriginData;
	private static final String ACCOUNTING_TOKEN_LABEL = GHMessages.ContextPanel_accountingToken;
	private static final String USER_ID_LABEL = GHMessages.ContextPanel_userId;

	private static final String APPLICATION_IDENTITY_DATA_DEFAULT = "";  //$NON-NLS-1$
	private static final String APPLICATION_ORIGIN_DATA_DEFAULT = "";  //$NON-NLS-1$
	private static final String ACCOUNTING_TOKEN_DEFAULT = "";  //$NON-NLS-1$

	private final JLabel m_identiyLabel = new JLabel(APPLICATION_IDENTITY_DATA_LABEL);
	private ScrollingTagAwareTextField m_identityTF;
	private final JLabel m_originLabel = new JLabel(APPLICATION_ORIGIN_DATA_LABEL);
	private ScrollingTagAwareTextField m_originTF;
	private HexToStringPanel m_tokenTF;
	private final JLabel m_userLabel = new JLabel(USER_ID_LABEL);
	private ScrollingTagAwareTextField m_userTF;

    /**
     * The superclass is set up before the layout is built, because building the layout calls every
     * getter, and each getter asks getTagSupport() for the tag data store.
     */
    public ContextPanel(TagSupport store, boolean isResponse) {
    	super(store, isResponse);
    	X_buildPanel();
    }

	@Override
	public void setListeners(ListenerFactory factory) {
		// Each text document gets its own listener from the factory. The token panel wires its own
		// components through its setListeners.
		getIdentityTF().getTextComponent().getDocument().addDocumentListener( factory.createDocumentListener() );
		getOriginTF().getTextComponent().getDocument().addDocumentListener( factory.createDocumentListener() );
		getUserTF().getTextComponent().getDocument().addDocumentListener( factory.createDocumentListener() );
		getTokenTF().setListeners(factory);
	}

	@Override
	public void getMessage(Message message) {
		// Three values go under GrpIdentContext and only appOriginData goes under
		// GrpOriginContext; setMessage reads from the same paths.
		Message contextMsg = getEnsuredChildMessage(message, "GrpIdentContext"); //$NON-NLS-1$
		setMessageProperty( contextMsg, "appIdData",  getIdentityTF().getText() ); //$NON-NLS-1$
		// Only the token is written with an explicit byte-array type, and it is taken from the
		// panel's hex value rather than from plain text.
		setMessageProperty( contextMsg, "accountingToken",  getTokenTF().getHexValue(), NativeTypes.BYTE_ARRAY.getType() ); //$NON-NLS-1$
		setMessageProperty( contextMsg, "userId",  getUserTF().getText() ); //$NON-NLS-1$

		Message originContextMsg = getEnsuredChildMessage(message, "GrpOriginContext"); //$NON-NLS-1$
		setMessageProperty( originContextMsg, "appOriginData",  getOriginTF().getText() ); //$NON-NLS-1$
	}

	@Override
	public void setMessage(Message message) {
		MessageField field = null;

		// A get that throws IllegalArgumentException is treated like a missing field or null
		// value, so the widget shows its default.
		try {
			field = message.get("GrpIdentContext/appIdData"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			//ignore
		}
		if ( field != null && field.getValue() != null ) {
			getIdentityTF().setText( field.getValue().toString() );
		} else {
			getIdentityTF().setText(APPLICATION_IDENTITY_DATA_DEFAULT);
		}

        // field is reset before each lookup so that, when get throws, the check below does not
        // reuse the previous path's field.
        field = null;
		try {
			field = message.get("GrpIdentContext/accountingToken"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			//ignore
		}
		if ( field != null && field.getValue() != null ) {
			Object val = field.getValue();
			// Non-string token values such as byte arrays are passed straight to the panel. A
			// string that is already hex, or that contains tags, is also kept as is. Any other
			// string is treated as plain text and converted to UTF-8 bytes. If that conversion
			// throws GHException, val keeps the original string.
			if(val instanceof String){
				String str = (String)val;
				if(!GeneralUtils.isHexString(str) && !TagUtils.containsTags(new String[]{str})){
					val = str;
					try {
						val = GeneralUtils.convertStringToBytes(str, "UTF-8"); //$NON-NLS-1$
					}catch(GHException e){
						//noop
					}
				}
			}

			getTokenTF().setHexValue(val);
		} else {
			getTokenTF().setHexValue(ACCOUNTING_TOKEN_DEFAULT);
		}

		field = null;
		try {
			field = message.get("GrpIdentContext/userId"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			//ignore
		}
		if ( field != null && field.getValue() != null ) {
			getUserTF().setText( field.getValue().toString() );
		} else {
			// The user id falls back to APPLICATION_IDENTITY_DATA_DEFAULT; its getter uses the
			// same initial value.
			getUserTF().setText(APPLICATION_IDENTITY_DATA_DEFAULT);
		}

		field = null;
		try {
			field = message.get("GrpOriginContext/appOriginData"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			//ignore
		}
		if ( field != null && field.getValue() != null ) {
			getOriginTF().setText( field.getValue().toString() );
		} else {
			getOriginTF().setText(APPLICATION_ORIGIN_DATA_DEFAULT);
		}
	}

	@Override
    public String getTitle() {
    	return CONTEXT_LABEL;
    }

    private void X_buildPanel() {
		// There are seven columns (label, gap, field, gap, label, gap, field) and three rows
		// separated by 5-pixel gaps. A constraint such as "2,2,4,2" spans columns 2 to 4, so the
		// token's binary field covers the middle gap and the second label column.
		final double [][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
				 				  {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

		setLayout(new TableLayout(size));


		this.add( getIdentityLabel(), "0,0" ); //$NON-NLS-1$
		this.add( getIdentityTF(), "2,0" ); //$NON-NLS-1$

		this.add( getOrigin(), "4,0" ); //$NON-NLS-1$
		this.add( getOriginTF(), "6,0" ); //$NON-NLS-1$

		this.add(getTokenTF().getFieldLabel(), "0,2"); //$NON-NLS-1$
		this.add(getTokenTF().getFieldBinaryTF(), "2,2,4,2"); //$NON-NLS-1$
		this.add(getTokenTF().getFieldTF(), "6,2"); //$NON-NLS-1$

		this.add( getUserLabel(), "0,4" ); //$NON-NLS-1$
		this.add( getUserTF(), "2,4,6,4" ); //$NON-NLS-1$
    }

    @Override
	public void setEnabled(final boolean enable) {
		getIdentityTF().setEnabled(enable);
		getOriginTF().setEnabled(enable);
		getTokenTF().setEnabled(enable);
		getUserTF().setEnabled(enable);
	}

	protected JLabel getIdentityLabel() {
    	return m_identiyLabel;
    }

	protected ScrollingTagAwareTextField getIdentityTF() {
    	// The field is built on the first call and its instance is reused afterwards. It needs
    	// getTagSupport() to be available by then.
    	if ( m_identityTF == null ) {
    		m_identityTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
    		m_identityTF.setText(APPLICATION_IDENTITY_DATA_DEFAULT);
    	}
    	return m_identityTF;
    }

    protected JLabel getUserLabel() {
    	return m_userLabel;
    }

	protected ScrollingTagAwareTextField getUserTF() {
    	if ( m_userTF == null ) {
    		m_userTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
    		m_userTF.setText(APPLICATION_IDENTITY_DATA_DEFAULT);
    	}
    	return m_userTF;
    }

	protected JLabel getOrigin() {
		return m_originLabel;
	}

	protected ScrollingTagAwareTextField getOriginTF() {
		if ( m_originTF == null ) {
			m_originTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
			m_originTF.setText(APPLICATION_ORIGIN_DATA_DEFAULT);
		}
		return m_originTF;
	}

	/**
	 * The token panel supplies the label, binary field and text field that X_buildPanel places
	 * across row 2, and it starts with the default hex value.
	 */
	protected HexToStringPanel getTokenTF(){
		if (m_tokenTF == null){
			m_tokenTF = new HexToStringPanel(ACCOUNTING_TOKEN_LABEL, getTagSupport());
			m_tokenTF.setHexValue(ACCOUNTING_TOKEN_DEFAULT);
		}
		return m_tokenTF;
	}

}
