package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.utils.throwable.GHException;

import javax.jms.JMSException;

public interface IjmsDestinationRequestor {

	A3Message request(A3Message request,
						String outgoingSelector,
						MessageProperty[] props,
						JMSMessageDecompiler decompiler,
						IDestinationTypeResolver typeResolver) throws JMSException, GHException;

	void close()	throws JMSException;

}
