/*
 * An SSLSocketFactory that hands all socket creation to the default TLS context's factory, then
 * limits each resulting SSLSocket to the TLSv1.1 and TLSv1.2 protocols. Every createSocket
 * overload funnels through enableTlsProtocols, so plain and layered sockets get the same protocol
 * list. Cipher suite queries pass straight through to the delegate.
 */
package com.norravik.vollago.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Enables TLS v1.1 and v1.2 on the sockets it creates.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context fall back to the
        // platform defaults, so certificate checking stays the system's.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    @Override public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override public Socket createSocket() throws IOException {
        // The unconnected socket is configured before connect, so the protocol list applies to its
        // later handshake.
        return enableTlsProtocols(delegate.createSocket());
    }

    @Override public Socket createSocket(Socket s, String host, int port, boolean closeOnEnd) throws IOException {
        // This overload layers TLS over an already open socket s, as is done when tunnelling
        // through a proxy.
        return enableTlsProtocols(delegate.createSocket(s, host, port, closeOnEnd));
    }

    @Override public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTlsProtocols(Socket socket) {
        // Non-SSL sockets and null are returned untouched; setEnabledProtocols replaces the whole
        // list, so only these two versions can be negotiated, and it throws if the platform does
        // not support a name.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

}
