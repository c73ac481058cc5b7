package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.wmbroker.coder.BrokerCoder;
import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;

public class WMBrokerMessageFormatter extends AbstractMessageFormatter {

    public static final String FORMATTER_ID = "webMethods Broker";
    private static final String DESCRIPTION = GHMessages.WMBrokerMessageFormatter_webMethodsBroker;

    private static final String MESSAGE_FORMAT = BrokerEventAccess.class.getName();

    private BrokerWrapper brokerClient;
    private boolean includeEnvFields = false;

    @Override
    public String getCompiledType() {
        return MESSAGE_FORMAT;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String getID() {
        return FORMATTER_ID;
    }

    public BrokerWrapper getBrokerClient() {
        return brokerClient;
    }

    public void setBrokerClient(BrokerWrapper brokerClient) {
        this.brokerClient = brokerClient;
    }

    public boolean isIncludeEnvFields() {
        return this.includeEnvFields;
    }

    public void setIncludeEnvFields(boolean includeEnv) {
        this.includeEnvFields = includeEnv;
    }

    @Override
    public Object compile(A3Message message) throws GHException {
        BrokerCoder coder = new BrokerCoder(this.brokerClient);
        return coder.decodeDocument(message.getBody());
    }

    /**
     * The argument is cast to BrokerEventAccess, so any other object type fails with
     * ClassCastException before encoding.
     */
    @Override
    public A3Message decompile(Object object) throws GHException {
        BrokerCoder coder = new BrokerCoder(this.brokerClient);
        Message msg = coder.encodeDocument((BrokerEventAccess) object, this.includeEnvFields);
        Message header = coder.encodeDocumentToHeader((BrokerEventAccess) object);
        A3Message a3Message = new A3Message(header, msg);
        a3Message.setName("");
        return a3Message;
    }

}
