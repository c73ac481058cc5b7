// Stands in for the SSL library's key and certificate pair (iaik.security.ssl, not served).
package iaik.security.ssl;

public class KeyAndCert {
}
