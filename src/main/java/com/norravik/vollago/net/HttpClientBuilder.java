/*
 * Makes an OkHttpClient with one of two setups, picked by the api flag: a gzip interceptor on
 * requests, or a database-backed cookie jar. On old Android versions it also swaps in
 * TlsSocketFactory with the platform's default trust manager. Each build() call makes a new
 * client.
 */
package com.norravik.vollago.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients. The API client (true) gzips its request bodies, which carry whole
 * pages; the site client (false), also used for images, keeps its cookies in the database. Below
 * API 21 both switch on TLS 1.1 and 1.2.
 */
public class HttpClientBuilder {
    private final Context context;
    private final boolean api;

    public HttpClientBuilder(Context context, boolean api) {
        // The application context, so a client that outlives a screen does not keep its activity.
        this.context = context.getApplicationContext();
        this.api = api;
    }

    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (api) {
            builder.addInterceptor(new GzipRequestInterceptor());
        } else {
            builder.cookieJar(new SiteCookieJar(context));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // A null KeyStore loads the system's default trusted certificates.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                // OkHttp needs the trust manager next to a custom socket factory. The first one
                // the default factory returns is taken as the X509 one.
                builder.sslSocketFactory(new TlsSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            } catch (Exception e) {
                // The error is only logged. The client is still built, with OkHttp's default
                // socket factory.
                Log.e("ROOEX", "TLS setup failed", e);
            }
        }
        return builder.build();
    }
}
