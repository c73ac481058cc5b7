/*
 * Adds no behaviour of its own: the only constructor hands the destination type resolver and
 * formatter context unchanged to the generic dynamic JMS message class it extends.
 */
package com.talnoro.a3.jms.sib;

import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.DynamicJMSMessageDecompiler;

public class DynamicSIBusMessageDecompiler extends DynamicJMSMessageDecompiler {

    public DynamicSIBusMessageDecompiler(IDestinationTypeResolver typeResolver, JMSMessageFormatterContext context) {
        super(typeResolver, context);
    }

}
