package cn.rentetix.lawyer.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings of the app's OkHttp client: the platform's socket factory and the app's verifier.
 */
public class SSLSocketClient {
    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new LawyerHostnameVerifier();
    }
}
