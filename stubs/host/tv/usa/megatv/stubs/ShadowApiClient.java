// Stand-in for the Go library behind jalriren.ApiClient (gomobile, not available): a Robolectric
// shadow answering the native methods the app calls. getSeriesInfo does the Xtream Codes call
// <url>/player_api.php?...&action=get_series_info over HTTP against the URL given to setUrl.
package tv.usa.megatv.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Replaces jalriren.ApiClient's native methods under Robolectric: construction hands out rising
 * reference numbers, setUrl keeps any URL and returns true, and getSeriesInfo fetches the reply
 * over HTTP, throwing unless it is 200.
 */
@Implements(className = "jalriren.ApiClient", isInAndroidSdk = false)
public class ShadowApiClient {

    private static int nextRefnum = 1;
    private String url;

    @Implementation
    protected static synchronized int __NewApiClient() {
        return nextRefnum++;
    }

    @Implementation
    protected boolean setUrl(String url) {
        this.url = url;
        return true;
    }

    @Implementation
    protected String getUrl() {
        return url;
    }

    @Implementation
    protected String getSeriesInfo(String username, String password, String seriesId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/player_api.php?username=" + encode(username)
                + "&password=" + encode(password) + "&action=get_series_info&series_id=" + encode(seriesId)).openConnection();
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("get_series_info: HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
