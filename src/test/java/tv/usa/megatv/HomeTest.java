/*
 * Drives HomeActivity on a loaded Xtream playlist through its top menu and panes, and checks what
 * a user would see. The tests cover the pane or activity each entry opens, the exit dialog, the
 * home rows, the TV categories with their PIN lock, and the playlist list with its expiry dates.
 * They also cover each settings pane: PIN change, category locks, channel sort, clock format,
 * account lock and language. The static helpers find panes by fragment tag, wait for list rows to
 * be bound and answer the PIN dialog. Results are read from views, toasts, started intents and the
 * preferences.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.LiveActivity;
import tv.usa.megatv.activities.MovieActivity;
import tv.usa.megatv.activities.MovieDetailActivity;
import tv.usa.megatv.activities.SeriesActivity;
import tv.usa.megatv.adapter.ParentalControlAdapter;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.stubs.XtreamServer;

public class HomeTest extends AppTestBase {

    /**
     * Runs only what is already due on the main looper, without moving its clock; used after
     * clicks whose effect is posted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * A RecyclerView binds rows only after layout, so this waits until a holder exists at that
     * adapter position; it fails with "timed out" after 15 s if the row is never laid out.
     */
    static View row(View root, int gridId, int position) {
        RecyclerView grid = root.findViewById(gridId);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pops the next started intent, so a second call returns the following one or null; tests use
     * null to prove nothing was started.
     */
    static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    /** Clicks a top menu entry and returns the view of the pane it shows. */
    static View pane(HomeActivity home, int menuId, String tag) {
        home.findViewById(menuId).performClick();
        idle();
        // A missing tag yields a NullPointerException here, so a wrong tag fails at once rather
        // than at a later assertion.
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Moves to a row of the settings menu and returns the pane shown on its right. */
    static Fragment setting(HomeActivity home, int position) {
        // The row is only focused, as with the remote's D-pad; the pane for it is then read from
        // the settings fragment's child manager at frame_layout.
        row(pane(home, R.id.txt_settings, "SettingFragment"), R.id.setting_list, position).requestFocus();
        idle();
        SettingNewFragment settings = (SettingNewFragment) home.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        return settings.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static void enterPin(String pin) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a showing PinDlg, so a click that should have asked
        // for the PIN is caught before any text is typed.
        assertTrue(dlg instanceof PinDlg && dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.et_password)).setText(pin);
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    static void type(View pane, int id, String text) {
        ((EditText) pane.findViewById(id)).setText(text);
    }

    @Test
    public void homeMenuSwitchesPanesOpensActivitiesAndAsksBeforeExit() {
        HomeActivity home = loadHome(XTREAM_URL);
        assertEquals("Playlists", text(home, R.id.txt_playlists));
        assertTrue(pane(home, R.id.txt_tv, "LiveCategoryFragment").isShown());
        assertTrue(pane(home, R.id.txt_playlists, "PlaylistFragment").isShown());
        assertTrue(pane(home, R.id.txt_settings, "SettingFragment").isShown());
        home.findViewById(R.id.txt_movies).performClick();
        assertEquals(MovieActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.txt_series).performClick();
        assertEquals(SeriesActivity.class.getName(), next(home).getComponent().getClassName());

        // With both category lists empty in the preferences, each entry shows a toast; the null
        // intent below proves neither click started an activity.
        prefs.setSharedVodCategory(new ArrayList<>());
        prefs.setSharedSeriesCategory(new ArrayList<>());
        home.findViewById(R.id.txt_movies).performClick();
        assertEquals("No Movies", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.txt_series).performClick();
        assertEquals("No Series", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));

        assertTrue(pane(home, R.id.image_home, "HomeFragment").isShown());
        // BACK on the home pane asks for confirmation: NEGATIVE keeps the activity, POSITIVE
        // finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeRowsOpenTheWatchedChannelAndTheAddedMovie() {
        HomeActivity home = loadHome(XTREAM_URL);
        // The channel at index 1 of category "2" is saved as recent for "Demo Xtream", so the
        // first home row must open LiveActivity in Sports with row 1 selected.
        EPGChannel goal = GetRealmModels.getLiveChannels(home, "2", "").get(1);
        GetRealmModels.setRecentChannel(home, new RecentWatchModel().copyOf(goal), "Demo Xtream");
        pane(home, R.id.txt_tv, "LiveCategoryFragment");
        View root = pane(home, R.id.image_home, "HomeFragment");
        View channel = row(root, R.id.home_tv_list, 0);
        assertEquals("Goal TV", text(channel, R.id.txt_name));
        channel.performClick();
        LiveActivity tv = Robolectric.buildActivity(LiveActivity.class, next(home)).setup().get();
        assertEquals("Sports", text(tv, R.id.txt_category_name));
        assertEquals(1, ((BaseGridView) tv.findViewById(R.id.channel_list)).getSelectedPosition());

        // The first movie row and the detail screen it opens must both show the same title.
        View movie = row(root, R.id.home_movie_list, 0);
        assertEquals("After Midnight", text(movie, R.id.txt_name));
        movie.performClick();
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, next(home)).setup().get();
        assertEquals("After Midnight", text(detail, R.id.txt_name));
    }

    @Test
    public void tvCategoriesCountChannelsAndAskThePinOfALockedOne() {
        HomeActivity home = loadHome(XTREAM_URL);
        // Category id "2" is saved as locked before the pane is built; the row at position 3 then
        // shows the lock icon.
        prefs.setSharedPreferenceInvisibleLiveCategory(new ArrayList<>(Collections.singletonList("2")));
        View root = pane(home, R.id.txt_tv, "LiveCategoryFragment");
        View news = row(root, R.id.category_list, 2);
        news.requestFocus();
        assertEquals("3 Channels", text(news, R.id.txt_num));
        assertTrue(news.isSelected());
        assertFalse(row(root, R.id.category_list, 0).isSelected());
        // Row 0 is the recent list; with nothing watched in this test, clicking it only shows a
        // toast and starts nothing.
        row(root, R.id.category_list, 0).performClick();
        assertEquals("No list found of recent watched", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));

        View sports = row(root, R.id.category_list, 3);
        assertEquals(View.VISIBLE, sports.findViewById(R.id.image_lock).getVisibility());
        sports.performClick();
        // A wrong PIN shows pin_incorrect and starts nothing; "0000" is the PIN held after setup,
        // as the PIN test also asserts.
        enterPin("1234");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
        sports.performClick();
        enterPin("0000");
        Intent live = next(home);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The intent carries the category's row position, 3 here and 2 for News, not its id.
        assertEquals(3, live.getIntExtra("category_pos", -1));
        news.performClick();
        assertEquals(2, next(home).getIntExtra("category_pos", -1));
    }

    @Test
    public void playlistsShowExpiryAskOtherXtreamServersAndSwitch() {
        HomeActivity home = loadHome(XTREAM_URL);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        View root = pane(home, R.id.txt_playlists, "PlaylistFragment");
        View active = row(root, R.id.category_list, 0);
        assertEquals("Demo Xtream", text(active, R.id.txt_name));
        assertEquals("Expired on " + day.format(new Date(1924988400000L)), text(active, R.id.txt_expired));
        assertEquals("Now playing", text(active, R.id.txt_playing));
        // Focusing rows 1 and 2 must add exactly one request to /player_api.php; only row 2 gets a
        // date, and row 1's label stays the bare "Expired on".
        int asked = XtreamServer.requestCount("/player_api.php");
        row(root, R.id.category_list, 1).requestFocus();
        row(root, R.id.category_list, 2).requestFocus();
        waitFor(() -> text(row(root, R.id.category_list, 2), R.id.txt_expired).equals("Expired on " + day.format(new Date(1577836800000L))));
        assertEquals("Expired on", text(row(root, R.id.category_list, 1), R.id.txt_expired));
        assertEquals(asked + 1, XtreamServer.requestCount("/player_api.php"));
        row(root, R.id.category_list, 2).performClick();
        // Clicking a row saves its position as the last playlist, starts MainActivity and finishes
        // Home.
        assertEquals(2, prefs.getSharedPreferenceLastPlaylistPosition());
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());

        // With position 0 and an expiry of 0 saved, a new Home built without an intent must show
        // the first playlist as "Unlimited".
        prefs.setSharedPreferenceLastPlaylistPosition(0);
        prefs.setSharedPreferenceExpireDate(0);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View unlimited = pane(again, R.id.txt_playlists, "PlaylistFragment");
        assertEquals("Expired on Unlimited", text(row(unlimited, R.id.category_list, 0), R.id.txt_expired));
        // btn_restart also starts MainActivity and finishes the Home it was clicked in.
        unlimited.findViewById(R.id.btn_restart).performClick();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLateExpiryReplyGoesToThePlaylistItAsked() {
        HomeActivity home = loadHome(XTREAM_URL);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        View root = pane(home, R.id.txt_playlists, "PlaylistFragment");
        // Row 2 is focused and then row 1 at once, before row 2's reply; the reply must still land
        // on row 2 while row 1 keeps the bare label.
        row(root, R.id.category_list, 2).requestFocus();
        row(root, R.id.category_list, 1).requestFocus();
        waitFor(() -> text(row(root, R.id.category_list, 2), R.id.txt_expired).equals("Expired on " + day.format(new Date(1577836800000L))));
        assertEquals("Expired on", text(row(root, R.id.category_list, 1), R.id.txt_expired));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void settingRowsTakeTheirTextSizeInPixels() {
        // Under +xhdpi a dp or sp dimension differs from its pixel value, so sizes are compared
        // with getDimension, which returns pixels; row 0 starts with size_8 and row 1 with
        // size_7sp.
        HomeActivity home = loadHome(XTREAM_URL);
        View menu = pane(home, R.id.txt_settings, "SettingFragment");
        float big = home.getResources().getDimension(R.dimen.size_8), small = home.getResources().getDimension(R.dimen.size_7sp);
        assertEquals(big, ((TextView) row(menu, R.id.setting_list, 0).findViewById(R.id.txt_name)).getTextSize(), 0.01);
        assertEquals(small, ((TextView) row(menu, R.id.setting_list, 1).findViewById(R.id.txt_name)).getTextSize(), 0.01);
        // Focusing row 1 switches its text from the small size to the large one.
        row(menu, R.id.setting_list, 1).requestFocus();
        assertEquals(big, ((TextView) row(menu, R.id.setting_list, 1).findViewById(R.id.txt_name)).getTextSize(), 0.01);
    }

    @Test
    public void aReboundPinRowReportsOnlyItsOwnPosition() {
        List<String> reports = new ArrayList<>();
        // Each report is recorded as "position:text:flag"; the callback must return a value, and
        // null is accepted.
        ParentalControlAdapter adapter = new ParentalControlAdapter(Arrays.asList("TV", "Movies"), (text, position, full) -> {
            reports.add(position + ":" + text + ":" + full);
            return null;
        });
        ParentalControlAdapter.ParentalHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // The same holder is bound to row 0 and then row 1, as when a view is recycled; typing
        // must then yield a single report for position 1 and none for position 0.
        adapter.onBindViewHolder(holder, 1);
        ((EditText) holder.itemView.findViewById(R.id.et_parent)).setText("1234");
        assertEquals(Arrays.asList("1:1234:true"), reports);
    }

    @Test
    public void parentalPinChecksOldLengthAndConfirmBeforeSaving() {
        HomeActivity home = loadHome(XTREAM_URL);
        View pin = setting(home, 0).getView();
        // Three checks in turn: a wrong current PIN, a new PIN of three digits, then a
        // confirmation that differs; the saved PIN stays "0000" until all three pass.
        type(pin, R.id.et_password, "1111");
        pin.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        type(pin, R.id.et_password, "0000");
        type(pin, R.id.et_new, "123");
        pin.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Pin code need to be 4 length number!", ShadowToast.getTextOfLatestToast());
        type(pin, R.id.et_new, "1234");
        type(pin, R.id.et_confirm, "4321");
        pin.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Current password does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", prefs.getSharedPreferencePinCode());
        type(pin, R.id.et_confirm, "1234");
        // With current, new and confirmation all valid, "1234" replaces the saved PIN.
        pin.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Pin code is changed!", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getSharedPreferencePinCode());
    }

    /** Opens the lock list of one kind behind the PIN and ticks the row. */
    static void lock(Fragment parental, int kindId, int row) {
        // A kind's list opens only after the PIN "0000"; the clicked row must show a ticked
        // btn_check, and btn_ok then applies the choice.
        parental.getView().findViewById(kindId).performClick();
        enterPin("0000");
        View list = parental.getChildFragmentManager().findFragmentByTag("fragment_hide_category").getView();
        row(list, R.id.category_list, row).performClick();
        idle();
        assertTrue(((Checkable) row(list, R.id.category_list, row).findViewById(R.id.btn_check)).isChecked());
        list.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void lockedCategoriesAreSavedShowALockAskThePinAndLeaveAll() {
        HomeActivity home = loadHome(XTREAM_URL);
        Fragment parental = setting(home, 0);
        lock(parental, R.id.ly_tv, 2);
        lock(parental, R.id.ly_movie, 1);
        lock(parental, R.id.ly_series, 1);
        // Rows 2, 1 and 1 of the three lists are saved as category ids "2", "10" and "20"; the
        // preferences hold ids, not positions.
        assertEquals(Arrays.asList("2"), prefs.getSharedPreferenceInvisibleLiveCategory());
        assertEquals(Arrays.asList("10"), prefs.getSharedPreferenceInvisibleVodCategory());
        assertEquals(Arrays.asList("20"), prefs.getSharedPreferenceInvisibleSeriesCategory());

        View sports = row(pane(home, R.id.txt_tv, "LiveCategoryFragment"), R.id.category_list, 3);
        assertEquals(View.VISIBLE, sports.findViewById(R.id.image_lock).getVisibility());
        sports.performClick();
        // The locked row now asks for the PIN; the dialog is dismissed so it does not sit over the
        // later checks.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinDlg);
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.txt_movies).performClick();
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class, next(home)).setup().get();
        // With one movie and one series category locked, the counts shown are 2 and 1.
        assertEquals("2", text(movies, R.id.txt_count));
        home.findViewById(R.id.txt_series).performClick();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, next(home)).setup().get();
        assertEquals("1", text(series, R.id.txt_count));
    }

    @Test
    public void hideCategoryListMarksTheSelectedRow() {
        HomeActivity home = loadHome(XTREAM_URL);
        Fragment parental = setting(home, 0);
        parental.getView().findViewById(R.id.ly_tv).performClick();
        enterPin("0000");
        View list = parental.getChildFragmentManager().findFragmentByTag("fragment_hide_category").getView();
        // Focus alone moves the selected mark: row 2 gains it and row 0 does not hold it.
        row(list, R.id.category_list, 2).requestFocus();
        idle();
        assertTrue(row(list, R.id.category_list, 2).isSelected());
        assertFalse(row(list, R.id.category_list, 0).isSelected());
    }

    static String channelNames(LiveActivity tv) {
        StringBuilder names = new StringBuilder();
        // Reads the first three row names, each followed by ';', e.g. "A;B;C;".
        for (int i = 0; i < 3; i++) {
            names.append(text(row(tv.getWindow().getDecorView(), R.id.channel_list, i), R.id.txt_name)).append(';');
        }
        return names.toString();
    }

    @Test
    public void sortChannelsChangesTheChannelLists() {
        HomeActivity home = loadHome(XTREAM_URL);
        View sort = setting(home, 1).getView();
        // Category position 2 is News, whose three channels are compared in each order.
        Intent news = new Intent(home, LiveActivity.class).putExtra("category_pos", 2);
        sort.findViewById(R.id.radio_a_z).performClick();
        // Settings row 1 shows the chosen sort on its right; each order is checked on a newly
        // built LiveActivity.
        assertEquals("A-Z", text(row(pane(home, R.id.txt_settings, "SettingFragment"), R.id.setting_list, 1), R.id.txt_right));
        assertEquals("Business Daily;City Report;World News 24;", channelNames(Robolectric.buildActivity(LiveActivity.class, news).setup().get()));
        sort.findViewById(R.id.radio_z_a).performClick();
        // The preference stores Z-A as 2 and default as 0.
        assertEquals(2, prefs.getSharedPreferenceLiveChannelSort());
        assertEquals("World News 24;City Report;Business Daily;", channelNames(Robolectric.buildActivity(LiveActivity.class, news).setup().get()));
        sort.findViewById(R.id.radio_default).performClick();
        assertEquals(0, prefs.getSharedPreferenceLiveChannelSort());
    }

    @Test
    public void timeFormatChangesTheClocks() {
        HomeActivity home = loadHome(XTREAM_URL);
        View format = setting(home, 2).getView();
        // 24-hour is stored as 1; a MovieActivity started afterwards sets its clock's 12-hour
        // pattern to "HH:mm", and after choosing 12-hour to "hh:mm a".
        format.findViewById(R.id.radio_24).performClick();
        assertEquals(1, prefs.getSharedPreferenceTimeFormat());
        home.findViewById(R.id.txt_movies).performClick();
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class, next(home)).setup().get();
        assertEquals("HH:mm", ((TextClock) movies.findViewById(R.id.txt_clock)).getFormat12Hour().toString());
        format.findViewById(R.id.radio_12).performClick();
        home.findViewById(R.id.txt_movies).performClick();
        movies = Robolectric.buildActivity(MovieActivity.class, next(home)).setup().get();
        assertEquals("hh:mm a", ((TextClock) movies.findViewById(R.id.txt_clock)).getFormat12Hour().toString());
    }

    @Test
    public void accountInfoSendsTheLockAndShowsItAtTheNextStart() {
        HomeActivity home = loadHome(XTREAM_URL);
        View account = setting(home, 3).getView();
        // The pane shows the version text and the MAC address held in the preferences, with the
        // lock off to begin with.
        assertEquals("v2.0", text(account, R.id.txt_version));
        assertEquals(prefs.getSharedPreferenceMacAddress(), text(account, R.id.txt_mac_address));
        assertTrue(((Checkable) account.findViewById(R.id.radio_off)).isChecked());
        account.findViewById(R.id.radio_on).performClick();
        // The lock is sent in the background, so the test waits for its success toast.
        waitFor(() -> "Your mac address has been locked.".equals(ShadowToast.getTextOfLatestToast()));
        // DPAD_RIGHT moves focus into the pane; the radio must stay on there, and again after
        // leaving for row 2 and coming back to row 3.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(((Checkable) account.findViewById(R.id.radio_on)).isChecked());
        setting(home, 2);
        View again = setting(home, 3).getView();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(((Checkable) again.findViewById(R.id.radio_on)).isChecked());

        // After a restart through MainActivity, a new Home must still show the lock on.
        startToExpired();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        account = setting(next, 3).getView();
        assertTrue(((Checkable) account.findViewById(R.id.radio_on)).isChecked());
        // The toast record is cleared so the wait below only ends on the reply to turning the lock
        // off.
        ShadowToast.reset();
        account.findViewById(R.id.radio_off).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The restart after turning the lock off must leave "off" as the lock in the saved app
        // info.
        startToExpired();
        assertEquals("off", prefs.getSharedPreferenceAppInfo().getLock());
    }

    @Test
    public void chosenLanguageShowsAtOnceAndAfterARestart() {
        loadHome(XTREAM_URL);
        // The language is chosen in a second Home built without an intent, and its menu label is
        // the one checked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fragment empty = setting(home.get(), 4);
        // Row 4 shows an empty pane; DPAD_CENTER opens the language list inside it.
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        View dlg = empty.getChildFragmentManager().findFragmentByTag("fragment_language").getView();
        // Row 1 is picked and confirmed; the settings label must change at once and stay changed
        // in a Home built after a restart.
        row(dlg, R.id.language_list, 1).performClick();
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("Réglages", text(home.get(), R.id.txt_settings));

        startToExpired();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Réglages", text(next, R.id.txt_settings));
    }
}
