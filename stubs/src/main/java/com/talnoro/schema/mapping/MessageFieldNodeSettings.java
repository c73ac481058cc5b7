/*
 * Stand-in for the host's settings that a node tree is made with from a schema (none are read here).
 */
package com.talnoro.schema.mapping;

public class MessageFieldNodeSettings {
}
