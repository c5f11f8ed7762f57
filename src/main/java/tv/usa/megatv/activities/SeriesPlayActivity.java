/*
 * Plays the episodes of one series season with ExoPlayer behind a custom, remote-friendly control
 * bar, and moves between episodes of the same list. onCreate loads the series list for the chosen
 * category and the episode list, then playEpisode builds a MediaItem and playVideo builds a fresh
 * player, after which seekToPosition either offers to resume from a saved point or prepares
 * straight away. releaseMediaPlayer is the one teardown path: it stores a resume position under
 * position_title, releases the player and drops the track selector, and lifecycle callbacks,
 * episode changes, errors and Back all go through it. One Handler runs two self-reposting tasks,
 * the control-bar hide countdown and the progress updater, and callers remove a pending task
 * before posting it again. The audio and subtitle dialogs read the current tracks and write
 * overrides into the live track selector.
 */
package tv.usa.megatv.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.PositionDlg;
import tv.usa.megatv.dialogFragment.AspectRatioDlgFragment;
import tv.usa.megatv.dialogFragment.AudioTrackSubtitleDlgFragment;
import tv.usa.megatv.dialogFragment.FavoriteDlgFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.PositionModel;
import tv.usa.megatv.models.SeriesModel;
import tv.usa.megatv.models.TrackInfo;
import tv.usa.megatv.player.DemoUtil;
import tv.usa.megatv.utils.Utils;

/**
 * The activity is its own click, focus and seek-bar listener, so one onClick and one onFocusChange
 * switch on view id for all nine control buttons.
 */
public class SeriesPlayActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener , SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle key for the track selector parameters saved by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Created once per process in the static block and installed by onCreate as the JVM-wide
     * default CookieHandler, so every instance of this activity shares its cookies.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies set by the server that sent them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    ImageButton btn_play, btn_rewind, btn_forward, btn_previous, btn_next, btn_fav, btn_ratio, btn_audio, btn_subtitle;
    public ExoPlayer player;
    TextView txt_start_time, txt_end_time ,txt_name;
    SeekBar seekBar;
    ConstraintLayout bottom_lay;
    StyledPlayerView playerView;
    /**
     * episode_pos indexes episodeModels and is what next, previous and end-of-playback change;
     * hide_time is the number of one-second ticks left before the control bar hides.
     */
    int episode_pos, hide_time;
    /**
     * series_pos indexes seriesModels and picks the series whose favorite flag the heart button
     * shows and changes; category_pos indexes the filtered category list.
     */
    private int series_pos, category_pos;
    /**
     * Created on the main thread with the activity, so both posted tasks run there and may touch
     * views; removeCallbacksAndMessages(null) in the teardown callbacks cancels both at once.
     */
    Handler handler = new Handler();
    List<EpisodeModel> episodeModels;
    private FavoriteDlgFragment favoriteDlgFragment;
    AspectRatioDlgFragment aspectRatioDlgFragment;

    SharedPreferenceHelper sharedPreferenceHelper;
    String title, season_name, series_name, content_url;
    private DataSource.Factory dataSourceFactory;
    ImageView def_lay;
    long seekStep = 0;
    /**
     * Dialog positions, where 0 is "Auto" and n is the nth listed track; they go back to the
     * dialog as its preselection and are not reset when the episode changes.
     */
    private int selectedAudioTrack = 0;
    private int selectedSubtitle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        Utils.FullScreenCall(SeriesPlayActivity.this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        txt_name = findViewById(R.id.txt_name);
        seekBar = findViewById(R.id.seekBar);
        // Makes progress a percentage of duration: onProgressChanged turns progress 25 on a
        // 2,400,000 ms episode into a seek to 600,000 ms.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        btn_previous = findViewById(R.id.btn_previous);
        btn_rewind = findViewById(R.id.btn_rewind);
        btn_play = findViewById(R.id.btn_play);
        btn_forward = findViewById(R.id.btn_forward);
        btn_subtitle = findViewById(R.id.btn_subtitle);
        btn_audio = findViewById(R.id.btn_audio);
        btn_next = findViewById(R.id.btn_next);
        btn_ratio = findViewById(R.id.btn_ratio);
        btn_fav = findViewById(R.id.btn_fav);

        btn_previous.setOnClickListener(this);
        btn_rewind.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        btn_ratio.setOnClickListener(this);
        btn_fav.setOnClickListener(this);

        btn_play.setOnFocusChangeListener(this);
        btn_previous.setOnFocusChangeListener(this);
        btn_rewind.setOnFocusChangeListener(this);
        btn_forward.setOnFocusChangeListener(this);
        btn_next.setOnFocusChangeListener(this);
        btn_subtitle.setOnFocusChangeListener(this);
        btn_audio.setOnFocusChangeListener(this);
        btn_fav.setOnFocusChangeListener(this);
        btn_ratio.setOnFocusChangeListener(this);

        btn_fav.setVisibility(View.VISIBLE);

        bottom_lay = findViewById(R.id.bottom_lay);
        playerView = findViewById(R.id.player_view);

        Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
        List<CategoryModel> categoryModels = XtreamPlayerAPP.series_categories_filter;
        List<String> invisible_series = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();

        // Missing extras default to 0, the first entry; get throws if the filtered category list
        // has no entry at category_pos.
        category_pos = getIntent().getIntExtra("category_pos", 0);
        seriesModels = GetRealmModels.getSeriesModels(this, categoryModels.get(category_pos), invisible_series, getIntent().getStringExtra("key"));

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // ExoPlayer's own controller is off; bottom_lay, its buttons and the seek bar drive
        // playback instead, and dispatchKeyEvent decides when they show.
        playerView.setUseController(false);
        // Subtitles render in the view's own style and ignore styling embedded in the track.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.requestFocus();
        dataSourceFactory = DemoUtil.getDataSourceFactory(SeriesPlayActivity.this);
        // Installs the shared manager only when it is not already the default, so a second launch
        // leaves the existing handler in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // A restored instance gets back the parameters saved by onSaveInstanceState; otherwise
        // defaults are built with one renderer disabled, and these parameters are what playVideo
        // hands to each new player.
        if (savedInstanceState != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTOR_PARAMETERS));
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(SeriesPlayActivity.this)
                    .setRendererDisabled(C.TRACK_TYPE_TEXT, true)
                    .build();
        }
        def_lay = findViewById(R.id.def_lay);
        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        series_pos = getIntent().getIntExtra("series_pos", 0);

        // With the M3U preference on, episodes come from the database by series and season name,
        // and those names also go into the resume key; otherwise the episode list stored in
        // preferences is used.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            series_name = getIntent().getStringExtra("series_name");
            season_name = getIntent().getStringExtra("season_name");
            episodeModels = GetRealmModels.getEpisodesBySeason(this, series_name, season_name);
        } else {
            episodeModels = sharedPreferenceHelper.getSharedPreferenceCurrentEpisodes();
        }
        // Starts playback at once; on API 23 and below onResume then rebuilds this player, since
        // its version check is true there even though player is non-null.
        playEpisode(episode_pos);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field set in onCreate; the audio and subtitle dialogs change the live
        // selector's parameters and never write this field, so their choices are not part of the
        // saved bundle.
        outState.putBundle(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters.toBundle());
    }

    private void playEpisode(final int pos) {
        // Must come before position_title is reassigned below, so the outgoing episode's resume
        // point is saved under its own key rather than the new one's.
        releaseMediaPlayer();
        // get throws when pos is outside episodeModels; next, previous and end-of-playback keep it
        // in range for a non-empty list.
        title = episodeModels.get(pos).getTitle();
        // This episode's resume key, used by releaseMediaPlayer and seekToPosition.
        position_title = sharedPreferenceHelper.getSharedPreferenceISM3U() ? series_name + season_name + title : title;
        txt_name.setText(title);
        content_url = Utils.getSeriesUrl(episodeModels.get(pos), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(),sharedPreferenceHelper.getSharedPreferenceISM3U());
        Uri uri = Uri.parse(content_url);
        // With an empty override the type is inferred from the URI itself, e.g. a .m3u8 path gives
        // HLS, and getAdaptiveMimeTypeForContentType maps it to the matching MIME type; a plain
        // file yields null, leaving the media source factory to detect the format.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri, ""));
        MediaItem.Builder builder =
                new MediaItem.Builder()
                        .setUri(Uri.parse(content_url))
                        .setMediaMetadata(
                                new MediaMetadata.Builder().setTitle(title).build())
                        .setMimeType(mimeType);

        // Kept in a field so onResume can rebuild the player with the same item.
        playItem = builder.build();
        playVideo(playItem);
    }

    // Hides the control bar after seven one-second ticks.
    private void hideInfoTimer() {
        // Setting 7 restarts a full countdown: the first run is immediate and lowers it to 6, each
        // later tick one second apart lowers it again, and the run that finds 0 hides the bar
        // about seven seconds after this call.
        hide_time = 7;
        // A new Runnable replaces the field on every call, so callers remove the old one from the
        // handler before calling, as every caller here does; removing it after the call would miss
        // the instance already posted.
        hideInfoTicker = () -> {
            if (hide_time == 0){
                bottom_lay.setVisibility(View.GONE);
            } else {
                runNextHideTicker();
            }
        };
        hideInfoTicker.run();
    }

    private void runNextHideTicker() {
        hide_time--;
        // postAtTime on uptime plus 1000 ms acts like postDelayed by one second; uptime stops in
        // deep sleep, so the countdown pauses with the device.
        long nextTickTime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideInfoTicker, nextTickTime);
    }

    /**
     * Null until hideInfoTimer first runs.
     */
    Runnable hideInfoTicker;

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player was released in onPause, above it in onStop, so player is
        // null on return and is rebuilt from playItem; right after onCreate on newer APIs the
        // player exists and nothing is rebuilt.
        if (Util.SDK_INT <= 23 || player == null) {
            playVideo(playItem);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can stay visible while paused in multi-window mode, so there the
        // release waits for onStop; older versions release here.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            // Stops the hide countdown and the progress loop together with the player.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A second release after onStop does nothing, because releaseMediaPlayer returns when
        // player is already null.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Pressing Home releases the player before the activity is stopped; onResume then finds
        // player null and rebuilds it.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        // Remember the position once past five minutes and not within the last minute.
        if (player.getContentPosition() > 5 * 60 * 1000 && player.getContentPosition() + 60 * 1000 < player.getDuration()) {
            // Example: at 1,200,000 ms of a 2,700,000 ms episode the entry stores 1,200,000 ms; at
            // 2,650,000 ms nothing is saved because 2,710,000 is not below 2,700,000. An unknown
            // duration is C.TIME_UNSET, a large negative value, so the check fails and nothing is
            // saved.
            PositionModel positionModel = new PositionModel();
            positionModel.setName(position_title);
            positionModel.setTime(player.getContentPosition());
            // pro is the whole-number percent watched, rounded down by long division before the
            // int cast: 1,200,000 of 2,700,000 gives 44.
            positionModel.setPro((int) (player.getContentPosition() * 100 / player.getDuration()));
            // Drops any earlier entry with the same name, then the list is read again and the new
            // entry goes to the front, so the newest save comes first and getCurrentPosition finds
            // it.
            checkAddedRecent(positionModel);
            List<PositionModel> list = sharedPreferenceHelper.getSharedPreferenceEpisodePositionModels();
            list.add(0, positionModel);
            sharedPreferenceHelper.setSharedPreferenceEpisodePosition(list);
        }
        // player and trackSelector become null, so calls that check player skip, and the track
        // dialogs fall into their catch blocks until playVideo builds a new player.
        player.release();
        player = null;
        trackSelector = null;
    }

    /**
     * Name match here is exact and case-sensitive, and the filtered list is written back at once.
     */
    private void checkAddedRecent(PositionModel item) {
        List<PositionModel> list = sharedPreferenceHelper.getSharedPreferenceEpisodePositionModels();
        Iterator<PositionModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(item.getName())) {
                iterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferenceEpisodePosition(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                PlayPrevious();
                break;
            case R.id.btn_rewind:
                seekRewind();
                break;
            case R.id.btn_play:
                PlayOrPause();
                break;
            case R.id.btn_forward:
                seekForward();
                break;
            case R.id.btn_next:
                PlayNext();
                break;
            case R.id.btn_audio:
                showAudioTracksList();
                break;
            case R.id.btn_subtitle:
                showSubTracksList();
                break;
            case R.id.btn_ratio:
                showRatioDlg();
                break;
            case R.id.btn_fav:
                showFavDlg();
                break;
        }
    }

    private void showFavDlg() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An open favorite dialog under this tag stops a second one from being shown.
        Fragment prev = fm.findFragmentByTag("fragment_favorite");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        // The dialog starts from the in-memory flag of the series at series_pos.
        favoriteDlgFragment = FavoriteDlgFragment.newInstance(this, seriesModels.get(series_pos).isIs_favorite());
        favoriteDlgFragment.setSendFavoriteListener(isFavorite -> {
            // The listener saves the new flag for this series id, rebuilds the stored
            // favorite-name list from the Favorites category query, swaps the heart icon and sets
            // RESULT_OK as this activity's result.
            GetRealmModels.setFavSeries(SeriesPlayActivity.this, seriesModels.get(series_pos).getSeries_id(), isFavorite);
            List<String> favoriteNames = new ArrayList<>();
            for (SeriesModel seriesModel : GetRealmModels.getSeriesModels(SeriesPlayActivity.this, new CategoryModel(Constants.fav_id, "Favorites"), "")) {
                favoriteNames.add(seriesModel.getName());
            }
            sharedPreferenceHelper.setSharedPreferenceSeriesFavoriteNames(favoriteNames);
            if (isFavorite) {
                btn_fav.setImageResource(R.drawable.ic_fav);
            } else {
                btn_fav.setImageResource(R.drawable.ic_fav_border);
            }
            setResult(RESULT_OK);
        });
        favoriteDlgFragment.show(fm, "fragment_favorite");
    }

    /**
     * Loaded once in onCreate for the chosen category and the "key" extra; series_pos indexes it.
     */
    private List<SeriesModel> seriesModels;

    /**
     * playWhenReady is the play/pause flag, so toggling it keeps the player prepared at its
     * position; the icon shows what the next press will do.
     */
    private void PlayOrPause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                btn_play.setImageResource(R.drawable.ic_play);
            } else {
                player.setPlayWhenReady(true);
                btn_play.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    private void PlayNext() {
        // Wraps to the first episode after the last: with 10 episodes, position 9 goes to 0.
        if (episode_pos < episodeModels.size() - 1){
            episode_pos ++;
        } else {
            episode_pos = 0;
        }
        // Clears the old episode's progress before the new player's updater sets it.
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }
    private void PlayPrevious() {
        // Wraps to the last episode from the first: with 10 episodes, position 0 goes to 9.
        if (episode_pos > 0) {
            episode_pos --;
        } else {
            episode_pos = episodeModels.size() - 1;
        }
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }

    public void seekForward() {
        if (player != null) {
            long current = player.getCurrentPosition();
            long totalDuration = player.getDuration();
            // seekStep is reset to 0 after every seek, so each press moves by exactly 30 seconds.
            seekStep += 30;
            // The jump is checked against the full duration, not the time left: on a 20,000 ms
            // item the seek goes to 19,990 ms, while on a longer one it goes to current plus
            // 30,000 ms.
            if (totalDuration < seekStep * 1000) {
                player.seekTo(totalDuration - 10);
            } else {
                player.seekTo(current + seekStep * 1000);
            }
            seekStep = 0;
            // Removing the pending update before reposting keeps a single progress loop running;
            // the same pairing appears wherever updateProgressBar is called.
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    public void seekRewind() {
        if (player != null) {
            long current = player.getCurrentPosition();
            seekStep += 30;
            // Less than 30 seconds in goes back to 1 ms: at 12,000 ms the seek is to 1, at 45,000
            // ms it is to 15,000.
            if (current < seekStep * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(current - seekStep * 1000);
            }
            seekStep = 0;
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    private void showRatioDlg() {
        // Preselects the dialog with the current mode; playVideo resets the mode to FIT on every
        // new player, so a fill choice lasts only until the next episode or rebuild.
        boolean isFillMode = playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_aspect");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        aspectRatioDlgFragment = AspectRatioDlgFragment.newInstance(this, isFillMode);
        aspectRatioDlgFragment.setOnSendAspectRatioListener(fillScreen -> {
            if (fillScreen) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
        });
        aspectRatioDlgFragment.show(fm, "fragment_aspect");
    }

    /**
     * Shared by the audio and subtitle dialogs; it holds whichever was shown last.
     */
    AudioTrackSubtitleDlgFragment audioTrackDlgFragment;

    private void showAudioTracksList() {
        // trackSelector and player are null between a release and the next playVideo, so the
        // resulting exception lands in the outer catch and is only logged.
        try {
            // mappedTrackInfo is null until the selector has made its first selection for the
            // current item, which leads to the "No Audio" toast.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                List<String> list = new ArrayList<>();
                // Entry 0 is "Auto", so dialog position p means trackInfos[p - 1].
                list.add("Auto");

                TrackInfo[] trackInfos = null;
                if (mappedTrackInfo != null) {
                    List<Tracks.Group> trackGroups = new ArrayList<>();
                    // Names come from the player's current track groups; mappedTrackInfo only
                    // decides whether the dialog opens.
                    List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
                    // Collect the audio track groups.
                    int trackCount = 0;
                    for (int i = 0; i < groups.size(); i++) {
                        Tracks.Group group = groups.get(i);
                        if (group.getType() == C.TRACK_TYPE_AUDIO) {
                            trackGroups.add(group);
                            trackCount += group.length;
                        }
                    }

                    trackInfos = new TrackInfo[trackCount];
                    // Build a display label for each track.
                    for (int i = 0; i < trackGroups.size(); i++) {
                        Tracks.Group trackGroup = trackGroups.get(i);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            boolean isTrackSupported = trackGroup.isTrackSupported(trackIndex);
                            Format trackFormat = trackGroup.getTrackFormat(trackIndex);
                            String trackName = "";
                            try {
                                if (!TextUtils.isEmpty(trackFormat.language)) {
                                    // A language code becomes its name in the device locale, e.g.
                                    // "en" gives "English"; a label is appended after a space, so
                                    // a track with only a label gets a name starting with a space.
                                    Locale locale = new Locale(trackFormat.language);
                                    trackName = locale.getDisplayLanguage();
                                }
                                if (!TextUtils.isEmpty(trackFormat.label)) {
                                    trackName = trackName + " " + trackFormat.label;
                                }
                            } catch (Exception ignored) {
                            }

                            if (TextUtils.isEmpty(trackName)) {
                                // Numbering restarts in each group: two groups of one unnamed
                                // track each both read "Audio Track 1".
                                trackName = "Audio Track " + (trackIndex + 1);
                            }

                            list.add(trackName);
                            // One slot per track: list entry list.size() - 1 is trackInfos[list.size() - 2].
                            trackInfos[list.size() - 2] = new TrackInfo(trackGroup, trackIndex, isTrackSupported, trackFormat.label);
                        }
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("fragment_subtrack");
                    // An open dialog under "fragment_subtrack" blocks a new one.
                    if (prev != null) {
                        ft.remove(prev);
                        ft.addToBackStack(null);
                        return;
                    }
                    audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(this, list, selectedAudioTrack, 2, trackInfos);
                    // trackInfos is assigned twice in this method, so the lambda needs this
                    // effectively final copy.
                    TrackInfo[] finalTrackInfos = trackInfos;
                    audioTrackDlgFragment.setSendSelectedTrackListener(pos -> {
                        try {
                            selectedAudioTrack = pos;
                            // For example pos 2 selects finalTrackInfos[1], the second listed
                            // track.
                            int selectedIndex = pos - 1;
                            // Choosing "Auto" still re-enables the audio renderer, and it clears any
                            // audio override so the selector picks the track.
                            if (pos == 0) {
                                DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon().setRendererDisabled(C.TRACK_TYPE_AUDIO, false);
                                DefaultTrackSelector.Parameters parameters = builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO).build();
                                trackSelector.setParameters(parameters);
                            } else {
                                TrackInfo trackInfo = finalTrackInfos[selectedIndex];
                                // setOverrideForType drops any earlier audio override before
                                // adding this one, pinning the chosen track of its group.
                                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                        .buildUpon()
                                        .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                                        .setOverrideForType(new TrackSelectionOverride(trackInfo.trackGroup.getMediaTrackGroup(),
                                        trackInfo.trackIndex)).build();
                                trackSelector.setParameters(parameters);
                            }
                        } catch (Exception e) {
                            Log.d("TAG", "showSubTracksList: " + e.getMessage());
                        }
                    });
                    audioTrackDlgFragment.show(fm, "fragment_subtrack");
                }
            } else {
                Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("TAG", "showAudioTracksList: " + e.getMessage());

        }
    }

    private void showSubTracksList() {
        try {
            // Same guards as the audio dialog: a null selector throws into the outer catch, and no
            // mapped info yet shows the "No Subtitle" toast.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo != null) {
                    List<String> list = new ArrayList<>();
                    list.add("Auto");

                    List<Tracks.Group> trackGroups = new ArrayList<>();
                    List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
                    // Collect the text track groups.
                    int trackCount = 0;
                    for (int i = 0; i < groups.size(); i++) {
                        Tracks.Group group = groups.get(i);
                        if (group.getType() == C.TRACK_TYPE_TEXT) {
                            trackGroups.add(group);
                            trackCount += group.length;
                        }
                    }

                    // Build a display label for each track.
                    TrackInfo[] trackInfos = new TrackInfo[trackCount];
                    for (int i = 0; i < trackGroups.size(); i++) {
                        Tracks.Group trackGroup = trackGroups.get(i);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            boolean isTrackSupported = trackGroup.isTrackSupported(trackIndex);
                            Format trackFormat = trackGroup.getTrackFormat(trackIndex);
                            String trackName = "";
                            try {
                                if (!TextUtils.isEmpty(trackFormat.language)) {
                                    Locale locale = new Locale(trackFormat.language);
                                    trackName = locale.getDisplayLanguage();
                                }
                                if (!TextUtils.isEmpty(trackFormat.label)) {
                                    trackName = trackName + " " + trackFormat.label;
                                }
                            } catch (Exception ignored) {
                            }

                            if (TextUtils.isEmpty(trackName)) {
                                // Unnamed text tracks are numbered within their own group.
                                trackName = "Subtitle " + (trackIndex + 1);
                            }

                            list.add(trackName);
                            // One slot per track: list entry list.size() - 1 is trackInfos[list.size() - 2].
                            trackInfos[list.size() - 2] = new TrackInfo(trackGroup, trackIndex, isTrackSupported, trackFormat.label);
                        }
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("fragment_Subtitle");
                    if (prev != null) {
                        ft.remove(prev);
                        ft.addToBackStack(null);
                        return;
                    }
                    // No TrackInfo array goes to this dialog, unlike the audio dialog.
                    audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(this, list, selectedSubtitle, 1, null);
                    // trackInfos is assigned only once in this method, so the lambda captures it
                    // directly.
                    audioTrackDlgFragment.setSendSelectedTrackListener(pos -> {
                        try {
                            selectedSubtitle = pos;
                            int selectedIndex = pos - 1;
                            // Auto here disables a renderer instead of enabling one, and if any
                            // text track was listed it also sets an override on the first listed
                            // track.
                            if (pos == 0) {
                                DefaultTrackSelector.Parameters.Builder builder
                                        = trackSelector.getParameters()
                                        .buildUpon()
                                        .setRendererDisabled(2, true);
                                DefaultTrackSelector.Parameters parameters;
                                if (trackInfos != null & trackInfos.length != 0) {
                                    TrackInfo trackInfo = trackInfos[0];
                                    parameters = builder.setOverrideForType(new TrackSelectionOverride(trackInfo.trackGroup.getMediaTrackGroup(),
                                    trackInfo.trackIndex)).build();
                                } else {
                                    parameters = builder.build();
                                }
                                trackSelector.setParameters(parameters);
                            } else {
                                // pos 1 picks trackInfos[0]; the renderer is enabled and the
                                // chosen track's override replaces any earlier text override.
                                TrackInfo trackInfo = trackInfos[selectedIndex];
                                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                        .buildUpon()
                                        .setRendererDisabled(2, false)
                                        .setOverrideForType(
                                                new TrackSelectionOverride(trackInfo.trackGroup.getMediaTrackGroup(), 
                                                        trackInfo.trackIndex)).build();
                                trackSelector.setParameters(parameters);
                            }
                        } catch (Exception e) {
                            Log.d("TAG", "showSubTracksList: " + e.getMessage());
                        }
                    });
                    audioTrackDlgFragment.show(fm, "fragment_Subtitle");
                }
            } else {
                Toasty.error(getApplicationContext(), "No Subtitle", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("TAG", "showSubTracksList: " + e.getMessage());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any control button gaining focus restarts the full countdown, so the bar stays up while
        // the user moves between buttons and hides about seven seconds after the last move.
        switch (v.getId()) {
            case R.id.btn_previous:
            case R.id.btn_rewind:
            case R.id.btn_play:
            case R.id.btn_forward:
            case R.id.btn_next:
            case R.id.btn_subtitle:
            case R.id.btn_audio:
            case R.id.btn_ratio:
            case R.id.btn_fav:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player != null && fromUser) {
            seekBar.setProgress(progress);
            // Progress is a percentage: 40 on a 3,000,000 ms episode seeks to 1,200,000 ms.
            int currentPosition = (int) (player.getDuration() * progress / 100);
            player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When the drag ends, the position is computed again with Utils.progressToTimer, and the
        // progress loop, removed first, is restarted.
        if (player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Last item built by playEpisode, kept for rebuilding the player in onResume.
     */
    private MediaItem playItem;
    /**
     * Non-null only while player exists; releaseMediaPlayer clears it.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Set once in onCreate and applied to every new player, so each episode starts from these
     * defaults rather than from dialog choices, while the dialogs' preselected positions persist.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    private void playVideo(MediaItem item) {
        // Hides the error image that onPlayerError shows.
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        // After this call player is always null, so the builder block below runs on every call.
        releaseMediaPlayer();
        if (player == null) {
            ExoPlayer.Builder builder =
                    new ExoPlayer.Builder(SeriesPlayActivity.this)
                            .setMediaSourceFactory(createMediaSourceFactory());
            // Extension renderers are requested; DemoUtil builds the actual renderers factory.
            setRenderersFactory(
                    builder,true);
            trackSelector = new DefaultTrackSelector(SeriesPlayActivity.this);
            trackSelector.setParameters(trackSelectorParameters);
            builder.setTrackSelector(trackSelector);
            if (seriesModels != null && seriesModels.get(series_pos).isIs_favorite()) {
                btn_fav.setImageResource(R.drawable.ic_fav);
            } else {
                btn_fav.setImageResource(R.drawable.ic_fav_border);
            }
            player = builder.build();
            // The same parameters go to the player too, since DefaultTrackSelector.Parameters is a
            // TrackSelectionParameters.
            player.setTrackSelectionParameters(trackSelectorParameters);
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger());
            // true lets the player manage audio focus, pausing when another app takes it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // Playback begins only once seekToPosition calls prepare.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        // The item is set but not prepared; seekToPosition prepares it, after a resume prompt when
        // a saved position exists.
        player.setMediaItem(item);
        seekToPosition();
    }

    private MediaSource.Factory createMediaSourceFactory() {
        // DRM license requests use the HTTP factory from DemoUtil, while media loads through
        // dataSourceFactory built in onCreate.
        DefaultDrmSessionManagerProvider drmSessionManagerProvider =
                new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(
                DemoUtil.getHttpDataSourceFactory(SeriesPlayActivity.this));

        return new DefaultMediaSourceFactory(SeriesPlayActivity.this)
                .setDataSourceFactory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    private void setRenderersFactory(
            ExoPlayer.Builder playerBuilder,
            boolean useExtensionRenderers) {
        playerBuilder.setRenderersFactory(
                DemoUtil.buildRenderersFactory(
                        SeriesPlayActivity.this, useExtensionRenderers));
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end the next episode plays, but unlike PlayNext the last one does not wrap:
            // with 5 episodes, ending at position 4 replays position 4. The end lies within the
            // last minute, so releaseMediaPlayer saves nothing for it.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (episode_pos < episodeModels.size() - 1) {
                    episode_pos ++;
                }
                playEpisode(episode_pos);
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            // The player is released and the error image shown; playVideo hides it again when
            // next, previous or a rebuild in onResume starts playback.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }
    }


    private void seekToPosition() {
        // A saved time other than -1 opens PositionDlg; yes seeks there before preparing, no
        // prepares from the start, and all three paths then show the bar, restart the hide
        // countdown and restart the progress loop.
        if (getCurrentPosition(position_title) != -1) {
            new PositionDlg(SeriesPlayActivity.this, getCurrentPosition(position_title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    dialog.dismiss();
                    player.seekTo(getCurrentPosition(position_title));
                    player.prepare();
                    bottom_lay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    dialog.dismiss();
                    player.prepare();
                    bottom_lay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            }).show();
        } else {
            player.prepare();
            bottom_lay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * For M3U lists the key joins series, season and title with no separator, e.g. "Show", "S1"
     * and "Pilot" give "ShowS1Pilot"; otherwise it is the title alone.
     */
    String position_title;

    /**
     * Returns the time of the first entry whose name matches ignoring case, or -1 when none does;
     * since saves go to the front and replace older entries of the same name, the first match is
     * the latest save.
     */
    private long getCurrentPosition(String title) {
        List<PositionModel> list = sharedPreferenceHelper.getSharedPreferenceEpisodePositionModels();
        for (PositionModel model : list) {
            if (model.getName().equalsIgnoreCase(title)) {
                return model.getTime();
            }
        }
        return -1;
    }

    public void updateProgressBar() {
        // The first update comes after 100 ms; the task then reposts itself every second.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * The loop stops only when progress equals 99 exactly; any other value, including 100, keeps
     * it rescheduling, and with no player it just reposts every second until the handler is
     * cleared.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();
                    txt_end_time.setText("  / " + Utils.milliSecondsToTimer(totalDuration));
                    txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    if (progress == 99) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception resets the bar to 0 and the loop still reposts.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up always goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With the bar hidden, left or right only shows it and focuses the seek bar,
                    // consuming the key; with it shown the key goes on so the seek bar or focused
                    // button handles it.
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        seekBar.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center shows the bar with play focused instead of pressing anything.
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        btn_play.requestFocus();
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The toggle happens here and the key still passes on to the default dispatch.
                    PlayOrPause();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // First Back hides the bar; the next releases the player, which saves the
                    // resume point, finishes the activity and still passes the event on.
                    if (bottom_lay.getVisibility() == View.VISIBLE) {
                        bottom_lay.setVisibility(View.GONE);
                        return true;
                    }
                    releaseMediaPlayer();
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
