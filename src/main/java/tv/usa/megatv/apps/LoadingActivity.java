/*
 * Loads a playlist into the local Realm database and shared preferences through one of two
 * asynchronous chains, and each chain that runs to its end calls doNextTask with a success flag.
 * goToLogin splits a playlist URL into a server address and credentials and tries an Xtream-style
 * API. It then walks VOD, live and series categories, followed by live, VOD and series streams,
 * and each of these steps starts the next whether its request succeeded or not. If login returns
 * no usable status, it falls back to reloadM3UData. That path downloads the playlist file, sorts
 * its entries by URL shape onto the application object, and rebuilds channels, movies, episodes,
 * series and their category lists from fetch tasks. Both chains share the is_edit flag, the Realm
 * handle and a per-day stamp in preferences, which together decide whether stored tables are
 * refetched.
 */
package tv.usa.megatv.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import m3u.iptv.parser.M3UFile;
import m3u.iptv.parser.M3UItem;
import m3u.iptv.parser.M3UToolSet;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.EpisodeInfoModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.LoginResponse;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.SeriesModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.net.FetchChannelsTask;
import tv.usa.megatv.net.FetchEpisodeTask;
import tv.usa.megatv.net.FetchVideosTask;
import tv.usa.megatv.net.NetworkTask;
import tv.usa.megatv.remote.RetroClass;
import tv.usa.megatv.services.EpgDownloadService;
import tv.usa.megatv.utils.Utils;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Created anew in goToLogin and reloadM3UData, and every later step reads the server URL,
     * stored playlist URL and day stamp through it. A chain must therefore be entered through one
     * of those two methods.
     */
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    /**
     * Word set for the stored language index; it supplies the titles of the "All" and
     * recently-watched rows added ahead of each category list.
     */
    WordModel wordModel;
    /**
     * Rebuilt for each content type. Keys have the form "<creation millis>!@#%<category name>" and
     * values hold the category name in the casing last seen.
     */
    private HashMap<String, String> categoryHashMap;
    /**
     * Produces a day stamp that is compared with the stored last-playlist date; a different day
     * makes every stream step fetch again even when its table is filled.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Kept in fields so a new run can abort a task that has not completed before replacing it.
     */
    private NetworkTask<Void, Void, List<EPGChannel>> fetchChannelsTask;
    private NetworkTask<Void, Void, List<MovieModel>> fetchVideosTask;
    private NetworkTask<Void, Void, List<EpisodeModel>> fetchEpisodesTask;
    /**
     * Groups episodes by series name; filled by addEpisodeToSeries and read by
     * getSeriesFromEpisodes.
     */
    private HashMap<String, List<EpisodeModel>> episodeModelHashMap;
    /**
     * Set when the playlist URL differs from the stored one, and it forces each stream step both
     * to fetch and to replace its table even when counts match. getEpisodeModels also sets it
     * after rewriting episodes, so the rebuilt series are stored.
     */
    boolean is_edit = false;
    /**
     * Static, so the guard covers every instance of this activity. It is set while an M3U reload
     * runs and cleared on download completion or error, or when a fetch task reports an exception.
     */
    static boolean busy;
    /**
     * Reassigned by getRealm at several steps; callbacks and startEpgService use whichever handle
     * the field holds when they run.
     */
    Realm realm;
    /**
     * Parsed from the playlist URL's query in goToLogin and sent with every Xtream API request.
     */
    String user, password;
    /**
     * Receives the live, video and series M3U item lists from prepareData.
     */
    private final XtreamPlayerAPP app = XtreamPlayerAPP.getInstance();
    private NetworkTask<Void, Void, List<M3UItem>> fetchM3uItemsTask;

    /**
     * Builds no screen here; loading begins only when goToLogin or reloadM3UData is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the named database at schema version 1. A schema mismatch deletes the file rather than
     * migrating it, which drops all stored content. Writes are allowed on the UI thread because
     * transactions here run inside Retrofit callbacks, which Retrofit delivers on the Android main
     * thread. Setting the default configuration makes Realm.getDefaultInstance open the same file.
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        return Realm.getInstance(config);
    }

    /**
     * Ends each chain. True means the last step ran; false means the URL could not be parsed, the
     * account is not active, the M3U download failed or the file held no items. Here it only logs
     * the flag, and a subclass can override it to act on the result.
     */
    protected void doNextTask(boolean result) {
        Log.e("result", result + "");
    }

    // ======= XtreamCode server service Start =====
    public void goToLogin(String m3uUrl) {
        // Preferences and language words load first because every callback in the chain reads
        // them.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        try {
            URL parsedUrl = new URL(m3uUrl);
            String url = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
            XtreamPlayerAPP.instance.getApiClient().setUrl(url);
            sharedPreferenceHelper.setSharedPreferenceServerUrl(url);
            String query = parsedUrl.getQuery();
            // Credentials are taken by position: the first pair's value becomes user and the
            // second becomes password. A URL without a query, or a pair without "=", throws here
            // and reaches the catch, which ends with doNextTask(false).
            String[] queryPairs = query.split("&");
            user = queryPairs[0].split("=")[1];
            password = queryPairs[1].split("=")[1];
            // A playlist different from the stored one is treated as a new source, so the content
            // tables are cleared. Recently-watched rows are read out beforehand and written back
            // with insertOrUpdate inside the same transaction, so they survive the wipe.
            if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(m3uUrl)) {
                is_edit = true;
                realm = getRealm(this);
                List<RecentWatchModel> recentWatchModelList = new ArrayList<>(realm.where(RecentWatchModel.class).findAll());
                realm.executeTransaction(r -> {
                    r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                    r.where(EPGModel.class).findAll().deleteAllFromRealm();
                    r.where(EpisodeInfoModel.class).findAll().deleteAllFromRealm();
                    r.where(EpisodeModel.class).findAll().deleteAllFromRealm();
                    r.where(MovieModel.class).findAll().deleteAllFromRealm();
                    r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    r.insertOrUpdate(recentWatchModelList);
                });
                // Stored after the wipe. If authentication falls back to reloadM3UData, the stored
                // URL then matches the one passed in, and the wipe is not repeated.
                sharedPreferenceHelper.setSharedPreferenceM3U(m3uUrl);
            }
            authentication();
        } catch (Exception e) {
            e.printStackTrace();
            doNextTask(false);
        }
    }

    private void authentication() {
        try {
            // A result lacking a body, user info or status, a request failure, or an exception
            // while building the call all switch to the M3U path with the stored playlist URL.
            // That path is marked in preferences first.
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).authentication(user, password).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(@NotNull Call<LoginResponse> call, @NotNull Response<LoginResponse> response) {
                    if (response.body() == null || response.body().getUser_info() == null || response.body().getUser_info().getStatus() == null) {
                        sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                        reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
                    } else if (!response.body().getUser_info().getStatus().equalsIgnoreCase("Active")) {
                        doNextTask(false);
                    } else {
                        // For an active account, expiry, credentials and the server-time offset
                        // are saved before the category steps begin.
                        sharedPreferenceHelper.setSharedPreferenceExpireDate(response.body().getUser_info().getExp_date());
                        sharedPreferenceHelper.setSharedPreferenceUsername(user);
                        sharedPreferenceHelper.setSharedPreferencePassword(password);
                        Utils.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                        getVodCategory();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<LoginResponse> call, @NotNull Throwable t) {
                    sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                    reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
                }
            });
        } catch (Exception e) {
            sharedPreferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
        }
    }

    /**
     * First of six chained Xtream steps. Its success, failure and exception branches all call the
     * next step, so a failed request only leaves that data unchanged.
     */
    private void getVodCategory() {
        realm = getRealm(this);
        try {
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_categories(user, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(@NotNull Call<List<CategoryModel>> call, @NotNull Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModelList = response.body();
                    if (categoryModelList == null) {
                        categoryModelList = new ArrayList<>();
                    }
                    // Two fixed rows go in at positions 0 and 1 ahead of the server's categories,
                    // so a null body still saves a two-row list.
                    categoryModelList.add(0, new CategoryModel(Constants.all_id, wordModel.getAll() + ""));
                    categoryModelList.add(1, new CategoryModel(Constants.fav_id, "Favorites"));
                    sharedPreferenceHelper.setSharedVodCategory(categoryModelList);
                    // Names are matched in lower case, for example "Adult Movies" through "adult".
                    // A later match overwrites an earlier one, so only the last matching VOD
                    // category id is kept.
                    for (CategoryModel categoryModel : categoryModelList) {
                        String lowerCaseName = categoryModel.getName().toLowerCase();
                        if (lowerCaseName.contains("adult") || lowerCaseName.contains("xxx") || lowerCaseName.contains("porn")) {
                            Constants.xxx_vod_category_id = categoryModel.getId();
                        }
                    }
                    getLiveCategory();
                }

                @Override
                public void onFailure(@NotNull Call<List<CategoryModel>> call, @NotNull Throwable t) {
                    getLiveCategory();
                }
            });
        } catch (Exception e) {
            getLiveCategory();
        }
    }

    private void getLiveCategory() {
        try {
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_categories(user, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(@NotNull Call<List<CategoryModel>> call, @NotNull Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModelList = response.body();
                    if (categoryModelList == null) {
                        categoryModelList = new ArrayList<>();
                    }
                    categoryModelList.add(0, new CategoryModel(Constants.recent_id, wordModel.getRecently_watched() + ""));
                    categoryModelList.add(1, new CategoryModel(Constants.fav_id, "Favorites"));
                    // Reset on each run so ids from an earlier server do not carry over. Unlike
                    // the VOD step, every matching live category id is collected.
                    Constants.xxx_categories = new ArrayList<>();
                    for (CategoryModel categoryModel : categoryModelList) {
                        String lowerCaseName = categoryModel.getName().toLowerCase();
                        if (lowerCaseName.contains("adult") || lowerCaseName.contains("xxx") || lowerCaseName.contains("porn")) {
                            Constants.xxx_categories.add(categoryModel.getId());
                        }
                        // Every live category, the two fixed rows included, is saved with its lock
                        // flag cleared.
                        categoryModel.setIs_lock(false);
                    }
                    sharedPreferenceHelper.setSharedLiveCategory(categoryModelList);
                    getSeriesCategory();
                }

                @Override
                public void onFailure(@NotNull Call<List<CategoryModel>> call, @NotNull Throwable t) {
                    getSeriesCategory();
                }
            });
        } catch (Exception e) {
            getSeriesCategory();
        }
    }

    private void getSeriesCategory() {
        try {
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series_categories(user, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(@NotNull Call<List<CategoryModel>> call, @NotNull Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModelList = response.body();
                    if (categoryModelList == null) {
                        categoryModelList = new ArrayList<>();
                    }
                    // Same fixed rows as the VOD list; no adult filter is applied to series
                    // categories.
                    categoryModelList.add(0, new CategoryModel(Constants.all_id, wordModel.getAll() + ""));
                    categoryModelList.add(1, new CategoryModel(Constants.fav_id, "Favorites"));
                    sharedPreferenceHelper.setSharedSeriesCategory(categoryModelList);
                    getLiveStreams();
                }

                @Override
                public void onFailure(@NotNull Call<List<CategoryModel>> call, @NotNull Throwable t) {
                    getLiveStreams();
                }
            });
        } catch (Exception e) {
            getLiveStreams();
        }
    }

    private void getLiveStreams() {
        realm = getRealm(this);
        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        // A request is made only when the source changed, the table is empty, or the stored day is
        // not today. For example, with 500 stored channels, is_edit false and today's stamp
        // already saved, no request is made and the chain moves on.
        if (is_edit || channels.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            try {
                RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_streams(user, password).enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(@NotNull Call<List<EPGChannel>> call, @NotNull Response<List<EPGChannel>> response) {
                        List<EPGChannel> channelList = response.body();
                        if (channelList != null) {
                            // A response replaces the table only when is_edit is set or counts
                            // differ. With 500 stored and 500 fetched, the table is left as is;
                            // with 498 fetched, it is deleted and rewritten in one transaction. A
                            // null body leaves it untouched.
                            if (is_edit || channels.size() != channelList.size()) {
                                realm.executeTransaction(r -> {
                                    r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                                    r.insertOrUpdate(channelList);
                                });
                            }
                        }
                        getVodStreams();
                    }

                    @Override
                    public void onFailure(@NotNull Call<List<EPGChannel>> call, @NotNull Throwable t) {
                        getVodStreams();
                    }
                });
            } catch (Exception e) {
                getVodStreams();
            }
        } else {
            getVodStreams();
        }
    }

    private void getVodStreams() {
        realm = getRealm(this);
        RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        // Same refresh rule as live streams, applied to the movie table.
        if (is_edit || movies.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            try {
                RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_streams(user, password).enqueue(new Callback<List<MovieModel>>() {
                    @Override
                    public void onResponse(@NotNull Call<List<MovieModel>> call, @NotNull Response<List<MovieModel>> response) {
                        List<MovieModel> movieModels = response.body();
                        if (movieModels != null) {
                            // Same replacement rule: a differing count or a changed source
                            // rewrites the whole movie table in one transaction.
                            if (is_edit || movies.size() != movieModels.size()) {
                                realm.executeTransaction(r -> {
                                    r.where(MovieModel.class).findAll().deleteAllFromRealm();
                                    r.insertOrUpdate(movieModels);
                                });
                            }
                        }
                        getSeriesStreams();
                    }

                    @Override
                    public void onFailure(@NotNull Call<List<MovieModel>> call, @NotNull Throwable t) {
                        getSeriesStreams();
                    }
                });
            } catch (Exception e) {
                getSeriesStreams();
            }
        } else {
            getSeriesStreams();
        }
    }

    private void getSeriesStreams() {
        realm = getRealm(this);
        RealmResults<SeriesModel> series = realm.where(SeriesModel.class).findAll();
        // Last Xtream step. When all three stream tables were skipped, the stored stamp already
        // equals today.
        if (is_edit || series.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            try {
                RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series(user, password).enqueue(new Callback<List<SeriesModel>>() {
                    @Override
                    public void onResponse(@NotNull Call<List<SeriesModel>> call, @NotNull Response<List<SeriesModel>> response) {
                        List<SeriesModel> seriesModels = response.body();
                        if (seriesModels != null) {
                            if (is_edit || series.size() != seriesModels.size()) {
                                realm.executeTransaction(r -> {
                                    r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                                    r.insertOrUpdate(seriesModels);
                                });
                            }
                        }
                        // The day is stamped on success, failure and exception alike. A later run
                        // on the same day therefore skips every non-empty table unless the source
                        // changed.
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }

                    @Override
                    public void onFailure(@NotNull Call<List<SeriesModel>> call, @NotNull Throwable t) {
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }
                });
            } catch (Exception e) {
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                doNextTask(true);
            }
        } else {
            doNextTask(true);
        }
    }
// ======= XtreamCode server service End =====

    // ======= M3U server service Start =====
    public synchronized static boolean isBusy() {
        // The synchronized static accessors lock on the class, so the flag reads and writes
        // consistently when touched from different threads.
        return busy;
    }

    public synchronized static void setBusy(boolean busy) {
        LoadingActivity.busy = busy;
    }

    public void reloadM3UData(String m3uUrl) {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        // A call made while a reload is running returns without any work and without calling
        // doNextTask.
        if (!isBusy()) {
            setBusy(true);
            if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(m3uUrl)) {
                is_edit = true;
                realm = getRealm(this);
                // Recently-watched rows are read through the helper and rewritten inside the wipe
                // transaction, as in goToLogin.
                List<RecentWatchModel> recentWatchModels = GetRealmModels.getAllRecentWatchList(this, "");
                realm.executeTransaction(r -> {
                    r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                    r.where(EPGModel.class).findAll().deleteAllFromRealm();
                    r.where(EpisodeInfoModel.class).findAll().deleteAllFromRealm();
                    r.where(EpisodeModel.class).findAll().deleteAllFromRealm();
                    r.where(MovieModel.class).findAll().deleteAllFromRealm();
                    r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    r.insertOrUpdate(recentWatchModels);
                });
                sharedPreferenceHelper.setSharedPreferenceM3U(m3uUrl);
            }
            fetchM3UItems(m3uUrl);
        }
    }

    private void fetchM3UItems(String m3ULink) {
        // Local formatter that the download callback uses to stamp the M3U day on the application
        // object.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        File dir = new File(Utils.getDefaultAssetsPath(XtreamPlayerAPP.getInstance()).getPath());
        // On Android 11 (API 30) and newer the app cache directory is used; older versions use the
        // default assets path, which is created if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = XtreamPlayerAPP.getInstance().getCacheDir();
        } else {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        // The file is named after the playlist's domain, so each server gets its own file in the
        // chosen directory.
        File file = new File(dir, Utils.getM3uDomain(m3ULink) + ".m3u");
        Log.e("m3u", file.getPath());
        // An existing file is deleted only when the stored M3U day is not today. The download
        // below runs in both cases and writes to the same path.
        boolean isItNextDay = !simpleDateFormat.format(new Date()).equals(XtreamPlayerAPP.instance.getM3uDate());
        if (!file.exists() || isItNextDay) {
            if (file.exists()) {
                file.delete();
            }
        }

        // Only completion and error drive the chain; the start, pause, cancel and progress
        // listeners do nothing.
        PRDownloader.download(m3ULink, dir.getPath(), Utils.getM3uDomain(m3ULink) + ".m3u")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }

                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                    }
                }).start(new OnDownloadListener() {

                    @Override
                    public void onDownloadComplete() {
                        // Busy is cleared as soon as the file is in place, before it is parsed.
                        setBusy(false);
                        Log.d("TAG", "onDownloadComplete: ");
                        XtreamPlayerAPP.instance.setM3uDate(simpleDateFormat.format(new Date()));
                        M3UFile m3ufile = M3UToolSet.load(file.getPath());
                        // A file that parses to zero items ends the chain with false on the UI
                        // thread.
                        if (m3ufile.getItems().size() == 0) {
                            runOnUiThread(() -> doNextTask(false));
                        } else {
                            file.deleteOnExit();
                            // The items are split onto the application object before channel
                            // fetching starts, and the three steps after it run in order:
                            // channels, movies, then episodes.
                            prepareData(m3ufile.getItems());
                            getChannelModels();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        runOnUiThread(() -> doNextTask(false));
                        setBusy(false);
                    }

                });
    }

    /**
     * Entries with no stream URL are dropped. The default branch takes SERIES_TYPE and any other
     * code getMediaType might return.
     */
    private void prepareData(List<M3UItem> items) {
        List<M3UItem> liveItems = new ArrayList<>();
        List<M3UItem> vodItems = new ArrayList<>();
        List<M3UItem> seriesItems = new ArrayList<>();

        for (M3UItem item : items) {
            switch (getMediaType(item)) {
                case Constants.NO_MEDIA_TYPE:
                    break;
                case Constants.CHANNEL_TYPE:
                    liveItems.add(item);
                    break;
                case Constants.VIDEO_TYPE:
                    vodItems.add(item);
                    break;
                default:
                    seriesItems.add(item);
                    break;
            }
        }
        app.setM3UChannelsItems(liveItems);
        app.setM3UVideosItems(vodItems);
        app.setM3USeriesItems(seriesItems);
    }

    private int getMediaType(M3UItem item) {
        String url = item.getStreamURL();
        if (url == null || url.length() <= 0) {
            return Constants.NO_MEDIA_TYPE;
        } else {
            String vodSearchKey = "movie/";
            if (url.contains(vodSearchKey)) {
                return Constants.VIDEO_TYPE;
            }
            vodSearchKey = "=movie";
            if (url.contains(vodSearchKey)) {
                return Constants.VIDEO_TYPE;
            }
            vodSearchKey = "==movie";
            if (url.contains(vodSearchKey)) {
                return Constants.VIDEO_TYPE;
            }
            vodSearchKey = "vod/";
            if (url.contains(vodSearchKey)) {
                return Constants.VIDEO_TYPE;
            }
            vodSearchKey = "video/";
            if (url.contains(vodSearchKey)) {
                return Constants.VIDEO_TYPE;
            }
            String searchKey = "series/";
            if (url.contains(searchKey)) {
                return Constants.SERIES_TYPE;
            } else {
                return Constants.CHANNEL_TYPE;
            }
        }
    }

    private void getChannelModels() {
        realm = getRealm(this);
        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        // Same refresh rule as the Xtream steps, including the check against the stored day.
        if (is_edit || channels.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            // An unfinished task from an earlier run is aborted, so only one channel fetch reports
            // back.
            if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
                fetchChannelsTask.abort();
            }
            fetchChannelsTask = new FetchChannelsTask();
            fetchChannelsTask.setOnCompleteListener(channelList -> {
                // The table is replaced only when the source changed or the count differs; the
                // fetched list goes on to category building either way.
                if (is_edit || channels.size() != channelList.size()) {
                    realm.executeTransaction(r -> {
                        r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                        r.insertOrUpdate(channelList);
                    });
                }
                getLiveCategoryModels(channelList);
            });
            // A fetch exception shows a toast and clears busy. The chain stops here and doNextTask
            // is not called.
            fetchChannelsTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show());
                setBusy(false);
            });
            fetchChannelsTask.execute();
        } else {
            // Stored channels are passed as a plain list copied from the query result.
            getLiveCategoryModels(new ArrayList<>(channels));
        }
    }

    private void getLiveCategoryModels(List<EPGChannel> epgChannelList) {
        categoryHashMap = new HashMap<>();
        for (EPGChannel epgChannel : epgChannelList) {
            addChannelToCategory(epgChannel);
        }
        //**  All keys  **//
        TreeSet<String> sortedKeys = new TreeSet<>(categoryHashMap.keySet());
        // Keys sort by their millis prefix. While that prefix keeps the same digit count,
        // categories appear in the order first seen in the channel list, and ties within one
        // millisecond fall back to name order.
        List<CategoryModel> categoryModelList = new ArrayList<>();
        categoryModelList.add(new CategoryModel(Constants.recent_id, wordModel.getRecently_watched() + ""));
        categoryModelList.add(new CategoryModel(Constants.fav_id, "Favorites"));
        Constants.xxx_categories = new ArrayList<>();
        for (String key : sortedKeys) {
            // Id and name are the group-title, the category_id the fetch tasks give each item. The
            // fixed rows "1000" and "3000" come before them.
            CategoryModel categoryModel = new CategoryModel(categoryHashMap.get(key), categoryHashMap.get(key));
            categoryModelList.add(categoryModel);
            // Unlike the Xtream path, the key is matched as stored without lowercasing, and the id
            // recorded is the group-title id assigned just above.
            if (key.contains("xxx") || key.contains("adult") || key.contains("porn")) {
                Constants.xxx_categories.add(categoryHashMap.get(key));
            }
        }
        // The live list is saved before movies are processed; a movie fetch exception leaves this
        // list saved.
        sharedPreferenceHelper.setSharedLiveCategory(categoryModelList);
        getMovieModels();
    }

    private void getMovieModels() {
        realm = getRealm(this);
        RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        if (is_edit || movies.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            if (fetchVideosTask != null && !fetchVideosTask.isComplete()) {
                fetchVideosTask.abort();
            }
            fetchVideosTask = new FetchVideosTask();
            // When replacing, the delete and the insert run as two separate transactions, the
            // insert after the delete.
            fetchVideosTask.setOnCompleteListener(movieList -> {
                if (is_edit || movies.size() != movieList.size()) {
                    realm.executeTransaction(r -> r.where(MovieModel.class).findAll().deleteAllFromRealm());
                    realm.executeTransaction(r -> r.insertOrUpdate(movieList));
                }
                getMovieCategoryModels(movieList);
            });
            // As with channels, an exception shows a toast, clears busy and ends the chain here.
            fetchVideosTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show());
                setBusy(false);
            });
            fetchVideosTask.execute();
        } else {
            getMovieCategoryModels(new ArrayList<>(movies));
        }
    }

    /**
     * Groups movies by category with the same key scheme as channels. "All" and Favorites lead the
     * list, and no adult ids are collected.
     */
    private void getMovieCategoryModels(List<MovieModel> movieModels) {
        categoryHashMap = new HashMap<>();
        for (MovieModel movieModel : movieModels) {
            addMovieToCategory(movieModel);
        }
        //**  All keys  **//
        TreeSet<String> sortedKeys = new TreeSet<>(categoryHashMap.keySet());
        List<CategoryModel> categoryModelList = new ArrayList<>();
        categoryModelList.add(new CategoryModel(Constants.all_id, wordModel.getAll() + ""));
        categoryModelList.add(new CategoryModel(Constants.fav_id, "Favorites"));
        for (String key : sortedKeys) {
            CategoryModel categoryModel = new CategoryModel(categoryHashMap.get(key), categoryHashMap.get(key));
            categoryModelList.add(categoryModel);
        }
        sharedPreferenceHelper.setSharedVodCategory(categoryModelList);
        getEpisodeModels();
    }

    private void getEpisodeModels() {
        realm = getRealm(this);
        RealmResults<EpisodeModel> episodes = realm.where(EpisodeModel.class).findAll();
        if (is_edit || episodes.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            if (fetchEpisodesTask != null && !fetchEpisodesTask.isComplete()) {
                fetchEpisodesTask.abort();
            }
            fetchEpisodesTask = new FetchEpisodeTask();
            fetchEpisodesTask.setOnCompleteListener(episodeModels -> {
                // Replacing episodes also deletes all series, because series are rebuilt from
                // episodes. Setting is_edit makes getSeriesFromEpisodes store the new series.
                if (is_edit || episodes.size() != episodeModels.size()) {
                    realm.executeTransaction(r -> {
                        r.where(EpisodeModel.class).findAll().deleteAllFromRealm();
                        r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    });
                    realm.executeTransaction(r -> r.insertOrUpdate(episodeModels));
                    is_edit = true;
                }
                getSeriesFromEpisodes(episodeModels);
            });
            fetchEpisodesTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show());
                setBusy(false);
            });
            fetchEpisodesTask.execute();
        } else {
            // When nothing is fetched, series are derived from the stored episodes but are not
            // written, since is_edit stays false.
            getSeriesFromEpisodes(new ArrayList<>(episodes));
        }
    }

    /**
     * One series is built per distinct series name, in TreeSet order, which is case-sensitive
     * alphabetical order.
     */
    private void getSeriesFromEpisodes(List<EpisodeModel> episodeModels) {
        episodeModelHashMap = new HashMap<>();
        for (EpisodeModel episodeModel : episodeModels) {
            addEpisodeToSeries(episodeModel);
        }
        List<SeriesModel> seriesModels = new ArrayList<>();
        //**  All keys  **//
        TreeSet<String> sortedKeys = new TreeSet<>(episodeModelHashMap.keySet());
        for (String key : sortedKeys) {
            if (key != null) {
                List<EpisodeModel> episodeList = episodeModelHashMap.get(key);
                if (episodeList != null && episodeList.size() > 0) {
                    SeriesModel seriesModel = new SeriesModel();
                    seriesModel.setName(key);
                    // The first episode in list order supplies the series category and icon.
                    seriesModel.setCategory_name(episodeList.get(0).getCategory_name());
                    seriesModel.setStream_icon(episodeList.get(0).getStream_icon());
                    seriesModels.add(seriesModel);
                }
            }
        }
        if (is_edit) {
            // Written only when the source changed or episodes were rewritten; otherwise the
            // stored series rows stay as they are.
            realm.executeTransaction(r -> r.insertOrUpdate(seriesModels));
        }
        // Category building uses the derived list whether or not it was written.
        getSeriesCategoryModels(seriesModels);
    }

    private void addEpisodeToSeries(EpisodeModel episodeModel) {
        String key = episodeModel.getSeries_name();
        // A null name or the literal text "null" is grouped under "All". For example, three
        // episodes with series name null form one series named "All".
        if (key == null || key.equals("null")) {
            key = "All";
        }
        List<EpisodeModel> episodeModelList = episodeModelHashMap.get(key);
        if (episodeModelList == null) {
            episodeModelList = new ArrayList<>();
        }
        episodeModelList.add(episodeModel);
        episodeModelHashMap.put(key, episodeModelList);
    }

    /**
     * Last M3U step: saves the series categories, stamps today's date and reports true.
     */
    private void getSeriesCategoryModels(List<SeriesModel> seriesModels) {
        categoryHashMap = new HashMap<>();
        for (SeriesModel seriesModel : seriesModels) {
            addSeriesToCategory(seriesModel);
        }
        //**  All keys  **//
        TreeSet<String> sortedKeys = new TreeSet<>(categoryHashMap.keySet());
        List<CategoryModel> categoryModelList = new ArrayList<>();
        categoryModelList.add(new CategoryModel(Constants.all_id, wordModel.getAll() + ""));
        categoryModelList.add(new CategoryModel(Constants.fav_id, "Favorites"));
        for (String key : sortedKeys) {
            CategoryModel categoryModel = new CategoryModel(categoryHashMap.get(key), categoryHashMap.get(key));
            categoryModelList.add(categoryModel);
        }
        sharedPreferenceHelper.setSharedSeriesCategory(categoryModelList);
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
        doNextTask(true);
    }

    /**
     * A name already present, compared case-insensitively, reuses its key; otherwise a new
     * timestamped key is made. For example, "Sports" then "SPORTS" share one key whose value ends
     * as "SPORTS".
     */
    private void addChannelToCategory(EPGChannel channel) {
        String key = getKeyFromCategoryName(channel.getCategory_name());
        if (categoryHashMap.get(key) == null) {
            key = (new Date()).getTime() + "!@#%" + channel.getCategory_name();
        }
        // Overwrites the value, so the casing of the last channel seen is what the category list
        // shows.
        categoryHashMap.put(key, channel.getCategory_name());
    }

    /**
     * Same merge rule as channels, applied to movie categories.
     */
    private void addMovieToCategory(MovieModel movieModel) {
        String key = getKeyFromCategoryName(movieModel.getCategory_name());
        if (categoryHashMap.get(key) == null) {
            key = (new Date()).getTime() + "!@#%" + movieModel.getCategory_name();
        }
        categoryHashMap.put(key, movieModel.getCategory_name());
    }

    /**
     * Same merge rule, applied to the series built from episodes.
     */
    private void addSeriesToCategory(SeriesModel seriesModel) {
        String key = getKeyFromCategoryName(seriesModel.getCategory_name());
        if (categoryHashMap.get(key) == null) {
            key = (new Date()).getTime() + "!@#%" + seriesModel.getCategory_name();
        }
        categoryHashMap.put(key, seriesModel.getCategory_name());
    }

    private String getKeyFromCategoryName(String category) {//currently this method is O(n) time
        // Compares each key's name part with equalsIgnoreCase. When nothing matches it returns
        // null, and the callers' HashMap.get(null) then yields null, which leads them to build a
        // new key.
        TreeSet<String> sortedKeys = new TreeSet<>(categoryHashMap.keySet());
        for (String key : sortedKeys) {
            if (getCategoryNameFromKey(key).equalsIgnoreCase(category)) {
                return key;
            }
        }
        return null;
    }

    private String getCategoryNameFromKey(String key) {
        // Index 1 is the name part because keys are built as millis, separator, then name.
        return key.split("!@#%")[1];
    }

    private void startEpgService() {
        // Needs the realm field already assigned by an earlier step. Every EPGModel row is deleted
        // before the service starts.
        realm.executeTransaction(r -> {
            r.where(EPGModel.class).findAll().deleteAllFromRealm();
        });
        Intent epgServiceIntent = new Intent(LoadingActivity.this, EpgDownloadService.class);
        startService(epgServiceIntent);
    }

    public void stopEpgService() {
        // Stops the service started by startEpgService, using an intent for the same service
        // class.
        Intent epgServiceIntent = new Intent(LoadingActivity.this, EpgDownloadService.class);
        stopService(epgServiceIntent);
    }
// ======= M3U server service End =====
}
