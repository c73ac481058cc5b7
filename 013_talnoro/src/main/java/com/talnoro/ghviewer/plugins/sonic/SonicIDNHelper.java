/*
 * Converts the host part of a Sonic connection value through IDNUtils. The config panel encodes
 * the value on save and decodes it on restore.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.utils.net.IDNUtils;

public class SonicIDNHelper
{
	public static String encodeConnectionValue(String connection) {
		
		// Values IDNUtils reports as needing no change are returned as they are, skipping the
		// split below.
		if (IDNUtils.canNoopEncode(connection)) {

			return connection;
		}
		
		return processConnectionValue(connection, true);
	}
	
	public static String decodeConnectionValue(String connection) {
		
		if (IDNUtils.canNoopDecode(connection)) {

			return connection;
		}

		return processConnectionValue(connection, false);
	}

	// A value of the form "a;b" has the host in each of its two parts converted separately
	private static String processConnectionValue(String value, boolean encode) {
		// A null value is returned as null.
		if (value != null) {
	
			String[] split = value.split(";");
			// split drops trailing empty strings, so "a;" yields one part and "a;b;c" yields
			// three. Both are therefore converted whole; only exactly two parts are converted one
			// by one.
			if (split.length == 2) {
				StringBuilder result = new StringBuilder();
				if (encode) {
					result.append(IDNUtils.encodeHostWithinURI(split[0]));
					result.append(";");
					result.append(IDNUtils.encodeHostWithinURI(split[1]));
				}
				else {
					result.append(IDNUtils.decodeHostWithinURI(split[0]));
					result.append(";");
					result.append(IDNUtils.decodeHostWithinURI(split[1]));
				}
				
				value = result.toString();
			}
			else {
				if (encode) {
					value = IDNUtils.encodeHostWithinURI(value);
				}
				else {
					value = IDNUtils.decodeHostWithinURI(value);
				}
			}
		}
		return value;
	}
}
