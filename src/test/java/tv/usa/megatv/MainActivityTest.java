/*
 * Runs the start screen in Robolectric against stub servers and checks each way it can end. It
 * covers the first start, the expired licence with its restart and exit buttons, the trial dialog,
 * the update dialog's install, cancel and failure paths, a TLS failure that leaves the splash
 * showing, and loading with empty or out-of-range playlist data. Private steps are reached by
 * reflection. They are fed an AppInfoModel rebuilt from the stored app info's Gson JSON after a
 * regex edit. Results are read from the shared prefs, the stubs' request counters and
 * Robolectric's toast and started-activity shadows.
 */
package tv.usa.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.dialog.UpdateDlg;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.stubs.PlaylistServer;
import tv.usa.megatv.utils.Utils;

public class MainActivityTest extends AppTestBase {

    /**
     * Casts the view with this id to TextView, so a missing id gives a NullPointerException and a
     * non-TextView a ClassCastException.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartStoresTheDeviceIdAndFallsBackToEnglish() {
        // "de" is stored before start and the test expects it replaced by "en", which is why the
        // texts below are asserted in English.
        prefs.setSharedPreferenceLanguageCode("de");
        MainActivity main = startToExpired();
        // The expected id is computed with the same utility the app uses, so the assertions hold
        // on any host.
        String mac = Utils.getDeviceId(main);
        assertEquals(mac, prefs.getSharedPreferenceMacAddress());
        assertEquals("Your MAC address: " + mac, text(main, R.id.txt_mac));
        assertEquals("Your trial has expired", text(main, R.id.txt_expired));
        assertEquals("en", prefs.getSharedPreferenceLanguageCode());
    }

    @Test
    public void startAsksWithTheStoredIdInTheStoredLanguage() {
        // A stored id must survive start unchanged, and the stored "fr" must give French texts and
        // a stored language position of 1.
        prefs.setSharedPreferenceMacAddress("00:1A:79:00:00:02");
        prefs.setSharedPreferenceLanguageCode("fr");
        MainActivity main = startToExpired();
        assertEquals("00:1A:79:00:00:02", prefs.getSharedPreferenceMacAddress());
        assertTrue(text(main, R.id.txt_mac).endsWith("00:1A:79:00:00:02"));
        assertEquals("7 jours d'essai, puis la licence coûte 12 €", text(main, R.id.txt_cost));
        assertEquals(1, prefs.getSharedPreferenceLanguagePosition());
    }

    @Test
    public void expiredScreenRestartsAndExits() {
        MainActivity main = startToExpired();
        assertEquals("7 days test period, then the license costs 9 €", text(main, R.id.txt_cost));
        assertEquals("To activate the app, send your MAC address", text(main, R.id.txt_to_activate));
        // The counter is read before the click, so the later assertion proves the restart made
        // exactly one more request.
        int asked = PlaylistServer.requestCount("/api/playlist_information");
        main.findViewById(R.id.btn_restart).performClick();
        waitFor(() -> shown(main, R.id.expired_lay));
        assertEquals(asked + 1, PlaylistServer.requestCount("/api/playlist_information"));
        main.findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDateAheadOffersTheTrialThenContinuesToTheServer() throws Exception {
        MainActivity main = startToExpired();
        // Rewrites whatever expire_date the serialized app info holds to a far-future date; if the
        // key is missing, replaceAll changes nothing and the trial dialog never appears.
        String json = new Gson().toJson(prefs.getSharedPreferenceAppInfo()).replaceAll("\"expire_date\":\"[^\"]*\"", "\"expire_date\":\"2999-01-01\"");
        // checkExpiredDate is private, so it is looked up by name and parameter type; renaming it
        // or changing its parameter makes getDeclaredMethod throw NoSuchMethodException.
        Method check = MainActivity.class.getDeclaredMethod("checkExpiredDate", AppInfoModel.class);
        check.setAccessible(true);
        check.invoke(main, new Gson().fromJson(json, AppInfoModel.class));
        // The trial dialog is a DialogFragment under the tag "fragment_trial" and its commit is
        // not immediate, hence the wait before reading it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_trial") != null);
        Dialog trial = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_trial")).getDialog();
        assertEquals(prefs.getSharedPreferenceMacAddress(), ((TextView) trial.findViewById(R.id.txt_mac)).getText().toString());
        assertEquals("Exit", ((TextView) trial.findViewById(R.id.btn_exit)).getText().toString());
        int asked = PlaylistServer.requestCount("/api/playlist_information");
        trial.findViewById(R.id.btn_restart).performClick();
        waitFor(() -> PlaylistServer.requestCount("/api/playlist_information") > asked && shown(main, R.id.expired_lay));
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // With this stored id the start flow has to show an UpdateDlg, which the wait below
        // requires.
        prefs.setSharedPreferenceMacAddress("00:1A:79:00:00:01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda can
        // only capture effectively final locals.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content://tv.usa.megatv.provider", install[0].getData().toString().substring(0, 32));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded APK is expected in the app's external files directory, named after the
        // package.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "tv.usa.megatv.apk");
        assertEquals("stand-in APK of tv.usa.megatv", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void skippedOrFailedUpdateGoesOnToTheLicence() {
        prefs.setSharedPreferenceMacAddress("00:1A:79:00:00:01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> shown(main, R.id.expired_lay));

        // A second activity in the same test, with this id, makes the OK path of the update fail.
        prefs.setSharedPreferenceMacAddress("00:1A:79:00:00:03");
        MainActivity failing = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The isShowing check matters because until the new dialog appears, the latest dialog is
        // still the first activity's dismissed UpdateDlg.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shown(failing, R.id.expired_lay));
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(failing).getNextStartedActivity() != null);
    }

    @Test
    public void withoutTheServerTheNetworkToastShowsOnTheSplash() throws Exception {
        // The JVM-wide default is saved so the finally block can restore it; other tests in the
        // same process rely on it.
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext unreachable = SSLContext.getInstance("TLS");
        // With an empty trust-manager array the context accepts no server certificate, so the
        // app's HTTPS calls fail.
        unreachable.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(unreachable.getSocketFactory());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Network issue, please try again", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(main, R.id.splash_gif));
            assertFalse(shown(main, R.id.expired_lay));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
    }

    @Test
    public void anEmptyPlaylistListShowsAToastOnTheSplash() throws Exception {
        MainActivity main = startToExpired();
        // Empties the urls array; the pattern stops at the first ']', so it needs entries that
        // contain no ']'.
        String json = new Gson().toJson(prefs.getSharedPreferenceAppInfo()).replaceAll("\"urls\":\\[[^\\]]*\\]", "\"urls\":[]");
        Method load = MainActivity.class.getDeclaredMethod("getDataLoading", AppInfoModel.class);
        load.setAccessible(true);
        load.invoke(main, new Gson().fromJson(json, AppInfoModel.class));
        // The toast is asserted right after the call, with no wait, and no HomeActivity may be
        // started.
        assertEquals("The playlist could not be loaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSavedPlaylistPastTheListLoadsTheFirstAndHomeOpens() throws Exception {
        MainActivity main = startToExpired();
        // Position 5 lies past the stored playlists; the test expects it reset to 0 and the first
        // playlist loaded.
        prefs.setSharedPreferenceLastPlaylistPosition(5);
        Method load = MainActivity.class.getDeclaredMethod("getDataLoading", AppInfoModel.class);
        load.setAccessible(true);
        load.invoke(main, prefs.getSharedPreferenceAppInfo());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // HomeActivity is built from the intent MainActivity started, so it receives the same
        // extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        assertEquals(0, prefs.getSharedPreferenceLastPlaylistPosition());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }
}
