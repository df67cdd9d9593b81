/*
 * Builds an SSLSocketFactory from a TLS SSLContext initialised with null key and trust managers,
 * which JSSE treats as the platform defaults; any failure returns null.
 */
package com.draralor.network;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllSocketFactories {

    public static SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory sslFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return sslFactory;
    }

}
