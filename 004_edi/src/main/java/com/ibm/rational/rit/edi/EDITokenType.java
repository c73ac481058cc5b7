/*
 * Classifies EDI tokens; each delimiter kind carries a short id so a delimiter name can be mapped
 * back to its type, while types without an id hold the empty string.
 */
package com.ibm.rational.rit.edi;

/**
 * Types of tokens encountered in an EDI message.
 * 
 */
public enum EDITokenType {
	SEGMENT,
	COMPOSITE,
	ELEMENT,
	SEGMENT_DELIMITER("segment"),
	COMPOSITE_DELIMITER("composite"),
	ELEMENT_DELIMITER("element"),
	DECIMAL_MARK("decimal"),
	RELEASE_CHARACTER("release"),
	REPEAT_DELIMITER("repeat"),
	LINE_BREAK;
	
	private final String id;
	
	private EDITokenType() {
		this("");
	}
	
	private EDITokenType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	public boolean hasId() {
		return !"".equals(this.id);
	}
	
	/**
	 * Blank or unmatched ids fall back to ELEMENT, and the blank check keeps id-less types from
	 * matching.
	 */
	public static EDITokenType forId(String id) {
		if(!"".equals(id)) {
			for(EDITokenType type : values()) {
				if(type.id.equals(id)) {
					return type;
				}
			}
		}
		return EDITokenType.ELEMENT;
	}
}
