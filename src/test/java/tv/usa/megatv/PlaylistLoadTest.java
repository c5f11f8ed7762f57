/*
 * Robolectric tests that load a playlist URL through the home screen and then check what the load
 * left behind: the login saved in prefs, the category lists, the Realm tables and the "is_url_bad"
 * extra on the started HomeActivity. Every test goes through loadHome from AppTestBase. Results
 * are read either straight from the Realm file the app writes, through store(), or through
 * GetRealmModels. The Xtream account yields six channels, four movies and two series, while the
 * M3U playlist yields three channels, two movies, two episodes and one series, and later tests
 * depend on those counts.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.EpisodeInfoModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.SeriesModel;
import tv.usa.megatv.stubs.XtreamServer;

public class PlaylistLoadTest extends AppTestBase {

    /**
     * Application context that the GetRealmModels lookups are run against.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the Realm named "IboTV.realm" with default settings on each call, so every count sees
     * what the app has committed up to that moment.
     */
    static Realm store() {
        return Realm.getInstance(new RealmConfiguration.Builder().name("IboTV.realm").build());
    }

    /**
     * Number of stored rows of the given Realm model, read fresh from the store.
     */
    static int count(Class<? extends io.realm.RealmObject> c) {
        return store().where(c).findAll().size();
    }

    /**
     * Turns categories into "id:name" strings so that a whole list can be checked with one
     * assertEquals against its toString, e.g. "[2000:All, 3000:Favorites, 10:Drama, ...]".
     */
    static List<String> names(List<CategoryModel> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryModel c : categories) names.add(c.getId() + ":" + c.getName());
        return names;
    }

    /**
     * Reads the flag the loader puts on the HomeActivity intent; when the extra is absent it
     * counts as false, meaning the load succeeded.
     */
    static boolean urlBad(HomeActivity home) {
        return home.getIntent().getBooleanExtra("is_url_bad", false);
    }

    @Test
    public void xtreamAccountIsStoredAndHomeOpens() {
        // Both values are preset so that the later assertions on SERVER_OFFSET and on the VOD
        // adult id can only pass if the load overwrote them.
        XtreamPlayerAPP.SERVER_OFFSET = 1;
        Constants.xxx_vod_category_id = "-1000";
        HomeActivity home = loadHome(XTREAM_URL);
        assertFalse(urlBad(home));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        assertEquals(1924988400L, prefs.getSharedPreferenceExpireDate());
        long now = System.currentTimeMillis();
        // the stand-in's clock texts are in its own zone (stubs/data/xtream/server.json)
        assertEquals(java.util.TimeZone.getDefault().getOffset(now) - java.util.TimeZone.getTimeZone("Asia/Kathmandu").getOffset(now), XtreamPlayerAPP.SERVER_OFFSET);
        assertEquals("http://iptv.example", prefs.getSharedPreferenceServerUrl());
        assertEquals("demo", prefs.getSharedPreferenceUsername());
        assertEquals("demo", prefs.getSharedPreferencePassword());
        // The fixed local entries come first, Recently watched (1000) and Favorites (3000) for
        // live, All (2000) and Favorites (3000) for VOD and series, and the server's categories
        // follow in their own order.
        assertEquals("[1000:Recently watched, 3000:Favorites, 1:News, 2:Sports, 3:Adult XXX]", names(prefs.getSharedLiveCategoryModels()).toString());
        assertEquals("[2000:All, 3000:Favorites, 10:Drama, 11:Comedy, 12:Adult Movies]", names(prefs.getSharedVodCategoryModels()).toString());
        assertEquals("[2000:All, 3000:Favorites, 20:Crime, 21:Family]", names(prefs.getSharedSeriesCategoryModels()).toString());
        // Only live category 3 ends up in the adult list, and the VOD adult id becomes "12",
        // replacing the "-1000" set at the start.
        assertEquals("[3]", Constants.xxx_categories.toString());
        assertEquals("12", Constants.xxx_vod_category_id);
        // Six live channels in total, three of which belong to category 1.
        assertEquals(6, count(EPGChannel.class));
        assertEquals(3, GetRealmModels.getLiveChannels(app, "1", "").size());
        assertEquals(2, GetRealmModels.getMovieModels(app, "10", "").size());
        // Unlike the channel and movie lookups, getSeriesModels takes a CategoryModel rather than
        // a bare id.
        assertEquals("Harbour Lights", GetRealmModels.getSeriesModels(app, new CategoryModel("20", "Crime"), "").get(0).getName());
        assertEquals(4, count(MovieModel.class));
        assertEquals(2, count(SeriesModel.class));
    }

    @Test
    public void wrongPasswordOrLapsedAccountOpensPlaylistsWithTheError() {
        // A wrong password and a lapsed account must both land on PlaylistFragment with the error
        // toast and nothing stored.
        for (String user : new String[]{"username=demo&password=wrong", "username=lapsed&password=lapsed"}) {
            // Cleared on each pass so the toast checked belongs to this load and not to the
            // previous one.
            ShadowToast.reset();
            HomeActivity home = loadHome("http://iptv.example/get.php?" + user + "&type=m3u_plus");
            assertTrue(urlBad(home));
            assertEquals("The playlist could not be loaded", ShadowToast.getTextOfLatestToast());
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag("PlaylistFragment"));
            // A failed login writes no channels.
            assertEquals(0, count(EPGChannel.class));
        }
    }

    @Test
    public void aReplyWithoutUserStatusIsLoadedAsM3U() {
        // Request count before the load; the URL carries a username and password, so exactly one
        // player_api.php call is expected before the reply, which lacks a user status, makes the
        // loader treat the URL as M3U.
        int asked = XtreamServer.requestCount("/player_api.php");
        HomeActivity home = loadHome(M3U_URL + "?username=nobody&password=none");
        assertEquals(asked + 1, XtreamServer.requestCount("/player_api.php"));
        assertFalse(urlBad(home));
        // The fallback is recorded in prefs as M3U mode.
        assertTrue(prefs.getSharedPreferenceISM3U());
        assertEquals(3, count(EPGChannel.class));
    }

    @Test
    public void m3uPlaylistIsSplitStoredAndHomeOpens() {
        HomeActivity home = loadHome(M3U_URL);
        assertFalse(urlBad(home));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        assertEquals(3, count(EPGChannel.class));
        assertEquals(2, count(MovieModel.class));
        assertEquals(2, count(EpisodeModel.class));
        assertEquals(1, count(SeriesModel.class));
        EPGChannel first = store().where(EPGChannel.class).findAll().get(0);
        // Name, stream id and URL of the first channel are joined with "|" so all three are
        // checked at once.
        assertEquals("World News 24|101|http://iptv.example/live/demo/demo/101.ts", first.getName() + "|" + first.getStream_id() + "|" + first.getUrl());
        SeriesModel series = store().where(SeriesModel.class).findAll().get(0);
        // The series takes its category name from the group its entries sit in.
        assertEquals("Our Street|Shows", series.getName() + "|" + series.getCategory_name());
    }

    @Test
    public void emptyOrMissingM3UEndsAsABadUrl() {
        // An empty playlist and one the server does not have must both end the same way.
        for (String url : new String[]{"http://iptv.example/empty.m3u", "http://iptv.example/missing.m3u"}) {
            ShadowToast.reset();
            HomeActivity home = loadHome(url);
            assertTrue(urlBad(home));
            assertEquals("The playlist could not be loaded", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void m3uCategoryRowsShowGroupNamesAndOpenTheirItems() {
        HomeActivity home = loadHome(M3U_URL);
        home.findViewById(R.id.txt_tv).performClick();
        // The category list appears only after the click is handled, so the test waits for it
        // before reading.
        waitFor(() -> home.findViewById(R.id.category_list) != null);
        VerticalGridView grid = home.findViewById(R.id.category_list);
        // Waiting for position 3 ensures the rows up to it are laid out before position 2 is read.
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // Position 2 is the first playlist group, after Recently watched and Favorites.
        View info = grid.findViewHolderForAdapterPosition(2).itemView;
        info.requestFocus();
        assertEquals("Info", ((TextView) info.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("2 Channels", ((TextView) info.findViewById(R.id.txt_num)).getText().toString());
        // Index 2 skips the fixed All and Favorites entries and lands on the first playlist group.
        CategoryModel films = prefs.getSharedVodCategoryModels().get(2);
        assertEquals("Films", films.getName());
        assertEquals(2, GetRealmModels.getMovieModels(app, films.getId(), "").size());
        CategoryModel shows = prefs.getSharedSeriesCategoryModels().get(2);
        assertEquals("Shows", shows.getName());
        assertEquals("Our Street", GetRealmModels.getSeriesModels(app, shows, "").get(0).getName());
    }

    @Test
    public void aChangedUrlClearsTheCacheButKeepsRecentlyWatched() {
        loadHome(M3U_URL);
        // One recent channel is stored under the playlist name "Demo M3U" before the URL is
        // switched.
        GetRealmModels.setRecentChannel(app, new RecentWatchModel("", "World News 24", "101"), "Demo M3U");
        // Switches to Xtream and then back to M3U, so each pass loads a URL different from the
        // last one.
        for (String url : new String[]{XTREAM_URL, M3U_URL}) {
            // Plants an EPG row and an episode-info row before each load so the check below can
            // see that the reload cleared them.
            store().executeTransaction(r -> {
                r.insertOrUpdate(new EPGModel());
                r.insertOrUpdate(new EpisodeInfoModel());
            });
            loadHome(url);
            // Counts follow the URL just loaded: 6 channels and 0 episodes for Xtream, 3 and 2 for
            // M3U.
            assertEquals(url.equals(M3U_URL) ? 3 : 6, count(EPGChannel.class));
            assertEquals(url.equals(M3U_URL) ? 2 : 0, count(EpisodeModel.class));
            assertEquals(0, count(EPGModel.class) + count(EpisodeInfoModel.class));
            // The recent entry survives both reloads.
            assertEquals(1, GetRealmModels.getAllRecentWatchList(app, "Demo M3U").size());
        }
    }
}
