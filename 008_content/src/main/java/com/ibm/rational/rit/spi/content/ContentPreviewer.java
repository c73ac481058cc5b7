package com.ibm.rational.rit.spi.content;

import com.ibm.rational.rit.spi.common.ApplicationContext;
import com.ibm.rational.rit.spi.common.tree.ContainerNode;

/**
 * Renders an expanded node tree as text for display.
 */
public interface ContentPreviewer {

	/**
	 * Returns a textual preview of the specified content
	 */
	public CharSequence preview( ApplicationContext applicationContext, ContainerNode rootNode );
}
