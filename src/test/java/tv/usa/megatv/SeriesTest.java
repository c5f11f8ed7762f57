/*
 * Robolectric tests for the series screens: SeriesActivity opened from Home's Series item, with
 * its category, series and season grids, locked categories, search and favourites, and
 * SeriesPlayActivity with next and previous, end of episode, recreation and saved positions. The
 * helpers read or click grid rows only after waitFor sees their view holders, because the grids
 * fill asynchronously. play() keeps the Intent it started in the field started, so a later step
 * can hand the player's result back to SeriesActivity. at() swaps the activity's player for a
 * proxy that reports a fixed position and a 45 minute duration and forwards every other call to
 * the real ExoPlayer.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.SeriesActivity;
import tv.usa.megatv.activities.SeriesPlayActivity;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.dialog.PositionDlg;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.PositionModel;
import tv.usa.megatv.stubs.XtreamServer;

public class SeriesTest extends AppTestBase {

    /**
     * Episode title format of the Xtream series, filled with season, episode and title; for
     * example (1, 2, "The Storm") gives "Harbour Lights - S01E02 - The Storm", and the fixed "0"
     * only fits single-digit numbers.
     */
    static final String HARBOUR = "Harbour Lights - S0%dE0%d - %s";

    /** The names the grid shows, row by row, after it has laid out. */
    static String rows(Activity a, int grid) {
        // Walks the adapter's item count, waiting for each position in turn because a holder only
        // exists once its row is laid out; an empty grid gives "".
        RecyclerView g = a.findViewById(grid);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getItemCount(); i++) {
            int pos = i;
            waitFor(() -> g.findViewHolderForAdapterPosition(pos) != null);
            names.append(i == 0 ? "" : "|").append(((TextView) g.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_name)).getText());
        }
        return names.toString();
    }

    /**
     * Waits until the row at position i is laid out, then clicks its item view.
     */
    static void click(Activity a, int grid, int i) {
        RecyclerView g = a.findViewById(grid);
        waitFor(() -> g.findViewHolderForAdapterPosition(i) != null);
        g.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The name and count above the series grid (the rows carry a txt_name of their own). */
    static String header(Activity a) {
        // Rows also carry a txt_name, so the header is found as the sibling of txt_count that has
        // that id, searching the children of their common parent.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.txt_count).getParent();
        for (int i = 0; ; i++) {
            if (root.getChildAt(i).getId() == R.id.txt_name) {
                // Name and count joined by a space, e.g. "Family 1".
                return ((TextView) root.getChildAt(i)).getText() + " " + text(a, R.id.txt_count);
            }
        }
    }

    /** The "watched" mark of an episode row. */
    static View mark(Activity a, int i) {
        // Looks up the row's holder without waiting, so callers must have laid the grid out first,
        // as rows() does.
        return ((RecyclerView) a.findViewById(R.id.series_list)).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image_view);
    }

    static void back(Activity a) {
        // Sends only the key-down event; the activities in these tests react to that alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Home's Series item, with the locked categories saved for the loaded playlist. */
    SeriesActivity openSeries(String url, String... locked) {
        // The locked categories are written after the load, so they apply to the playlist that was
        // just loaded.
        HomeActivity home = loadHome(url);
        prefs.setSharedPreferenceInvisibleSeriesCategory(java.util.Arrays.asList(locked));
        home.findViewById(R.id.txt_series).performClick();
        // SeriesActivity is built from the Intent that Home started, since Robolectric does not
        // launch it by itself.
        return Robolectric.buildActivity(SeriesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Intent of the last player started by play(), kept so its result can be delivered later.
     */
    Intent started;

    /** Clicks the series, waits for its seasons, clicks the episode and starts the player the app asked for. */
    SeriesPlayActivity play(SeriesActivity series, int seriesPos, int episodePos) {
        // The first click opens a series; once the progress bar is gone its seasons have loaded,
        // and the same grid now lists episodes for the second click.
        click(series, R.id.series_list, seriesPos);
        waitFor(() -> series.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        click(series, R.id.series_list, episodePos);
        started = shadowOf(series).getNextStartedActivity();
        return Robolectric.buildActivity(SeriesPlayActivity.class, started).setup().get();
    }

    static String playing(SeriesPlayActivity p) {
        // Current media URI and displayed title, joined by a space.
        return p.player.getCurrentMediaItem().localConfiguration.uri + " " + text(p, R.id.txt_name);
    }

    /** The running player, as the activity sees it, at the given position of a 45 minute episode. */
    static void at(SeriesPlayActivity p, long position) {
        ExoPlayer real = p.player;
        // Only getContentPosition and getDuration are faked (2700000 ms is 45 minutes); all other
        // calls reach the real player, so playback itself keeps running.
        p.player = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class}, (o, m, args) ->
                m.getName().equals("getContentPosition") ? (Object) position : m.getName().equals("getDuration") ? (Object) 2700000L : m.invoke(real, args));
    }

    @Test
    public void categoriesListAllFavoritesThenTheServersAndSearchFiltersByName() {
        SeriesActivity s = openSeries(XTREAM_URL);
        assertEquals("All|Favorites|Crime|Family", rows(s, R.id.category_list));
        assertEquals("Harbour Lights|Our Street", rows(s, R.id.series_list));
        // Position 3 is Family, after All, Favorites and Crime.
        click(s, R.id.category_list, 3);
        assertEquals("Our Street", rows(s, R.id.series_list));
        assertEquals("Family 1", header(s));
        click(s, R.id.category_list, 0);
        s.findViewById(R.id.btn_search).performClick();
        ((EditText) s.findViewById(R.id.et_search)).setText("LIGHTS");
        // Search ignores case: "LIGHTS" matches Harbour Lights.
        assertEquals("Harbour Lights", rows(s, R.id.series_list));

        SeriesActivity m3u = openSeries(M3U_URL);
        // For M3U the two fixed rows come first and Shows is last; other groups may sit between
        // them.
        assertTrue(rows(m3u, R.id.category_list).matches("All\\|Favorites\\|.*Shows"));
        assertEquals("Our Street", rows(m3u, R.id.series_list));
    }

    @Test
    public void aLockedCategoryOpensOnlyWithThePin() {
        // Locks category 20 (Crime), so All no longer lists Harbour Lights.
        SeriesActivity s = openSeries(XTREAM_URL, "20");
        assertEquals("Our Street", rows(s, R.id.series_list));
        // Clicking the locked category opens the PIN dialog instead of switching lists.
        click(s, R.id.category_list, 2);
        PinDlg pin = (PinDlg) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_password)).setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        assertEquals("The PIN code is incorrect", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the list stays on what it showed before.
        assertEquals("Our Street", rows(s, R.id.series_list));
        click(s, R.id.category_list, 2);
        PinDlg again = (PinDlg) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_password)).setText("0000");
        again.findViewById(R.id.btn_ok).performClick();
        assertFalse(again.isShowing());
        // The accepted PIN closes the dialog and opens the locked category.
        assertEquals("Harbour Lights", rows(s, R.id.series_list));
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEpisodesAndBackReturnsToTheCategories() {
        SeriesActivity s = openSeries(XTREAM_URL);
        // A saved position keyed by the episode's full title is what makes that row show the
        // watched mark.
        PositionModel watched = new PositionModel();
        watched.setName(String.format(HARBOUR, 1, 1, "Arrival"));
        prefs.setSharedPreferenceEpisodePosition(java.util.Collections.singletonList(watched));
        click(s, R.id.series_list, 0);
        waitFor(() -> s.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Harbour Lights", text(s, R.id.txt_series));
        assertEquals("Season 1|Season 2", rows(s, R.id.category_list));
        assertEquals(String.format(HARBOUR, 1, 1, "Arrival") + "|" + String.format(HARBOUR, 1, 2, "The Storm") + "|"
                + String.format(HARBOUR, 1, 3, "Low Tide"), rows(s, R.id.series_list));
        // Only the S01E01 row is marked; S02E01 below has no saved position.
        assertTrue(mark(s, 0).isShown());
        click(s, R.id.category_list, 1);
        assertEquals("Season 2 2", header(s));
        assertEquals(String.format(HARBOUR, 2, 1, "Return") + "|" + String.format(HARBOUR, 2, 2, "Lights Out"), rows(s, R.id.series_list));
        assertFalse(mark(s, 0).isShown());
        back(s);
        // Back from the episode view goes back to the categories instead of finishing the
        // activity.
        assertFalse(s.isFinishing());
        assertEquals("All|Favorites|Crime|Family", rows(s, R.id.category_list));
        assertEquals("Harbour Lights|Our Street", rows(s, R.id.series_list));

        SeriesActivity m3u = openSeries(M3U_URL);
        click(m3u, R.id.series_list, 0);
        // M3U seasons are named by number alone.
        assertEquals("1", rows(m3u, R.id.category_list));
        assertEquals("Our Street S01 E01|Our Street S01 E02", rows(m3u, R.id.series_list));
    }

    @Test
    public void anM3uEpisodeIsPlayedFromTheClickedSeasonNotTheFocusedOne() {
        SeriesActivity s = openSeries(M3U_URL);
        // Adds a season 2 episode straight into Realm so the M3U series has two seasons.
        EpisodeModel other = new EpisodeModel();
        other.setTitle("Our Street S02 E01");
        other.setSeries_name("Our Street");
        other.setSeason_name("2");
        other.setUrl("http://iptv.example/series/demo/demo/302201.mp4");
        Realm.getInstance(new RealmConfiguration.Builder().name("IboTV.realm").build()).executeTransaction(r -> r.insertOrUpdate(other));
        click(s, R.id.series_list, 0);
        assertEquals("1|2", rows(s, R.id.category_list));
        ((RecyclerView) s.findViewById(R.id.category_list)).findViewHolderForAdapterPosition(1).itemView.requestFocus();
        // Season 2 has focus but season 1 is still the selected one, and its first episode must be
        // the one played.
        click(s, R.id.series_list, 0);
        SeriesPlayActivity p = Robolectric.buildActivity(SeriesPlayActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Our Street S01 E01", text(p, R.id.txt_name));
    }

    @Test
    public void withoutSeriesInformationItToastsAndBrowsingGoesOn() {
        SeriesActivity s = openSeries(XTREAM_URL);
        // Points the API client at a path with no answer, so the series info request fails.
        XtreamPlayerAPP.instance.getApiClient().setUrl("http://iptv.example/gone");
        click(s, R.id.series_list, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No information available", ShadowToast.getTextOfLatestToast());
        // Back returns to the categories, and browsing still works afterwards.
        back(s);
        click(s, R.id.category_list, 3);
        assertEquals("Our Street", rows(s, R.id.series_list));
    }

    @Test
    public void backWhileTheSeasonsLoadKeepsTheCategories() {
        SeriesActivity s = openSeries(XTREAM_URL);
        // Back is pressed before the seasons reply arrives; the test waits for the request and
        // then one more second so that a late reply has had time to land.
        int asked = XtreamServer.requestCount("/player_api.php");
        click(s, R.id.series_list, 0);
        back(s);
        waitFor(() -> XtreamServer.requestCount("/player_api.php") > asked);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("All|Favorites|Crime|Family", rows(s, R.id.category_list));
        click(s, R.id.category_list, 3);
        assertEquals("Our Street", rows(s, R.id.series_list));
    }

    @Test
    public void anEpisodePlaysItsStreamThenNextPreviousAndTheEndMoveOn() throws Exception {
        SeriesActivity s = openSeries(XTREAM_URL);
        // Request count for the S01E01 stream, so the wait below proves the player actually
        // fetched it.
        int asked = XtreamServer.requestCount("/series/demo/demo/301101.mkv");
        SeriesPlayActivity p = play(s, 0, 0);
        assertEquals(String.format(HARBOUR, 1, 1, "Arrival"), text(p, R.id.txt_name));
        waitFor(() -> XtreamServer.requestCount("/series/demo/demo/301101.mkv") > asked);
        String url = "http://iptv.example/series/demo/demo/";
        // PlayerEventListener is an inner class of SeriesPlayActivity, built by reflection with
        // the activity as its outer instance so that STATE_ENDED can be delivered directly.
        Constructor<?> listener = Class.forName(SeriesPlayActivity.class.getName() + "$PlayerEventListener").getDeclaredConstructor(SeriesPlayActivity.class);
        listener.setAccessible(true);
        ((Player.Listener) listener.newInstance(p)).onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(url + "301102.mkv " + String.format(HARBOUR, 1, 2, "The Storm"), playing(p));
        // Next from the last episode wraps to the first, and previous from the first wraps to the
        // last.
        p.findViewById(R.id.btn_next).performClick();
        assertEquals(url + "301103.mkv " + String.format(HARBOUR, 1, 3, "Low Tide"), playing(p));
        p.findViewById(R.id.btn_next).performClick();
        assertEquals(url + "301101.mkv " + String.format(HARBOUR, 1, 1, "Arrival"), playing(p));
        p.findViewById(R.id.btn_previous).performClick();
        assertEquals(url + "301103.mkv " + String.format(HARBOUR, 1, 3, "Low Tide"), playing(p));
    }

    @Test
    public void aSeriesFoundBySearchAndMadeFavouriteInThePlayerIsListedUnderFavorites() {
        SeriesActivity s = openSeries(XTREAM_URL);
        click(s, R.id.category_list, 1);
        // Favorites is empty before any series is added.
        assertEquals("", rows(s, R.id.series_list));
        click(s, R.id.category_list, 0);
        ((EditText) s.findViewById(R.id.et_search)).setText("street");
        // The search "street" leaves Our Street at position 0.
        SeriesPlayActivity p = play(s, 0, 0);
        p.findViewById(R.id.btn_fav).performClick();
        waitFor(() -> p.getSupportFragmentManager().findFragmentByTag("fragment_favorite") != null);
        Dialog fav = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("fragment_favorite")).getDialog();
        fav.findViewById(R.id.ly_add_fav).performClick();
        fav.findViewById(R.id.btn_ok).performClick();
        back(p);
        // Two back presses are needed before the player finishes.
        back(p);
        assertTrue(p.isFinishing());
        // Robolectric does not deliver activity results on its own, so the player's result code is
        // handed to SeriesActivity for the started Intent.
        shadowOf(s).receiveResult(started, shadowOf(p).getResultCode(), null);
        // Leaves the episode view so that the category grid is shown again.
        back(s);
        click(s, R.id.category_list, 1);
        assertEquals("Our Street", rows(s, R.id.series_list));
    }

    @Test
    public void aPositionIsSavedAndOfferedAgainUnderItsOwnEpisode() {
        SeriesActivity s = openSeries(M3U_URL);
        // M3U series 0, episode 1 is S01 E02; previous then moves to E01.
        SeriesPlayActivity p = play(s, 0, 1);
        p.findViewById(R.id.btn_previous).performClick();
        assertEquals("http://iptv.example/series/demo/demo/302101.mp4", p.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // 400000 ms into E01, which is 6:40.
        at(p, 400000);
        // Moving on saves E01's position under series name + season + title, e.g. "Our Street" +
        // "1" + "Our Street S01 E01".
        p.findViewById(R.id.btn_next).performClick();
        List<PositionModel> saved = prefs.getSharedPreferenceEpisodePositionModels();
        assertEquals(1, saved.size());
        assertEquals("Our Street1Our Street S01 E01 400000", saved.get(0).getName() + " " + saved.get(0).getTime());
        // E02 has no saved position, so no resume offer appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PositionDlg);
        // 2650000 ms is 50 s before the 2700000 ms end; leaving E02 there adds no entry, so the
        // count stays 1.
        at(p, 2650000);
        p.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, prefs.getSharedPreferenceEpisodePositionModels().size());
        PositionDlg offer = (PositionDlg) ShadowDialog.getLatestDialog();
        // The offer shows E01's saved 400000 ms as 6:40, and accepting it seeks there.
        assertEquals("6:40", text(offer, R.id.txt_position));
        offer.findViewById(R.id.btn_ok).performClick();
        assertEquals(400000, p.player.getCurrentPosition());
    }

    /**
     * Overload of text for dialogs, which the Activity version cannot read.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecreatedEpisodePlayerPlaysOnAndTheSavedFavouriteNamesAreTheSeries() {
        SeriesActivity s = openSeries(XTREAM_URL);
        click(s, R.id.series_list, 0);
        waitFor(() -> s.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        click(s, R.id.series_list, 1);
        int asked = XtreamServer.requestCount("/series/demo/demo/301102.mkv");
        // recreate() rebuilds the player activity, so the stream must be requested a second time,
        // hence more than asked + 1.
        SeriesPlayActivity p = Robolectric.buildActivity(SeriesPlayActivity.class, shadowOf(s).getNextStartedActivity()).setup().recreate().get();
        assertEquals(String.format(HARBOUR, 1, 2, "The Storm"), text(p, R.id.txt_name));
        waitFor(() -> XtreamServer.requestCount("/series/demo/demo/301102.mkv") > asked + 1);

        p.findViewById(R.id.btn_fav).performClick();
        waitFor(() -> p.getSupportFragmentManager().findFragmentByTag("fragment_favorite") != null);
        Dialog fav = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("fragment_favorite")).getDialog();
        fav.findViewById(R.id.ly_add_fav).performClick();
        fav.findViewById(R.id.btn_ok).performClick();
        // The favourite is stored under the series name, not the episode title.
        assertEquals(Collections.singletonList("Harbour Lights"), prefs.getSharedPreferenceSeriesFavoriteNames());
    }

    @Test
    public void theTimeRunsOnAfterTheSeekBarIsReleased() {
        SeriesActivity s = openSeries(XTREAM_URL);
        PositionModel saved = new PositionModel();
        saved.setName(String.format(HARBOUR, 1, 1, "Arrival"));
        // A saved time for S01E01 makes the player offer to resume; the offer is cancelled below.
        saved.setTime(1000);
        prefs.setSharedPreferenceEpisodePosition(Collections.singletonList(saved));
        SeriesPlayActivity p = play(s, 0, 0);
        // while the player waits for the answer, it is given a stand-in movie, a stream that prepares
        ExoPlayer real = p.player;
        // The item is set on the real player, which must reach READY before the seek bar can be
        // dragged.
        real.setMediaItem(MediaItem.fromUri("http://iptv.example/movie/demo/demo/201.mp4"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> real.getPlaybackState() == Player.STATE_READY);

        // After the drag the position has moved past a fifth of MovieTest.LONG_ROAD_MS.
        MovieTest.drag(p.findViewById(R.id.seekBar));
        assertTrue(real.getCurrentPosition() > MovieTest.LONG_ROAD_MS / 5);
        p.findViewById(R.id.btn_play).performClick();
        // A seek made after the bar was released must show up in the start time once the main
        // looper has run for 1.5 s.
        real.seekTo(MovieTest.LONG_ROAD_MS / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("56:05", text(p, R.id.txt_start_time));
    }
}
