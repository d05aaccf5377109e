package app.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {

    /**
     * Checks the host name against the session's certificate using the platform's default
     * verifier.
     */
    @Override
    public boolean verify(String hostName, SSLSession session) {
        // A null host or session is rejected here instead of being passed to the default verifier.
        if (hostName == null || session == null) {
            return false;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }
}
