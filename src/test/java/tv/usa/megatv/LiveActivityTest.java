/*
 * Drives LiveActivity, the channel screen, on a playlist loaded through loadHome, and checks it
 * through views, toasts, preferences and how often XtreamServer was asked for each path. open and
 * start build the activity for a category position and wait until its first stream is requested.
 * press sends a key down and up and then idles; idle(ms) moves the looper clock in 100 ms steps,
 * while settle runs due work in real time without moving the clock. Each News programme lasts one
 * hour and NEWS[k % 4] airs in hour k since the epoch, so slot, at and fullEpg rebuild what the
 * rows should show for the current hour.
 */
package tv.usa.megatv;

import static android.view.KeyEvent.*;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.LiveActivity;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.player.ExtendExoplayerFragment;
import tv.usa.megatv.stubs.XtreamServer;

public class LiveActivityTest extends AppTestBase {
    /** The stand-in's News programmes, one per hour from the epoch. */
    static final String[] NEWS = {"Morning Headlines", "Weather Watch", "Interview Hour", "Markets Today"};
    /**
     * Set by open or loadHome in each test; start uses it as the intent's context, so it must be
     * set first.
     */
    HomeActivity home;

    /** Loads the playlist as getDataLoading does, then opens a category as LiveCategoryFragment does. */
    LiveActivity open(String url, int categoryPos, String firstStream) {
        // Set before the load so the screens use the same playlist name that the tests later pass
        // to GetRealmModels.
        prefs.setSharedPreferenceCurrentPlaylistName(url.contains("username") ? "Demo Xtream" : "Demo M3U");
        home = loadHome(url);
        return start(categoryPos, firstStream);
    }

    LiveActivity start(int categoryPos, String firstStream) {
        // channel_pos 0 opens the category on its first row.
        Intent intent = new Intent(home, LiveActivity.class).putExtra("category_pos", categoryPos).putExtra("channel_pos", 0);
        LiveActivity[] live = new LiveActivity[1];
        Runnable launch = () -> live[0] = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // With a stream path, the build is wrapped in plays, so start returns only once the server
        // was asked for that stream; null skips the wait for categories with nothing to play.
        if (firstStream == null) launch.run(); else plays(firstStream, launch);
        return live[0];
    }

    /** News: World News 24 (101, three archive days), City Report (102), Business Daily (103). */
    LiveActivity news() {
        return open(XTREAM_URL, 2, ts(101));
    }

    static String ts(int streamId) {
        return "/live/demo/demo/" + streamId + ".ts";
    }

    static int asked(String path) {
        return XtreamServer.requestCount(path);
    }

    /** Runs the action and waits until the stand-in is asked for the stream. */
    static void plays(String path, Runnable action) {
        // The count is taken before the action, so a request for the same stream made earlier in
        // the test cannot end the wait.
        int before = asked(path);
        action.run();
        waitFor(() -> asked(path) > before);
    }

    static void press(Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, keyCode));
        // Sends a full press, down then up, and then runs what the keys posted.
        a.dispatchKeyEvent(new KeyEvent(ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long ms) {
        // Steps of 100 ms let timers due inside the span fire in order; ms is rounded up to a
        // multiple of 100, e.g. 150 gives two steps.
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs what is due on the main looper for half a second of real time, the clock standing still. */
    static void settle() {
        // 25 passes of 20 ms, about half a second of real time, let background replies reach the
        // looper without firing delayed timers.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static VerticalGridView list(Activity a) {
        return a.findViewById(R.id.channel_list);
    }

    static View row(RecyclerView list, int pos) {
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The info / catch-up bar (list rows hold views with the same ids). */
    static View bar(Activity a) {
        return a.findViewById(R.id.bottom_lay);
    }

    static int drawable(View v) {
        // Gives the resource id a drawable was created from, so icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static Dialog dialog(FragmentManager fm, String tag) {
        // A dialog fragment shown with commit is not found by tag until pending transactions run,
        // hence the call first.
        fm.executePendingTransactions();
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /** Runs the pending player change; the player lives until the main looper idles (the stand-in's bytes fail). */
    static ExtendExoplayerFragment player(LiveActivity live) {
        live.getSupportFragmentManager().executePendingTransactions();
        return (ExtendExoplayerFragment) live.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static long slot() {
        // Whole hours since the epoch; e.g. 7 200 000 ms gives slot 2.
        return System.currentTimeMillis() / 3600000;
    }

    /** A slot's start on this device's clock. */
    static String at(String format, long slot) {
        // Formats in the default time zone, so expected texts follow the zone of the machine
        // running the tests.
        return new SimpleDateFormat(format).format(new Date(slot * 3600000));
    }

    static void assertNowProgress(View root) {
        // Expected progress is the percent of the current hour gone: ms past the hour divided by
        // 36 000; e.g. 30 minutes in gives 1 800 000 / 36 000 = 50, within 1.
        assertEquals(System.currentTimeMillis() % 3600000 / 36000, ((SeekBar) root.findViewById(R.id.seekBar)).getProgress(), 1);
    }

    @Test
    public void playsTheFocusedRowAndShowsTheInfoBarOnTheSecondClick() {
        LiveActivity live = news();
        View bar = bar(live);
        // Focusing row 1 loads its short EPG; the first click plays the channel with the bar
        // hidden, the second hides the list and shows the bar.
        View row = row(list(live), 1);
        row.requestFocus();
        waitFor(() -> text(row, R.id.txt_program).length() > 0);
        plays(ts(102), row::performClick);
        assertFalse(shown(live, R.id.bottom_lay));
        row.performClick();
        assertFalse(shown(live, R.id.channel_view));
        assertTrue(shown(live, R.id.bottom_lay));
        assertEquals("City Report", text(bar, R.id.txt_channel_name));
        // txt_num shows the channel's number, 2 for the second News row.
        assertEquals("2", text(bar, R.id.txt_num));
        // The programme is NEWS[slot % 4] and its start is the top of the current hour.
        assertEquals(NEWS[(int) (slot() % 4)], text(bar, R.id.txt_program));
        assertEquals(at("hh:mm a", slot()), text(bar, R.id.txt_time));
        assertNowProgress(bar);
        assertEquals(R.drawable.ic_fav_border, drawable(bar.findViewById(R.id.btn_fav)));
        ImageView logo = bar.findViewById(R.id.image_logo);
        waitFor(() -> logo.getDrawable() != null);
        // Once loaded, the logo's drawable must not be the launcher icon.
        assertTrue(drawable(logo) != R.mipmap.ic_launcher);
    }

    @Test
    public void keysPageZapJumpByNumberUpToTheLastAndGoBackInStages() {
        prefs.setSharedPreferenceCurrentPlaylistName("Demo Xtream");
        home = loadHome(XTREAM_URL);
        Realm.getInstance(new RealmConfiguration.Builder().name("IboTV.realm").build()).executeTransaction(r -> {
            // Stream ids are 894 + n, so number 24 is stream 918 and the last, number 26, is
            // stream 920.
            for (int n = 7; n <= 26; n++) { // News grows to 23 rows, numbers 7..26 after the three
                EPGChannel c = new EPGChannel();
                c.setNum("" + n);
                c.setName("Extra " + n);
                c.setStream_id("" + (894 + n));
                c.setCategory_id("1");
                r.insertOrUpdate(c);
            }
        });
        LiveActivity live = start(2, ts(101));
        View bar = bar(live);
        VerticalGridView list = list(live);
        // Pairs of key and expected selected row: RIGHT pages down 15 rows to 15, then stops at
        // the last row 22; LEFT pages up 15 to 7, then stops at 0.
        int[] pages = {KEYCODE_DPAD_RIGHT, 15, KEYCODE_DPAD_RIGHT, 22, KEYCODE_DPAD_LEFT, 7, KEYCODE_DPAD_LEFT, 0};
        for (int k = 0; k < pages.length; k += 2) {
            press(live, pages[k]);
            assertEquals(pages[k + 1], list.getSelectedPosition());
        }
        press(live, KEYCODE_DPAD_CENTER);
        assertTrue(shown(live, R.id.bottom_lay));
        press(live, KEYCODE_BACK);
        assertFalse(shown(live, R.id.bottom_lay));
        // UP plays the next row and DOWN the previous one; DOWN on row 0 wraps to the last row,
        // Extra 26 (stream 920).
        plays(ts(102), () -> press(live, KEYCODE_DPAD_UP));
        assertEquals("City Report", text(bar, R.id.txt_channel_name));
        plays(ts(101), () -> press(live, KEYCODE_DPAD_DOWN));
        plays(ts(920), () -> press(live, KEYCODE_DPAD_DOWN));
        assertEquals("Extra 26", text(bar, R.id.txt_channel_name));
        press(live, KEYCODE_BACK);

        View screen = list.getRootView();
        // Digits build a number in txt_number; after 2 s without a key that channel plays, 24
        // being stream 918, and the box hides.
        press(live, KEYCODE_2);
        press(live, KEYCODE_4);
        assertEquals("24", text(screen, R.id.txt_number));
        plays(ts(918), () -> idle(2000));
        assertFalse(shown(live, R.id.txt_number));
        press(live, KEYCODE_2);
        press(live, KEYCODE_6); // the last channel
        plays(ts(920), () -> idle(2000));
        press(live, KEYCODE_5); // Goal TV, in Sports
        idle(2000);
        assertEquals("No Channel", ShadowToast.getTextOfLatestToast());
        press(live, KEYCODE_3);
        // A number past the last channel empties the box at once.
        press(live, KEYCODE_0); // 30: beyond the 26 channels
        assertEquals("", text(screen, R.id.txt_number));

        // BACK goes back in stages: first it shows the channel list, selected on the playing row
        // 22, then a second BACK finishes the activity.
        press(live, KEYCODE_BACK);
        assertTrue(shown(live, R.id.channel_view));
        assertEquals(22, list.getSelectedPosition());
        assertFalse(live.isFinishing());
        press(live, KEYCODE_BACK);
        assertTrue(live.isFinishing());
    }

    @Test
    public void shortEpgOfTheFocusedRowIn24HourFormat() {
        prefs.setSharedPreferenceTimeFormat(1);
        // Time format 1 is set before the screen is built, so the row's time reads in 24-hour
        // form.
        View row = row(list(news()), 0);
        waitFor(() -> text(row, R.id.txt_program).length() > 0);
        assertEquals(NEWS[(int) (slot() % 4)], text(row, R.id.txt_program));
        assertEquals(at("HH:mm", slot()), text(row, R.id.txt_time));
        assertNowProgress(row);
    }

    @Test
    public void playedChannelsAreRecentlyWatchedExceptAdultOnes() {
        prefs.setSharedPreferenceCurrentPlaylistName("Demo Xtream");
        home = loadHome(XTREAM_URL);
        // Category position 0 is Recently Watched; it starts empty, and MENU is pressed on the
        // empty list.
        LiveActivity none = start(0, null); // nothing watched yet
        assertEquals(0, list(none).getAdapter().getItemCount());
        press(none, KEYCODE_MENU);
        start(2, ts(101));
        // Category position 4 holds stream 121; after playing it and 101, only World News 24 is
        // listed as recent.
        start(4, ts(121));
        LiveActivity recent = start(0, ts(101));
        assertEquals("Recently Watched", text(list(recent).getRootView(), R.id.txt_category_name));
        assertEquals(1, list(recent).getAdapter().getItemCount());
        assertEquals("World News 24", text(row(list(recent), 0), R.id.txt_name));
        // The stored id is the text "worldnews.example", not the stream id 101.
        assertEquals("worldnews.example", GetRealmModels.getAllRecentWatchList(recent, "Demo Xtream").get(0).getId());
    }

    /** M3U categories don't reach their channels yet (see the report); the Favorites list does. */
    @Test
    public void anM3uChannelPlaysItsOwnUrl() {
        prefs.setSharedPreferenceCurrentPlaylistName("Demo M3U");
        home = loadHome(M3U_URL);
        // Category position 1 is Favorites; marking stream 103 puts Business Daily on its first
        // row.
        GetRealmModels.setFavChannel(home, "103", true);
        assertEquals("Business Daily", text(row(list(start(1, ts(103))), 0), R.id.txt_name));
    }

    @Test
    public void searchFiltersTheCategoryByNameAndPlaysThePick() {
        LiveActivity live = news();
        // UP on the top row must leave the search box focusable before it is clicked.
        press(live, KEYCODE_DPAD_UP);
        assertTrue(live.findViewById(R.id.txt_search).isFocusable());
        click(list(live).getRootView(), R.id.txt_search);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText field = search.findViewById(R.id.et_search);
        ListView found = search.findViewById(R.id.search_list);
        // "O" matches World News 24 and City Report by their lower-case o, so matching ignores
        // case; "daily" leaves only Business Daily.
        field.setText("O");
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("City Report", ((EPGChannel) found.getAdapter().getItem(1)).getName());
        field.setText("daily");
        assertEquals(1, found.getAdapter().getCount());
        // Picking the result plays stream 103, closes the dialog and selects row 2 in the list.
        plays(ts(103), () -> found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0));
        assertFalse(search.isShowing());
        assertEquals(2, list(live).getSelectedPosition());
    }

    @Test
    public void favouriteIsAddedAndRemovedFromTheInfoBar() {
        LiveActivity live = news();
        row(list(live), 0).performClick();
        // The favourite button asks for confirmation in fragment_favorite; OK adds the channel and
        // fills the heart icon.
        click(bar(live), R.id.btn_fav);
        click(dialog(live.getSupportFragmentManager(), "fragment_favorite").getWindow().getDecorView(), R.id.btn_ok);
        assertEquals("This channel is added to Favorite.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav, drawable(bar(live).findViewById(R.id.btn_fav)));

        // Favorites now lists World News 24 with its mark; removing it there leaves the category
        // empty, built without a stream wait.
        LiveActivity favorites = start(1, ts(101));
        View row = row(list(favorites), 0);
        assertEquals("World News 24", text(row, R.id.txt_name));
        assertTrue(row.findViewById(R.id.image_fav).isShown());
        row.performClick();
        assertEquals(R.drawable.ic_fav, drawable(bar(favorites).findViewById(R.id.btn_fav)));
        click(bar(favorites), R.id.btn_fav);
        click(dialog(favorites.getSupportFragmentManager(), "fragment_favorite").getWindow().getDecorView(), R.id.btn_ok);
        assertEquals("This channel is removed from Favorite.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(start(1, null)).getAdapter().getItemCount());
    }

    /** Opens the full EPG from the info bar of the playing News channel. */
    static VerticalGridView openEpg(LiveActivity live) {
        row(list(live), 0).performClick();
        click(bar(live), R.id.btn_epg);
        // The catch-up list lives in the fragment_alert dialog; the wait covers the EPG reply.
        VerticalGridView list = dialog(live.getSupportFragmentManager(), "fragment_alert").findViewById(R.id.catch_up_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The stand-in's full EPG (24 h back, 12 h on) as rows read: a date header per day, "start - end title". */
    static List<String> fullEpg(List<Long> slots) {
        List<String> rows = new ArrayList<>();
        // Hours from 24 before the current one to 12 after give 37 programmes; a date header
        // precedes the first and each change of day, with -1 in slots so both lists index the same
        // rows.
        for (long k = slot() - 24; k <= slot() + 12; k++) {
            if (k == slot() - 24 || !at("yyyy-MM-dd", k).equals(at("yyyy-MM-dd", k - 1))) {
                rows.add(at("yyyy-MM-dd", k));
                slots.add(-1L);
            }
            // E.g. "09:00 AM - 10:00 AM Weather Watch" for hour 9 of a slot with k % 4 = 1.
            rows.add(at("hh:mm a", k) + " - " + at("hh:mm a", k + 1) + " " + NEWS[(int) (k % 4)]);
            slots.add(k);
        }
        return rows;
    }

    @Test
    public void catchUpListsTheFullEpgUnderDateHeaders() {
        VerticalGridView list = openEpg(news());
        List<Long> slots = new ArrayList<>();
        List<String> expected = fullEpg(slots);
        // The selected row is the programme airing now, found by its slot.
        assertEquals(slots.indexOf(slot()), list.getSelectedPosition());
        View now = row(list, list.getSelectedPosition());
        assertTrue(now.isSelected());
        list.setSelectedPosition(list.getSelectedPosition() - 1);
        assertTrue(row(list, list.getSelectedPosition()).isSelected());
        assertFalse(now.isSelected());
        List<String> shown = new ArrayList<>();
        // Each row is scrolled into view before reading, since the grid binds only visible rows; a
        // header's time view is hidden, so only its date text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            View row = row(list, i);
            shown.add((row.findViewById(R.id.txt_time).isShown() ? text(row, R.id.txt_time) + " " : "") + text(row, R.id.txt_program));
        }
        assertEquals(expected, shown);
    }

    /** A programme's catch-up path: its length in minutes and its start on the server's clock (server.json). */
    static String timeshift(long slot) {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
        // The start is formatted in the zone set here, not the device's, so it can differ from the
        // times the rows show.
        server.setTimeZone(TimeZone.getTimeZone("Asia/Kathmandu"));
        return "/timeshift/demo/demo/60/" + server.format(new Date(slot * 3600000)) + "/101.ts";
    }

    @Test
    public void anArchivedProgrammePlaysItsCatchUpWithItsControls() {
        LiveActivity live = news();
        View bar = bar(live);
        VerticalGridView list = openEpg(live);
        List<Long> slots = new ArrayList<>();
        fullEpg(slots);
        // The programme airing now only shows a toast when clicked, unlike the older one picked
        // below.
        row(list, list.getSelectedPosition()).performClick();
        assertEquals("This program can not be play.", ShadowToast.getTextOfLatestToast());
        // Three hours back is inside the archive days of stream 101.
        int p = slots.indexOf(slot() - 3);
        if (slots.get(p + 1) == -1) p = slots.indexOf(slot() - 4); // no date header before the next one
        String first = timeshift(slots.get(p)), next = timeshift(slots.get(p) + 1);
        int before = asked(first);
        list.scrollToPosition(p);
        row(list, p).performClick();
        ExtendExoplayerFragment f = player(live);
        // The player's media item is the catch-up URL on the same host, not the live stream.
        assertEquals("http://iptv.example" + first, f.player.getCurrentMediaItem().localConfiguration.uri.toString());
        click(bar, R.id.btn_play);
        assertFalse(f.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, drawable(bar.findViewById(R.id.btn_play)));
        click(bar, R.id.btn_play);
        assertTrue(f.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, drawable(bar.findViewById(R.id.btn_play)));
        // Each rewind steps back 60 s: from 90 000 ms to 30 000, then down to 1 rather than below
        // it.
        f.player.seekTo(90000);
        click(bar, R.id.btn_rewind);
        assertEquals(30000, f.player.getCurrentPosition());
        click(bar, R.id.btn_rewind);
        assertEquals(1, f.player.getCurrentPosition());
        assertTrue(bar.findViewById(R.id.seekBar).isFocusable());
        waitFor(() -> asked(first) > before);
        // Next and previous play the recordings of the neighbouring hours.
        plays(next, () -> click(bar, R.id.btn_next));
        plays(first, () -> click(bar, R.id.btn_previous));
        // The first BACK hides the bar; the second leaves catch-up and plays the live stream
        // again, and the seek bar is no longer focusable.
        press(live, KEYCODE_BACK);
        assertFalse(shown(live, R.id.bottom_lay));
        plays(ts(101), () -> press(live, KEYCODE_BACK));
        assertTrue(shown(live, R.id.txt_live));
        assertFalse(bar.findViewById(R.id.seekBar).isFocusable());
    }

    /** Starts a catch-up three or four hours back, as the test above does. */
    static void playCatchUp(LiveActivity live) {
        VerticalGridView list = openEpg(live);
        List<Long> slots = new ArrayList<>();
        fullEpg(slots);
        int p = slots.indexOf(slot() - 3);
        if (slots.get(p + 1) == -1) p = slots.indexOf(slot() - 4); // no date header before the next one
        list.scrollToPosition(p);
        row(list, p).performClick();
    }

    @Test
    public void theCatchUpProgressFollowsTheSeekBarAndStopsForALiveChannel() {
        LiveActivity live = news();
        View bar = bar(live);
        SeekBar seekBar = bar.findViewById(R.id.seekBar);
        playCatchUp(live);
        player(live);
        seekBar.onKeyDown(KEYCODE_DPAD_RIGHT, new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_RIGHT)); // the focused bar takes the D-pad
        assertTrue(seekBar.getProgress() > 0);
        // 1.5 s of looper time is enough for the next progress update, which the assertion below
        // relies on.
        idle(1500);
        assertEquals(0, seekBar.getProgress()); // updated again: the stand-in's recording has no length
        click(bar, R.id.btn_play); // its player is gone (the stand-in's bytes fail)
        press(live, KEYCODE_MEDIA_PLAY_PAUSE);

        click(bar, R.id.btn_next);
        player(live);
        // A drag: start tracking, a user change to 50, stop tracking; the bar keeps 50 until the
        // next update.
        live.onStartTrackingTouch(seekBar); // a drag
        live.onProgressChanged(seekBar, 50, true);
        live.onStopTrackingTouch(seekBar);
        assertEquals(50, seekBar.getProgress());
        idle(1500);
        assertEquals(0, seekBar.getProgress());

        // Typing 2 tunes City Report after 2 s; the bar shown afterwards must carry the live
        // programme of the current hour and its progress.
        press(live, KEYCODE_2);
        plays(ts(102), () -> idle(2000));
        idle(6000);
        press(live, KEYCODE_DPAD_CENTER);
        idle(2000);
        assertEquals("City Report", text(bar, R.id.txt_channel_name));
        assertEquals(NEWS[(int) (slot() % 4)], text(bar, R.id.txt_program));
        assertEquals(at("hh:mm a", slot()), text(bar, R.id.txt_time));
        assertNowProgress(bar);
    }

    @Test
    public void closingTheCatchUpListBeforeItsReplyLeavesTheScreenRunning() {
        prefs.setSharedPreferenceCurrentPlaylistName("Demo Xtream");
        home = loadHome(XTREAM_URL);
        Realm.getInstance(new RealmConfiguration.Builder().name("IboTV.realm").build()).executeTransaction(r -> {
            EPGChannel c = new EPGChannel();
            c.setNum("7");
            c.setName("No Guide");
            c.setStream_id("901"); // unknown to the stand-in: an empty EPG
            c.setCategory_id("1");
            r.insertOrUpdate(c);
        });
        LiveActivity live = start(2, ts(101));
        // Row 3 is the added channel without a guide; MENU opens its catch-up dialog, which is
        // dismissed before the EPG reply.
        row(list(live), 3).requestFocus();
        FragmentManager fm = live.getSupportFragmentManager();
        int before = asked("/player_api.php");
        live.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_MENU));
        fm.executePendingTransactions();
        ((DialogFragment) fm.findFragmentByTag("fragment_alert")).dismiss(); // closed before the reply
        fm.executePendingTransactions();
        // Waits until the request has reached the server, then settle lets its reply be handled
        // with the dialog gone; the activity must keep running.
        waitFor(() -> asked("/player_api.php") > before);
        settle();
        assertFalse(live.isFinishing());
    }

    @Test
    public void trackDialogsSayWhenThePlayerHasNoneAndTheAspectChoiceApplies() {
        LiveActivity live = news();
        View bar = bar(live);
        row(list(live), 0).performClick();
        live.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_UP));
        ExtendExoplayerFragment f = player(live);
        // The player here has no audio or subtitle tracks, so each button only shows a toast.
        click(bar, R.id.btn_audio);
        assertEquals("No Audio", ShadowToast.getTextOfLatestToast());
        click(bar, R.id.btn_subtitle);
        assertEquals("No Subtitle", ShadowToast.getTextOfLatestToast());

        StyledPlayerView view = f.getView().findViewById(R.id.player_view);
        // Triples: the image expected to show select_on when the dialog opens, the option to
        // click, and the resize mode expected after OK.
        int[] choices = {R.id.image_select, R.id.ly_fit, AspectRatioFrameLayout.RESIZE_MODE_FIT, R.id.image_select_2, R.id.ly_full, AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int c = 0; c < choices.length; c += 3) {
            click(bar, R.id.btn_ratio);
            View aspect = dialog(f.getChildFragmentManager(), "fragment_aspect").getWindow().getDecorView();
            assertEquals(R.drawable.select_on, drawable(aspect.findViewById(choices[c])));
            click(aspect, choices[c + 1]);
            click(aspect, R.id.btn_ok);
            assertEquals(choices[c + 2], view.getResizeMode());
            f.getChildFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void aPlayerErrorShowsReconnectingAndRetriesTenTimesTenSecondsApart() {
        View screen = player(news()).getView();
        int first = asked(ts(101));
        // For each of ten retries: the reconnect box shows, no new request comes in the first 9.5
        // s, and one comes in the next 0.5 s.
        for (int retry = 1; retry <= 10; retry++) {
            waitFor(() -> screen.findViewById(R.id.def_lay).isShown());
            assertEquals("Reconnecting...", text(screen, R.id.txt_reconnecting));
            idle(9500);
            assertEquals(first + retry - 1, asked(ts(101)));
            plays(ts(101), () -> idle(500));
        }
        // After the tenth retry the box stays without its text, and 20 s more bring no further
        // request.
        waitFor(() -> screen.findViewById(R.id.def_lay).isShown() && !screen.findViewById(R.id.txt_reconnecting).isShown());
        idle(20000);
        assertEquals(first + 10, asked(ts(101)));
    }

    @Test
    public void aRecreatedScreenPlaysOnAndThePlayersTrackDialogsPickTheTrackOfTheRow() {
        prefs.setSharedPreferenceCurrentPlaylistName("Demo Xtream");
        home = loadHome(XTREAM_URL);
        Intent intent = new Intent(home, LiveActivity.class).putExtra("category_pos", 2).putExtra("channel_pos", 0);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // Recreating the activity must request the stream again.
        plays(ts(101), controller::recreate);
        LiveActivity live = controller.get();

        // the player plays a stand-in movie, a stream that prepares, so that its tracks are known
        ExtendExoplayerFragment f = ExtendExoplayerFragment.newInstance(MediaItem.fromUri("http://iptv.example/movie/demo/demo/201.mp4"));
        live.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, f).commitNow();
        waitFor(() -> f.player != null && f.player.getPlaybackState() == Player.STATE_READY);
        Tracks.Group audio = MovieTest.group("audio/mp4a-latm", "en", "Stereo", "Surround"), text = MovieTest.group("text/vtt", "fr", "Full", "SDH");
        ExoPlayer real = f.player;
        // The fragment now holds MovieTest.reporting built from real and the two groups, while
        // real keeps the player whose selections are checked.
        f.player = MovieTest.reporting(real, audio, text);

        f.showAudioTracksList();
        Dialog tracks = MovieTest.trackDialog(f.getChildFragmentManager(), "fragment_subtrack");
        // Rows are joined with '|'; Auto carries the * mark before any choice.
        assertEquals("Auto *|English Stereo|English Surround", MovieTest.trackRows(tracks));
        // Dialog row 1 is the first audio track, so index 0 is chosen; subtitle row 2 gives index
        // 1, one less for the Auto row.
        MovieTest.pick(tracks, 1);
        tracks.findViewById(R.id.btn_ok).performClick();
        assertEquals(Collections.singletonList(0), MovieTest.picked(real, audio));

        f.showSubTracksList();
        tracks = MovieTest.trackDialog(f.getChildFragmentManager(), "fragment_Subtitle");
        assertEquals("Auto *|French Full|French SDH", MovieTest.trackRows(tracks));
        MovieTest.pick(tracks, 2);
        tracks.findViewById(R.id.btn_ok).performClick();
        assertEquals(Collections.singletonList(1), MovieTest.picked(real, text));
    }
}
