/*
 * Holds an element's values: one for a plain element, or several for a composite. It also has an
 * optional id used to tag delimiter tokens.
 */
package com.ibm.rational.rit.edi;

import java.util.ArrayList;
import java.util.List;

public class Element {

	private final List<String> components = new ArrayList<String>();
	private final String id;
	
	public Element(String value) {
		this(value, null);
	}
	
	public Element(String value, String id) {
		this.components.add(value);
		this.id = id;
	}

	public void add(String value) {
		this.components.add(value);
	}
	
	public String get(int i) {
		return this.components.get(i);
	}

	public int components() {
		return this.components.size();
	}
	
	public boolean isEmpty() {
		// An element is empty only when it has exactly one component and that component is blank;
		// with several components it is never empty, even if every one is blank.
		if(this.components.size() == 1 && "".equals(this.components.get(0))) {
			return true;
		}
		return false;
	}
	
	public boolean hasId() {
		if(this.id != null) {
			return true;
		}
		return false;
	}
	
	public String getId() {
		return id;
	}
	
}
