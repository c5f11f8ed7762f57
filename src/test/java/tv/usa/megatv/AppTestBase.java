/*
 * Gives every Robolectric test of the app the same starting point and the same way in. Before each
 * test it starts the servers of StubServers, grants two permissions, clears LoadingActivity's busy
 * flag, empties seven Realm model classes and makes a new preference helper. startToExpired
 * launches MainActivity and waits for its expired layout. loadHome goes on from there to load a
 * playlist and build the HomeActivity that MainActivity asked for.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.apps.LoadingActivity;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.EpisodeInfoModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.SeriesModel;
import tv.usa.megatv.stubs.StubServers;

/** Runs the app on its stand-in servers: each test starts with an empty store and fresh settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public abstract class AppTestBase {
    /**
     * loadHome takes any URL containing "username" as an Xtream login; M3U_URL has no such text,
     * so it goes the M3U way.
     */
    public static final String XTREAM_URL = "http://iptv.example/get.php?username=demo&password=demo&type=m3u_plus";
    public static final String M3U_URL = "http://iptv.example/playlist.m3u";

    protected SharedPreferenceHelper prefs;

    @Before
    public void startHost() throws Exception {
        StubServers.startAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LoadingActivity.setBusy(false);
        // A single transaction deletes all rows of each listed class, so no test sees rows that an
        // earlier test left in them.
        Realm.getInstance(new RealmConfiguration.Builder().name("IboTV.realm").build()).executeTransaction(r -> {
            for (Class<? extends io.realm.RealmObject> c : java.util.Arrays.asList(EPGChannel.class, EPGModel.class, EpisodeInfoModel.class,
                    EpisodeModel.class, MovieModel.class, SeriesModel.class, RecentWatchModel.class)) {
                r.where(c).findAll().deleteAllFromRealm();
            }
        });
        prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper (and its clock) until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time: 15 000 ms on the wall clock, whatever the looper's own clock
        // reads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper's clock 50 ms so delayed posts run, then sleeps 20 ms so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // False both when the id is not in the layout and when the view or one of its ancestors is
        // not visible.
        return view != null && view.isShown();
    }

    /** Starts the app as a user does and waits for the licence decision (the expired screen). */
    protected MainActivity startToExpired() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main, R.id.expired_lay));
        return main;
    }

    /** Behind the licence check: loads a playlist as MainActivity.getDataLoading does and opens the Home it starts. */
    protected HomeActivity loadHome(String url) {
        MainActivity main = startToExpired();
        // The M3U flag is set before the load call, and the call is chosen by the URL text alone.
        if (url.contains("username")) {
            prefs.setSharedPreferenceISM3U(false);
            main.goToLogin(url);
        } else {
            prefs.setSharedPreferenceISM3U(true);
            main.reloadM3UData(url);
        }
        Intent[] next = new Intent[1];
        // A one-element array holds the intent because a lambda can only capture effectively final
        // locals; the first intent MainActivity starts ends the wait.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }
}
