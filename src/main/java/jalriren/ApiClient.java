/*
 * Exposes a Java handle whose methods mostly run in native code, identified by an integer
 * reference registered with Seq, plus a plain-Java HTTP fetch. macPortalDirect builds a GET
 * request from its argument and returns the body text or null, and macPortal runs that same fetch
 * on a one-off worker thread and waits for it. The two constructors either obtain a fresh
 * reference from __NewApiClient or adopt one passed in, and both register it with Seq.trackGoRef
 * so the handle stays tied to that reference. incRefnum adds a further hold on the reference.
 */
package jalriren;

import android.util.Log;

import go.Seq;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiClient implements Seq.Proxy {
    static {
        // Runs once when the class is initialised, so it comes before every constructor and every
        // native call on this type.
        Jalriren.touch();
    }

    /**
     * Set once in a constructor and never reassigned; incRefnum passes it to Seq and returns it.
     */
    private final int refnum;

    /**
     * Static route to the same fetch, run on the given client's instance.
     */
    private static String callImpl(String m3UUrl, ApiClient client) {
        return client.macPortalDirect(m3UUrl);
    }
    /**
     * Blocks the caller until the worker finishes, so it returns the same text or null as
     * macPortalDirect. If the wait is interrupted or the task throws, it logs and returns null. A
     * new executor is made for each call and is shut down on both the success and failure paths,
     * so no worker thread is left running.
     */
    public String macPortal(final String m3UUrl) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            String result = executorService.submit(new Callable<String>() {
                @Override
                public String call() {

                    return macPortalDirect(m3UUrl);
                }
            }).get();
            executorService.shutdown();
            return result;
        } catch (ExecutionException | InterruptedException e) {
            Log.e("Error", "Error fetching data asynchronously", e);
        }
        executorService.shutdown();

        return null;
    }


    // Method to make API call and fetch response
    public String macPortalDirect(String m3UUrl) {


        // The argument is appended as it is, with no encoding, so any characters it holds go
        // straight into the path.
        String API_URL = "https://service.example/HeavyMetal/api/mega/" + m3UUrl;

        try {

            URL url = new URL(API_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mega IPTV/2.0");
            connection.setRequestProperty("http.ssl.allowUnsafeChecks", "true");

            // Get response
            int responseCode = connection.getResponseCode();
            // Only status 200 yields a body; any other code, such as a 404 or a redirect that was
            // not followed, is logged and gives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                Scanner scanner = new Scanner(inputStream);
                StringBuilder response = new StringBuilder();
                // Scanner strips each line ending and a newline is added back, so a body of
                // "a\r\nb" comes back as "a\nb\n", with a trailing newline even if the body had
                // none.
                while (scanner.hasNextLine()) {
                    response.append(scanner.nextLine());
                    response.append("\n");
                }
                scanner.close();
                return response.toString();
            } else {
                Log.e("Error", "Error: HTTP response code " + responseCode);
                return null;
            }
        } catch (Exception e) {
            Log.e("Error", "Error fetching data", e);
            return null;
        }
    }




    /**
     * Declared native, so the body lives outside Java, and failures surface as thrown Exceptions
     * rather than null.
     */
    public native String m3UPlaylist(String str) throws Exception;

    public native String m3UXtreamApi(String str, String str2) throws Exception;

    public native String streaminyXML(String str) throws Exception;

    public native String macCmd(String str) throws Exception;

    public native String macVodCmd(String str) throws Exception;

    public native String macGetVodCategory() throws Exception;

    public native String macSeriesCmd(String str, String str2) throws Exception;

    public native String macGetTokenApi(String str, String str2) throws Exception;

    public native String macGetOrderedList(String str) throws Exception;

    public native String macGetVodOrderedList(String str) throws Exception;

    public native String macGetOrderedRadioList(String str) throws Exception;

    public native String getLiveCategories(String str, String str2) throws Exception;

    public native String getLiveStreams(String str, String str2) throws Exception;

    public native String getLiveStreamsForCategory(String str, String str2, String str3) throws Exception;

    public native String getMovieCategories(String str, String str2) throws Exception;

    public native String getMovies(String str, String str2) throws Exception;

    public native String getMoviesForCategory(String str, String str2, String str3) throws Exception;

    public native String getVodInfo(String str, String str2, String str3) throws Exception;

    public native String getSeriesCategories(String str, String str2) throws Exception;

    public native String getSeries(String str, String str2) throws Exception;

    public native String getSeriesForCategory(String str, String str2, String str3) throws Exception;

    public native String getSeriesInfo(String username, String password, String seriesId) throws Exception;

    public native String getAllEPG(String str, String str2) throws Exception;

    public native String getAllEPGOfStream(String str, String str2, String str3) throws Exception;

    public native String getShortEPG(String str, String str2, String str3, long j) throws Exception;

    public native String authenticate(String str, String str2) throws Exception;

    public native String getAppSetting(String str) throws Exception;

    public native String getUrl();

    public native boolean setUrl(String url);

    public native String buildLiveStreamURL(String str, String str2, String str3, String str4);

    public native String buildMovieStreamURL(String str, String str2, String str3, String str4);

    public native String buildSeriesStreamURL(String str, String str2, String str3, String str4);

    public native String buildXmlURL(String str, String str2);

    public native String buildCatchupStreamURL(String str, String str2, String str3, String str4, long j);

    public native String login(String str) throws Exception;

    public native String getToken();

    public native String getExpired();

    public native String getSecondUrl();

    public native String getThirdUrl();

    public native String getShakUrl();

    /**
     * Adds a hold on the reference through Seq before handing the number back.
     */
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    private static native int __NewApiClient();

    /**
     * Asks the native side for a new reference, then registers this object under it.
     */
    public ApiClient() {
        this.refnum = __NewApiClient();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Wraps a reference that already exists instead of creating one.
     */
    ApiClient(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Any ApiClient equals any other regardless of refnum, and hashCode is the constant
     * Arrays.hashCode of an empty array (1), so the two stay consistent.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ApiClient) || o == null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[0]);
    }

    /**
     * Always yields "ApiClient{}", since no fields are printed.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ApiClient").append("{");
        return b.append("}").toString();
    }
}
