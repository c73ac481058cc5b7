package com.ibm.rational.rit.spi.common.schema;

/**
 * The host's registry of schemas, handed to recognisers; the plug-ins in this tree call none of its
 * members.
 */
public interface SchemaRegistry {
}
