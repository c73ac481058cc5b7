// Stands in for the SSL library's peer certificate (iaik.security.ssl, not served): its X.509 chain.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class SSLCertificate {
    private final X509Certificate[] m_chain;

    public SSLCertificate(X509Certificate[] chain) {
        m_chain = chain;
    }

    public X509Certificate[] getCertificateChain() {
        return m_chain;
    }
}
