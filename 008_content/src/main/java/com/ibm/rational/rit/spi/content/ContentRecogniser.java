package com.ibm.rational.rit.spi.content;

import com.ibm.rational.rit.spi.content.recognition.RecognitionContext;
import com.ibm.rational.rit.spi.content.recognition.RecognitionResult;

/**
 * Matches source content to a schema; a null result means no match.
 */
public interface ContentRecogniser {
	
	/**
	 * The recogniser must not attempt to re-use or close() the Source.
	 */
	public RecognitionResult recognise( Source source, RecognitionContext recognitionContext ) throws Exception;
}
