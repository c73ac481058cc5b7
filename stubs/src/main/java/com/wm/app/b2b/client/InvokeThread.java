// Stands in for the integration server client's threaded invocation (com.wm.app.b2b.client, not served):
// a thread running one invoke; getValues waits for its output.
package com.wm.app.b2b.client;

import com.wm.util.Values;

public class InvokeThread extends Thread {
    private final Context m_context;
    private final String m_ns;
    private final String m_svc;
    private final Values m_inputs;
    private Values m_output;
    private ServiceException m_error;

    InvokeThread(Context context, String ns, String svc, Values inputs) {
        m_context = context;
        m_ns = ns;
        m_svc = svc;
        m_inputs = inputs;
    }

    @Override
    public void run() {
        try {
            m_output = m_context.invoke(m_ns, m_svc, m_inputs);
        } catch (ServiceException e) {
            m_error = e;
        }
    }

    public Values getValues() throws ServiceException, InterruptedException {
        join();
        if (m_error != null) {
            throw m_error;
        }
        return m_output;
    }
}
