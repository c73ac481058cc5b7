/*
 * The job context for recognition, which also gives access to a SchemaRegistry.
 */
package com.ibm.rational.rit.spi.content.recognition;

import com.ibm.rational.rit.spi.common.JobContext;
import com.ibm.rational.rit.spi.common.schema.SchemaRegistry;

public interface RecognitionContext extends JobContext {

	public SchemaRegistry getSchemaRegistry();
}
