package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import javax.jms.JMSException;

public interface IjmsDestinationReceiver {

	public A3Message receive(String selector,
							 Wait waitLimit,
							 JMSMessageDecompiler decompiler,
							 String preferredFormatter) throws JMSException, GHException;

	public void close() throws JMSException;

	public boolean isClosed();
}
