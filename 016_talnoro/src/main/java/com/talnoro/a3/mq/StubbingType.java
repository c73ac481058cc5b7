/*
 * Declares three constants with no fields or behaviour of their own.
 */
package com.talnoro.a3.mq;

/**
 * Enumerates the different kinds of MQ stubbing.
 *
 */
public enum StubbingType
{
	DIRECT,
	EXIT,
	EXIT_FIXED;
}
