/*
 * Runs the app's launch sequence. It stores a device id under the MAC address preference, asks for
 * storage and phone-state permissions where runtime permissions apply, then posts that id to a
 * playlist server and maps the reply to an AppInfoModel. From the reply it picks the interface
 * texts for the saved language and offers an APK update when the server version number is higher.
 * It then checks trial or expiry status: devices that pass load the saved playlist through the
 * inherited loading logic, whose outcome in doNextTask opens HomeActivity, while expired devices
 * get an in-page panel with retry and exit. Later steps read fields filled by OnGetResponseResult
 * (appInfoModel, wordModel, version, app_Url), so that callback must run first.
 */
package tv.usa.megatv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.apps.LoadingActivity;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.UpdateDlg;
import tv.usa.megatv.dialogFragment.TrialDlgFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.remote.GetDataRequest;
import tv.usa.megatv.utils.Utils;

public class MainActivity extends LoadingActivity implements GetDataRequest.OnGetResponseListener {

    SharedPreferenceHelper sharedPreferenceHelper;

    AppInfoModel appInfoModel;
    /**
     * Starts as a default-constructed model so the error toasts can read texts before any language
     * has been loaded from the server.
     */
    WordModel wordModel = new WordModel();

    ConstraintLayout expired_lay;
    Button btn_restart, btn_exit;
    TextView txt_mac, txt_expired, txt_cost, txt_to_activate, txt_your_mac, txt_access;
    GifImageView splash_gif;
    TrialDlgFragment trialDlgFragment;

    String str_lang = "en";
    /**
     * Stays true until the user presses restart in the trial dialog. After that, a still-valid
     * trial goes straight to playlist loading instead of showing the dialog again.
     */
    boolean is_first = true;

    /**
     * Android version code string from the server reply, compared against the installed version in
     * getUpdate.
     */
    String version;
    /**
     * APK download address from the server reply, handed to versionUpdate when the user accepts an
     * update.
     */
    String app_Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // Installs a VM policy built with no detections, which replaces any default VM checks for
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // The id is generated only on first launch and persisted, so every later request sends the
        // same value.
        if (sharedPreferenceHelper.getSharedPreferenceMacAddress().isEmpty()) {
            sharedPreferenceHelper.setSharedPreferenceMacAddress(Utils.getDeviceId(this));
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // the UI mode is not checked; every device takes the TV path
        if (Configuration.UI_MODE_TYPE_TELEVISION == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d("ContentValues", "Running on a TV Device");

            // The expiry panel stays hidden until checkExpiredDate decides the device is expired;
            // the splash animation shows in the meantime.
            expired_lay = findViewById(R.id.expired_lay);

            expired_lay.setVisibility(View.GONE);

            txt_mac = findViewById(R.id.txt_mac);
            txt_expired = findViewById(R.id.txt_expired);
            txt_to_activate = findViewById(R.id.txt_to_activate);
            txt_your_mac = findViewById(R.id.txt_your_mac);
            txt_access = findViewById(R.id.txt_access);

            txt_cost = findViewById(R.id.txt_cost);
            btn_restart = findViewById(R.id.btn_restart);
            btn_exit = findViewById(R.id.btn_exit);

            // Retry repeats the whole server request, so language, update and expiry checks all
            // run again on the fresh reply.
            btn_restart.setOnClickListener(view -> {
                getDataFromApi();
            });

            btn_exit.setOnClickListener(v -> finish());
            splash_gif = findViewById(R.id.splash_gif);

        } else {
            AlertDialog.Builder builder_alert = new AlertDialog.Builder(this);
            builder_alert.setTitle("Warning !");
            builder_alert.setMessage("This is not the Tablet & Phone version. Please open this Mega app from TV.");
            builder_alert.setCancelable(true);

            builder_alert.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finishAndRemoveTask();
                        }
                    });

            AlertDialog alertDialog = builder_alert.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setBackgroundColor(getResources().getColor(R.color.original_color));
            positiveButton.setTextColor(getResources().getColor(R.color.white));
            return;
        }


        // A missing stored code falls back to English; whether the server actually offers that
        // code is checked later in OnGetResponseResult.
        if (sharedPreferenceHelper.getSharedPreferenceLanguageCode() != null) {
            str_lang = sharedPreferenceHelper.getSharedPreferenceLanguageCode();
        } else {
            str_lang = "en";
        }

        // Runtime permission requests exist only above API 22; older devices skip straight to the
        // server request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckSDK23Permission();
        } else {
            getDataFromApi();
        }

    }

    private void getDataFromApi() {
        // The splash is shown and the expiry panel hidden here, so a retry from the expired screen
        // visually resets to the loading state.
        splash_gif.setVisibility(View.VISIBLE);
        expired_lay.setVisibility(View.GONE);

        JSONObject object = Utils.getStringData(sharedPreferenceHelper.getSharedPreferenceMacAddress(), "2.0");
        // The id 1000 is echoed back to OnGetResponseResult, which ignores replies carrying any
        // other id.
        GetDataRequest getDataRequest = new GetDataRequest(this, 1000);

        try {
            getDataRequest.getResponse(object, "https://playlist-server.example/api/playlist_information");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDataRequest.setOnGetResponseListener(this);
    }

    /**
     * Handles the server reply. It parses and stores the app info, then chooses word texts and
     * continues to the update check. A null reply, or any exception while parsing or reading it,
     * including a null language list or an unparseable installed version in getUpdate, ends here
     * with the network-issue toast and no navigation.
     */
    @Override
    public void OnGetResponseResult(JSONObject result, int id) {

        if (id == 1000) {
            if (result != null) {
                try {
                    appInfoModel = new Gson().fromJson(result.toString(), AppInfoModel.class);
                    sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

                    boolean is_Success = false;
                    // Case-insensitive match on the language code; the first matching index is
                    // saved with the code and its word model.
                    for (int i = 0; i < appInfoModel.getLanguages().size(); i++) {
                        if (str_lang.equalsIgnoreCase(appInfoModel.getLanguages().get(i).getCode())) {
                            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                            wordModel = appInfoModel.getLanguages().get(i).getWordModel();
                            sharedPreferenceHelper.setSharedPreferenceLanguageCode(str_lang);
                            is_Success = true;
                            break;
                        }
                    }

                    // Fallback when the saved code is not offered. Example: stored "fr" with
                    // server codes ["EN","de"] misses in the first loop, then "en" matches index
                    // 0, so position 0 and code "en" are saved. If "en" is absent too, wordModel
                    // keeps its previous value and nothing is saved.
                    if (!is_Success) {
                        str_lang = "en";
                        for (int i = 0; i < appInfoModel.getLanguages().size(); i++) {
                            if (str_lang.equalsIgnoreCase(appInfoModel.getLanguages().get(i).getCode())) {
                                sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                                wordModel = appInfoModel.getLanguages().get(i).getWordModel();
                                sharedPreferenceHelper.setSharedPreferenceLanguageCode(str_lang);
                                break;
                            }
                        }
                    }

                    version = appInfoModel.getAndroid_version_code();
                    app_Url = appInfoModel.getApk_url();

                    getUpdate();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(this, "" + wordModel.getNetwork_issue_text(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toasty.error(this, "" + wordModel.getNetwork_issue_text(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decides between the expiry panel, the trial dialog and playlist loading.
     */
    private void checkExpiredDate(AppInfoModel appInfoModel) {

        // An is_trial value of 2 or more skips the date check entirely and loads the playlist.
        if (appInfoModel.getIs_trial() >= 2) {
            getDataLoading(appInfoModel);
        } else {
            // A missing or unparseable date comes back null and takes the same expired path as a
            // past date.
            Date date = Utils.getDateFromString("yyyy-MM-dd", appInfoModel.getExpire_date());
            if (date != null) {
                // The date is compared against the current epoch millis, so any expiry instant
                // already behind the clock shows the expired panel.
                if (date.getTime() < System.currentTimeMillis()) {
                    splash_gif.setVisibility(View.GONE);
                    expired_lay.setVisibility(View.VISIBLE);

                    txt_mac.setText(wordModel.getYour_mac_address() + " " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
                    txt_expired.setText(wordModel.getTrial_is_expired());
                    // Built as trial days, period text, cost text, price and a euro sign, each
                    // separated by a space.
                    txt_cost.setText(appInfoModel.getTrial_days() + " " + wordModel.getDays_test_period() + " " + wordModel.getLicense_cost() + " " + appInfoModel.getPrice() + " €");

                    txt_to_activate.setText(wordModel.getTo_activate());
                    txt_your_mac.setText(wordModel.getYour_mac_address());
                    txt_access.setText(wordModel.getAccess_the_website());

                    // Focus goes to retry so a remote's centre button acts on it without
                    // navigating first.
                    btn_restart.requestFocus();
                } else {
                    // On the first pass a valid trial shows the trial dialog; its restart button
                    // clears is_first and refetches, so the second pass reaches getDataLoading.
                    if (is_first) {
                        showTrialDlgFragment();
                    } else {
                        getDataLoading(appInfoModel);
                    }
                }
            } else {
                //trial is expired
                splash_gif.setVisibility(View.GONE);
                expired_lay.setVisibility(View.VISIBLE);

                txt_mac.setText(wordModel.getYour_mac_address() + " " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
                txt_expired.setText("" + wordModel.getTrial_is_expired());
                txt_cost.setText(appInfoModel.getTrial_days() + " " + wordModel.getDays_test_period() + " " + wordModel.getLicense_cost() + " " + appInfoModel.getPrice() + " €");

                txt_to_activate.setText("" + wordModel.getTo_activate());
                txt_your_mac.setText("" + wordModel.getYour_mac_address());
                txt_access.setText("" + wordModel.getAccess_the_website());

                btn_restart.requestFocus();
            }
        }
    }


    /**
     * Compares server and installed versions as decimal numbers. Example: server "2.1" against
     * installed "2.0" gives 2.1 > 2.0 and shows the update dialog. "1.10" parses to 1.1 and is
     * therefore lower than "1.9".
     */
    private void getUpdate() {
        double version_current, version_new;

        XtreamPlayerAPP.instance.versionCheck();

        try {
            // A missing or non-numeric server version counts as 0.0.
            version_new = Double.parseDouble(version);
        } catch (Exception ex) {
            version_new = 0.0;
        }

        XtreamPlayerAPP.instance.loadVersion();
        // version_name is read after loadVersion; a parse failure here is not caught locally and
        // reaches the catch in OnGetResponseResult.
        version_current = Double.parseDouble(XtreamPlayerAPP.version_name);

        if (version_new > version_current) {
            new UpdateDlg(MainActivity.this, new UpdateDlg.DialogUpdateListener() {
                @Override
                public void OnUpdateNowClick(Dialog dialog) {
                    dialog.dismiss();
                    new versionUpdate().execute(app_Url);
                }

                @Override
                public void OnUpdateSkipClick(Dialog dialog) {
                    dialog.dismiss();
                    // Skipping the update continues exactly as if no update were available.
                    checkExpiredDate(appInfoModel);
                }
            }).show();
        } else {
            checkExpiredDate(appInfoModel);
        }
    }

    /**
     * Downloads the APK on a background thread. It returns null on success and the exception text
     * on failure, and onPostExecute branches on that.
     */
    class versionUpdate extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressDialog;
        File file;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage(MainActivity.this.getResources().getString(R.string.request_download));
            // The bar stays indeterminate until the first progress value arrives, which happens
            // only when the server reports a content length.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(60000);
                connection.connect();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                String storageDir = Environment.getExternalStorageDirectory() + "/";
                String filepath = storageDir + "tv.usa.megatv.apk";

                // From API 30 the file goes to the app's own external files directory; earlier
                // releases write to the root of shared external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    file = new File(XtreamPlayerAPP.getInstance().getExternalFilesDir(null), "tv.usa.megatv.apk");
                } else {
                    file = new File(filepath);
                }
                // Any previous download is removed first, and the stream opens with append false,
                // so the new APK never mixes with old bytes.
                if (file.exists()) {
                    file.delete();
                }
                output = new FileOutputStream(file, false);

                // Reads in 4096-byte chunks until read returns -1 at end of stream.
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // total is a long, so total * 100 cannot overflow an int for large files.
                        // Example: 1,048,576 of 4,194,304 bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Streams and connection are released on every path, including the early return on
                // cancel and the exception return.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();

            // On failure the user sees a toast and the launch continues to the expiry check with
            // the already loaded app info.
            if (result != null) {
                Toasty.error(getApplicationContext(), "Update Failed", Toast.LENGTH_LONG).show();
                checkExpiredDate(appInfoModel);
            } else {
                startInstall(file);
            }
        }
    }

    /**
     * Hands the downloaded file to the system package installer. Above API 24 the file is exposed
     * through the FileProvider authority with temporary read permission; at API 24 and below a
     * plain file Uri is used.
     */
    private void startInstall(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(MainActivity.this, "tv.usa.megatv.provider", apkFile);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }


    /**
     * Picks the saved playlist entry and starts loading it. An empty URL list shows the playlist
     * error and stops, leaving the user on the splash.
     */
    private void getDataLoading(AppInfoModel appInfoModel) {
        String playlist_url;
        String playlist_name;

        if (appInfoModel.getUrls().isEmpty()) {
            Toasty.error(this, "" + wordModel.getPlaylist_error_message(), Toast.LENGTH_SHORT).show();
            return;
        }
        int url_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        // An out-of-range saved index is reset and stored. Example: 3 URLs (indices 0 to 2) with
        // saved position 5 gives 2 < 5, so 0 is used.
        if (appInfoModel.getUrls().size() - 1 < url_position) {
            url_position = 0;
            sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(url_position);
        }

        playlist_url = appInfoModel.getUrls().get(url_position).getUrl();
        playlist_name = appInfoModel.getUrls().get(url_position).getName();
        sharedPreferenceHelper.setSharedPreferenceCurrentPlaylistName(playlist_name);

        // A URL containing "username" is treated as a login-style playlist and handed to
        // goToLogin; anything else is flagged as M3U and loaded directly.
        if (playlist_url.contains("username")) {
            sharedPreferenceHelper.setSharedPreferenceISM3U(false);
            goToLogin(playlist_url);
        } else {
            sharedPreferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(appInfoModel.getUrls().get(url_position).getUrl());
        }
    }


    private void showTrialDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // If a dialog tagged "fragment_trial" already exists, the method returns without creating
        // a second one.
        Fragment prev = fm.findFragmentByTag("fragment_trial");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        trialDlgFragment = TrialDlgFragment.newInstance(appInfoModel);
        trialDlgFragment.setMenuClickListener(menu_id -> {

            // The dialog is dismissed before either action, so neither finishing nor refetching
            // leaves it on screen.
            trialDlgFragment.dismiss();

            switch (menu_id) {
                case R.id.btn_exit:
                    finish();
                    break;
                case R.id.btn_restart:
                    is_first = false;
                    getDataFromApi();
                    break;
            }
        });

        trialDlgFragment.show(fm, "fragment_trial");
    }

    /**
     * Receives the outcome of the inherited playlist loading. Both branches open HomeActivity and
     * finish this activity, so back does not return to the splash. is_url_bad tells HomeActivity
     * whether the playlist failed.
     */
    @Override
    protected void doNextTask(boolean isSuccess) {
        if (isSuccess) {
            Log.e("success", "success");

            Intent restartIntent = new Intent(this, HomeActivity.class);
            restartIntent.putExtra("is_url_bad", false);
            startActivity(restartIntent);
            finish();

        } else {
            // The failure path posts its toast and navigation to the UI thread.
            runOnUiThread(() -> {
                Toasty.error(MainActivity.this, "" + wordModel.getPlaylist_error_message(), Toast.LENGTH_SHORT).show();

                Intent restartIntent = new Intent(MainActivity.this, HomeActivity.class);
                restartIntent.putExtra("is_url_bad", true);
                startActivity(restartIntent);
                finish();
            });
        }
    }

    /**
     * Collects storage-write and phone-state permissions that are not yet granted. If any are
     * missing it requests them with code 124 and lets onRequestPermissionsResult continue;
     * otherwise it fetches at once.
     */
    private void CheckSDK23Permission() {
        List<String> deniedPermissions = new ArrayList<>();
        List<String> permissions = new ArrayList<>();

        if (!addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("READ / WRITE SD CARD");
        }

        if (!addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add("READPHONE");
        }

        if (permissions.size() > 0) {
            String[] array = new String[permissions.size()];
            array = permissions.toArray(array);
            requestPermissions(array, 124);
        } else {
            getDataFromApi();
        }
    }

    /**
     * Adds the permission to the request list only when it is not granted. It returns false only
     * when it is missing and no rationale should be shown, and true in every other case.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * The server request runs once the dialog closes, whatever the user chose and whatever the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getDataFromApi();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
