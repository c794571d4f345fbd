/*
 * Adapts Apache's SSLSocketFactory so that both plain and layered sockets come from a TLS
 * SSLContext built with the platform's default trust managers. HttpRequest and MultipartUploader
 * register it as the https scheme on port 443.
 */
package cn.com.allevel.yilutongxing.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // The superclass gets the store passed in, but every socket this class creates comes from
        // sslContext instead.
        super(truststore);

        // server certificates are checked against the system trust store
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        // No key managers are given, so no client certificate is presented, and a null
        // SecureRandom selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Wraps an already connected socket in TLS when the connection manager layers TLS over an
     * existing connection.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

}
