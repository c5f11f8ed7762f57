/*
 * Hosts the main navigation screen: a home icon and five text entries (TV, movies, series,
 * playlists, settings) that either swap one of four fragments into frame_layout or launch the
 * movie or series activity. onCreate loads the stored app info, labels the entries in the stored
 * language and shows the home fragment, or the playlist fragment when the launching intent carries
 * is_url_bad. Clicks record the chosen section in currentFocus and restyle every entry through
 * changeFocusEvent, while onFocusChange restyles a single entry as D-pad focus moves. Key-down
 * events go first to an exit dialog while the home fragment is visible, then to each visible
 * fragment's myOnKeyDown, then to the default dispatch.
 */
package tv.usa.megatv.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.FocusStatus;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.fragment.HomeFragment;
import tv.usa.megatv.fragment.LiveCategoryFragment;
import tv.usa.megatv.fragment.MyFragment;
import tv.usa.megatv.fragment.PlaylistFragment;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.utils.Utils;

/**
 * Registers itself as both click and focus listener for all six navigation views, so both handlers
 * switch on the view id to find which entry fired.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    TextView txt_movies, txt_series;
    public ImageView image_home;

    /**
     * Fragments indexed by position: 0 home, 1 live categories, 2 playlists, 3 settings. The index
     * must match the tag switch in changeFragment, and the same instances are reused on every
     * switch.
     */
    public List<MyFragment> fragmentList;
    FrameLayout frameLayout;
    AppInfoModel appInfoModel;
    /**
     * Starts as a default instance; setChangeText, run from initView, replaces it with the word
     * set of the stored language.
     */
    WordModel wordModel = new WordModel();
    SharedPreferenceHelper sharedPreferenceHelper;

    public TextView txt_playlists, txt_tv, txt_settings;
    Context context;
    /**
     * Read from the launching intent; when true, onCreate opens the playlist fragment instead of
     * home.
     */
    boolean is_url_bad = false;
    /**
     * Section last chosen by click, not the view currently holding focus; changeFocusEvent reads
     * it to decide which entry stays highlighted.
     */
    FocusStatus currentFocus = FocusStatus.home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utils.FullScreenCall(HomeActivity.this);


        // Preferences and app info must be loaded before initView, because initView ends in
        // setChangeText, which indexes into appInfoModel's language list.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        initView();
        // Application context, used later by dispatchKeyEvent to read the fallback dialog strings;
        // it is set after initView, so nothing reached from initView may use it.
        context = getApplicationContext();

        is_url_bad = getIntent().getBooleanExtra("is_url_bad", false);
        // The order of these adds fixes the positions used by onClick, onActivityResult and the
        // tags in changeFragment.
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new LiveCategoryFragment());
        fragmentList.add(new PlaylistFragment());
        fragmentList.add(new SettingNewFragment());

        // The home icon takes initial focus so D-pad navigation starts there; onFocusChange then
        // swaps it to its shadow drawable.
        image_home.requestFocus();
        if (is_url_bad) {
            changeFragment(fragmentList.get(2), 2);
        } else {
            changeFragment(fragmentList.get(0), 0);
        }


    }


    /**
     * Replaces whatever frame_layout holds with the given fragment under a tag derived from
     * position; for example, position 0 gives HomeFragment, the tag dispatchKeyEvent searches for,
     * so renaming it would stop the exit dialog from appearing. Positions outside 0 to 3 get an
     * empty tag. The method does not check that fragment and position agree; callers pass matching
     * entries from fragmentList.
     */
    public void changeFragment(Fragment fragment, int position) {
        String tag;
        switch (position) {

            case 0:
                tag = "HomeFragment";
                break;
            case 1:
                tag = "LiveCategoryFragment";
                break;
            case 2:
                tag = "PlaylistFragment";
                break;
            case 3:
                tag = "SettingFragment";
                break;
            default:
                tag = "";
                break;
        }
        // Each switch is added to the back stack, so default back handling returns to the previous
        // fragment. commitAllowingStateLoss lets the switch go through even after the activity
        // state has been saved, for instance when called from onActivityResult, but such a
        // transaction is not kept in the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Binds the six navigation views, points both listeners of each at this activity, and finally
     * sets their localized labels.
     */
    private void initView() {
        txt_playlists = findViewById(R.id.txt_playlists);
        txt_series = findViewById(R.id.txt_series);
        txt_tv = findViewById(R.id.txt_tv);
        txt_settings = findViewById(R.id.txt_settings);
        txt_movies = findViewById(R.id.txt_movies);
        image_home = findViewById(R.id.image_home);
        txt_playlists.setOnClickListener(this);
        txt_settings.setOnClickListener(this);
        txt_tv.setOnClickListener(this);
        txt_movies.setOnClickListener(this);
        txt_series.setOnClickListener(this);
        image_home.setOnClickListener(this);

        txt_playlists.setOnFocusChangeListener(this);
        txt_settings.setOnFocusChangeListener(this);
        txt_tv.setOnFocusChangeListener(this);
        txt_movies.setOnFocusChangeListener(this);
        txt_series.setOnFocusChangeListener(this);
        image_home.setOnFocusChangeListener(this);


        frameLayout = findViewById(R.id.frame_layout);

        setChangeText();
    }

    /**
     * Takes the language at the stored position in appInfoModel's language list and shows its
     * words on the five text entries; a position past the end of the list throws
     * IndexOutOfBoundsException. The "" + prefix turns a null word into the text null instead of
     * failing.
     */
    public void setChangeText() {
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        txt_playlists.setText("" + wordModel.getPlaylists());
        txt_series.setText("" + wordModel.getSeries());
        txt_tv.setText("" + wordModel.getTv());
        txt_settings.setText("" + wordModel.getSettings());
        txt_movies.setText("" + wordModel.getMovies());
    }

    /**
     * Each branch first records the section in currentFocus and restyles the entries, then acts:
     * TV, playlists, settings and home swap in fragments 1, 2, 3 and 0, while movies and series
     * open their own activity for a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_tv:
                currentFocus = FocusStatus.tv;
                changeFocusEvent();
                changeFragment(fragmentList.get(1), 1);
                break;
            case R.id.txt_movies:
                currentFocus = FocusStatus.movies;
                changeFocusEvent();
                // The hidden-category preference is passed to Constants.getVodFilter before
                // XtreamPlayerAPP.vod_categories_filter is checked; when that list has no entries
                // a toast is shown and no activity starts.
                Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
                if (XtreamPlayerAPP.vod_categories_filter.size() == 0) {
                    Toast.makeText(this, "No Movies", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, MovieActivity.class);
                    // Request code 1000 here and 2000 for series; onActivityResult ignores the
                    // code and reacts only to RESULT_OK.
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.txt_series:
                currentFocus = FocusStatus.series;
                changeFocusEvent();
                // Same flow as movies, using the series preference and
                // XtreamPlayerAPP.series_categories_filter.
                Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
                if (XtreamPlayerAPP.series_categories_filter.size() == 0) {
                    Toast.makeText(this, "No Series", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, SeriesActivity.class);
                    startActivityForResult(intent, 2000);
                }
                break;
            case R.id.txt_playlists:
                currentFocus = FocusStatus.playlist;
                changeFocusEvent();
                changeFragment(fragmentList.get(2), 2);
                break;
            case R.id.txt_settings:
                currentFocus = FocusStatus.settings;
                changeFocusEvent();
                changeFragment(fragmentList.get(3), 3);
                break;
            case R.id.image_home:
                currentFocus = FocusStatus.home;
                changeFocusEvent();
                changeFragment(fragmentList.get(0), 0);
                break;
            default:
                break;
        }

    }

    /**
     * Styles only the view whose focus changed: on gaining focus a text entry gets white text with
     * a shadow of radius 5 shifted 4 pixels down, and on losing it the shadow goes and
     * home_text_color returns; the home icon swaps between its shadow and plain drawables. Because
     * this runs on every focus move, it can overwrite the highlight changeFocusEvent set for the
     * clicked section.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.txt_playlists:
                if (hasFocus) {
                    txt_playlists.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                    txt_playlists.setTextColor(getResources().getColor(R.color.white));
                } else {
                    txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                }

                break;

            case R.id.txt_series:
                if (hasFocus) {
                    txt_series.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                    txt_series.setTextColor(getResources().getColor(R.color.white));
                } else {
                    txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                }
                break;
            case R.id.txt_tv:
                if (hasFocus) {
                    txt_tv.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                    txt_tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    txt_tv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                }
                break;
            case R.id.txt_movies:
                if (hasFocus) {
                    txt_movies.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                    txt_movies.setTextColor(getResources().getColor(R.color.white));
                } else {
                    txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                }

                break;
            case R.id.txt_settings:
                if (hasFocus) {
                    txt_settings.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                    txt_settings.setTextColor(getResources().getColor(R.color.white));
                } else {
                    txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                }

                break;
            case R.id.image_home:
                if (hasFocus) {
                    image_home.setImageResource(R.drawable.home_shadow);
                } else {
                    image_home.setImageResource(R.drawable.image_home);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Highlights the entry for currentFocus with the same style onFocusChange uses for focus and
     * resets the other five, so right after a click one entry looks selected. Each case lists
     * every entry explicitly, so a new navigation entry has to be reset in every case.
     */
    private void changeFocusEvent() {
        switch (currentFocus) {
            case home:
                image_home.setImageResource(R.drawable.home_shadow);
                // A shadow radius of 0 removes the shadow layer, so the colour passed here has no
                // visible effect.
                txt_tv.setShadowLayer(0, 0, 0, getResources().getColor(R.color.home_text_color));
                txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                break;
            case tv:
                txt_tv.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                txt_tv.setTextColor(getResources().getColor(R.color.white));
                txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                image_home.setImageResource(R.drawable.image_home);
                break;
            case movies:
                txt_movies.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                txt_movies.setTextColor(getResources().getColor(R.color.white));
                txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_tv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                image_home.setImageResource(R.drawable.image_home);
                break;
            case series:
                txt_series.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                txt_series.setTextColor(getResources().getColor(R.color.white));
                txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_tv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                image_home.setImageResource(R.drawable.image_home);
                break;
            case playlist:
                txt_playlists.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                txt_playlists.setTextColor(getResources().getColor(R.color.white));
                txt_tv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_settings.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_settings.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                image_home.setImageResource(R.drawable.image_home);
                break;
            case settings:
                txt_settings.setShadowLayer(5, 0, 4, getResources().getColor(R.color.home_text_shadow_color));
                txt_settings.setTextColor(getResources().getColor(R.color.white));
                txt_playlists.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_playlists.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_movies.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_movies.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_tv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_tv.setTextColor(getResources().getColor(R.color.home_text_color));
                txt_series.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                txt_series.setTextColor(getResources().getColor(R.color.home_text_color));
                image_home.setImageResource(R.drawable.image_home);
                break;
            default:
                break;
        }
    }


    /**
     * A RESULT_OK from the movie or series activity, whichever request code it carries, brings
     * back the home fragment and focuses the home icon; any other result leaves the screen as it
     * is. currentFocus is not reset here, so it keeps the movies or series value until the next
     * click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            changeFragment(fragmentList.get(0), 0);
            image_home.requestFocus();
        }
    }

    /**
     * Only key-down events are examined; key-up and other actions go straight to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Found by the tag changeFragment assigns to position 0; null when no fragment with
            // that tag is in the manager.
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");


            // Back on the visible home fragment opens an exit confirmation instead of popping the
            // back stack.
            if (fragment != null && fragment.isVisible()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    String exit_msg = context.getResources().getString(R.string.txt_app_exit);
                    String yes = context.getResources().getString(R.string.txt_alert_yes);
                    String no = context.getResources().getString(R.string.txt_alert_no);
                    // Resource strings are the fallback; the localized words loaded by
                    // setChangeText replace them whenever wordModel is set.
                    if (wordModel != null) {
                        exit_msg = wordModel.getExit_app();
                        yes = wordModel.getYes();
                        no = wordModel.getNo();
                    }
                    builder.setMessage(exit_msg);
                    builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Finishes this activity and removes its task from the recent tasks
                            // list.
                            finishAndRemoveTask();
                        }
                    });
                    // No action beyond the dialog's own dismissal on button press.
                    builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    AlertDialog alert = builder.create();
                    // Once the dialog is shown, focus moves to the negative button, so a confirm
                    // press on the remote straight after back answers no rather than exiting.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {

                            Button cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                            cancel.setFocusable(true);
                            cancel.setFocusableInTouchMode(true);
                            cancel.requestFocus();
                        }
                    });
                    alert.show();
                    // Applied after show() so the dialog window keeps the system bars hidden, in
                    // line with the full-screen activity behind it.
                    alert.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take key input from the
                    // remote.
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    // Consumes the back press so neither the fragments nor the default handling
                    // also act on it.
                    return true;
                }
            }


            // Other key-downs are offered to each visible fragment in list order; the first whose
            // myOnKeyDown returns true consumes the event.
            for (MyFragment f : fragmentList) {
                if (f.isVisible()) {
                    if (f.myOnKeyDown(event)) {
                        return true;
                    }
                }
            }


        }


        // Unconsumed events, including back on fragments other than home, fall through to the
        // default dispatch, where back pops the fragment back stack that changeFragment builds.
        return super.dispatchKeyEvent(event);
    }
}
