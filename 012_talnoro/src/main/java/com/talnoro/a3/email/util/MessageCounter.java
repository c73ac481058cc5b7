/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.talnoro.a3.email.util;

public class MessageCounter {
}
