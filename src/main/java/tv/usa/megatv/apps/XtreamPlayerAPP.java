/*
 * Application subclass that holds process-wide state: a static handle to itself, the app version
 * name, category filters for live, movie and series lists, a lazily built ApiClient, and the M3U
 * channel, video and series lists kept in memory. The last M3U date is not held in memory; it is
 * read and written through SharedPreferenceHelper on each call. versionCheck has to run and
 * succeed before loadVersion, because loadVersion reads the PackageInfo that versionCheck fills.
 */
package tv.usa.megatv.apps;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import jalriren.ApiClient;

import m3u.iptv.parser.M3UItem;

import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CategoryModel;

public class XtreamPlayerAPP extends Application {

    public static XtreamPlayerAPP instance;
    public static String version_name;

    /**
     * Server clock offset in milliseconds, set at login by Utils.setServerTimeOffset. Adding it to
     * a server-local time parsed on this device gives the real instant.
     */
    public static long SERVER_OFFSET = 0;

    /**
     * These lists are static, so every screen in the process shares them, and each one starts
     * empty when the process starts.
     */
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static List<CategoryModel> vod_categories_filter = new ArrayList<>();
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();

    private PackageInfo packageInfo;
    private ApiClient apiClient;

    private List<M3UItem> m3UChannelsItems = new ArrayList<>();
    private List<M3UItem> m3UVideosItems = new ArrayList<>();
    private List<M3UItem> m3USeriesItems = new ArrayList<>();

    public static XtreamPlayerAPP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null until the Application has been
        // created.
        instance = this;
    }

    public void versionCheck() {
        try {
            // If this lookup fails, packageInfo keeps its previous value (null on the first call).
            // loadVersion then reads it as it is.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadVersion() {
        version_name = packageInfo.versionName;
    }

    public ApiClient getApiClient() {
        // Built on the first call; every later call returns that same instance.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        return apiClient;
    }

    public List<M3UItem> getM3UChannelsItems() {
        return m3UChannelsItems;
    }

    /**
     * The setters store the caller's list object itself, so later changes the caller makes to that
     * list show through the getters.
     */
    public void setM3UChannelsItems(List<M3UItem> m3UChannelsItems) {
        this.m3UChannelsItems = m3UChannelsItems;
    }

    public List<M3UItem> getM3UVideosItems() {
        return m3UVideosItems;
    }

    public void setM3UVideosItems(List<M3UItem> m3UVideosItems) {
        this.m3UVideosItems = m3UVideosItems;
    }

    public List<M3UItem> getM3USeriesItems() {
        return m3USeriesItems;
    }

    public void setM3USeriesItems(List<M3UItem> m3USeriesItems) {
        this.m3USeriesItems = m3USeriesItems;
    }

    public String getM3uDate() {
        // A new helper is created on each call and nothing is cached, so every call reads the
        // stored preference afresh.
        return new SharedPreferenceHelper(this).getSharedPreferenceLastM3uDate();
    }

    public void setM3uDate(String m3uDate) {
        new SharedPreferenceHelper(this).setSharedPreferenceLastM3uDate(m3uDate);
    }
}
