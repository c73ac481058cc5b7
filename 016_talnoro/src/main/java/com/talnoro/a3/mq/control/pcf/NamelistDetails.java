package com.talnoro.a3.mq.control.pcf;

import java.text.MessageFormat;
import java.util.List;

import com.talnoro.ibmmq.nls.GHMessages;

/**
 * A namelist as the queue manager holds it: its name, its names (a list callers change in place)
 * and, where inquired, the date and time it was last altered.
 */
public class NamelistDetails {

	private final String namelistName;
	private final List<String> names;
	private final String alterationDate;
	private final String alterationTime;

	public NamelistDetails(String namelistName, List<String> names) {
		this(namelistName, names, null, null);
	}

	public NamelistDetails(String namelistName, List<String> names, String alterationDate, String alterationTime) {
		this.namelistName = namelistName;
		this.names = names;
		this.alterationDate = alterationDate;
		this.alterationTime = alterationTime;
	}

	public String getNamelistName() {
		return namelistName;
	}

	public List<String> getNames() {
		return names;
	}

	@Override
	public String toString() {
		return MessageFormat.format(GHMessages.NamelistDetails_nameListDetails, namelistName, names, alterationDate, alterationTime);
	}
}
