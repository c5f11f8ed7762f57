/*
 * Plays one MediaItem in an ExoPlayer view and keeps it running. Playback that ends is restarted,
 * and a playback error tears the player down and schedules a rebuild ten seconds later, up to ten
 * times in a row. Every start goes through playVideo, which releases any existing player and
 * builds a new one from the stored track-selector parameters, the shared data source factory and a
 * short buffer setup. releaseMediaPlayer is the matching teardown used by the lifecycle callbacks
 * and the listener. The player, its selector, the retry counter and the handler are shared by
 * these paths, and the public show methods open child dialogs that apply audio, subtitle or
 * scaling choices directly.
 */
package tv.usa.megatv.player;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.usa.megatv.R;
import tv.usa.megatv.dialogFragment.AspectRatioDlgFragment;
import tv.usa.megatv.dialogFragment.AudioTrackSubtitleDlgFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.TrackInfo;
import tv.usa.megatv.models.WordModel;

public class ExtendExoplayerFragment extends Fragment{
    StyledPlayerView playerView;
    private MediaItem playItem;
    AspectRatioFrameLayout aspectFragment;
    /**
     * Null whenever no player is live: releaseMediaPlayer clears it and playVideo builds a new
     * one.
     */
    public ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Handed to each new track selector and saved across recreation. Dialog choices go to the live
     * selector only, so they are not written back here and are not carried into the next player
     * playVideo builds.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    View view;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the fragment. It
     * carries only the delayed retry posted by onPlayerError, and the pause, stop and destroy
     * teardowns clear it.
     */
    Handler handler = new Handler();
    TextView def_lay, txt_reconnecting;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel;
    AspectRatioDlgFragment aspectRatioDlgFragment;

    private AudioTrackSubtitleDlgFragment audioTrackDlgFragment;
    /**
     * Consecutive failed attempts. onPlayerError retries while it is below 10 and STATE_READY
     * resets it to zero, so ten failures in a row without reaching ready end the retries.
     */
    int error_count = 0;
    /**
     * Dialog positions last chosen, where 0 is the Auto row and n is the n-th listed track. Each
     * is passed back to its dialog as the preselected row.
     */
    private int selectedAudioTrack = 0;
    private int selectedSubtitle = 0;

    private DataSource.Factory dataSourceFactory;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_PLAY_ITEM = "play_item";
    /**
     * Shared by every instance of the fragment. ACCEPT_ORIGINAL_SERVER keeps only cookies whose
     * domain matches the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The item is held in a field rather than the arguments Bundle, and onSaveInstanceState keeps
     * it for a recreated fragment. The retry counter starts at zero.
     */
    public static ExtendExoplayerFragment newInstance(MediaItem item) {
        ExtendExoplayerFragment fragment = new ExtendExoplayerFragment();
        fragment.playItem = item;
        fragment.error_count = 0;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exo_player, container, false);
        playerView = view.findViewById(R.id.player_view);
        aspectFragment = view.findViewById(R.id.aspectFragment);
        // No built-in controls are shown; track and scaling changes come only through the public
        // show methods.
        playerView.setUseController(false);
        def_lay = view.findViewById(R.id.def_lay);
        txt_reconnecting = view.findViewById(R.id.txt_reconnecting);

        // Hardware volume keys adjust the media stream while the host activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // CookieHandler's default is process-wide, so installing it here affects java.net
        // connections across the app. The identity check avoids replacing it again on each view
        // creation.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // Picks the UI word set for the stored language position. wordModel supplies the
        // reconnecting text shown on errors.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        // A restored fragment takes its parameters and item from the Bundle saved by
        // onSaveInstanceState. A fresh start caps video at 1920x1080.
        if (savedInstanceState != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTOR_PARAMETERS));
            playItem = MediaItem.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_PLAY_ITEM));
        } else {
            // Renderer index 3 is left enabled. The size cap keeps track selection from choosing
            // video larger than 1920x1080.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder( getContext())
                    .setRendererDisabled(3, false)
                    .setMaxVideoSize(1920,1080)
                    .build();
        }
        // Playback starts here, and onResume calls playVideo again right after, which replaces
        // this player with another fresh one.
        playVideo(playItem);
        return view;


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // toBundleIncludeLocalConfiguration keeps the item's URI and other local configuration,
        // which MediaItem.toBundle leaves out, so the restored item can still be played.
        outState.putBundle(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters.toBundle());
        outState.putBundle(KEY_PLAY_ITEM, playItem.toBundleIncludeLocalConfiguration());
    }

    @Override
    public void onResume() {
        // Rebuilds the player on every resume, since onPause or onStop may have released it. The
        // new player starts the item anew.
        playVideo(playItem);
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // API 23 and lower release at pause and newer versions at stop, since from API 24 a paused
        // activity can stay visible in multi-window. The two branches never both run.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            // Drops a pending retry so it cannot rebuild a player after teardown.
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
        // Catches the case where neither branch above released. releaseMediaPlayer does nothing
        // when player is already null.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    private void playVideo(MediaItem mediaItem) {
        // Hides the error cover and reconnect notice before each attempt; onPlayerError shows them
        // again if the attempt fails.
        if (def_lay != null && def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        if (txt_reconnecting != null && txt_reconnecting.getVisibility() == View.VISIBLE) {
            txt_reconnecting.setVisibility(View.GONE);
        }
        // Because this releases any existing player first, the null check below always passes, and
        // each call builds a new player and selector.
        releaseMediaPlayer();

        if (player == null) {
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory( requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector =
                    new DefaultTrackSelector( requireContext());
            // Each new selector starts from trackSelectorParameters, so earlier dialog overrides
            // are not carried over.
            trackSelector.setParameters(trackSelectorParameters);
            // Durations are in milliseconds. The player keeps at least 1024 and at most 65536
            // (64*1024) ms buffered ahead, and starts or resumes after a rebuffer once 1024 ms are
            // loaded.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().
                    setBufferDurationsMs(1024,
                            64*1024, 1024, 1024).
                    build();
            player = new ExoPlayer.Builder( requireContext(), renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            // The listener works through the fields rather than this instance, so it always acts
            // on whichever player is current.
            player.addListener(new PlayerEventListener());
            // The true flag lets the player handle audio focus itself when another app takes it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }

        // Setting the item resets the player to its default position and prepare starts loading.
        // Playback begins once ready, because playWhenReady is already set.
        player.setMediaItem(mediaItem);
        player.prepare();
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Stops and releases the player, then nulls it and the selector so later calls see no player.
     * Calling it with no player does nothing. Afterwards the show methods find a null selector,
     * which throws inside their try and is only logged.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }
    /**
     * Drives the restart and retry loop for whichever player is current.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // An ended item is played again from a new player, so playback loops with no limit.
            // Reaching ready clears the retry counter.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                releaseMediaPlayer();
                playVideo(playItem);
            } else if (playbackState == ExoPlayer.STATE_READY) {
                error_count = 0;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The failed player is released at once. def_lay stays visible as a cover until the
            // next playVideo hides it.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
            // Example: errors 1 through 10 each raise the count and post a retry 10000 ms later.
            // The eleventh error finds the count at 10, shows only the cover and posts nothing, so
            // nothing restarts until a resume or recreation calls playVideo.
            if (error_count < 10) {
                error_count++;
                Log.e("error_count", "" + error_count);
                txt_reconnecting.setText(wordModel.getReconnecting() + "");
                txt_reconnecting.setVisibility(View.VISIBLE);
                // The retry goes through the handler, so onPause, onStop and onDestroy can cancel
                // it.
                handler.postDelayed(() -> playVideo(playItem), 10000);
            }
        }

    }
    /**
     * Builds a list with Auto at position 0 followed by one readable label per audio track. It
     * shows the list in a child dialog and applies the picked row to the live track selector.
     */
    public void showAudioTracksList(){
        try {
            // After releaseMediaPlayer the selector is null and this throws; the outer catch only
            // logs it. A null mapping, meaning nothing is prepared yet, shows the No Audio toast
            // instead.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                List<String> trackList = new ArrayList<String>();
                trackList.add("Auto");
                if (mappedTrackInfo != null) {
                    /* Collecting the audio track groups for the track chooser dialog */
                    List<Tracks.Group> trackGroups = new ArrayList<>();
                    trackGroups = player.getCurrentTracks().getGroups();
                    List<Tracks.Group> trackGroupList = new ArrayList<>();
                    // Counting first sizes trackInfo. For example, groups of 2 and 1 audio tracks
                    // give trackCount 3 and a list of 4 entries including Auto.
                    int trackCount = 0;
                    for (int i=0; i < trackGroups.size(); i++) {
                        Tracks.Group trackGroup = trackGroups.get(i);
                        if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                            trackGroupList.add(trackGroup);
                            trackCount += trackGroup.length;
                        }
                    }
                    TrackInfo trackInfo[] = new TrackInfo[trackCount];
                    for (int trackGrpIndex=0; trackGrpIndex < trackGroupList.size(); trackGrpIndex++) {
                        Tracks.Group trackGroup = trackGroupList.get(trackGrpIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            boolean isSupported = trackGroup.isTrackSupported(trackIndex);
                            String language = "";
                            try {
                                // The label is the language code's display name in the default
                                // locale, then the format label if there is one. For example, code
                                // en with label Stereo gives English Stereo under an English
                                // locale. An exception here leaves the text as built so far.
                                if(!TextUtils.isEmpty(trackGroup.getTrackFormat(trackIndex).language)) {
                                    Locale loc = new Locale(trackGroup.getTrackFormat(trackIndex).language);
                                    language = loc.getDisplayLanguage();}

                                if(!TextUtils.isEmpty(trackGroup.getTrackFormat(trackIndex).label)) {
                                    language += " " + trackGroup.getTrackFormat(trackIndex).label;
                                }

                            } catch (Exception e) {
                            }
                            if (TextUtils.isEmpty(language)) {
                                // The fallback number restarts at 1 in each group, so two groups
                                // can both show Audio Track 1.
                                language = "Audio Track "+ (trackIndex+1);
                            }
                            trackList.add(language);
                            // One slot per track: entry trackList.size() - 1 is
                            // trackInfo[trackList.size() - 2].
                            trackInfo[trackList.size() - 2] = new TrackInfo(trackGroup, trackIndex, isSupported,
                                    trackGroup.getTrackFormat(trackIndex).label);
                        }

                    }

                    FragmentManager fragmentManager = this.getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // If a dialog with this tag is already attached, the method returns without
                    // opening a second one.
                    Fragment previous = fragmentManager.findFragmentByTag("fragment_subtrack");
                    if (previous != null) {
                        fragmentTransaction.remove(previous);
                        fragmentTransaction.addToBackStack(null);
                        return;
                    }

                    // Show fragment
                    audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(getContext(), trackList,selectedAudioTrack,2,trackInfo);
                    // The dialog gets 2 here where the subtitle list passes 1, plus trackInfo. The
                    // callback receives a list position: 0 is Auto and position p maps to
                    // trackInfo[p - 1], so 2 picks trackInfo[1].
                    audioTrackDlgFragment.setSendSelectedTrackListener(position -> {
                        try {
                            selectedAudioTrack = position;
                            int selectedTrack = position-1;
                                // Auto re-enables audio and clears any audio override, so the
                                // selector picks the track.
                                if (selectedAudioTrack == 0) {
                                    DefaultTrackSelector.Parameters parameters;
                                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon()
                                            .setRendererDisabled(C.TRACK_TYPE_AUDIO, false);
                                            parameters = builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO).build();
                                            trackSelector.setParameters(parameters);
                                        } else {
                                            // setOverrideForType replaces any existing audio
                                            // override with this single track. The renderer flag
                                            // is cleared in the same builder so a disabled state
                                            // does not block it.
                                            TrackInfo track = trackInfo[selectedTrack];
                                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                                    .buildUpon()
                                                    .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                                                    .setOverrideForType(new TrackSelectionOverride(track.trackGroup.getMediaTrackGroup(),
                                                            track.trackIndex))
                                                    .build();

                                            trackSelector.setParameters(parameters);
                                        }
                            
                        } catch (Exception e) {
                            Log.d("TAG", "showSubTracksList: " + e.getMessage());
                        }
                    });
                    audioTrackDlgFragment.show(fragmentManager, "fragment_subtrack");


                }


            } else {
                Toasty.error(getContext(), "No Audio", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("TAG", "showAudioTracksList: " + e.getMessage());
        }
    }
    /**
     * Mirrors the audio chooser for text tracks with the same list building and indexing and its
     * own dialog tag. Its trackInfo array is kept only in this method, because the dialog is given
     * null.
     */
    public void showSubTracksList() {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo != null) {
                    List<String> trackList = new ArrayList<String>();
                    trackList.add("Auto");
                    List<Tracks.Group> trackGroups = new ArrayList<>();
                    trackGroups = player.getCurrentTracks().getGroups();
                    List<Tracks.Group> trackGroupList = new ArrayList<>();
                    int trackCount = 0;
                    for (int i = 0; i < trackGroups.size(); i++) {
                        Tracks.Group trackGroup = trackGroups.get(i);
                        if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                            trackGroupList.add(trackGroup);
                            trackCount += trackGroup.length;
                        }
                    }
                    TrackInfo trackInfo[] = new TrackInfo[trackCount];
                    for (int trackGrpIndex=0; trackGrpIndex < trackGroupList.size(); trackGrpIndex++) {
                        Tracks.Group trackGroup = trackGroupList.get(trackGrpIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            boolean isSupported = trackGroup.isTrackSupported(trackIndex);
                            String language = "";
                            try {
                                if(!TextUtils.isEmpty(trackGroup.getTrackFormat(trackIndex).language)) {
                                    Locale loc = new Locale(trackGroup.getTrackFormat(trackIndex).language);
                                    language = loc.getDisplayLanguage();}

                                if(!TextUtils.isEmpty(trackGroup.getTrackFormat(trackIndex).label)) {
                                    language += " " + trackGroup.getTrackFormat(trackIndex).label;
                                }

                            } catch (Exception e) {
                            }
                            if (TextUtils.isEmpty(language)) {
                                // Unlabelled tracks fall back to Subtitle n, with n counted within
                                // the group.
                                language = "Subtitle "+ (trackIndex+1);
                            }
                            trackList.add(language);
                            trackInfo[trackList.size() - 2] = new TrackInfo(trackGroup, trackIndex, isSupported,trackGroup.getTrackFormat(trackIndex).label);
                        }

                    }
                    FragmentManager fragmentManager = this.getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment previous = fragmentManager.findFragmentByTag("fragment_Subtitle");
                    if (previous != null) {
                        fragmentTransaction.remove(previous);
                        fragmentTransaction.addToBackStack(null);
                        return;
                    }

                    // Show fragment
                    audioTrackDlgFragment = AudioTrackSubtitleDlgFragment.newInstance(getContext(), trackList, selectedSubtitle,1,null);
                    audioTrackDlgFragment.setSendSelectedTrackListener(position -> {
                        try {
                            selectedSubtitle = position;
                            int selectedTrack = position - 1;
                            // Auto here disables renderer index 2. When any text track exists, it
                            // also sets an override to trackInfo[0], which stays in the parameters
                            // while that renderer is off.
                            if (selectedSubtitle == 0) {
                                DefaultTrackSelector.Parameters parameters;
                                DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon()
                                        .setRendererDisabled(2, true);
                                if (trackInfo != null && trackInfo.length != 0) {
                                    TrackInfo track = trackInfo[0];
                                    parameters = builder.setOverrideForType(
                                                    new TrackSelectionOverride(
                                                            track.trackGroup.getMediaTrackGroup(),
                                                            track.trackIndex))
                                            .build();
                                } else {
                                    parameters = builder.build();
                                }
                                trackSelector.setParameters(parameters);
                            } else {
                                // Picking row p enables renderer index 2 and overrides the text
                                // selection with trackInfo[p - 1].
                                TrackInfo track = trackInfo[selectedTrack];
                                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                        .buildUpon()
                                        .setRendererDisabled(2, false)
                                        .setOverrideForType(new TrackSelectionOverride(track.trackGroup.getMediaTrackGroup(),
                                                track.trackIndex))
                                        .build();

                                trackSelector.setParameters(parameters);
                            }

                        } catch (Exception e) {
                            Log.d("TAG", "showSubTracksList: " + e.getMessage());
                        }
                    });
                    audioTrackDlgFragment.show(fragmentManager, "fragment_Subtitle");
                }
            } else {
                Toasty.error(getContext(), "No Subtitle", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("TAG", "showSubTracksList: " + e.getMessage());
        }
    }

    /**
     * The dialog is told only whether the view fills, so any mode other than RESIZE_MODE_FILL
     * opens it as not fill. The callback then sets FILL or FIT.
     */
    public void showAspectRatioDlgFragment(){
        if (playerView != null) {
            boolean isFillScreen = false;
            if (playerView.getResizeMode()==AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                isFillScreen = true;
            } else {
                isFillScreen = false;
            }

            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // As in the track choosers, an existing fragment_aspect dialog stops a second one from
            // opening.
            Fragment previous = fragmentManager.findFragmentByTag("fragment_aspect");
            if (previous != null) {
                fragmentTransaction.remove(previous);
                fragmentTransaction.addToBackStack(null);
                return;
            }
            aspectRatioDlgFragment = AspectRatioDlgFragment.newInstance(getContext(), isFillScreen);
            aspectRatioDlgFragment.setOnSendAspectRatioListener(fillScreen -> {
                if (fillScreen) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }
            });
            aspectRatioDlgFragment.show(fragmentManager, "fragment_aspect");
        }
    }


}
