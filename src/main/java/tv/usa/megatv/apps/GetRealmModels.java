/*
 * Static query and update helpers over one lazily opened Realm database holding live channels,
 * movies, series, episodes, recent-watch entries and EPG programmes. Public list getters dispatch
 * on a category id: the fav, recent and all sentinels from Constants go to dedicated queries, and
 * any other value is treated as a real category, with results copied into ArrayLists. Setters flip
 * favourite or recent flags inside write transactions on the same shared instance. Almost every
 * method reuses the static realm field, opening it through getRealm on first use, so Realm's rule
 * that an instance is used on the thread that opened it applies to callers. Season lists are built
 * by grouping episodes in a static map that is rebuilt on each call.
 */
package tv.usa.megatv.apps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.SeasonModel;
import tv.usa.megatv.models.SeriesModel;

public class GetRealmModels {

    /**
     * Maps season name to its episodes and is filled by addEpisodeToSeason; getSeasonFromEpisodes
     * replaces it with a fresh map on every call, so it only ever holds the latest grouping.
     */
    private static HashMap<String, List<EpisodeModel>> episodeModelHashMap;

    /**
     * Shared instance, opened lazily by the methods below when null; getSeriesByCategory replaces
     * it with a new instance each time it runs.
     */
    public static Realm realm;

    /**
     * Realm.init must run before the configuration is built. deleteRealmIfMigrationNeeded means a
     * schema change wipes the stored data instead of migrating it, and the configuration is also
     * set as the default, so default-instance callers open the same file.
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);

        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();

        Realm.setDefaultConfiguration(realmConfig);

        return Realm.getInstance(realmConfig);
    }

    /* Live Channels */

    public static List<EPGChannel> getLiveChannels(Context context, String category_id, String filterInput) {
        // Sentinel ids pick the favourites, recents or full list; any other value is taken as a
        // real category_id.
        switch (category_id) {
            case Constants.fav_id:
                return getFavChannels(context, filterInput);

            case Constants.recent_id:
                return getRecentChannels(context, filterInput);

            case Constants.all_id:
                return getAllChannels(context, filterInput);

            default:
                return getChannelsByCategory(context, category_id, filterInput);
        }

    }

    public static List<EPGChannel> getAllChannels(Context context, String filterInput) {
        if (realm == null)
            realm = getRealm(context);

        List<EPGChannel> epgChannelList;
        SharedPreferenceHelper sharedHelper = new SharedPreferenceHelper(context);
        RealmResults<EPGChannel> result = null;

        // The stored sort preference picks the order: 0 keeps Realm's query order, 1 sorts by name
        // A to Z, 2 by name Z to A. Any other value matches no case, result stays null and an
        // empty list comes back, so a stored 3 yields zero channels even when the database has
        // some.
        switch (sharedHelper.getSharedPreferenceLiveChannelSort()) {
            case 0:
                result = realm.where(EPGChannel.class)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll();
                break;

            case 1:
                result = realm.where(EPGChannel.class)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll()
                        .sort("name", Sort.ASCENDING);
                break;

            case 2:
                result = realm.where(EPGChannel.class)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll()
                        .sort("name", Sort.DESCENDING);
                break;

        }

        if (result != null) {
            // The ArrayList copies references to managed objects, so its elements still read from
            // the Realm and stay bound to its thread.
            epgChannelList = new ArrayList<>(result);
        } else {
            epgChannelList = new ArrayList<>();
        }

        return epgChannelList;
    }

    private static List<EPGChannel> getFavChannels(Context context, String filterInput) {
        if (realm == null)
            realm = getRealm(context);
        // Favourites come back in query order; the sort preference is not applied here.
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("is_favorite", true)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll();

        return new ArrayList<>(result);
    }

    private static List<EPGChannel> getRecentChannels(Context context, String filterInput) {
        if (realm == null)
            realm = getRealm(context);
        // recent_pos holds seconds written by setRecentChannel, so descending order puts the most
        // recently opened channel first.
        RealmResults<EPGChannel> result = realm.where(EPGChannel.class)
                .equalTo("is_recent", true)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll()
                .sort("recent_pos", Sort.DESCENDING);

        List<EPGChannel> epgChannelList;

        if (result != null) {
            epgChannelList = new ArrayList<>(result);
        } else {
            epgChannelList = new ArrayList<>();
        }

        return epgChannelList;

    }

    private static List<EPGChannel> getChannelsByCategory(Context context, String category_id, String filterInput) {

        if (realm == null)
            realm = getRealm(context);

        List<EPGChannel> epgChannelList;
        RealmResults<EPGChannel> result = null;

        SharedPreferenceHelper sharedHelper = new SharedPreferenceHelper(context);

        // Same preference mapping as getAllChannels (0 unsorted, 1 ascending, 2 descending,
        // anything else empty), here also limited to one exact category_id.
        switch (sharedHelper.getSharedPreferenceLiveChannelSort()) {
            case 0:
                result = realm.where(EPGChannel.class)
                        .equalTo("category_id", category_id)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll();
                break;

            case 1:
                result = realm.where(EPGChannel.class)
                        .equalTo("category_id", category_id)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll()
                        .sort("name", Sort.ASCENDING);
                break;

            case 2:
                result = realm.where(EPGChannel.class)
                        .equalTo("category_id", category_id)
                        .contains("name", filterInput, Case.INSENSITIVE)
                        .findAll()
                        .sort("name", Sort.DESCENDING);
                break;

        }

        if (result != null) {
            epgChannelList = new ArrayList<>(result);
        } else {
            epgChannelList = new ArrayList<>();
        }

        return epgChannelList;
    }

    /**
     * Marks one channel recent and stamps recent_pos; a stream_id with no match changes nothing.
     */
    public static void setRecentChannel(Context context, String stream_id) {
        if (realm == null)
            realm = getRealm(context);

        // The lambda queries through the shared field rather than realm1; executeTransaction
        // passes that same instance, so both refer to one Realm.
        realm.executeTransaction(realm1 -> {
            EPGChannel epgChannel = realm.where(EPGChannel.class)
                    .equalTo("stream_id", stream_id)
                    .findFirst();

            if (epgChannel != null) {
                epgChannel.setIs_recent(true);
                // Dividing by 1000 stores whole seconds, e.g. 123,456 ms becomes 123.
                epgChannel.setRecent_pos((System.currentTimeMillis() / 1000));
            }

        });
    }

    /**
     * Records a watch entry for a playlist, trimming the playlist's entries and re-timestamping an
     * existing entry instead of adding a duplicate.
     */
    public static void setRecentChannel(Context context, RecentWatchModel channelModel, String playlistName) {

        if (channelModel == null) return;
        if (realm == null)
            realm = getRealm(context);

        realm.executeTransaction(realm1 -> {

            try {
                if(channelModel != null){
                    // The model is stamped before the lookup so that, if it is new, it is stored
                    // already carrying the playlist name, recent flag and timestamp in seconds.
                    channelModel.setPlaylist_name(playlistName);
                    channelModel.setIs_recent(true);
                    channelModel.setRecent_pos((System.currentTimeMillis() / 1000));
                }

                // contains rather than equalTo, so entries of every playlist whose name includes
                // playlistName are counted together.
                RealmResults<RecentWatchModel> recentWatches = realm.where(RecentWatchModel.class)
                        .contains("playlist_name", playlistName, Case.INSENSITIVE)
                        .findAll();

                if (recentWatches != null && recentWatches.size() != 0){
                    // Only one entry is dropped per call and the check runs before the insert:
                    // with 40 entries nothing is removed and the new one makes 41; the next call
                    // sees 41, removes one and inserts, staying at 41. The victim is the first in
                    // unsorted query order, and deleting by its stream_id removes the first record
                    // carrying that id.
                    if(recentWatches.size() > 40){//Remove the first item when there are more than 40 recent items
                        RecentWatchModel firstEntry = recentWatches.get(0);
                        realm.where(RecentWatchModel.class).equalTo("stream_id",firstEntry.getStream_id()).
                                findAll().deleteFirstFromRealm();
                    }
                }

                // Lookup is by stream_id alone, across all playlists, so a stream already recorded
                // under another playlist is only re-timestamped and keeps its old playlist name.
                RecentWatchModel existingEntry = realm.where(RecentWatchModel.class)
                        .equalTo("stream_id", channelModel.getStream_id()).findFirst();

                if(existingEntry == null){
                    realm.insertOrUpdate(channelModel);
                }else {
                    existingEntry.setRecent_pos((System.currentTimeMillis() / 1000));

                }
            } catch (Exception e) {
                // Errors are logged and swallowed inside the lambda, so the transaction still
                // commits whatever changes ran before the failure.
                Log.d("TAG", "setRecentChannel: " + e.getMessage());
            }
        });
    }

    /**
     * Removes one recent-watch record with the model's stream_id; failures are only logged.
     */
    private static void deleteRecentWatch(Context context, RecentWatchModel channelModel) {

        if (realm == null)
            realm = getRealm(context);

        realm.executeTransaction(realm1 -> {
            try {
                realm.where(RecentWatchModel.class)
                        .equalTo("stream_id", channelModel.getStream_id()).
                        findAll().deleteFirstFromRealm();

            } catch (Exception e) {
                Log.d("TAG", "setRecentChannel: " + e.getMessage());
            }
        });
    }

    public static List<RecentWatchModel> getAllRecentWatchList(Context context, String playlistName) {
        if (realm == null)
            realm = getRealm(context);

        // A null or empty playlistName returns every entry in unsorted query order; otherwise only
        // entries whose playlist name contains it, newest recent_pos first.
        RealmResults<RecentWatchModel> recentWatches = !TextUtils.isEmpty(playlistName) ? realm.where(RecentWatchModel.class)
                .contains("playlist_name", playlistName, Case.INSENSITIVE)
                .sort("recent_pos", Sort.DESCENDING)
                .findAll() : realm.where(RecentWatchModel.class).findAll();

        return new ArrayList<>(recentWatches);
    }

    public static void setFavChannel(Context context, String stream_id, boolean status) {
        if (realm == null)
            realm = getRealm(context);

        // Sets rather than toggles the favourite flag; a stream_id with no match is a silent
        // no-op.
        realm.executeTransaction(realm1 -> {
            EPGChannel epgChannel = realm.where(EPGChannel.class)
                    .equalTo("stream_id", stream_id)
                    .findFirst();

            if (epgChannel != null) {
                epgChannel.setIs_favorite(status);
            }
        });
    }

    /* Movies */

    public static List<MovieModel> getMovieModels(Context context, String category_id, String filterInput) {

        // Favourites and recents ignore filterInput; only the all and category branches filter by
        // name.
        switch (category_id) {
            case Constants.fav_id:
                return getFavMovies(context);

            case Constants.recent_id:
                return getRecentMovies(context);

            case Constants.all_id:
                return getAllMovies(context, filterInput);

            default:
                return getMoviesByCategory(context, category_id, filterInput);
        }

    }

    public static List<MovieModel> getMovieModels(Context context, String category_id, List<String> hiddenCats, String filterInput) {

        // Same dispatch as the overload above, but the all branch can exclude hidden categories.
        switch (category_id) {
            case Constants.fav_id:
                return getFavMovies(context);

            case Constants.recent_id:
                return getRecentMovies(context);

            case Constants.all_id:
                if (realm == null)
                    realm = getRealm(context);

                if (hiddenCats == null || hiddenCats.size() == 0) {
                    RealmResults<MovieModel> result = realm.where(MovieModel.class)
                            .contains("name", filterInput, Case.INSENSITIVE)
                            .findAll();
                    return new ArrayList<>(result);
                } else {
                    RealmQuery<MovieModel> query = realm.where(MovieModel.class);
                    // Each notEqualTo is ANDed onto the query, e.g. hiddenCats 3 and 7 with filter
                    // war keeps movies whose category_id is neither 3 nor 7 and whose name
                    // contains war in any case.
                    for (String hiddenCat : hiddenCats) {
                        query.notEqualTo("category_id", hiddenCat);
                    }
                    RealmResults<MovieModel> results = query.contains("name", filterInput, Case.INSENSITIVE).findAll();
                    return new ArrayList<>(results);
                }

            default:
                return getMoviesByCategory(context, category_id, filterInput);
        }

    }

    private static List<MovieModel> getRecentMovies(Context context) {
        if (realm == null)
            realm = getRealm(context);
        // recent_mil is sorted as setRecentMovies stored it, largest value first.
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .equalTo("is_recent", true)
                .sort("recent_mil", Sort.DESCENDING)
                .findAll();
        return new ArrayList<>(result);
    }

    private static List<MovieModel> getAllMovies(Context context, String filterInput) {
        if (realm == null)
            realm = getRealm(context);


        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll();

        return new ArrayList<>(result);
    }

    /* Movies */
    public static List<MovieModel> getRecentlyAddedMovies(Context context) {
        if (realm == null)
            realm = getRealm(context);

        RealmResults<MovieModel> result;

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        // M3U playlists are ordered by num, others by added, both descending so the highest value
        // comes first; no name filter is applied.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            result = realm.where(MovieModel.class)
                    .sort("num", Sort.DESCENDING)
                    .findAll();
        } else {
            result = realm.where(MovieModel.class)
                    .sort("added", Sort.DESCENDING)
                    .findAll();
        }

        return new ArrayList<>(result);
    }

    private static List<MovieModel> getFavMovies(Context context) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<MovieModel> result = realm.where(MovieModel.class)
                .equalTo("is_favorite", true)
                .findAll();

        return new ArrayList<>(result);
    }

    private static List<MovieModel> getMoviesByCategory(Context context, String category_id, String filterInput) {
        if (realm == null)
            realm = getRealm(context);

        RealmResults<MovieModel> result;

        // Category must match exactly, while the name only needs to contain filterInput in any
        // case.
        result = realm.where(MovieModel.class)
                .equalTo("category_id", category_id)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll();

        return new ArrayList<>(result);
    }

    public static void setFavMovie(Context context, String stream_id, boolean status) {
        if (realm == null)
            realm = getRealm(context);

        realm.executeTransaction(realm1 -> {
            MovieModel movieModel = realm.where(MovieModel.class)
                    .equalTo("stream_id", stream_id)
                    .findFirst();

            if (movieModel != null) {
                movieModel.setIs_favorite(status);
            }
        });

    }

    /* Series */

    public static void setFavSeries(Context context, String series_id, boolean status) {
        if (realm == null)
            realm = getRealm(context);

        // Writes status directly; a series_id with no match leaves the database unchanged.
        realm.executeTransaction(realm1 -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class)
                    .equalTo("series_id", series_id)
                    .findFirst();

            if (seriesModel != null) {
                seriesModel.setIs_favorite(status);
            }
        });
    }

    public static List<String> getFavoriteMovieNames(Context context) {

        // Keeps the order getFavMovies returns; no favourites gives an empty list.
        List<MovieModel> favoriteMovieModels = GetRealmModels.getFavMovies(context);
        List<String> movieTitles = new ArrayList<>();

        for (MovieModel favoriteMovieModel : favoriteMovieModels) {
            movieTitles.add(favoriteMovieModel.getName());
        }

        return movieTitles;
    }

    /**
     * Unlike channels, the timestamp is supplied by the caller and stored as given in recent_mil,
     * which getRecentMovies sorts on.
     */
    public static void setRecentMovies(Context context, String stream_id, long currentTimeMillis) {
        if (realm == null)
            realm = getRealm(context);

        realm.executeTransaction(realm1 -> {
            MovieModel movieModel = realm.where(MovieModel.class)
                    .equalTo("stream_id", stream_id)
                    .findFirst();
            if (movieModel != null) {
                movieModel.setIs_recent(true);
                movieModel.setRecent_mil(currentTimeMillis);
            }
        });
    }

    public static List<EpisodeModel> getEpisodesBySeason(Context context, String seriesKey, String seasonKey) {

        if (realm == null)
            realm = getRealm(context);

        // Both series and season are matched by exact name, not by id.
        RealmResults<EpisodeModel> result = realm.where(EpisodeModel.class)
                .equalTo("series_name", seriesKey)
                .equalTo("season_name", seasonKey)
                .findAll();

        return new ArrayList<>(result);
    }

    public static List<SeriesModel> getSeriesModels(Context context, CategoryModel categoryModel, String filterInput) {

        // Dispatch uses the category model's id; the fav and recent branches ignore filterInput.
        switch (categoryModel.getId()) {
            case Constants.fav_id:
                return getFavSeries(context);

            case Constants.recent_id:
                return getRecentSeries(context);

            case Constants.all_id:
                return getAllSeries(context, filterInput);

            default:
                return getSeriesByCategory(context, categoryModel, filterInput);
        }

    }

    public static List<SeriesModel> getSeriesModels(Context context, CategoryModel categoryModel, List<String> hiddenCats, String filterInput) {

        // Same dispatch as above, with hidden category ids removed from the all branch by ANDed
        // notEqualTo conditions.
        switch (categoryModel.getId()) {
            case Constants.fav_id:
                return getFavSeries(context);

            case Constants.recent_id:
                return getRecentSeries(context);

            case Constants.all_id:
                if (realm == null)
                    realm = getRealm(context);

                if (hiddenCats == null || hiddenCats.size() == 0) {
                    RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                            .contains("name", filterInput, Case.INSENSITIVE)
                            .findAll();
                    return new ArrayList<>(result);
                } else {
                    RealmQuery<SeriesModel> query = realm.where(SeriesModel.class);
                    for (String hiddenCat : hiddenCats) {
                        query.notEqualTo("category_id", hiddenCat);
                    }
                    RealmResults<SeriesModel> results = query.contains("name", filterInput, Case.INSENSITIVE).findAll();
                    return new ArrayList<>(results);
                }

            default:
                return getSeriesByCategory(context, categoryModel, filterInput);
        }

    }

    private static List<SeriesModel> getRecentSeries(Context context) {
        if (realm == null)
            realm = getRealm(context);
        // Recent series come back in query order with no timestamp sort, unlike recent movies and
        // channels.
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .equalTo("is_recent", true)
                .findAll();

        return new ArrayList<>(result);
    }

    private static List<SeriesModel> getAllSeries(Context context, String filterInput) {
        if (realm == null)
            realm = getRealm(context);


        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll();

        return new ArrayList<>(result);
    }

    private static List<SeriesModel> getFavSeries(Context context) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<SeriesModel> result = realm.where(SeriesModel.class)
                .equalTo("is_favorite", true)
                .findAll();

        return new ArrayList<>(result);
    }

    private static List<SeriesModel> getSeriesByCategory(Context context, CategoryModel categoryModel, String filterInput) {
        RealmResults<SeriesModel> result;

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        String catId;
        String columnName;

        // M3U series are matched by category name, others by category id. A name containing the
        // !@#% separator contributes its second segment, so a category named 12!@#%Drama matches
        // category_name Drama.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            catId = categoryModel.getName();
            if (catId.contains("!@#%")) {
                catId = catId.split("!@#%")[1];
            }
            columnName = "category_name";
        } else {
            catId = categoryModel.getId();
            columnName = "category_id";
        }

        // Opens an instance unconditionally and stores it in the shared field, replacing any
        // earlier one.
        realm = getRealm(context);

        result = realm.where(SeriesModel.class)
                .equalTo(columnName, catId)
                .contains("name", filterInput, Case.INSENSITIVE)
                .findAll();

        return new ArrayList<>(result);
    }

    public static void setFavSeries(Context context, String seriesId) {
        if (realm == null)
            realm = getRealm(context);

        realm.executeTransaction(realm1 -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class)
                    .equalTo("series_id", seriesId)
                    .findFirst();
            // Flips the stored favourite flag, so two calls restore the original state.
            seriesModel.setIs_favorite(!seriesModel.isIs_favorite());
        });

    }

    public static List<SeasonModel> getSeasonBySeries(Context context, SeriesModel seriesModel) {

        if (realm == null)
            realm = getRealm(context);

        // Episodes are found by the series' display name, not an id, and then grouped into
        // seasons.
        RealmResults<EpisodeModel> result = realm.where(EpisodeModel.class)
                .equalTo("series_name", seriesModel.getName())
                .findAll();

        return getSeasonFromEpisodes(new ArrayList<>(result));
    }

    private static List<SeasonModel> getSeasonFromEpisodes(List<EpisodeModel> episodeModelList) {
        // Resetting the shared map keeps seasons from an earlier series out of this result.
        episodeModelHashMap = new HashMap<>();
        List<SeasonModel> seasonModelList = new ArrayList<>();

        for (EpisodeModel episodeModel : episodeModelList) {
            addEpisodeToSeason(episodeModel);
        }

        // TreeSet orders season names as strings, so seasons named 1, 2 and 10 come out as 1, 10,
        // 2.
        TreeSet<String> setKeys = new TreeSet<>(episodeModelHashMap.keySet());

        for (String key : setKeys) {
            List<EpisodeModel> values = episodeModelHashMap.get(key);
            if (values != null && values.size() > 0) {
                SeasonModel seasonModel = new SeasonModel();
                seasonModel.setName(key);
                // A season takes its category name from its first episode; episodes keep query
                // order within each season.
                seasonModel.setCategory_name(values.get(0).getCategory_name());
                seasonModel.setEpisodeModels(values);
                seasonModelList.add(seasonModel);
            }
        }

        return seasonModelList;
    }

    /**
     * Appends the episode to the list for its season name, creating that list the first time the
     * name appears.
     */
    private static void addEpisodeToSeason(EpisodeModel episodeModel) {
        String seasonName = episodeModel.getSeason_name();
        List<EpisodeModel> episodeModels = episodeModelHashMap.get(seasonName);
        if (episodeModels == null) {
            episodeModels = new ArrayList<>();
        }
        episodeModels.add(episodeModel);
        episodeModelHashMap.put(seasonName, episodeModels);
    }

    /* EPG */

    public static RealmResults<EPGModel> getEpgModels(Context context, String epg_channel_id) {
        if (realm == null)
            realm = getRealm(context);

        // Returns the live RealmResults rather than a copy, so it reflects later writes and stays
        // bound to the shared instance's thread.
        return realm.where(EPGModel.class)
                .equalTo("epg_channel_id", epg_channel_id)
                .findAll();
    }


}
