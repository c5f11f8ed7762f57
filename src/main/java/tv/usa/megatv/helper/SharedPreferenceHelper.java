/*
 * Stores the app's settings, login details, favorites, category lists and playback positions in
 * one private SharedPreferences file. Each value has its own setter and getter, and the
 * constructor opens the file once. Lists and model objects are saved as Gson JSON strings and
 * rebuilt with a TypeToken; scalars use the typed put and get calls. Getters catch every exception
 * and return a default instead: an empty list, "", 0, false, null or "0000". Many keys end with
 * the static USER_ID, and setSharedPreferenceM3U is the one place here that assigns it, so
 * per-playlist reads and writes depend on that call having run first.
 */
package tv.usa.megatv.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.PositionModel;
import tv.usa.megatv.utils.Utils;

public class SharedPreferenceHelper {
    /**
     * Name of the single preferences file behind every key in this class. Each helper built with
     * this name reads and writes the same data.
     */
    private static final String PREF_FILE = "PREF";
    /**
     * Key strings for stored entries. Changing any of these values orphans data already saved
     * under the old string, and the matching getter then returns its default. Keys concatenated
     * with USER_ID in the methods below hold one copy per playlist; the rest are global.
     */
    private static final String LAST_PLAYLIST_DATE = "last_playlist_date";
    private static final String LAST_M3U_DATE = "LastM3uDate";
    private static final String LAST_PLAYLIST_POSITION = "last_playlist_position";
    private static final String CURRENT_PLAYLIST_NAME = "recent_playlist_name";
    private static final String VOD_CATEGORY = "vod_category";
    private static final String LIVE_CATEGORY = "live_category";
    private static final String SERIES_CATEGORY = "series_category";
    private static final String M3U_URL = "m3u_url";
    private static final String VOD_FAVORITE = "vod_fav";
    private static final String SERIES_FAVORITE = "series_fav";
    private static final String LIVE_FAVORITE = "live_fav";
    private static final String IS_M3U = "is_m3u";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String EXPIRE_DATE = "expire_date";
    private static final String SERVER_URL = "server_url";
    private static final String EPG_FORMAT = "epg_format";
    private static final String TIME_FORMAT = "time_format";
    private static final String LANGUAGE_POSITION = "language_position";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String LIVE_CHANNEL_SORT = "live_channel_sort";
    private static final String APP_INFO = "app_info";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String POSITION_MODEL = "position_model";
    private static final String EPISODE_POSITION_MODEL = "episode_position";
    /**
     * Keys for the per-playlist lists of hidden category entries. Each is stored as a JSON array
     * of strings.
     */
    private final static String INVISIBLE_VOD_CATEGORIES = "invisible_vod_categories";
    private final static String INVISIBLE_LIVE_CATEGORIES = "invisible_live_categories";
    private final static String INVISIBLE_SERIES_CATEGORIES = "invisible_series_categories";
    private static final String LIVE_CATEGORY_POS = "live_category_pos";
    private static final String CHANNEL_POS = "live_channel_pos";
    private static final String VOD_CATEGORY_POS = "vod_category_pos";
    private static final String SERIES_CATEGORY_POS = "series_category_pos";
    private static final String AUTO_START = "auto_start";
    private static final String PIN_CODE = "pin_code";
    /**
     * The stored key text differs from the constant name. Renaming the constant is harmless, but
     * changing the value loses saved episodes.
     */
    private static final String CURRENT_EPISODES = "current_movies";
    private static final String EXTERNAL_PLAYER = "external_player";
    private static final String LAST_EPG_DATE = "last_epg_date";
    /**
     * Static and public, so one value is shared by every helper instance and is appended to the
     * per-playlist keys. While it is null, Java string concatenation appends the text "null", so
     * those reads and writes go to keys such as "vod_categorynull".
     */
    public static String USER_ID;
    /**
     * One Gson instance per helper, used for every JSON conversion of lists and models in this
     * class.
     */
    Gson gson = new Gson();
    /**
     * Opened in the constructor and used by every getter and setter. A caller can never see it
     * unset.
     */
    private SharedPreferences settings;

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Android caches preferences by name,
     * so helpers created from different contexts share one underlying store.
     */
    public SharedPreferenceHelper(Context context) {
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public void addRecentWatchList(EPGChannel channel) {
        // Does nothing.
    }

    /**
     * Removes exactly the given key and adds no USER_ID suffix. For a per-playlist entry the
     * caller must pass the combined string, such as the key text followed by the current USER_ID.
     */
    public void deleteSharedPreference(String key) {
        settings.edit().remove(key).apply();
    }

    /**
     * Unlike the other string getters, this one returns null when no code is stored or the stored
     * code is empty. Callers must handle null.
     */
    public String getSharedPreferenceLanguageCode() {
        try {
            String data = settings.getString(LANGUAGE_CODE, "");
            if (data == null || data.isEmpty()) {
                return null;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * apply() schedules the write in the background. commit() on the same editor then writes on
     * the calling thread, and its boolean result is discarded.
     */
    public void setSharedPreferenceLanguageCode(String code) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LANGUAGE_CODE, code);
        editor.apply();
        editor.commit();
    }

    /**
     * Stores the whole list as one JSON string under POSITION_MODEL plus USER_ID, replacing any
     * previous list. A null list is written as the JSON text null.
     */
    public void setSharedPreferencePositionModel(List<PositionModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(POSITION_MODEL + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * An absent key gives an empty string, which becomes a new empty list. Text that Gson cannot
     * parse into PositionModel entries is caught and also gives an empty list, but the stored
     * string is left in place. If the stored text is the JSON null, fromJson returns null rather
     * than an empty list. Each call builds a new list, so edits to it are lost unless passed back
     * to the setter.
     */
    public List<PositionModel> getSharedPreferencePositionModel() {
        try {
            String data = settings.getString(POSITION_MODEL + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<PositionModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same storage scheme as the position list above, but under EPISODE_POSITION_MODEL plus
     * USER_ID. Episode and movie positions never overwrite each other.
     */
    public void setSharedPreferenceEpisodePosition(List<PositionModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EPISODE_POSITION_MODEL + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * Reads the list written by setSharedPreferenceEpisodePosition. It falls back to a new empty
     * list when the key is absent or empty, or when parsing fails.
     */
    public List<PositionModel> getSharedPreferenceEpisodePositionModels() {
        try {
            String data = settings.getString(EPISODE_POSITION_MODEL + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<PositionModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The app info key has no USER_ID suffix, so one AppInfoModel is shared by all playlists.
     */
    public void setSharedPreferenceAppInfo(AppInfoModel model) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(APP_INFO, gson.toJson(model));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null both when nothing is stored and when the JSON cannot be turned into an
     * AppInfoModel. A caller cannot tell the two cases apart.
     */
    public AppInfoModel getSharedPreferenceAppInfo() {
        try {
            String data = settings.getString(APP_INFO, "");
            if (data == null || data.isEmpty()) {
                return null;
            }
            return gson.fromJson(data, new TypeToken<AppInfoModel>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Written with apply() only. The value reaches memory at once and reaches disk in the
     * background.
     */
    public void setSharedPreferenceLiveChannelSort(int sort) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LIVE_CHANNEL_SORT, sort);
        editor.apply();
    }

    /**
     * getInt throws ClassCastException if the key holds a non-int value. The catch turns that case
     * into the default 0.
     */
    public int getSharedPreferenceLiveChannelSort() {
        int sort = 0;
        try {
            sort = settings.getInt(LIVE_CHANNEL_SORT, 0);
        } catch (Exception ignored) {
        }
        return sort;
    }

    /**
     * Global key, not per playlist. The value is stored exactly as given.
     */
    public void setSharedPreferenceMacAddress(String macAddress) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MAC_ADDRESS, macAddress);
        editor.apply();
    }

    /**
     * Returns "" both when no address is stored and when reading fails.
     */
    public String getSharedPreferenceMacAddress() {
        String macAddress = "";
        try {
            macAddress = settings.getString(MAC_ADDRESS, "");
        } catch (Exception ignored) {
        }
        return macAddress;
    }

    /**
     * Stored as a plain index. No range check is made here or in the getter.
     */
    public void setSharedPreferenceLanguagePosition(int position) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LANGUAGE_POSITION, position);
        editor.apply();
    }

    /**
     * Defaults to 0 when unset or when the key holds another type.
     */
    public int getSharedPreferenceLanguagePosition() {
        int position = 0;
        try {
            position = settings.getInt(LANGUAGE_POSITION, 0);
        } catch (Exception ignored) {
        }
        return position;
    }

    /**
     * Any int is accepted. Callers decide what each value means.
     */
    public void setSharedPreferenceTimeFormat(int format) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(TIME_FORMAT, format);
        editor.apply();
    }

    public int getSharedPreferenceTimeFormat() {
        int format = 0;
        try {
            format = settings.getInt(TIME_FORMAT, 0);
        } catch (Exception ignored) {
        }
        return format;
    }

    /**
     * Stored globally, like the time format above.
     */
    public void setSharedPreferenceEpgFormat(int format) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(EPG_FORMAT, format);
        editor.apply();
    }

    public int getSharedPreferenceEpgFormat() {
        int format = 0;
        try {
            format = settings.getInt(EPG_FORMAT, 0);
        } catch (Exception ignored) {
        }
        return format;
    }

    /**
     * Global key. Switching playlists does not change the stored server URL.
     */
    public void setSharedPreferenceServerUrl(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERVER_URL, url);
        editor.apply();
    }

    /**
     * Never returns null. An absent key or a read failure both give "".
     */
    public String getSharedPreferenceServerUrl() {
        try {
            String s = settings.getString(SERVER_URL, "");
            if (s == null) {
                return "";
            }
            return s;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stored as a long. The getter returns 0 when nothing was saved, so 0 cannot be told apart
     * from "never set".
     */
    public void setSharedPreferenceExpireDate(long expireDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(EXPIRE_DATE, expireDate);
        editor.apply();
    }

    public long getSharedPreferenceExpireDate() {
        long expireDate = 0;
        try {
            expireDate = settings.getLong(EXPIRE_DATE, 0);
        } catch (Exception ignored) {
        }
        return expireDate;
    }

    /**
     * Username and password use global keys. Only one login is kept at a time, whichever playlist
     * is active.
     */
    public void setSharedPreferenceUsername(String username) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USERNAME, username);
        editor.apply();
    }

    /**
     * Returns "" when unset, so an empty username and a missing one look the same.
     */
    public String getSharedPreferenceUsername() {
        try {
            String s = settings.getString(USERNAME, "");
            if (s == null) {
                return "";
            }
            return s;
        } catch (Exception e) {
            return "";
        }
    }

    public void setSharedPreferencePassword(String password) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    public String getSharedPreferencePassword() {
        try {
            String s = settings.getString(PASSWORD, "");
            if (s == null) {
                return "";
            }
            return s;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Global boolean flag; the getter defaults to false.
     */
    public void setSharedPreferenceISM3U(boolean isM3u) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_M3U, isM3u);
        editor.apply();
    }

    public boolean getSharedPreferenceISM3U() {
        boolean isM3u = false;
        try {
            isM3u = settings.getBoolean(IS_M3U, false);
        } catch (Exception ignored) {
        }
        return isM3u;
    }

    /**
     * USER_ID is updated before the URL is saved. From then on every per-playlist key in all
     * helper instances uses the domain derived by Utils.getM3uDomain. The new value lives only in
     * memory: the getter below reads the URL back but does not set USER_ID again.
     */
    public void setSharedPreferenceM3U(String url) {
        USER_ID = Utils.getM3uDomain(url);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(M3U_URL, url);
        editor.apply();
    }

    /**
     * Returns the raw stored URL, or "" when none is stored. USER_ID is not touched.
     */
    public String getSharedPreferenceM3U() {
        try {
            String s = settings.getString(M3U_URL, "");
            if (s == null) {
                return "";
            }
            return s;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Overwrites the whole live favorites list for the current USER_ID. To add one name, callers
     * read the list, change it and pass it back.
     */
    public void setSharedPreferenceLiveFavoriteName(List<String> liveFavNames) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIVE_FAVORITE + USER_ID, gson.toJson(liveFavNames));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns the names saved under the current USER_ID. After a USER_ID change the same call
     * reads a different playlist's list.
     */
    public List<String> getSharedPreferenceLiveFavNames() {
        try {
            String data = settings.getString(LIVE_FAVORITE + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Per-playlist list of favorite movie names, stored as a JSON array.
     */
    public void setSharedPreferenceMovieFavoriteNames(List<String> movieFavorites) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_FAVORITE + USER_ID, gson.toJson(movieFavorites));
        editor.apply();
        editor.commit();
    }

    /**
     * Falls back to a new empty list on a missing key, an empty value or a JSON error.
     */
    public List<String> getSharedPreferenceMovieFavoriteNames() {
        try {
            String data = settings.getString(VOD_FAVORITE + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Per-playlist series favorites, replaced as a whole on each call.
     */
    public void setSharedPreferenceSeriesFavoriteNames(List<String> series) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_FAVORITE + USER_ID, gson.toJson(series));
        editor.apply();
        editor.commit();
    }

    public List<String> getSharedPreferenceSeriesFavoriteNames() {
        try {
            String data = settings.getString(SERIES_FAVORITE + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the list written by setSharedVodCategory under the same USER_ID.
     * getSharedPreferenceVodCategoryPos also calls it to bound the saved position.
     */
    public List<CategoryModel> getSharedVodCategoryModels() {
        try {
            String data = settings.getString(VOD_CATEGORY + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<CategoryModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the stored VOD category list for the current playlist. Its size is the upper bound
     * later applied to the saved VOD category position.
     */
    public void setSharedVodCategory(List<CategoryModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_CATEGORY + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * The stored size of this list bounds getSharedPreferenceLiveCategoryPos.
     */
    public void setSharedLiveCategory(List<CategoryModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIVE_CATEGORY + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when nothing is stored for the current USER_ID.
     */
    public List<CategoryModel> getSharedLiveCategoryModels() {
        try {
            String data = settings.getString(LIVE_CATEGORY + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<CategoryModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The stored size of this list bounds getSharedPreferenceSeriesCategoryPos.
     */
    public void setSharedSeriesCategory(List<CategoryModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_CATEGORY + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedSeriesCategoryModels() {
        try {
            String data = settings.getString(SERIES_CATEGORY + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<CategoryModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Date text is stored per playlist exactly as passed. No format is checked here.
     */
    public void setSharedPreferenceLastPlaylistDate(String lastPlaylistDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_PLAYLIST_DATE + USER_ID, lastPlaylistDate);
        editor.apply();
    }

    /**
     * Returns "" when no date is stored for the current USER_ID.
     */
    public String getSharedPreferenceLastPlaylistDate() {
        try {
            String data = settings.getString(LAST_PLAYLIST_DATE + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return "";
            }
            return data;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Separate per-playlist date kept next to the playlist date. The key text uses a different
     * naming style, so it must be kept as is.
     */
    public void setSharedPreferenceLastM3uDate(String lastM3uDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_M3U_DATE + USER_ID, lastM3uDate);
        editor.apply();
    }

    public String getSharedPreferenceLastM3uDate() {
        try {
            String data = settings.getString(LAST_M3U_DATE + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return "";
            }
            return data;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This position key has no USER_ID suffix, unlike the category positions further down.
     */
    public void setSharedPreferenceLastPlaylistPosition(int lastPlaylistPosition) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_PLAYLIST_POSITION, lastPlaylistPosition);
        editor.apply();
    }

    public void setSharedPreferenceCurrentPlaylistName(String playlistName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENT_PLAYLIST_NAME, playlistName);
        editor.apply();
    }

    /**
     * The default is null, not "", so a missing name reaches the caller as null.
     */
    public String getSharedPreferenceCurrentPlaylistName() {
        try {
            return settings.getString(CURRENT_PLAYLIST_NAME, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 when unset or unreadable.
     */
    public int getSharedPreferenceLastPlaylistPosition() {
        try {
            return settings.getInt(LAST_PLAYLIST_POSITION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Three parallel setters store hidden category entries as JSON string arrays, one key per
     * content type and per USER_ID.
     */
    public void setSharedPreferenceInvisibleVodCategory(List<String> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_VOD_CATEGORIES + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleLiveCategory(List<String> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_LIVE_CATEGORIES + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleSeriesCategory(List<String> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_SERIES_CATEGORIES + USER_ID, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * The three getters return a new empty list when their key is missing, empty or not parseable.
     */
    public List<String> getSharedPreferenceInvisibleVodCategory() {
        try {
            String data = settings.getString(INVISIBLE_VOD_CATEGORIES + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<String> getSharedPreferenceInvisibleLiveCategory() {
        try {
            String data = settings.getString(INVISIBLE_LIVE_CATEGORIES + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<String> getSharedPreferenceInvisibleSeriesCategory() {
        try {
            String data = settings.getString(INVISIBLE_SERIES_CATEGORIES + USER_ID, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Stored unchecked. The getter below bounds it against the live category list when reading.
     */
    public void setSharedPreferenceLiveCategoryPos(int pos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LIVE_CATEGORY_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * The default is 1, and any value above the last index of the stored live category list
     * becomes 0. Examples: stored 5 with 3 categories gives 0, since 5 is greater than 2. An unset
     * key with 3 categories gives 1. An unset key with no categories gives 0, since 1 is greater
     * than -1. Negative values pass through unchanged. A thrown exception returns 1 without the
     * bound check. Each call also parses the whole category list.
     */
    public int getSharedPreferenceLiveCategoryPos() {
        try {
            int position = settings.getInt(LIVE_CATEGORY_POS + USER_ID, 1);
            if (position > getSharedLiveCategoryModels().size() - 1) {
                position = 0;
            }
            return position;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Per-playlist channel position, stored and read without any bound check.
     */
    public void setSharedPreferenceLiveChannelPos(int pos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CHANNEL_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * Defaults to 0, unlike the category positions, which default to 1.
     */
    public int getSharedPreferenceLiveChannelPos() {
        int position = 0;
        try {
            position = settings.getInt(CHANNEL_POS + USER_ID, 0);
        } catch (Exception ignored) {
        }
        return position;
    }

    /**
     * Stored unchecked. The VOD getter bounds it against getSharedVodCategoryModels().
     */
    public void setSharedPreferenceVodCategoryPos(int pos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(VOD_CATEGORY_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * Same rule as the live category position. For example, stored 2 with 2 VOD categories gives
     * 0, since 2 is greater than 1.
     */
    public int getSharedPreferenceVodCategoryPos() {
        try {
            int position = settings.getInt(VOD_CATEGORY_POS + USER_ID, 1);
            if (position > getSharedVodCategoryModels().size() - 1) {
                position = 0;
            }
            return position;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Stored unchecked. The series getter bounds it against the stored series category list.
     */
    public void setSharedPreferenceSeriesCategoryPos(int pos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SERIES_CATEGORY_POS + USER_ID, pos);
        editor.apply();
    }

    /**
     * Same bound rule, applied to the series category list: a position past the last index becomes
     * 0, and an exception gives 1.
     */
    public int getSharedPreferenceSeriesCategoryPos() {
        try {
            int position = settings.getInt(SERIES_CATEGORY_POS + USER_ID, 1);
            if (position > getSharedSeriesCategoryModels().size() - 1) {
                position = 0;
            }
            return position;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Global boolean. The getter returns false when it is unset or unreadable.
     */
    public void setSharedPreferenceAutoStart(boolean autoStart) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(AUTO_START, autoStart);
        editor.apply();
    }

    public boolean getSharedPreferenceAutoStart() {
        boolean autoStart;
        try {
            autoStart = settings.getBoolean(AUTO_START, false);
        } catch (Exception e) {
            autoStart = false;
        }
        return autoStart;
    }

    /**
     * Stores any string as given. No length or digit check is made here.
     */
    public void setSharedPreferencePinCode(String pinCode) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PIN_CODE, pinCode);
        editor.apply();
    }

    /**
     * Falls back to "0000" both when no PIN was saved and when reading fails.
     */
    public String getSharedPreferencePinCode() {
        try {
            return settings.getString(PIN_CODE, "0000");
        } catch (Exception e) {
            return "0000";
        }
    }

    /**
     * Any int is accepted and stored globally.
     */
    public void setSharedPreferenceExternalPlayer(int player) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(EXTERNAL_PLAYER, player);
        editor.apply();
    }

    /**
     * Returns 0 when nothing is stored or the key holds another type.
     */
    public int getSharedPreferenceExternalPlayer() {
        try {
            return settings.getInt(EXTERNAL_PLAYER, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The episode list key has no USER_ID suffix, so one list is shared by all playlists and each
     * call replaces it.
     */
    public void setSharedPreferenceCurrentEpisodes(List<EpisodeModel> list) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENT_EPISODES, gson.toJson(list));
        editor.apply();
        editor.commit();
    }

    /**
     * Deserializes the EpisodeModel list and returns a new empty list when it is absent, empty or
     * unreadable.
     */
    public List<EpisodeModel> getSharedPreferenceCurrentEpisodes() {
        try {
            String data = settings.getString(CURRENT_EPISODES, "");
            if (data == null || data.isEmpty()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<EpisodeModel>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Per-playlist EPG date string, saved with apply() only.
     */
    public void setSharedPreferenceLastEpgDate(String lastEpgDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_EPG_DATE + USER_ID, lastEpgDate);
        editor.apply();
    }

    /**
     * Returns the stored text, or "" when it is absent or a read exception is caught.
     */
    public String getSharedPreferenceLastEpgDate() {
        String lastEpgDate;
        try {
            lastEpgDate = settings.getString(LAST_EPG_DATE + USER_ID, "");
        } catch (Exception ignored) {
            lastEpgDate = "";
        }
        return lastEpgDate;
    }
}
