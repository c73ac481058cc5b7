/*
 * Stand-in for the host's optional header transformation (type only: the JMS transformer passes
 * a list of them on).
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

public class TransformationEntry {
}
