/*
 * Turns a name into another name, failing with GHException if it can't.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.utils.throwable.GHException;

public interface AliasNameTransformer {
	
	String transform(String name) throws GHException;
}
