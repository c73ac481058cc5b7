/*
 * Pairs a recognised schema root with a confidence from 1 to 100; a failure is returned as null
 * through NOT_RECOGNISED, since the constructor rejects a null root.
 */
package com.ibm.rational.rit.spi.content.recognition;

import com.ibm.rational.rit.spi.common.schema.Root;

public final class RecognitionResult {

	public static final RecognitionResult NOT_RECOGNISED = null;
	
	private final Root root;
	private final int confidence;
	
	public RecognitionResult( Root associatedSchemaRoot, int confidence ){
		if( associatedSchemaRoot == null ){
			throw new IllegalArgumentException( "associatedSchemaRoot must not be null. Use NOT_RECOGNISED." );
		}
		else if( confidence < 1 || confidence > 100 ){
			throw new IllegalArgumentException( "confidence must be between 1 and 100 (inclusive)" );
		}
		this.root = associatedSchemaRoot;
		this.confidence = confidence;
	}
	
	public Root getSchemaRoot(){
		return root;
	}
	
	public int getConfidence(){
		return confidence;
	}
	
	@Override
	public String toString(){
		// For confidence 85 the text starts "85% confidence for"; the %% prints one percent sign.
		return String.format( "%d%% confidence for %s (%s)", confidence, root.getName(), root.getSchema().getId() );
	}
}
