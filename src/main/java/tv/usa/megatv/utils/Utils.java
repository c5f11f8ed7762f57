/*
 * Static helpers shared across the app: device id and request-body building, date parsing and
 * formatting on the device clock, a server time offset kept on the application object, stream URL
 * building for M3U and login-based modes, playback progress maths, current-programme lookup and a
 * YouTube intent. The URL builders read the mode, server URL and credentials from
 * SharedPreferenceHelper, so login data must already be saved.
 */
package tv.usa.megatv.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CatchUpEpg;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.MovieModel;

public class Utils {

    public static void FullScreenCall(Activity activity) {
        // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not jump
        // when they reappear; IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
        // again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * A stable id in MAC form, e.g. "3f:a2:09:5c:e1:7b", made from the first six bytes of a
     * name-based UUID of the device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Appending "" turns a null ANDROID_ID into the text "null", so hashing never fails,
        // though every such device gets the same id. With dashes removed there are 32 hex digits;
        // the UUID version digit sits at index 12, so the 12 digits used all come from the hash.
        String hex = UUID.nameUUIDFromBytes((android_id + "").getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        StringBuilder mac = new StringBuilder();
        // i runs 0, 2, …, 10: six two-digit pairs, with a colon before every pair but the first.
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                mac.append(":");
            }
            mac.append(hex, i, i + 2);
        }
        return mac.toString();
    }

    public static JSONObject getStringData(String mac_address, String version) {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null mac_address or version
            // leaves that key out of the body.
            object.put("mac_address", mac_address);
            object.put("app_type", "android");
            object.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null when the text is missing or does not match the format.
     */
    public static Date getDateFromString(String format, String date) {
        try {
            // Uses the device's default locale and time zone with lenient parsing, and reads from
            // the start of the text, ignoring anything after the match: "12:30:45" with "HH:mm"
            // gives 12:30.
            return new SimpleDateFormat(format).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDateFromString(String inputFormat, String outputFormat, String date) {
        // For example, "14:05" from "HH:mm" to "h:mm a" gives "2:05 PM" in an English locale,
        // while unparseable text gives "".
        Date parsed = getDateFromString(inputFormat, date);
        if (parsed == null) {
            return "";
        }
        return new SimpleDateFormat(outputFormat).format(parsed);
    }

    public static String getDateFromMillisecond(String format, long millisecond) {
        // Renders in the device time zone, so the same millisecond shows different clock times on
        // devices in different zones.
        return new SimpleDateFormat(format).format(new Date(millisecond));
    }

    /**
     * The host of a playlist URL, e.g. "iptv.example" for "http://iptv.example/get.php?...".
     */
    public static String getM3uDomain(String url) {
        // Returns null when the text has no host, such as a bare path.
        return Uri.parse(url).getHost();
    }

    public static File getDefaultAssetsPath(Context context) {
        // Only builds the path; the directory is not created here.
        return new File(context.getFilesDir(), "assets");
    }

    /**
     * time_now is the server's local clock ("yyyy-MM-dd HH:mm:ss") and timestamp_now the same
     * instant in unix seconds. The offset is what must be added to a server-local time parsed on
     * this device to get the real instant.
     */
    public static void setServerTimeOffset(long timestamp_now, String time_now) {
        // Example: with the device on UTC and the server on UTC+2, time_now reads two hours ahead
        // of the real instant, so the offset is −7,200,000 ms. time_now must match the pattern,
        // since a failed parse leaves server_local null.
        Date server_local = getDateFromString("yyyy-MM-dd HH:mm:ss", time_now);
        XtreamPlayerAPP.SERVER_OFFSET = timestamp_now * 1000L - server_local.getTime();
    }

    public static String getLiveChannelUrl(Context context, EPGChannel epgChannel) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            return epgChannel.getUrl();
        }
        // For example, stream_id 42 with user "u" and password "p" gives
        // "<server>/live/u/p/42.ts". The stored server URL is joined as is, so a trailing slash on
        // it gives a double slash.
        return sharedPreferenceHelper.getSharedPreferenceServerUrl() + "/live/"
                + sharedPreferenceHelper.getSharedPreferenceUsername() + "/"
                + sharedPreferenceHelper.getSharedPreferencePassword() + "/"
                + epgChannel.getStream_id() + ".ts";
    }

    public static String getMovieUrl(MovieModel movieModel, String user, String password, boolean isM3U) {
        if (isM3U) {
            return movieModel.getUrl();
        }
        // The server URL comes from preferences but the user and password come from the arguments;
        // stream_id 7 with container "mkv" gives "<server>/movie/u/p/7.mkv".
        String server_url = new SharedPreferenceHelper(XtreamPlayerAPP.getInstance()).getSharedPreferenceServerUrl();
        return server_url + "/movie/" + user + "/" + password + "/" + movieModel.getStream_id() + "." + movieModel.getContainer_extension();
    }

    public static String getSeriesUrl(EpisodeModel episodeModel, String user, String password, boolean isM3U) {
        if (isM3U) {
            return episodeModel.getUrl();
        }
        String server_url = new SharedPreferenceHelper(XtreamPlayerAPP.getInstance()).getSharedPreferenceServerUrl();
        // Episodes use getId rather than a stream id, under the "/series/" path.
        return server_url + "/series/" + user + "/" + password + "/" + episodeModel.getId() + "." + episodeModel.getContainer_extension();
    }

    public static String decode64String(String text) {
        try {
            // Base64.DEFAULT accepts line breaks in the input; malformed text throws inside decode
            // and yields "".
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Multiplying before dividing keeps precision: 30,000 of 120,000 ms gives 25.
        // totalDuration must be non-zero, since long division by zero throws ArithmeticException.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Maps a 0-100 bar position to milliseconds of the given duration.
     */
    public static int progressToTimer(int progress, long totalDuration) {
        // 25 on 120,000 ms gives 30,000; the int cast holds results only up to Integer.MAX_VALUE
        // ms, about 24.8 days.
        return (int) (totalDuration * progress / 100);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "1:02:05"; 65,000 ms gives
        // "1:05". Leftover milliseconds are dropped, not rounded.
        long hours = milliseconds / 3600000;
        long minutes = (milliseconds % 3600000) / 60000;
        long seconds = (milliseconds % 60000) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Index of the catch-up event playing now by its unix timestamps, 0 when none is. Header rows
     * (epg_id Integer.MAX_VALUE) are skipped.
     */
    public static int findNowEvent(List<CatchUpEpg> epgList) {
        // Catch-up timestamps are unix seconds, hence the division. The stop bound is exclusive,
        // so an event ending this second is not current. An empty list or no match also returns 0,
        // so 0 alone does not show that row 0 is on air.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < epgList.size(); i++) {
            CatchUpEpg epg = epgList.get(i);
            if (epg.getEpg_id() != Integer.MAX_VALUE && epg.getStart_timestamp() <= now && now < epg.getStop_timestamp()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index of the programme on air now, -1 when none is.
     */
    public static int findNowEpgEvent(List<EPGModel> epgModels) {
        // Start and stop are compared with raw milliseconds here, unlike the seconds used by
        // findNowEvent.
        long now = System.currentTimeMillis();
        for (int i = 0; i < epgModels.size(); i++) {
            if (epgModels.get(i).getStart_time() <= now && now < epgModels.get(i).getStop_time()) {
                return i;
            }
        }
        return -1;
    }

    public static int pxFromDp(Context context, float dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5, giving 4 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        try {
            // Tries the YouTube app scheme first, and opens the web URL only when no activity
            // handles that scheme.
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }
}
