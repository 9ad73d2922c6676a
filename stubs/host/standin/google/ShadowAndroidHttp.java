// STAND-IN for the phone's route to Google's API host: the HTTP transport that AndroidHttp gives the
// app's Gmail client reaches https://gmail.googleapis.com/ at the cloud stand-in (plain HTTP on
// 127.0.0.1, where GmailServer answers); other hosts are reached as they are. Registered by the
// start runner's @Config, not in robolectric.properties.
package standin.google;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidHttp.class)
public class ShadowAndroidHttp {
    /** Where gmail.googleapis.com is: the cloud stand-in's base URL, set by the start. */
    public static volatile String gmailHost;

    @Implementation
    protected static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport.Builder().setConnectionFactory(url -> {
            // Unlike AndroidHttp, a request to gmail.googleapis.com goes to gmailHost's scheme,
            // host and port, keeping its own path and query.
            URL to = gmailHost != null && url.getHost().equals("gmail.googleapis.com") ? new URL(new URL(gmailHost), url.getFile()) : url;
            return (HttpURLConnection) to.openConnection();
        }).build();
    }
}
