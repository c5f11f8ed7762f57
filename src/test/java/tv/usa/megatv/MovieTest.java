/*
 * Drives the movie screens end to end against stub Xtream and M3U sources. Each screen is built by
 * Robolectric from the intent the previous one started: home, MovieActivity, MovieDetailActivity,
 * then MoviePlayerActivity. Helpers idle the main looper before reading RecyclerView rows, because
 * view holders exist only after layout. State between screens travels through the shared prefs and
 * the stub's request counters. For the track dialogs, the activity's player field is swapped by
 * reflection for a proxy that reports made-up track groups.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.MovieActivity;
import tv.usa.megatv.activities.MovieDetailActivity;
import tv.usa.megatv.activities.MoviePlayerActivity;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.dialog.PositionDlg;
import tv.usa.megatv.models.PositionModel;
import tv.usa.megatv.stubs.XtreamServer;

public class MovieTest extends AppTestBase {
    /**
     * 1 h 52 min 10 s is 6,730 s, so 6,730,000 ms; this matches the "01:52:10" and "1:52:10" texts
     * asserted below.
     */
    static final int LONG_ROAD_MS = (1 * 3600 + 52 * 60 + 10) * 1000;

    MovieActivity openMovies(String url) {
        // Clicking the movies entry on home starts MovieActivity; the started intent is taken from
        // the shadow and used to build it.
        HomeActivity home = loadHome(url);
        home.findViewById(R.id.txt_movies).performClick();
        return Robolectric.buildActivity(MovieActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static View row(Activity activity, int list, int position) {
        // Idling runs pending layout; findViewHolderForAdapterPosition returns null for a row not
        // laid out, which would throw here.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The screen's category title (the category rows hold views with the same id). */
    static String title(MovieActivity movies) {
        // Only the direct children of the grid's parent are searched, so the txt_name views inside
        // category rows are skipped; null when none is found.
        ViewGroup screen = (ViewGroup) movies.findViewById(R.id.movie_list).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.txt_name) return ((TextView) screen.getChildAt(i)).getText().toString();
        }
        return null;
    }

    static int count(MovieActivity movies) {
        // The adapter's count, not the laid-out rows, so it reflects search filtering even for
        // rows off screen.
        return ((RecyclerView) movies.findViewById(R.id.movie_list)).getAdapter().getItemCount();
    }

    static MovieDetailActivity openDetail(MovieActivity movies, int position) {
        row(movies, R.id.movie_list, position).performClick();
        return Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(movies).getNextStartedActivity()).setup().get();
    }

    static Intent playIntent(MovieDetailActivity detail) {
        detail.findViewById(R.id.btn_play).performClick();
        // Null when the play button started nothing.
        return shadowOf(detail).getNextStartedActivity();
    }

    static MoviePlayerActivity play(Intent intent) {
        return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
    }

    static ExoPlayer player(MoviePlayerActivity activity) {
        return (ExoPlayer) ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    static void waitReady(MoviePlayerActivity activity) {
        // The player may still be null right after setup, so it is checked before its state is
        // read.
        waitFor(() -> player(activity) != null && player(activity).getPlaybackState() == Player.STATE_READY);
    }

    static void press(Activity activity, int key) {
        // Only ACTION_DOWN is sent; the screens under test react on key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void browseShowsCategoriesGridCountIndexAndSearch() {
        MovieActivity movies = openMovies(XTREAM_URL);
        List<String> names = Arrays.asList("All", "Favorites", "Drama", "Comedy", "Adult Movies");
        // The first two categories are fixed, All then Favorites, followed by the source's
        // categories in order.
        for (int i = 0; i < names.size(); i++) assertEquals(names.get(i), text(row(movies, R.id.category_list, i), R.id.txt_name));
        assertEquals("All", title(movies));
        assertEquals("4", text(movies, R.id.txt_count));
        View first = row(movies, R.id.movie_list, 0);
        assertEquals("The Long Road", text(first, R.id.txt_name));
        // INVISIBLE rather than GONE for a movie that is not a favourite, and the watched mark is
        // hidden when no position is saved.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.image_fav).getVisibility());
        assertFalse(first.findViewById(R.id.image_view).isShown());
        ImageView poster = first.findViewById(R.id.image_movie);
        // Posters load asynchronously over a default_bg placeholder, so the wait ends only on a
        // bitmap not created from that resource.
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) poster.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.default_bg);
        row(movies, R.id.movie_list, 2).requestFocus();
        // The index text is 1-based: focusing row 2 shows "3".
        assertEquals("3", text(movies, R.id.txt_num));

        row(movies, R.id.category_list, 2).performClick();
        assertEquals("Drama", title(movies));
        assertEquals("2", text(movies, R.id.txt_count));
        // Switching category resets the index to 1.
        assertEquals("1", text(movies, R.id.txt_num));
        movies.findViewById(R.id.btn_search).performClick();
        assertTrue(shown(movies, R.id.et_search));
        ((EditText) movies.findViewById(R.id.et_search)).setText("HARB");
        // The search is case-insensitive and limited to the current category: "HARB" finds "Quiet
        // Harbour" in Drama, while "party" finds nothing there.
        assertEquals(1, count(movies));
        assertEquals("Quiet Harbour", text(row(movies, R.id.movie_list, 0), R.id.txt_name));
        ((EditText) movies.findViewById(R.id.et_search)).setText("party");
        assertEquals(0, count(movies));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void aTileThatLosesFocusGetsItsTopMarginInPixels() {
        MovieActivity movies = openMovies(XTREAM_URL);
        View first = row(movies, R.id.movie_list, 0);
        // The tile is focused first so that moving focus to its neighbour runs the lost-focus
        // path; 20 is 10 scaled by xhdpi's density of 2.
        first.requestFocus();
        row(movies, R.id.movie_list, 1).requestFocus();
        assertEquals(20, ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).topMargin); // size_10sp at xhdpi
    }

    @Test
    public void lockedCategoryAsksThePinAndAllPlaysThePickedMovie() {
        // Hiding these categories must put the lock on row 4 only and cut All's count from 4 to 1.
        prefs.setSharedPreferenceInvisibleVodCategory(Arrays.asList("10", "12"));
        MovieActivity movies = openMovies(XTREAM_URL);
        assertEquals(View.VISIBLE, row(movies, R.id.category_list, 4).findViewById(R.id.image_lock).getVisibility());
        assertEquals(View.GONE, row(movies, R.id.category_list, 3).findViewById(R.id.image_lock).getVisibility());
        assertEquals("1", text(movies, R.id.txt_count));

        row(movies, R.id.category_list, 4).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDlg && pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_password)).setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        // A wrong PIN shows the pin_incorrect toast and keeps the All category.
        assertEquals(movies.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("All", title(movies));

        row(movies, R.id.category_list, 4).performClick();
        pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_password)).setText("0000");
        // The test expects "0000" to unlock the category and close the dialog.
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isShowing());
        assertEquals("Adult Movies", title(movies));
        assertEquals("After Midnight", text(row(movies, R.id.movie_list, 0), R.id.txt_name));

        // "All" leaves the locked movies out; the player must play the row that was picked there
        row(movies, R.id.category_list, 0).performClick();
        // Row 0 of the filtered All list is now "Office Party", so detail and player must resolve
        // the picked row rather than index the full list.
        MovieDetailActivity detail = openDetail(movies, 0);
        assertEquals("Office Party", text(detail, R.id.txt_name));
        MoviePlayerActivity player = play(playIntent(detail));
        assertEquals("Office Party", text(player, R.id.txt_name));
        assertEquals("http://iptv.example/movie/demo/demo/211.mp4", player(player).getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void detailsShowTheInfoTheTrailerAndPlay() {
        MovieActivity movies = openMovies(XTREAM_URL);
        MovieDetailActivity detail = openDetail(movies, 0);
        assertEquals("The Long Road", text(detail, R.id.txt_name));
        // The rating is compared within 0.01.
        assertEquals(3.8f, ((RatingBar) detail.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        // Genre, description and duration arrive with a later info request, so the test waits for
        // the genre before reading any of them.
        waitFor(() -> !text(detail, R.id.txt_genre).isEmpty());
        assertEquals("Two brothers cross the country to bury their father.", text(detail, R.id.txt_description));
        assertEquals("Drama", text(detail, R.id.txt_genre));
        // Hours are zero-padded here, unlike the player's "1:52:10".
        assertEquals("01:52:10", text(detail, R.id.txt_duration));
        // The backdrop is requested only after the info arrives.
        waitFor(() -> XtreamServer.requestCount("/images/backdrop_201") > 0);
        detail.findViewById(R.id.btn_trailer).performClick();
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("vnd.youtube:LongRoad2019", trailer.getDataString());

        Intent play = playIntent(detail);
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The movie_pos extra carries the picked row's position.
        assertEquals(0, play.getIntExtra("movie_pos", -1));

        MovieDetailActivity none = openDetail(movies, 1);
        waitFor(() -> !text(none, R.id.txt_genre).isEmpty());
        none.findViewById(R.id.btn_trailer).performClick();
        assertEquals("This movie does not have trailer", ShadowToast.getTextOfLatestToast());
        // Without a trailer only a toast appears and no activity is started.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void detailsLeftBeforeTheirInfoArrivesIgnoreIt() {
        MovieActivity movies = openMovies(XTREAM_URL);
        int asked = XtreamServer.requestCount("/player_api.php"), backdrops = XtreamServer.requestCount("/images/backdrop_201");
        row(movies, R.id.movie_list, 0).performClick();
        // Only create() is run, then the screen is left and destroyed before its info reply can be
        // handled.
        ActivityController<MovieDetailActivity> detail = Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(movies).getNextStartedActivity()).create();
        detail.get().onBackPressed();
        detail.destroy();
        // This proves the info request was made, so a late reply exists to be ignored.
        waitFor(() -> XtreamServer.requestCount("/player_api.php") > asked);
        // A fixed one-second window: the assertion shows only that no backdrop was requested
        // within it.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(backdrops, XtreamServer.requestCount("/images/backdrop_201"));
    }

    @Test
    public void playerPlaysAndItsControlsWorkAndTheEndPlaysTheNext() {
        MovieActivity movies = openMovies(XTREAM_URL);
        // Counters are read first so each stream can be shown to be requested exactly once per
        // play.
        int asked201 = XtreamServer.requestCount("/movie/demo/demo/201.mp4"), asked202 = XtreamServer.requestCount("/movie/demo/demo/202.mkv"),
                asked221 = XtreamServer.requestCount("/movie/demo/demo/221.mp4");
        MoviePlayerActivity activity = play(playIntent(openDetail(movies, 0)));
        assertEquals("The Long Road", text(activity, R.id.txt_name));
        assertEquals("http://iptv.example/movie/demo/demo/201.mp4", player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        waitReady(activity);
        assertEquals(asked201 + 1, XtreamServer.requestCount("/movie/demo/demo/201.mp4"));
        assertEquals(LONG_ROAD_MS, player(activity).getDuration());
        // The end time is "  / " followed by H:MM:SS.
        waitFor(() -> text(activity, R.id.txt_end_time).equals("  / 1:52:10"));

        // The play button toggles playWhenReady.
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(player(activity).getPlayWhenReady());
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(player(activity).getPlayWhenReady());
        long at = player(activity).getCurrentPosition();
        activity.findViewById(R.id.btn_forward).performClick();
        // Forward and rewind each move the position by 30,000 ms.
        assertEquals(at + 30000, player(activity).getCurrentPosition());
        activity.findViewById(R.id.btn_rewind).performClick();
        assertEquals(at, player(activity).getCurrentPosition());
        SeekBar bar = activity.findViewById(R.id.seekBar);
        bar.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One DPAD_RIGHT on the focused bar moves to 1/20 of the duration: 6,730,000 / 20 =
        // 336,500 ms, about 5:36.
        assertEquals(LONG_ROAD_MS / 20, player(activity).getCurrentPosition());

        // Next moves from row 0 to row 1. Two previous presses then reach row 0 and wrap to the
        // last row, row 3. Leaving The Long Road at 336,500 ms, past 5 minutes, saves its
        // position.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Quiet Harbour", text(activity, R.id.txt_name));
        waitReady(activity);
        assertEquals(asked202 + 1, XtreamServer.requestCount("/movie/demo/demo/202.mkv"));
        activity.findViewById(R.id.btn_previous).performClick();
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals("After Midnight", text(activity, R.id.txt_name));

        // the end of the last movie plays it again, the end of another plays the next one
        waitReady(activity);
        // Twenty presses of 1/20 reach the end; the last movie replays, so its stream is requested
        // twice.
        for (int i = 0; i < 20; i++) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> XtreamServer.requestCount("/movie/demo/demo/221.mp4") == asked221 + 2);
        assertEquals("After Midnight", text(activity, R.id.txt_name));
        // Next from the last row wraps to the first.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("The Long Road", text(activity, R.id.txt_name));
        Dialog ask = ShadowDialog.getLatestDialog(); // its 5:36 was saved on leaving it
        assertTrue(ask instanceof PositionDlg && ask.isShowing());
        ask.findViewById(R.id.btn_cancel).performClick();
        waitReady(activity);
        // Cancelling the resume dialog starts near the beginning instead of the saved 5:36.
        assertTrue(player(activity).getCurrentPosition() < 5000);
        bar.requestFocus();
        // Reaching the end of a movie that is not last must start the next row.
        for (int i = 0; i < 20; i++) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> text(activity, R.id.txt_name).equals("Quiet Harbour"));
    }

    @Test
    public void favouriteFromThePlayerIsListedUnderFavorites() {
        MovieActivity movies = openMovies(XTREAM_URL);
        MoviePlayerActivity activity = play(playIntent(openDetail(movies, 2)));
        activity.findViewById(R.id.btn_fav).performClick();
        // Idling lets the favourite DialogFragment commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog fav = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_favorite")).getDialog();
        fav.findViewById(R.id.btn_ok).performClick();
        // Favourites are stored by movie name.
        assertEquals(Arrays.asList("Office Party"), prefs.getSharedPreferenceMovieFavoriteNames());

        row(movies, R.id.category_list, 1).performClick();
        assertEquals("Favorites", title(movies));
        assertEquals("1", text(movies, R.id.txt_count));
        View row = row(movies, R.id.movie_list, 0);
        assertEquals("Office Party", text(row, R.id.txt_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_fav).getVisibility());
    }

    @Test
    public void resumeIsSavedPastFiveMinutesAndOfferedAgain() {
        MovieActivity movies = openMovies(XTREAM_URL);
        Intent intent = playIntent(openDetail(movies, 0));
        MoviePlayerActivity activity = play(intent);
        waitReady(activity);
        activity.findViewById(R.id.seekBar).requestFocus();
        // Ten presses of 1/20 reach half: 3,365,000 ms, that is 56:05.
        for (int i = 0; i < 10; i++) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The first BACK must not finish the player; the second finishes it and saves the
        // position.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        List<PositionModel> saved = prefs.getSharedPreferencePositionModel();
        assertEquals(1, saved.size());
        assertEquals("The Long Road", saved.get(0).getName());
        long time = saved.get(0).getTime();
        // The saved time may exceed half by under a second of playback after the seek.
        assertTrue(time >= LONG_ROAD_MS / 2 && time < LONG_ROAD_MS / 2 + 1000);

        MoviePlayerActivity again = play(intent);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PositionDlg && ask.isShowing());
        // 3,365,000 ms is shown as minutes and seconds, "56:05", with no hour part.
        assertEquals("56:05", text(ask.findViewById(android.R.id.content), R.id.txt_position));
        assertEquals("Resume", ((TextView) ask.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals("Cancel", ((TextView) ask.findViewById(R.id.btn_cancel)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        // Resume seeks to exactly the saved time.
        assertEquals(time, player(again).getCurrentPosition());

        // under 5 minutes nothing is saved; the watched mark follows the saved positions on reused rows
        MoviePlayerActivity other = play(playIntent(openDetail(movies, 1)));
        // This movie is left within its first seconds, under 5 minutes, so the saved list stays at
        // one entry.
        waitReady(other);
        press(other, KeyEvent.KEYCODE_BACK);
        press(other, KeyEvent.KEYCODE_BACK);
        assertEquals(1, prefs.getSharedPreferencePositionModel().size());
        row(movies, R.id.category_list, 0).performClick();
        // Row 0 of All is The Long Road, which has a saved position, so its watched mark shows.
        assertTrue(row(movies, R.id.movie_list, 0).findViewById(R.id.image_view).isShown());
        row(movies, R.id.category_list, 3).performClick();
        RecyclerView grid = movies.findViewById(R.id.movie_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Every laid-out child is checked, since these rows reuse view holders that showed the
        // mark in All.
        for (int i = 0; i < grid.getChildCount(); i++) assertFalse(grid.getChildAt(i).findViewById(R.id.image_view).isShown());
    }

    @Test
    public void m3uPlaylistMoviesPlayTheirEntryUrl() {
        MovieActivity movies = openMovies(M3U_URL);
        // The M3U source yields three categories, All and Favorites among them, and two movies in
        // All.
        assertEquals(3, ((RecyclerView) movies.findViewById(R.id.category_list)).getAdapter().getItemCount());
        assertEquals("2", text(movies, R.id.txt_count));
        int asked = XtreamServer.requestCount("/movie/demo/demo/211.mp4");
        MoviePlayerActivity activity = play(playIntent(openDetail(movies, 1)));
        assertEquals("Office Party", text(activity, R.id.txt_name));
        assertEquals("http://iptv.example/movie/demo/demo/211.mp4", player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        waitReady(activity);
        assertEquals(asked + 1, XtreamServer.requestCount("/movie/demo/demo/211.mp4"));
    }

    /** A finger drags the bar from a quarter to a third of its length and lets go. */
    static void drag(SeekBar bar) {
        // Touches at the vertical middle, with event times of 0, 10 and 20 ms.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 3f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 3f, y, 0));
    }

    @Test
    public void aRecreatedPlayerPlaysOnAndTheTimeRunsOnAfterTheSeekBarIsReleased() {
        MovieActivity movies = openMovies(XTREAM_URL);
        ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, playIntent(openDetail(movies, 0))).setup();
        // recreate() destroys and rebuilds the activity; the same movie must come back and reach
        // READY.
        MoviePlayerActivity activity = controller.recreate().get();
        assertEquals("The Long Road", text(activity, R.id.txt_name));
        waitReady(activity);

        drag(activity.findViewById(R.id.seekBar));
        // A third of the length is about 2,243,333 ms, safely above the one-fifth bound of
        // 1,346,000.
        assertTrue(player(activity).getCurrentPosition() > LONG_ROAD_MS / 5);
        // The player is paused, moved to half, and time advanced 1.5 s so the label's periodic
        // update can run. "56:05" shows that updates resumed after the bar was released.
        activity.findViewById(R.id.btn_play).performClick();
        player(activity).seekTo(LONG_ROAD_MS / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("56:05", text(activity, R.id.txt_start_time));
    }

    /** A group of tracks of one type and language, one per label; a label starting with "!" is an unsupported track. */
    static Tracks.Group group(String mimeType, String language, String... labels) {
        Format[] formats = new Format[labels.length];
        int[] support = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // The "!" is stripped from the label and only sets the support flag below.
            formats[i] = new Format.Builder().setSampleMimeType(mimeType).setLanguage(language).setLabel(labels[i].replace("!", "")).build();
            support[i] = labels[i].startsWith("!") ? C.FORMAT_UNSUPPORTED_TYPE : C.FORMAT_HANDLED;
        }
        // Adaptive support is off and no track starts out selected.
        return new Tracks.Group(new TrackGroup(formats), false, support, new boolean[labels.length]);
    }

    /** The running player, as the app sees it, reporting these track groups. */
    static ExoPlayer reporting(ExoPlayer real, Tracks.Group... groups) {
        // The proxy implements only the ExoPlayer interface; every call except getCurrentTracks
        // goes to the real player.
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class}, (o, m, args) ->
                m.getName().equals("getCurrentTracks") ? new Tracks(Arrays.asList(groups)) : m.invoke(real, args));
    }

    static Dialog trackDialog(FragmentManager fm, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /** The dialog's rows: the name, " off" when disabled, " *" when checked. */
    static String trackRows(Dialog dialog) {
        // The track dialogs reuse the category_list id for their list.
        RecyclerView list = dialog.findViewById(R.id.category_list);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RadioButton button = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_check);
            // Builds, for example, "Auto *|English Stereo|English Surround|German Surround off".
            rows.append(i == 0 ? "" : "|").append(button.getText()).append(button.isEnabled() ? "" : " off").append(button.isChecked() ? " *" : "");
        }
        return rows.toString();
    }

    /** The remote moves to a dialog row and presses center. */
    static void pick(Dialog dialog, int position) {
        View row = ((RecyclerView) dialog.findViewById(R.id.category_list)).findViewHolderForAdapterPosition(position).itemView;
        row.requestFocus();
        // Both down and up of center are sent, like a remote press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    static List<Integer> picked(ExoPlayer player, Tracks.Group group) {
        // Overrides are keyed by the media TrackGroup; with no override, get returns null and this
        // throws.
        return player.getTrackSelectionParameters().overrides.get(group.getMediaTrackGroup()).trackIndices;
    }

    @Test
    public void theTrackDialogsPickTheTrackOfTheRowInGroupsOfSeveralTracks() throws Exception {
        MovieActivity movies = openMovies(XTREAM_URL);
        MoviePlayerActivity activity = play(playIntent(openDetail(movies, 0)));
        waitReady(activity);
        Tracks.Group audio = group("audio/mp4a-latm", "en", "Stereo", "Surround"), other = group("audio/ac3", "de", "!Surround");
        Tracks.Group text = group("text/vtt", "en", "Full", "SDH");
        // The activity's private player field is replaced so its dialogs read the proxy's tracks.
        Field field = MoviePlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        field.set(activity, reporting(player(activity), audio, other, text));

        activity.findViewById(R.id.btn_audio).performClick();
        Dialog dialog = trackDialog(activity.getSupportFragmentManager(), "fragment_subtrack");
        // Languages show as English and German names, Auto comes first and is checked, and the
        // unsupported track's row is disabled.
        assertEquals("Auto *|English Stereo|English Surround|German Surround off", trackRows(dialog));
        // Picking the disabled row leaves the checked row unchanged.
        pick(dialog, 3);
        assertEquals("Auto *|English Stereo|English Surround|German Surround off", trackRows(dialog));
        pick(dialog, 1);
        assertEquals("Auto|English Stereo *|English Surround|German Surround off", trackRows(dialog));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Row 1 is the first track after Auto, so the override selects index 0 of the audio group.
        assertEquals(Arrays.asList(0), picked(player(activity), audio));

        activity.findViewById(R.id.btn_subtitle).performClick();
        // The subtitle dialog's tag uses a capital S, unlike the audio dialog's.
        dialog = trackDialog(activity.getSupportFragmentManager(), "fragment_Subtitle");
        assertEquals("Auto *|English Full|English SDH", trackRows(dialog));
        pick(dialog, 2);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Row 2 is SDH, index 1 of the text group.
        assertEquals(Arrays.asList(1), picked(player(activity), text));

        // in a list longer than the dialog, the row of a disabled track that is reused for "Auto" is enabled again
        field.set(activity, reporting(player(activity), group("audio/ac3", "de", "!1", "!2", "!3", "!4", "!5", "!6", "!7", "!8", "!9", "!10", "!11", "!12")));
        activity.findViewById(R.id.btn_audio).performClick();
        RecyclerView list = trackDialog(activity.getSupportFragmentManager(), "fragment_subtrack").findViewById(R.id.category_list);
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.isEnabled());
    }
}
