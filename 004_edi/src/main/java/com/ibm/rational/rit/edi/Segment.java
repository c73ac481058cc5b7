/*
 * Builds one EDI segment from typed token values. COMPOSITE values gather into a pending element,
 * and the next ELEMENT value completes it and appends it, so composite parts come before their
 * closing value. Delimiter types are kept in order as id-tagged elements. The line-break value is
 * stored apart, and iteration walks the elements by index.
 */
package com.ibm.rational.rit.edi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Segment implements Iterable<Element> {

	private final String name;
	private final List<Element> elements = new ArrayList<Element>();
	private Element composite;
	private String lineBreak;

	public Segment(String name) {
		this.name = name;
	}

	/**
	 * Example: adding COMPOSITE a, then COMPOSITE b, then ELEMENT c gives a single element with
	 * components a, b, c, and no pending composite.
	 */
	public void add(EDITokenType type, String value) {
		switch(type) {
		case ELEMENT:
			if(this.composite == null) {
				this.elements.add(new Element(value));
			} else {
				this.composite.add(value);
				this.elements.add(this.composite);
				this.composite = null;
			}
			break;
		case COMPOSITE:
			if(this.composite == null) {
				this.composite = new Element(value);
			} else {
				this.composite.add(value);
			}
			break;
		case LINE_BREAK:
			// A later line break overwrites an earlier one rather than being added as an element.
			this.lineBreak = value;
			break;
		// Of the id-less types, only SEGMENT reaches this branch, so adding a SEGMENT value is
		// rejected.
		default:
			if(type.hasId()) {
				// Delimiter tokens are stored as elements tagged with their id
				this.elements.add(new Element(value, type.getId()));
			} else {
				throw new IllegalArgumentException("Segment cannot add value of type: " + type);
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public Element get(int i) {
		return this.elements.get(i);
	}
	
	public int size() {
		return this.elements.size();
	}
	
	public String getLineBreak() {
		return lineBreak;
	}
	
	public boolean hasLineBreak() {
		if(lineBreak != null) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator<Element> iterator() {
		return new Iterator<Element>() {

			// The iterator indexes into the live list, so elements added during iteration are
			// still visited.
			private int currentElement = 0;

			@Override
			public boolean hasNext() {
				if(currentElement < elements.size()) {
					return true;
				}
				return false;
			}

			@Override
			public Element next() {
				return elements.get(currentElement++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

}
