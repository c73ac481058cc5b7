/*
 * Maps each encryption choice to a byte code, a stored text value and a localized display label.
 * It also resolves stored text back to a constant, falling back to WEAK when nothing matches.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.ibm.ims.connect.nls.GHMessages;

/**
 * Encryption types that can be applied.  Default encryption is {@link #WEAK}.
 */
public enum EncryptionType
{
	/** Weak encryption. */
	WEAK((byte) 1, "Weak", GHMessages.EncryptionType_weak),

	/** Strong encryption. */
	STRONG((byte) 2, "Strong", GHMessages.EncryptionType_strong),

	/** No encryption. */
	NONE((byte) 0, "None", GHMessages.EncryptionType_none);

	/** Default encryption type. */
	public static final EncryptionType DEFAULT = WEAK;

	private final byte value;
	private final String valueString;
	private final String displayString;

	private EncryptionType(final byte keyType, final String valueString, final String displayString)
	{
		this.value = keyType;
		this.valueString = valueString;
		this.displayString = displayString;
	}

	/**
	 * Returns the localized label, so anything that renders the constant through toString shows
	 * display text rather than the stored value.
	 */
	@Override
	public String toString()
	{
		return displayString;
	}

	public String toValueString()
	{
		return valueString;
	}

	public byte toValue()
	{
		return value;
	}

	/**
	 * @param id the value for which we want the encryption type.
	 * @return The corresponding {@link EncryptionType} or {@link #DEFAULT} if there is no match.
	 */
	public static EncryptionType rawValueOf(final String id)
	{
		// Matching is exact and case-sensitive on the stored text, e.g. "Strong" gives STRONG
		// while "strong" or null gives DEFAULT.
		for (final EncryptionType value : EncryptionType.values())
		{
			if(value.valueString.equals(id))
			{
				return value;
			}
		}
		return DEFAULT;
	}
}
