/*
 * Passes each hostname check to the platform's default HttpsURLConnection verifier, so it accepts
 * exactly the hostnames the default accepts.
 */
package cn.rentetix.lawyer.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LawyerHostnameVerifier implements HostnameVerifier {
  @Override
  public boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
