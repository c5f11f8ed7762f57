/*
 * Plays one movie at a time from a list and draws its own overlay of controls instead of the
 * player's built-in ones. onCreate loads the list and calls playMovie. playMovie builds a
 * MediaItem, then playVideo builds a new ExoPlayer, and seekToPosition either prepares the player
 * at once or first asks whether to resume from a stored position. releaseMediaPlayer stores the
 * resume point in shared preferences and tears the player down; it runs before every new movie and
 * in several lifecycle callbacks. One Handler runs both the overlay's hide countdown and the
 * progress refresher, so removeCallbacksAndMessages(null) stops both.
 */
package tv.usa.megatv.activities;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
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
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.PositionModel;
import tv.usa.megatv.models.TrackInfo;
import tv.usa.megatv.player.DemoUtil;
import tv.usa.megatv.utils.Utils;

/**
 * The activity listens for its own clicks, focus changes and seek-bar changes. Every button and
 * the seek bar route through onClick, onFocusChange and the SeekBar callbacks below rather than
 * through separate anonymous listeners.
 */
public class MoviePlayerActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
    ImageView def_lay;
    /**
     * Created on the UI thread, so hideInfoTicker and mUpdateTimeTask both run on the main looper
     * and can touch views directly.
     */
    Handler handler = new Handler();
    ConstraintLayout bottom_lay;
    TextView txt_start_time;
    TextView txt_end_time;
    TextView txt_name;
    SeekBar seekBar;
    ImageButton btn_previous;
    ImageButton btn_rewind;
    ImageButton btn_play;
    ImageButton btn_forward;
    ImageButton btn_next;
    ImageButton btn_audio;
    ImageButton btn_subtitle;
    ImageButton btn_ratio;
    ImageButton btn_fav;
    /**
     * Index into XtreamPlayerAPP.vod_categories_filter, read from the intent. It is only used when
     * is_home is false.
     */
    int category_pos;
    /**
     * Index of the current movie in vod_models. PlayNext, PlayPrevious and the end-of-playback
     * listener change it and then pass it to playMovie.
     */
    int movie_pos;
    /**
     * Passed unchanged to GetRealmModels.getMovieModels together with the category id. Its value
     * comes from the intent extra of the same name.
     */
    String key = "";
    ExoPlayer player;
    DefaultTrackSelector trackSelector;
    /**
     * Kept across player rebuilds so each new DefaultTrackSelector starts from the same
     * parameters. It is written to the saved-state bundle in onSaveInstanceState.
     */
    DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Last item built by playMovie. onResume hands it to playVideo again when the player has to be
     * recreated.
     */
    MediaItem playItem;
    String content_url;
    String title;
    String image_url;
    StyledPlayerView playerView;
    DataSource.Factory dataSourceFactory;
    /**
     * Always 0 between seeks. Each seek method adds 30 to it, uses it, and resets it.
     */
    long seekStep = 0;
    /**
     * True when the list is the recently-added movies rather than a category's movies.
     */
    boolean is_home=false;
    List<CategoryModel> vod_categories;
    List<MovieModel> vod_models;
    AspectRatioDlgFragment aspectRatioDlgFragment;
    FavoriteDlgFragment favoriteDlgFragment;
    AudioTrackSubtitleDlgFragment audioTrackDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Position last picked in the audio dialog, where 0 means "Auto". It is passed back to the
     * dialog so the same row is shown as selected next time.
     */
    private int selectedAudioTrack = 0;
    /**
     * Same as selectedAudioTrack, but for the subtitle dialog.
     */
    private int selectedSubtitle = 0;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Shared by every instance because it is static. It is installed as the process-wide
     * CookieHandler default in onCreate.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Accepts cookies only from the server that sent them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        // Applies the full-screen window mode before any views are looked up.
        Utils.FullScreenCall(this);
        sharedPreferenceHelper=new SharedPreferenceHelper(this);

        txt_start_time=findViewById(R.id.txt_start_time);
        txt_end_time=findViewById(R.id.txt_end_time);
        txt_name=findViewById(R.id.txt_name);
        seekBar=findViewById(R.id.seekBar);
        // The bar works in percent of the duration, from 0 to 100. onProgressChanged and
        // mUpdateTimeTask both assume this scale.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        btn_previous=findViewById(R.id.btn_previous);
        btn_rewind=findViewById(R.id.btn_rewind);
        btn_play=findViewById(R.id.btn_play);
        btn_forward=findViewById(R.id.btn_forward);
        btn_subtitle=findViewById(R.id.btn_subtitle);
        btn_ratio=findViewById(R.id.btn_ratio);
        btn_fav=findViewById(R.id.btn_fav);
        btn_audio=findViewById(R.id.btn_audio);
        btn_next=findViewById(R.id.btn_next);


        btn_previous.setOnClickListener(this);
        btn_rewind.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        btn_ratio.setOnClickListener(this);
        btn_fav.setOnClickListener(this);


        // Focus on the seek bar only changes its tint. Focus on a button restarts the hide
        // countdown; see onFocusChange.
        seekBar.setOnFocusChangeListener(this);
        btn_play.setOnFocusChangeListener(this);
        btn_previous.setOnFocusChangeListener(this);
        btn_rewind.setOnFocusChangeListener(this);
        btn_forward.setOnFocusChangeListener(this);
        btn_next.setOnFocusChangeListener(this);
        btn_subtitle.setOnFocusChangeListener(this);
        btn_audio.setOnFocusChangeListener(this);
        btn_fav.setOnFocusChangeListener(this);
        btn_ratio.setOnFocusChangeListener(this);

        bottom_lay=findViewById(R.id.bottom_lay);
        playerView=findViewById(R.id.player_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // With the built-in controller off, bottom_lay is the only on-screen control, and key
        // handling in dispatchKeyEvent decides when it shows.
        playerView.setUseController(false);
        // Subtitles are drawn in the view's own style, ignoring styling carried in the stream.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.requestFocus();


        dataSourceFactory=DemoUtil.getDataSourceFactory(this);
        // Reference check so the default is installed only once, even when the activity is created
        // again.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // On recreation the selector parameters saved by onSaveInstanceState are reused. Otherwise
        // fresh parameters are built with the renderer at index 3 disabled.
        if (savedInstanceState != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTOR_PARAMETERS));
        } else {
            trackSelectorParameters =
                    new DefaultTrackSelector.ParametersBuilder(this)
                            .setRendererDisabled(3, true)
                            .build();
        }

        def_lay=findViewById(R.id.def_lay);

        // Intent defaults: both positions fall back to 0 and is_home to false. key has no default
        // and may be null.
        category_pos=getIntent().getIntExtra("category_pos",0);
        movie_pos=getIntent().getIntExtra("movie_pos",0);
        key=getIntent().getStringExtra("key");
        is_home=getIntent().getBooleanExtra("is_home",false);
        // getVodFilter is called with the hidden-category preference just before
        // vod_categories_filter is read on the next line. category_pos then indexes that list.
        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories=XtreamPlayerAPP.vod_categories_filter;

        if (is_home){
            vod_models=GetRealmModels.getRecentlyAddedMovies(this);
            // The home list is capped at its first 40 entries. subList returns a view of the list
            // returned by GetRealmModels.getRecentlyAddedMovies.
            if (vod_models.size()>40){
                vod_models=vod_models.subList(0,40);
            }
        }else {
            // Builds the list from the chosen category's id, the hidden-category preference and
            // key. An out-of-range category_pos would throw here.
            vod_models = GetRealmModels.getMovieModels(this, vod_categories.get(category_pos).getId(), sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory(), key);
        }

        // Starts the first movie. On later launches of the same activity the lifecycle callbacks
        // may rebuild the player from playItem.
        playMovie(movie_pos);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current selector parameters so the branch in onCreate can restore them when
        // the activity is recreated.
        outState.putBundle(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters.toBundle());
    }

    /**
     * Seconds left before bottom_lay is hidden. It is counted down by runNextHideTicker.
     */
    int hide_time;
    Runnable hideInfoTicker;
    /**
     * Starts a countdown of about 7 seconds. The ticker runs at once with 7, decrements to 6 and
     * reposts itself 1 s later. Each run decrements by one until a run finds 0 at about t = 7 s
     * and hides the bar. Callers remove the pending ticker first, otherwise two countdowns would
     * run at the same time.
     */
    private void hideInfoTimer() {
        hide_time=7;
        // A new Runnable is built on every call. Callers remove the old one through the
        // hideInfoTicker field before calling, so the field must still point to the previous
        // instance at that moment.
        hideInfoTicker = () -> {
            if(hide_time==0){
                bottom_lay.setVisibility(View.GONE);

            }else {
                runNextHideTicker();
            }
        };
        hideInfoTicker.run();
    }

    /**
     * Posts with an absolute uptime one second ahead. The delay is measured from this call, not
     * from when the previous tick was due.
     */
    private void runNextHideTicker() {
        hide_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideInfoTicker, next);
    }


    @Override
    public void onResume(){
        super.onResume();
        // On API 23 and lower the player is released in onPause, so it is always rebuilt here. On
        // newer APIs it is rebuilt only if onStop released it, which leaves player null.
        if ((Util.SDK_INT <= 23 || player == null)) {

            playVideo(playItem);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // On API 23 and lower the work stops in onPause. On newer APIs it waits for onStop, so
        // playback can continue while the activity is visible but paused.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();

            // Clears both the hide countdown and the progress refresher, because both are posted
            // on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counterpart of the onPause branch for API 24 and higher.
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
        // Releasing again is harmless, because releaseMediaPlayer returns at once when player is
        // already null.
        releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by a home-type action. The resume point is stored before the
        // activity is backgrounded.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Stores a resume point, then frees the player. Afterwards player and trackSelector are both
     * null, so every caller that plays again must go through playVideo to build a new one. All
     * callers of the track dialogs and seeks rely on the null checks or catch blocks that follow
     * from this.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        // Saves only after more than 5 minutes played and with more than 1 minute left. Example:
        // at 30:00 of a 90:00 movie both hold, so a point is saved. If the duration is unknown,
        // getDuration returns C.TIME_UNSET, a large negative number, so the second test fails and
        // nothing is saved.
        if (player.getContentPosition()>5*60*1000 && player.getContentPosition()+1*60*1000<player.getDuration()){
            PositionModel positionModel=new PositionModel();
            positionModel.setName(title);
            // Stores the percentage played. Example: 1,800,000 ms of 5,400,000 ms gives
            // 180,000,000 / 5,400,000 = 33.
            positionModel.setPro((int) (player.getContentPosition()*100/player.getDuration()));
            positionModel.setTime(player.getContentPosition());
            // Removes any older entry with the same name first. The list is then read again so the
            // new entry goes onto the already pruned list, at index 0.
            checkAddedRecent(positionModel);
            List<PositionModel> recentModelList=sharedPreferenceHelper.getSharedPreferencePositionModel();
            recentModelList.add(0,positionModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(recentModelList);
        }

        // The listener registered in playVideo belongs to this player and is dropped with it.
        player.release();
        player = null;
        trackSelector = null;
    }


    /**
     * Drops every stored entry whose name equals the given name, using a case-sensitive match, and
     * writes the shortened list back. The iterator's remove is used so entries can be removed
     * while walking the list.
     */
    private void checkAddedRecent(PositionModel positionModel) {
        List<PositionModel> positionModelList=sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> iterator= positionModelList.iterator();
        while (iterator.hasNext()){
            if (iterator.next().getName().equals(positionModel.getName()))
                iterator.remove();
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(positionModelList);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed here do nothing.
        switch (v.getId()){
            case R.id.btn_audio:
                showAudioTracksList();
                break;
            case R.id.btn_fav:
                showFavDlg();
                break;
            case R.id.btn_forward:
                seekForward();
                break;
            case R.id.btn_next:
                PlayNext();
                break;
            case R.id.btn_play:
                PlayOrPause();
                break;
            case R.id.btn_previous:
                PlayPrevious();
                break;
            case R.id.btn_ratio:
                showRatioDlg();
                break;
            case R.id.btn_rewind:
                seekRewind();
                break;
            case R.id.btn_subtitle:
                showSubTracksList();
                break;
        }
    }

    /**
     * Toggles playWhenReady and shows the icon for the action the button will take next: the play
     * icon while paused, the pause icon while playing. It does nothing without a player.
     */
    private void PlayOrPause() {
        if (player!=null){
            if(player.getPlayWhenReady()){
                 player.setPlayWhenReady(false);
                btn_play.setImageResource(R.drawable.ic_play);
            }else {
                player.setPlayWhenReady(true);
                btn_play.setImageResource(R.drawable.ic_pause);
            }
        }

    }

    /**
     * Wraps around: from the last movie it goes back to index 0. The bar is reset to 0 before the
     * new movie starts, so it does not show the old movie's progress.
     */
    private void PlayNext() {
        if (movie_pos<vod_models.size()-1){
            movie_pos=movie_pos+1;
        }else {
            movie_pos=0;
        }
        seekBar.setProgress(0);
            playMovie(movie_pos);
    }

    /**
     * Wraps around the other way: from index 0 it goes to the last movie. An empty list would give
     * -1 and fail in playMovie.
     */
    private void PlayPrevious() {
        if (movie_pos>0){
            movie_pos=movie_pos-1;
        }else {
            movie_pos=vod_models.size()-1;
        }
        seekBar.setProgress(0);
        playMovie(movie_pos);

    }


    /**
     * Jumps 30 s ahead, clamped to just before the end. The refresher is removed and posted again
     * so only one loop runs and the labels update about 100 ms later.
     */
    public void seekForward() {
        if (player != null) {
            long current_position = player.getCurrentPosition();
            long total_duration = player.getDuration();
            // seekStep accumulates seconds and is reset to 0 after each seek, so every press moves
            // 30 s. For example, 10:00 becomes 10:30. If fewer than 30 s remain, the seek goes to
            // 10 ms before the end.
            seekStep = seekStep + 30;
            if (total_duration < (current_position + seekStep * 1000)) {
                player.seekTo(total_duration - 10);
            } else {
                player.seekTo(current_position + (seekStep * 1000));
            }
            seekStep = 0;
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Jumps 30 s back, clamped to the start. Example: at 0:20 the position is 20,000 ms, which is
     * less than 30,000, so it seeks to 1 ms.
     */
    public void seekRewind() {
        if (player != null) {
            long current_position = player.getCurrentPosition();
            seekStep = seekStep + 30;
            if (current_position < seekStep * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(current_position - seekStep * 1000);
            }
            seekStep = 0;
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Shows the favorite dialog only when no fragment with the tag "fragment_favorite" is present.
     * The listener writes the new state to Realm and refreshes the stored favorite names.
     */
    private void showFavDlg() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_favorite");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {

            favoriteDlgFragment = FavoriteDlgFragment.newInstance(this,vod_models.get(movie_pos).isIs_favorite());
            // The lambda reads movie_pos when the user answers, not when the dialog opens. If the
            // movie changes meanwhile, the answer applies to the new one.
            favoriteDlgFragment.setSendFavoriteListener(isFavorite -> {
                GetRealmModels.setFavMovie(this,vod_models.get(movie_pos).getStream_id(),isFavorite);
                sharedPreferenceHelper.setSharedPreferenceMovieFavoriteNames(GetRealmModels.getFavoriteMovieNames(this));
                if (isFavorite){
                    btn_fav.setImageResource(R.drawable.ic_fav);
                }else {
                    btn_fav.setImageResource(R.drawable.ic_fav_border);
                }
                // Tells the activity that started this one that favorites may have changed.
                setResult(RESULT_OK);
            });
            favoriteDlgFragment.show(fm, "fragment_favorite");

        }
    }

    /**
     * Opens the aspect dialog with the current mode. The callback only switches between FILL and
     * FIT. playVideo resets the mode to FIT for each new player.
     */
    private void showRatioDlg() {
        boolean isFillScreen = playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_aspect");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {

            aspectRatioDlgFragment = AspectRatioDlgFragment.newInstance(this,isFillScreen);
            aspectRatioDlgFragment.setOnSendAspectRatioListener(fillScreen -> {
                if (fillScreen) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }

            });
            aspectRatioDlgFragment.show(fm, "fragment_aspect");
        }
    }

    /**
     * Lists the current audio tracks with "Auto" at position 0, then applies the user's choice as
     * a selector override. Any exception, including a null trackSelector after a release, is
     * caught and logged.
     */
    private void showAudioTracksList() {
        try {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                List<String> trackNames = new ArrayList<>();
                // Row 0 is always "Auto", so dialog row p maps to trackInfo[p - 1].
                trackNames.add("Auto");
                if (mappedTrackInfo != null) {
                    List<TrackInfo> trackInfos = new ArrayList<>();
                    // Only audio groups are kept, and trackCount sums their lengths so trackInfo
                    // gets exactly one slot per audio track.
                    List<Tracks.Group> allGroups = player.getCurrentTracks().getGroups();
                    List<Tracks.Group> groups = new ArrayList<>();
                    int trackCount = 0;
                    for (int i = 0; i < allGroups.size(); i++) {
                        Tracks.Group currentGroup = allGroups.get(i);
                        if (currentGroup.getType() == C.TRACK_TYPE_AUDIO) {
                            groups.add(currentGroup);
                            trackCount += currentGroup.length;
                        }
                    }
                    TrackInfo[] trackInfo = new TrackInfo[trackCount];

                    for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {

                        Tracks.Group group = groups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                            boolean isTrackSupported = group.isTrackSupported(trackIndex);
                            Format format = group.getTrackFormat(trackIndex);

                            // The name is built from the language's display name in the device
                            // locale, followed by the label if there is one. Example: a track with
                            // only a language gives just the language name, and one with only a
                            // label gives a leading space followed by the label.
                            String audioTrackName = "";
                            try {

                                if (!TextUtils.isEmpty(format.language)) {
                                    Locale locale = new Locale(format.language);
                                    audioTrackName = locale.getDisplayLanguage();
                                }
                                if (!TextUtils.isEmpty(format.label)) {
                                    audioTrackName = audioTrackName + " " + format.label;
                                }

                            } catch (Exception e) {
                            }
                            if (TextUtils.isEmpty(audioTrackName)) {

                                // The fallback number counts within the group, so tracks in
                                // different groups can get the same "Audio Track 1" name.
                                audioTrackName = "Audio Track " + (trackIndex + 1);
                            }
                            trackNames.add(audioTrackName);
                            // One slot per track: the entry just added, trackNames.size() - 1, is
                            // trackInfo[trackNames.size() - 2].
                            trackInfo[trackNames.size() - 2] = new TrackInfo(group, trackIndex, isTrackSupported, format.label);
                        }
                    }


                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("fragment_subtrack");
                    if (prev != null) {
                        ft.remove(prev);
                        ft.addToBackStack(null);
                    } else {

                        // Opens the dialog only when no fragment with the tag "fragment_subtrack"
                        // is present. The audio and subtitle dialogs share this one field.
                        audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(this, trackNames, selectedAudioTrack, 2, trackInfo);
                        audioTrackDlgFragment.setSendSelectedTrackListener(selectedTrack -> {
                                try {
                                    selectedAudioTrack = selectedTrack;
                                    int selectedIndex = selectedTrack - 1;
                                    // "Auto" clears any audio override, so the selector picks the track.
                                    if (selectedTrack == 0) {
                                        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon().setRendererDisabled(C.TRACK_TYPE_AUDIO, false);
                                        builder = builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
                                        DefaultTrackSelector.Parameters parameters = builder.build();
                                        trackSelector.setParameters(parameters);
                                    } else {
                                        // Dialog row minus one. Example: row 2 gives trackInfo[1],
                                        // the second audio track listed.
                                        TrackInfo info = trackInfo[selectedIndex];

                                        // Replaces any audio override with one that pins the
                                        // chosen track of its group. setOverrideForType clears
                                        // other overrides of the same type first.
                                        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                                                .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                                                .setOverrideForType(new TrackSelectionOverride(info.trackGroup.getMediaTrackGroup(), info.trackIndex))
                                                .build();
                                        trackSelector.setParameters(parameters);

                                    }
                                }catch (Exception er){
                                    Log.d("TAG", "showSubTracksList: "+er.getMessage());

                                }
                        });

                        audioTrackDlgFragment.show(fm, "fragment_subtrack");
                    }

                }
            } else {
                Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
            }
        }catch (Exception er){
            Log.d("TAG", "showAudioTracksList: "+er.getMessage());

        }
    }

    /**
     * Works like showAudioTracksList but for text tracks. The subtitle dialog is given no
     * TrackInfo array, and the mapping from row to track stays inside the listener.
     */
    private void showSubTracksList() {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {

                if (mappedTrackInfo != null) {
                    List<String> trackNames = new ArrayList<>();
                    trackNames.add("Auto");
                    List<Tracks.Group> allGroups = player.getCurrentTracks().getGroups();
                    List<Tracks.Group> groups = new ArrayList<>();
                    int trackCount = 0;
                    for (int i = 0; i < allGroups.size(); i++) {
                        Tracks.Group currentGroup = allGroups.get(i);
                        // Keeps only text groups, so trackInfo has one slot per subtitle track.
                        if (currentGroup.getType() == C.TRACK_TYPE_TEXT) {
                            groups.add(currentGroup);
                            trackCount += currentGroup.length;
                        }
                    }

                    TrackInfo[] trackInfo = new TrackInfo[trackCount];
                    for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {

                        Tracks.Group group = groups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                            boolean isTrackSupported = group.isTrackSupported(trackIndex);

                            Format format = group.getTrackFormat(trackIndex);

                            String subTrackName = "";
                            try {
                                if (!TextUtils.isEmpty(format.language)) {
                                    Locale locale = new Locale(format.language);
                                    subTrackName = locale.getDisplayLanguage();
                                }
                                if (!TextUtils.isEmpty(format.label)) {
                                    subTrackName = subTrackName + " " + format.label;
                                }

                            } catch (Exception e) {
                            }
                            if (TextUtils.isEmpty(subTrackName)) {
                                subTrackName = "Subtitle " + (trackIndex + 1);
                            }
                            trackNames.add(subTrackName);
                            // Same slot arithmetic as the audio list: row n is stored at index n -
                            // 1.
                            trackInfo[trackNames.size() - 2] = new TrackInfo(group, trackIndex, isTrackSupported, format.label);

                        }
                    }

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("fragment_Subtitle");
                    if (prev != null) {
                        ft.remove(prev);
                        ft.addToBackStack(null);
                    } else {

                        // Uses the tag "fragment_Subtitle" and starts from the last chosen row,
                        // selectedSubtitle.
                        audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(this, trackNames, selectedSubtitle, 1, null);
                        audioTrackDlgFragment.setSendSelectedTrackListener(selectedTrack -> {
                            try {
                                selectedSubtitle = selectedTrack;
                                int selectedIndex = selectedTrack - 1;

                            // Choosing "Auto" disables renderer index 2 and, if any text track
                            // exists, also sets an override to the first listed track.
                            if (selectedTrack == 0) {
                                DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon().setRendererDisabled(2, true);
                                if (trackInfo != null && trackInfo.length != 0) {
                                    TrackInfo firstTrackInfo = trackInfo[0];
                                    builder = builder.setOverrideForType(new TrackSelectionOverride(firstTrackInfo.trackGroup.getMediaTrackGroup(), firstTrackInfo.trackIndex));
                                }

                                DefaultTrackSelector.Parameters parameters = builder.build();
                                trackSelector.setParameters(parameters);
                            } else {


                                // Row n maps to trackInfo[n - 1], and renderer index 2 is enabled
                                // again before the override is set.
                                TrackInfo info = trackInfo[selectedIndex];

                                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                                        .setRendererDisabled(2, false)
                                        .setOverrideForType(new TrackSelectionOverride(info.trackGroup.getMediaTrackGroup(), info.trackIndex))
                                        .build();
                                trackSelector.setParameters(parameters);

                            }
                            }catch (Exception er){
                                Log.d("TAG", "showSubTracksList: "+er.getMessage());

                            }
                        });

                        audioTrackDlgFragment.show(fm, "fragment_Subtitle");
                    }
                }

            } else {
                Toasty.error(getApplicationContext(), "No Subtitle", Toast.LENGTH_LONG).show();
            }
        }catch (Exception er){
            Log.d("TAG", "showSubTracksList: "+er.getMessage());

        }
    }

    /**
     * Registered once on each new player in playVideo. It handles the end of playback and playback
     * errors.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // releaseMediaPlayer runs before the index moves, so the finished movie's point is
            // checked while title still names it.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                // Advances only if this is not the last movie. On the last one movie_pos stays
                // put, and playMovie loads the same movie again.
                if (movie_pos<vod_models.size()-1){
                    movie_pos=movie_pos+1;
                }
                playMovie(movie_pos);

            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            // Frees the player and shows def_lay. playVideo hides def_lay again the next time a
            // movie is started.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Focus on any control button restarts the hide countdown, so the overlay stays while the user
     * moves between buttons. Seek-bar focus only changes its tint, between a blue shade when
     * focused and white otherwise.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()){
            case R.id.btn_audio:
            case R.id.btn_subtitle:
            case R.id.btn_fav:
            case R.id.btn_ratio:
            case R.id.btn_previous:
            case R.id.btn_rewind:
            case R.id.btn_play:
            case R.id.btn_forward:
            case R.id.btn_next:
                if (hasFocus){
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.seekBar:
                if (hasFocus){
                    seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#028BF8")));
                    seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#028BF8")));
                }else {
                    seekBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                    seekBar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
                }

                break;
        }
    }

    /**
     * Maps percent to milliseconds. Example: progress 25 of a 7,200,000 ms movie gives 7,200,000 ×
     * 25 / 100 = 1,800,000 ms, shown as the start time. The product is computed as a long before
     * the cast to int.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player == null) {
            return;
        }
        // Only user-driven changes seek. The setProgress calls from mUpdateTimeTask arrive with fromUser
        // false, so the periodic refresh never moves playback.
        if (fromUser){
            seekBar.setProgress(progress);
            long totalDuration = player.getDuration();
            int currentPosition = (int) (totalDuration * progress / 100);
            player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));

        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * onStartTrackingTouch does nothing, so only the end of a drag reaches this method.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (player == null) {
            return;
        }

        handler.removeCallbacks(mUpdateTimeTask);
        long totalDuration = player.getDuration();
        // Seeks again from the final bar position and restarts the periodic updater.
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
        player.seekTo(currentPosition);
        txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
        updateProgressBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Releases the current player, which may store its resume point, then loads the movie at
     * position. The URL is built from the stored username, password and M3U flag. The favorite
     * icon is updated, and a MediaItem is built for playVideo.
     */
    private void playMovie(int position) {
        releaseMediaPlayer();

        content_url = Utils.getMovieUrl(vod_models.get(position),
                sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                sharedPreferenceHelper.getSharedPreferenceISM3U());
        title=vod_models.get(position).getName();
        txt_name.setText(title);
        image_url=vod_models.get(position).getStream_icon();

        if (vod_models.get(position).isIs_favorite()){
            btn_fav.setImageResource(R.drawable.ic_fav);
        }else {
            btn_fav.setImageResource(R.drawable.ic_fav_border);
        }

        // Infers the stream type from the URL and turns it into an adaptive MIME type. For a type
        // that is not adaptive this is null, and the media source factory then detects the format
        // itself.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(content_url),""));
        MediaItem.Builder builder =
                new MediaItem.Builder()
                        .setUri(Uri.parse(content_url))
                        .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                        .setMimeType(mimeType);
        playItem=builder.build();

        // playVideo releases again, which does nothing here because the player is already null.
        playVideo(playItem);
    }

    /**
     * Hides the error overlay and builds a fresh player. The earlier release makes player null, so
     * the build block always runs. seekToPosition then decides when prepare is called.
     */
    private void playVideo(MediaItem mediaItem) {
        if (def_lay.getVisibility()==View.VISIBLE){
            def_lay.setVisibility(View.GONE);
        }
        releaseMediaPlayer();

        if (player == null) {

            ExoPlayer.Builder builder=new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(createMediaSourceFactory());
            setRenderersFactory(builder,true);
            trackSelector=new DefaultTrackSelector(this);
            // The same parameters go to both the selector and the player, so overrides saved from
            // an earlier state carry over to the new player.
            trackSelector.setParameters(trackSelectorParameters);
            builder.setTrackSelector(trackSelector);
            player=builder.build();
            player.setTrackSelectionParameters(trackSelectorParameters);

            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger());
            // The second argument lets the player manage audio focus on its own.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // Each new player starts in FIT, so an aspect choice lasts only until the next movie.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        }
        // The item is set but not prepared. Preparing happens in seekToPosition, possibly after
        // the resume dialog.
        player.setMediaItem(mediaItem);
        seekToPosition();
    }
    /**
     * Builds a media source factory that loads media through dataSourceFactory and fetches DRM
     * licenses through the HTTP factory from DemoUtil.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        DefaultDrmSessionManagerProvider drmSessionManagerProvider =
                new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(
                DemoUtil.getHttpDataSourceFactory(this));
        return new DefaultMediaSourceFactory(this)
                        .setDataSourceFactory(dataSourceFactory)
                        .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }
    /**
     * The flag is passed through to DemoUtil.buildRenderersFactory.
     */
    private void setRenderersFactory(ExoPlayer.Builder playerBuilder, boolean preferExtensionRenderer) {
        playerBuilder.setRenderersFactory(DemoUtil.buildRenderersFactory(this, preferExtensionRenderer));
    }

    /**
     * If a stored position exists for title, prepare waits until the user answers the dialog: yes
     * seeks there first, no starts from 0. Every path then shows the overlay, restarts the hide
     * countdown and restarts the progress refresher.
     */
    private void seekToPosition(){

        // -1 means no stored entry. getCurrentPosition is called again inside the dialog and reads
        // the list each time.
        if (getCurrentPosition(title)!=-1){
            new PositionDlg(this, getCurrentPosition(title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    dialog.dismiss();
                    player.seekTo(getCurrentPosition(title));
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
        }else {
            player.prepare();
            bottom_lay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }



    }
    /**
     * Returns the time of the first stored entry whose name matches title, ignoring case, or -1.
     * Entries are stored newest first, so the newest match wins.
     */
    private long getCurrentPosition(String title){
        List<PositionModel> positionModelList=sharedPreferenceHelper.getSharedPreferencePositionModel();
        for (PositionModel positionModel:positionModelList){
            if (positionModel.getName().equalsIgnoreCase(title)){
                return  positionModel.getTime();
            }
        }

        return -1;
    }

    /**
     * The first refresh runs after 100 ms, and mUpdateTimeTask then reschedules itself once a
     * second.
     */
    public void updateProgressBar(){
        handler.postDelayed(mUpdateTimeTask,100);
    }

    /**
     * Updates the time labels and the seek bar from the player. The loop stops once progress
     * passes 98. With no player it shows nothing but keeps polling.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {

            try {
                if (player!=null){
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();
                    txt_end_time.setText("  / "+Utils.milliSecondsToTimer(totalDuration));
                    txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));
                    // Utils.getProgressPercentage returns the 0–100 value that matches
                    // seekBar.setMax(100).
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    // Above 98 the loop removes itself and returns without reposting. It only
                    // starts again when something calls updateProgressBar.
                    if (progress>98){
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }

            } catch (Exception e) {
                // An exception during the refresh resets the bar, and the loop still reposts
                // below.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Handles remote and D-pad keys on key-down. Keys that are not consumed here fall through to
     * the default dispatch, so focus moves and seek-bar key handling still work once the overlay
     * is visible.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayOrPause();
                    break;

                // The first left or right press while the overlay is hidden only reveals it and
                // focuses the seek bar. It is consumed, so it does not also seek.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (bottom_lay.getVisibility()==View.GONE){
                        bottom_lay.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        seekBar.requestFocus();
                        return true;
                    }

                    break;
                // While the overlay is hidden, a center press reveals it and focuses the play
                // button, without toggling playback.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (bottom_lay.getVisibility()==View.GONE){
                        bottom_lay.setVisibility(View.VISIBLE);
                        btn_play.requestFocus();
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        return true;
                    }

                    break;

                // Back hides a visible overlay first. With the overlay hidden it stores the resume
                // point, frees the player and finishes, and the event still goes on to the default
                // handling.
                case KeyEvent.KEYCODE_BACK:
                    if (bottom_lay.getVisibility()==View.VISIBLE){
                        bottom_lay.setVisibility(View.GONE);
                        return true;
                    }else {
                        releaseMediaPlayer();
                        finish();
                    }
                    break;
            }
        }
        // Events not consumed above, including key-up events and the play/pause key, reach the
        // default handling.
        return super.dispatchKeyEvent(event);
    }

}
