/*
 * Plays live TV channels of one category in a full-screen player fragment and lets a remote
 * control switch channels, open a channel list, type a channel number, or switch to catch-up
 * programs. onCreate loads the category's channels from the Realm store, or the recently watched
 * list at position 0. It wires them into a vertical grid whose adapter callback either previews a
 * channel or shows its info bar, then plays the starting channel. Several countdown Runnables
 * share one Handler to fetch short EPG data and hide overlays after idle time, and the lifecycle
 * callbacks clear them all and release the player. The is_catch flag switches key handling, the
 * seek bar and the play button between live mode and catch-up mode, where epgList and program_pos
 * pick the archived program.
 */
package tv.usa.megatv.activities;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Maps;

import es.dmoral.toasty.Toasty;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.LiveChannelRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.LiveSearchDlg;
import tv.usa.megatv.dialogFragment.FavoriteDlgFragment;
import tv.usa.megatv.dialogFragment.TimeShiftDlgFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CatchUpEpg;
import tv.usa.megatv.models.CatchUpEpgResponse;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.models.LanguageModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.player.ExtendExoplayerFragment;
import tv.usa.megatv.remote.RetroClass;
import tv.usa.megatv.utils.Utils;

/**
 * The activity is its own click, focus and seek-bar listener. Every registered control therefore
 * goes through onClick, onFocusChange and the SeekBar callbacks below, which branch on the view
 * id.
 */
public class LiveActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Current playlist name, used as the key when a played channel is stored in the recent-watch
     * list.
     */
    private String playlistName;
    /**
     * Index into categoryModels taken from the launching intent; 0 selects the recently watched
     * list instead of a category query.
     */
    int category_pos;
    TextView txt_category_name, txt_epg, txt_live, txt_channel_name, txt_time, txt_program,txt_channel_num;
    LiveChannelRecyclerAdapter adapter;
    LiveVerticalGridView channel_list;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    TextView txt_num, txt_number, txt_back, txt_search;
    ImageView image_logo, image_back, image_search, image_live;
    SeekBar seekBar;
    ImageButton btn_play, btn_previous, btn_next, btn_rewind, btn_forward, btn_epg, btn_fav, btn_subtitle, btn_audio, btn_ratio;
    ConstraintLayout bottom_lay, channel_view;
    LinearLayout button_lay, info_button_lay;
    TextClock txt_clock;
    /**
     * Starts as an instance that is not attached, so releaseMediaPlayer has an object to call
     * before any channel plays. Each playback replaces it with a new instance.
     */
    ExtendExoplayerFragment exoPlayerFragment = new ExtendExoplayerFragment();
    String contentUri;
    List<CategoryModel> categoryModels;
    /**
     * Rows of the channel list, shared by index with the adapter; channel_pos, preview_pos and the
     * key handlers all index into this list.
     */
    List<EPGChannel> epgChannels;
    WordModel wordModel = new WordModel();
    /**
     * channel_pos follows the focused row and is the row that EPG and time-shift requests use.
     * preview_pos is the row actually playing. move_pos is the number typed on the remote.
     * channel_pos and preview_pos differ while the user scrolls the list without selecting.
     */
    int channel_pos = 0, preview_pos = 0, move_pos = 0;
    /**
     * Seek step in seconds. seekRewind and seekForward add 60 to it, use it, then reset it to 0,
     * so each press moves exactly one minute.
     */
    long duration = 0; //seek duration
    /**
     * 0 gives a 12-hour clock with AM/PM and any other value a 24-hour clock; format keeps the
     * matching pattern for times written by hand.
     */
    int time_format = 0;
    int total_items = 0;
    String format="";
    /**
     * Digits typed so far for direct channel entry. It is emptied when the number is out of range
     * or when the jump runs.
     */
    String key = "";
    /**
     * One main-thread Handler carries every timer Runnable in this class, so
     * removeCallbacksAndMessages(null) in the lifecycle methods stops all of them at once.
     */
    Handler handler = new Handler();
    TimeShiftDlgFragment timeShiftDlgFragment;
    FavoriteDlgFragment favoriteDlgFragment;
    /**
     * True while a catch-up program chosen in the time-shift dialog plays, false for live streams.
     */
    boolean is_catch = false;
    /**
     * First listing of the last short-EPG reply for the focused channel, or null when the reply
     * was empty or failed.
     */
    CatchUpEpg current_epg;
    /**
     * Filled only with EPG format 1. It maps each channel, in list order, to its stored EPG rows,
     * which the adapter shows directly.
     */
    LinkedHashMap<EPGChannel, List<EPGModel>> liveChannelWithEpg = Maps.newLinkedHashMap();
    /**
     * Programs handed over by the time-shift dialog for one channel; program_pos is the index of
     * the one playing.
     */
    List<CatchUpEpg> epgList = new ArrayList<>();
    int program_pos;
    /**
     * Stream id of the playing channel, used as the key when the favorite flag is saved.
     */
    String mStream_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Utils.FullScreenCall(this);



        // All views are looked up before listeners are attached or text is set, because every
        // later step dereferences them.
        channel_list = findViewById(R.id.channel_list);
        txt_epg = findViewById(R.id.txt_epg);
        txt_live = findViewById(R.id.txt_live);
        txt_category_name = findViewById(R.id.txt_category_name);
        bottom_lay = findViewById(R.id.bottom_lay);
        button_lay = findViewById(R.id.button_lay);
        info_button_lay = findViewById(R.id.info_button_lay);
        channel_view = findViewById(R.id.channel_view);
        image_logo = findViewById(R.id.image_logo);
        txt_num = findViewById(R.id.txt_num);
        txt_channel_name = findViewById(R.id.txt_channel_name);
        txt_time = findViewById(R.id.txt_time);
        txt_program = findViewById(R.id.txt_program);
        txt_channel_num=findViewById(R.id.txt_channel_num);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        btn_play = findViewById(R.id.btn_play);
        btn_previous = findViewById(R.id.btn_previous);
        btn_next = findViewById(R.id.btn_next);
        btn_rewind = findViewById(R.id.btn_rewind);
        btn_forward = findViewById(R.id.btn_forward);
        txt_clock = findViewById(R.id.txt_clock);
        txt_number = findViewById(R.id.txt_number);
        image_back = findViewById(R.id.image_back);
        txt_back = findViewById(R.id.txt_back);
        image_search = findViewById(R.id.image_search);
        txt_search = findViewById(R.id.txt_search);
        btn_epg = findViewById(R.id.btn_epg);
        btn_fav = findViewById(R.id.btn_fav);
        btn_subtitle = findViewById(R.id.btn_subtitle);
        btn_audio = findViewById(R.id.btn_audio);
        btn_ratio = findViewById(R.id.btn_ratio);
        image_live = findViewById(R.id.image_live);


        // Header controls and player buttons share this activity as click and focus listener;
        // onClick and onFocusChange tell them apart by id.
        image_back.setOnClickListener(this);
        txt_back.setOnClickListener(this);
        image_search.setOnClickListener(this);
        txt_search.setOnClickListener(this);
        image_back.setOnFocusChangeListener(this);
        txt_back.setOnFocusChangeListener(this);
        image_search.setOnFocusChangeListener(this);
        txt_search.setOnFocusChangeListener(this);
        btn_play.setOnClickListener(this);
        btn_previous.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_rewind.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_epg.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_ratio.setOnClickListener(this);
        btn_play.setOnFocusChangeListener(this);
        btn_next.setOnFocusChangeListener(this);
        btn_previous.setOnFocusChangeListener(this);
        btn_rewind.setOnFocusChangeListener(this);
        btn_forward.setOnFocusChangeListener(this);
        btn_epg.setOnFocusChangeListener(this);
        btn_fav.setOnFocusChangeListener(this);
        btn_subtitle.setOnFocusChangeListener(this);
        btn_audio.setOnFocusChangeListener(this);
        btn_ratio.setOnFocusChangeListener(this);
        seekBar.setOnFocusChangeListener(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        playlistName = sharedPreferenceHelper.getSharedPreferenceCurrentPlaylistName();

        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The stored language position picks one LanguageModel from the app info, and its
        // WordModel supplies the translated labels. A position outside the language list makes get
        // throw here.
        LanguageModel languageModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition());
        wordModel = languageModel.getWordModel();
        txt_epg.setText(wordModel.getEpg_or_timeshift());
        txt_back.setText(wordModel.getBack());
        txt_search.setText(wordModel.getSearch());
        time_format = sharedPreferenceHelper.getSharedPreferenceTimeFormat();
        // Time format 0 selects a 12-hour pattern with AM/PM and any other value a 24-hour
        // pattern. The same pattern is kept in format so that program times set by hand match the
        // clock.
        if (time_format == 0){
            txt_clock.setFormat12Hour("hh:mm a");
            format = "hh:mm a";
        }
        else {
            txt_clock.setFormat12Hour("HH:mm");
            format = "HH:mm";
        }


        // The hidden-category preference goes through Constants.getLiveFilter before the category
        // list is read from the static XtreamPlayerAPP.live_categories_filter.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        categoryModels = XtreamPlayerAPP.live_categories_filter;
        // Both positions come from the launching intent and default to 0. category_pos must be a
        // valid index in the filtered list, or the get on the next line throws.
        category_pos = getIntent().getIntExtra("category_pos", 0);
        channel_pos = getIntent().getIntExtra("channel_pos", 0);
        txt_category_name.setText(categoryModels.get(category_pos).getName());

        // Position 0 is the recently watched list, built from recent-watch records rather than a
        // category query. If there are no records, getRecentWatchList leaves epgChannels empty.
        if (category_pos == 0){
            // epgChannels is assigned in both branches, so the code below can read its size
            // without a null check.
            getRecentWatchList();
        }
        else {
            txt_category_name.setText(categoryModels.get(category_pos).getName());
            epgChannels = GetRealmModels.getLiveChannels(this, categoryModels.get(category_pos).getId(), "");
        }

        // With EPG format 1, stored EPG rows for every channel are loaded once here. With format 0
        // the map stays empty, and EPG is fetched per focused row through getEpgTimer instead.
        liveChannelWithEpg.clear();
        if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 1) {
            total_items = epgChannels.size();
            for (int i = 0; i < total_items; i++) {
                RealmResults<EPGModel> epgModels = GetRealmModels.getEpgModels(this, epgChannels.get(i).getId());
                liveChannelWithEpg.put(epgChannels.get(i), epgModels);
            }
        }

        // The adapter reports two kinds of event: selected is true on a click on a row and false
        // when focus merely moves to a row.
        adapter = new LiveChannelRecyclerAdapter(this, epgChannels, liveChannelWithEpg, (channel, position, selected, flag) -> {
            if (selected) {
                // A click on the row already playing in live mode hides the list, shows the info
                // bar, and restarts the hide timers for the bar and the channel-number text. A
                // click on any other row, or any row while catch-up plays, returns to live mode
                // and plays that row.
                if (preview_pos == position && !is_catch) {
                    channel_view.setVisibility(View.GONE);
                    showEpgInfo();
                    handler.removeCallbacks(hideEpgTicker);
                    hideEpgTimer();
                    txt_channel_num.setVisibility(View.GONE);
                    handler.removeCallbacks(hideChannelNumTicker);
                    hideChannelNumTimer();

                } else {
                    is_catch = false;
                    // A transparent thumb marks live mode on the seek bar; the time-shift listener
                    // puts a visible thumb back for catch-up.
                    seekBar.setThumb(getResources().getDrawable(R.color.transparent));
                    playSelectedChannel(position);
                }

            } else { //when focus changed
                // A focus move only updates channel_pos and plays nothing. In EPG format 0 the EPG
                // countdown restarts, so a fetch happens only after focus rests. The list's
                // ten-minute hide countdown restarts as well.
                channel_pos = position;
                if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 0) {
                    handler.removeCallbacks(epgTicker);
                    getEpgTimer();
                }
                handler.removeCallbacks(hideChannelTicker);
                hideChannelTimer();
            }


            return null;
        });

        // Looping off and one column make the grid a plain vertical list, starting at the row
        // given by the intent.
        channel_list.setLoop(false);
        channel_list.setAdapter(adapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns(1);
        channel_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener keep the last selected item view between
        // calls, since captured locals must be effectively final.
        final View[] previousSelectedView = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                // Only one item view carries the selected state: the previous one is cleared
                // before the new one is marked. When child is null the previous view is still
                // cleared and nothing is marked.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // With at least one channel, the header controls are taken out of focus order so D-pad
        // focus starts in the list, and the starting row plays. With an empty list nothing plays.
        if (epgChannels.size() > 0) {
            txt_back.setFocusable(false);
            image_back.setFocusable(false);
            txt_search.setFocusable(false);
            image_search.setFocusable(false);
            channel_list.requestFocus();

            playSelectedChannel(channel_pos);
        }
    }

    /**
     * Builds epgChannels from the recent-watch records of the last-used playlist, one EPGChannel
     * per record in the store's order, copying every field. An empty or null query result leaves a
     * new empty list.
     */
    private void getRecentWatchList(){
        String lastPlaylistName = sharedPreferenceHelper.getSharedPreferenceAppInfo().getUrls().get(sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()).getName();
        // The header text here is fixed and does not come from WordModel like the other labels.
        txt_category_name.setText("Recently Watched");
        List<RecentWatchModel> recentWatchModels = GetRealmModels.getAllRecentWatchList(this,lastPlaylistName);
        if (recentWatchModels == null || recentWatchModels.size() == 0) {
            epgChannels = new ArrayList<>();
            return;
        } else {
            epgChannels = new ArrayList<>();
            for (int i = 0; i < recentWatchModels.size(); i++) {
                EPGChannel epgChannel = new EPGChannel(recentWatchModels.get(i).getNum(),
                        recentWatchModels.get(i).getName(),
                        recentWatchModels.get(i).getStream_type(),
                        recentWatchModels.get(i).getStream_id(),
                        recentWatchModels.get(i).getStream_icon(),
                        recentWatchModels.get(i).getId(),
                        recentWatchModels.get(i).getAdded(),
                        recentWatchModels.get(i).getCategory_id(),
                        recentWatchModels.get(i).getCustom_sid(),
                        recentWatchModels.get(i).getTv_archive(),
                        recentWatchModels.get(i).getDirect_source(),
                        recentWatchModels.get(i).getTv_archive_duration(),
                        recentWatchModels.get(i).getUrl(),
                        recentWatchModels.get(i).getCategory_name(),
                        recentWatchModels.get(i).is_locked(),
                        recentWatchModels.get(i).is_favorite(),
                        recentWatchModels.get(i).isIs_favorite_catch(),
                        recentWatchModels.get(i).isIs_recent(),
                        recentWatchModels.get(i).getRecent_pos(),
                        recentWatchModels.get(i).getCell(),
                        recentWatchModels.get(i).getChannelID(),
                        recentWatchModels.get(i).realmGet$selected());
                epgChannels.add(epgChannel);


            }
        }
    }


    //filter channels by hidden category
    private List<EPGChannel> filterCategoriesSubItemByHiddenCategory(List<EPGChannel> epgChannel) {

        // The input is returned as it is when it is null or empty, or when no category is hidden.
        if (epgChannel == null || epgChannel.size() == 0) {
            return epgChannel;
        } else {
            List<String> invisible_categories = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
            if (invisible_categories == null || invisible_categories.size() == 0) {
                return epgChannel;
            } else {
                // A copy is filtered so that removals do not shift the index loop over the input.
                // A channel is dropped when its non-empty category id equals any hidden id;
                // channels with an empty id always stay. Example: hidden ids ["5"] and channels
                // with ids "5", "7" and "" keep "7" and "".
                ArrayList<EPGChannel> filter_epgChannels = new ArrayList<>();
                filter_epgChannels.addAll(epgChannel);
                for (int i = 0; i < epgChannel.size(); i++) {
                    EPGChannel epgItem = epgChannel.get(i);
                    for (String cat_id : invisible_categories) {
                        if (!TextUtils.isEmpty(epgItem.getCategory_id()) && epgItem.getCategory_id().equals(cat_id) && filter_epgChannels.contains(epgItem)) {
                            filter_epgChannels.remove(epgItem);
                            break;
                        }
                    }
                }
                // The caller's list object is cleared and a new list of survivors is returned, so
                // callers must use the return value; the list they passed in ends up empty.
                epgChannel.clear();
                epgChannel = new ArrayList<>();
                epgChannel.addAll((Collection<EPGChannel>) filter_epgChannels.clone());
                filter_epgChannels.clear();

                return epgChannel;
            }
        }
    }

    //filter categories by hidden category
    private void filterCategoriesByHiddenCategory() {
        // Same filtering as for channels, applied to categoryModels by category id; there is no
        // empty-id check here.
        if (categoryModels == null || categoryModels.size() == 0) return;
        else {
            List<String> invisible_categories = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
            if (invisible_categories == null || invisible_categories.size() == 0) return;
            else {
                ArrayList<CategoryModel> filter_categories = new ArrayList<>();
                filter_categories.addAll(categoryModels);
                for (int i = 0; i < categoryModels.size(); i++) {
                    CategoryModel categoryItem = categoryModels.get(i);
                    for (String cat_id : invisible_categories) {
                        if (categoryItem.getId().equals(cat_id) && filter_categories.contains(categoryItem)) {
                            filter_categories.remove(categoryItem);
                            break;
                        }
                    }
                }
                // clear acts on the list object that categoryModels currently references, which
                // after onCreate is the one held by XtreamPlayerAPP.live_categories_filter. The
                // field is then pointed at a new list of the kept categories.
                categoryModels.clear();
                categoryModels = new ArrayList<>();
                categoryModels.addAll((Collection<CategoryModel>) filter_categories.clone());
                filter_categories.clear();
            }
        }
    }

    /**
     * Replaces whatever fragment sits in frame_layout with the given one, so the previous player
     * fragment is removed. commit schedules the change to run later on the main thread rather than
     * at once.
     */
    private void loadFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.commit();

    }

    /**
     * Marks position as the playing channel and records it as recently watched. It then starts its
     * live stream in a new player fragment and stops the catch-up progress loop.
     */
    private void playSelectedChannel(int position) {

        // Cancelled first so the progress loop does not keep writing catch-up time and title over
        // the live info bar.
        handler.removeCallbacks(mUpdateTimeTask);
        preview_pos = position;
        mStream_id = epgChannels.get(preview_pos).getStream_id();
        // Overlay text is the number and name joined by one space, for example "12 News".
        txt_channel_num.setText(epgChannels.get(preview_pos).getNum()+" "+epgChannels.get(preview_pos).getName());

        // Channels of categories listed in Constants.xxx_categories are not added to the recent
        // list. Every other channel is copied into a RecentWatchModel and stored under the current
        // playlist.
        if (!Constants.xxx_categories.contains(categoryModels.get(category_pos).getId()) ){
            //set Recent Channel
            RecentWatchModel recentWatchModel = new RecentWatchModel().copyOf(epgChannels.get(preview_pos));
            GetRealmModels.setRecentChannel(this, recentWatchModel, playlistName);

        }

        // contentUri keeps the URL of whatever is playing, live or catch-up.
        String url = Utils.getLiveChannelUrl(this, epgChannels.get(position));
        contentUri = url;
        // ExoPlayer's Util infers HLS, DASH or SmoothStreaming from the URL path and maps it to an
        // adaptive MIME type. For other content types this yields null and the player detects the
        // format itself.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(Uri.parse(url))
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setTitle("title")
                                .build())
                .setMimeType(mimeType);


        // Every playback creates a new fragment. loadFragment swaps it in, and the field then
        // points to it for all later player calls.
        exoPlayerFragment = ExtendExoplayerFragment.newInstance(mediaItemBuilder.build());
        loadFragment(exoPlayerFragment);

    }

    /**
     * Plays epgList[position] as catch-up for the row at channel_pos rather than preview_pos. The
     * archive URL is built from the stored server, user and password plus the stream id. The
     * bottom bar switches to catch-up controls, and both the progress loop and the bar's hide
     * countdown restart.
     */
    private void playSelectedProgram(int position) {

        txt_channel_name.setText(epgChannels.get(channel_pos).getName());
        String stream_id = epgChannels.get(channel_pos).getStream_id();

        // A missing or empty icon shows the launcher icon, and a failed load falls back to the
        // same icon.
        if (epgChannels.get(channel_pos).getStream_icon() == null || epgChannels.get(channel_pos).getStream_icon().isEmpty()) {
            Glide.with(getApplicationContext()).load(R.mipmap.ic_launcher).into(image_logo);
        } else {
            Glide.with(getApplicationContext()).load(epgChannels.get(channel_pos).getStream_icon()).error(R.mipmap.ic_launcher).into(image_logo);
        }
        // position must be a valid index in epgList, which the time-shift listener or the program
        // stepping methods guarantee.
        CatchUpEpg catchUpEpg = epgList.get(position);
        String server_url = sharedPreferenceHelper.getSharedPreferenceServerUrl();
        String username = sharedPreferenceHelper.getSharedPreferenceUsername();
        String password = sharedPreferenceHelper.getSharedPreferencePassword();
        String url = catchUpEpg.getUrl(server_url, username, password, stream_id);

        contentUri = url;
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(Uri.parse(url))
                .setMediaMetadata(
                        new MediaMetadata.Builder()
                                .setTitle("title")
                                .build())

                .setMimeType(mimeType);


        exoPlayerFragment = ExtendExoplayerFragment.newInstance(mediaItemBuilder.build());
        loadFragment(exoPlayerFragment);

        // Catch-up layout: transport buttons and a focusable seek bar are shown, the info buttons
        // are hidden, the live badge is swapped, and focus lands on play so the remote starts on
        // the transport row.
        bottom_lay.setVisibility(View.VISIBLE);
        button_lay.setVisibility(View.VISIBLE);
        seekBar.setFocusable(true);
        info_button_lay.setVisibility(View.GONE);
        image_live.setImageResource(R.drawable.image_catch);
        txt_live.setVisibility(View.GONE);
        btn_play.requestFocus();

        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        handler.removeCallbacks(hideEpgTicker);
        hideEpgTimer();

    }

    /**
     * Schedules one run of mUpdateTimeTask 100 ms later, after which it reposts itself every
     * second. Callers that call removeCallbacks first keep a single loop running.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Polls once a second while a catch-up program plays. It shows the program's start time
     * shifted by SERVER_OFFSET and its base64-decoded title. An exception, for example before the
     * player is ready, only resets the bar to 0 and the loop keeps going. The loop stops itself
     * only when progress reads exactly 99.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            int progress = 0;
            try {
                if (exoPlayerFragment != null) {
                    // player is read without a check. If the fragment has not created it yet, the
                    // access throws and the catch below resets the bar.
                    long totalDuration = exoPlayerFragment.player.getDuration();
                    long currentDuration = exoPlayerFragment.player.getCurrentPosition();
                    CatchUpEpg currentModel = epgList.get(program_pos);
                    // The start text is parsed with the pattern yyyy-MM-dd HH:mm:ss into
                    // milliseconds and offset. It is then formatted with the same clock pattern as
                    // txt_clock.
                    String time = Utils.getDateFromMillisecond(format, Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",currentModel.getStart()).getTime() + XtreamPlayerAPP.SERVER_OFFSET);
                    txt_time.setText(time);

                    txt_program.setText(Utils.decode64String(epgList.get(program_pos).getTitle()));
                    // Any value other than 99 keeps the loop going, including 100 and values that
                    // skip past 99.
                    progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    if (progress == 99) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception exception) {
                seekBar.setProgress(0);
            }

            // Running this thread again after 1000 milliseconds
            handler.postDelayed(this, 1000);


        }
    };


    @Override
    protected void onUserLeaveHint() {
        // Leaving through the Home key cancels every pending timer and releases the player before
        // the activity moves to the background.
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels every timer, including the progress loop and the EPG countdown, and
        // releases the player. onStop and onDestroy repeat these steps, so releaseMediaPlayer can
        // run several times in a row.
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();

    }

    private void releaseMediaPlayer() {
        // Delegates to whichever fragment the field holds at the moment, which is the last one
        // created by a play call.
        exoPlayerFragment.releaseMediaPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change to the superclass; no view or player state is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    //get epg
    int epg_time, hide_time, hide_epg_time,hide_channel_num;
    /**
     * Each timer Runnable below is rebuilt by its start method. It counts its value down on every
     * tick and acts when the value reaches its end.
     */
    Runnable epgTicker, hideChannelTicker, hideEpgTicker,hideChannelNumTicker;

    /**
     * Debounces EPG fetches. The counter starts at 2, the first tick runs at once, and each tick
     * decrements and reposts after 250 ms. Trace: t=0 ms 2 becomes 1, t=250 ms 1 becomes 0, t=500
     * ms sees 0 and calls getEpg. Callers remove the old ticker first, so every new focus move
     * restarts the wait.
     */
    private void getEpgTimer() {
        epg_time = 2;
        epgTicker = () -> {

            if (epg_time == 0) {
                handler.removeCallbacks(epgTicker);
                getEpg();
            } else {
                runNextEpgTicker();
            }
        };
        epgTicker.run();
    }

    private void runNextEpgTicker() {
        epg_time--;
        // uptimeMillis is the clock postAtTime uses, so the next tick runs 250 ms from now.
        long next = SystemClock.uptimeMillis() + 250;
        handler.postAtTime(epgTicker, next);
    }


    //hide channel timer

    private void hideChannelTimer() {
        // Hides the channel list after 600 one-second ticks, about ten minutes, without a focus
        // move or a restart. Hiding it also hides the channel-number text and restarts that text's
        // countdown.
        hide_time = 600;
        hideChannelTicker = () -> {
            if (hide_time == 0) {
                handler.removeCallbacks(hideChannelTicker);
                channel_view.setVisibility(View.GONE);
                txt_channel_num.setVisibility(View.GONE);
                handler.removeCallbacks(hideChannelNumTicker);
                hideChannelNumTimer();
            } else {
                runNextHideTicker();
            }
        };
        hideChannelTicker.run();
    }

    private void runNextHideTicker() {
        hide_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideChannelTicker, next);
    }

    //hide epg
    private void hideEpgTimer() {
        // Hides the bottom bar after five one-second ticks. Callers remove the old ticker and call
        // this again on any interaction, which restarts the five seconds. Focus is cleared from
        // play first so it does not stay on a button that is gone.
        hide_epg_time = 5;
        hideEpgTicker = () -> {
            if (hide_epg_time == 0) {

                btn_play.clearFocus();
                bottom_lay.setVisibility(View.GONE);
            } else {
                runNextHideEpgTicker();
            }
        };
        hideEpgTicker.run();
    }

    private void runNextHideEpgTicker() {
        hide_epg_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideEpgTicker, next);
    }

    //hide  channel number
    private void hideChannelNumTimer() {
        // Hides the channel-number overlay after ten one-second ticks unless a caller restarts the
        // countdown.
        hide_channel_num = 10;
        hideChannelNumTicker = () -> {
            if (hide_channel_num == 0) {

                txt_channel_num.setVisibility(View.GONE);
            } else {
                runNextHideChannelNumTicker();
            }
        };
        hideChannelNumTicker.run();
    }

    private void runNextHideChannelNumTicker() {
        hide_channel_num--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideChannelNumTicker, next);
    }


    /**
     * Channel matched by a typed number in moveTimer, or null when no row matched.
     */
    EPGChannel sel_model;

    /**
     * Takes the first short-EPG listing as the current program. The row is updated only while the
     * list has focus, and a reply that comes after focus moved to another channel is dropped. An
     * empty body, an empty listing, a failed call or an exception all clear the current EPG for
     * that row.
     */
    private void getEpg() {
        try {
            // stream_id is captured before the asynchronous call so that the callbacks can compare
            // it with the row focused when the reply arrives.
            String stream_id = epgChannels.get(channel_pos).getStream_id();

            Call<CatchUpEpgResponse> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                    .get_short_epg(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), stream_id);

            // Retrofit delivers these callbacks on the Android main thread, so they can touch the
            // adapter and views directly.
            call.enqueue(new Callback<CatchUpEpgResponse>() {

                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    if (!stream_id.equals(epgChannels.get(channel_pos).getStream_id())) return;
                    if (response.body() == null || response.body().getEpg_listings() == null || response.body().getEpg_listings().size() <= 0) {
                        current_epg = null;
                        adapter.setCurrent_epg(null,channel_pos);
                    } else {
                        current_epg = response.body().getEpg_listings().get(0);
                        //track focus of recycler view
                        if (channel_list.hasFocus()){
                            adapter.setCurrent_epg(current_epg,channel_pos);
                        }
                    }

                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    if (!stream_id.equals(epgChannels.get(channel_pos).getStream_id())) return;
                    current_epg = null;
                    adapter.setCurrent_epg(null,channel_pos);
                }
            });
        } catch (Exception e) {
            current_epg = null;
            adapter.setCurrent_epg(null,channel_pos);
        }
    }

    //show epg info
    private void showEpgInfo() {
        // Fills the live-mode bottom bar for the playing row: live badge, favorite icon, logo and
        // number. When current_epg is set it also shows the program title, progress and start
        // time. current_epg comes from the last fetch, which was made for channel_pos.
        bottom_lay.setVisibility(View.VISIBLE);
        info_button_lay.setVisibility(View.VISIBLE);
        button_lay.setVisibility(View.INVISIBLE);
        image_live.setImageResource(R.drawable.red_circle);
        txt_live.setVisibility(View.VISIBLE);
        // The seek bar leaves the focus order in live mode; playSelectedProgram makes it focusable
        // again.
        seekBar.setFocusable(false);

        txt_channel_name.setText(epgChannels.get(preview_pos).getName());

        if (epgChannels.get(preview_pos).is_favorite()) {
            btn_fav.setImageResource(R.drawable.ic_fav);
        } else {
            btn_fav.setImageResource(R.drawable.ic_fav_border);
        }

        if (epgChannels.get(preview_pos).getStream_icon() == null || epgChannels.get(preview_pos).getStream_icon().isEmpty()) {
            Glide.with(this).load(R.mipmap.ic_launcher).into(image_logo);
        } else {
            Glide.with(LiveActivity.this).load(epgChannels.get(preview_pos).getStream_icon()).error(R.mipmap.ic_launcher).into(image_logo);
        }
        txt_num.setText(epgChannels.get(preview_pos).getNum());
        if (current_epg != null) {
            txt_program.setText(Utils.decode64String(current_epg.getTitle()));
            // getProgress on the listing gives the bar value directly, with no player involved.
            seekBar.setProgress(current_epg.getProgress());
            // start_timestamp is the real instant in seconds, so it is only scaled to
            // milliseconds: SERVER_OFFSET belongs to the server-local start text.
            txt_time.setText(Utils.getDateFromMillisecond(format, (current_epg.getStart_timestamp() * 1000L)));

        } else {
            txt_program.setText("");
            seekBar.setProgress(0);
            txt_time.setText("");
        }

        // Focus goes to the EPG or time-shift button so that OK on the remote opens that dialog.
        btn_epg.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
            case R.id.txt_back:
                // The player is released before finish so that playback stops at once.
                releaseMediaPlayer();
                finish();
                break;

            case R.id.image_search:
            case R.id.txt_search:
                // The list is hidden while the search dialog is open, so its hide countdown is
                // cancelled.
                handler.removeCallbacks(hideChannelTicker);
                channel_view.setVisibility(View.GONE);
                showSearchDlg();
                break;

            case R.id.btn_epg:
                // The bar is hidden so that the time-shift dialog opens over the video alone.
                bottom_lay.setVisibility(View.GONE);
                showTimeShiftDlgFragment();
                break;
            case R.id.btn_fav:
                showFavoriteDlgFragment();
                break;
            case R.id.btn_rewind:
                // Seeking counts as activity, so the bar's five-second hide countdown starts
                // again.
                handler.removeCallbacks(hideEpgTicker);
                hideEpgTimer();
                seekRewind();
                break;
            case R.id.btn_play:
                // Pause and resume work only in catch-up mode, and the button does nothing for
                // live streams. The icon shows the action of the next press: play after pausing,
                // pause after resuming.
                if (is_catch && exoPlayerFragment.player != null) {
                    if (exoPlayerFragment.player.getPlayWhenReady()) {
                        exoPlayerFragment.player.setPlayWhenReady(false);
                        btn_play.setImageResource(R.drawable.ic_play);
                    } else {
                        exoPlayerFragment.player.setPlayWhenReady(true);
                        btn_play.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;
            case R.id.btn_previous:
                playPreviousProgram();
                break;
            case R.id.btn_next:
                playNextProgram();
                break;
            case R.id.btn_forward:
                handler.removeCallbacks(hideEpgTicker);
                hideEpgTimer();
                seekForward();
                break;
            case R.id.btn_subtitle:
                showSubtitleDlg();
                break;
            case R.id.btn_audio:
                showAudioDlg();
                break;
            case R.id.btn_ratio:
                showResizeModeDlg();
                break;
        }
    }

    private void showSubtitleDlg() {
        if (exoPlayerFragment != null) {
            exoPlayerFragment.showSubTracksList();
        }
    }

    private void showAudioDlg() {
        if (exoPlayerFragment != null) {
            exoPlayerFragment.showAudioTracksList();
        }
    }

    private void showResizeModeDlg() {
        if (exoPlayerFragment != null) {
            exoPlayerFragment.showAspectRatioDlgFragment();
        }
    }

    /**
     * Returns without opening a second dialog when one tagged fragment_favorite is shown; the
     * transaction built here is not committed.
     */
    private void showFavoriteDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("fragment_favorite");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        // The dialog starts from the playing row's stored favorite flag. Its listener saves the
        // choice by mStream_id, switches the icon and shows a toast.
        favoriteDlgFragment = FavoriteDlgFragment.newInstance(this, epgChannels.get(preview_pos).is_favorite());
        favoriteDlgFragment.setSendFavoriteListener(isFavorite -> {
            GetRealmModels.setFavChannel(this, mStream_id, isFavorite);
            if (isFavorite) {
                btn_fav.setImageResource(R.drawable.ic_fav);
                Toasty.success(this, "This channel is added to Favorite.", Toast.LENGTH_SHORT).show();
            } else {
                btn_fav.setImageResource(R.drawable.ic_fav_border);
                Toasty.success(this, "This channel is removed from Favorite.", Toast.LENGTH_SHORT).show();
            }
        });

        favoriteDlgFragment.show(fragmentManager, "fragment_favorite");
    }


    private void showSearchDlg() {

        // The dialog searches within the current category id and reports a channel name. That name
        // is matched in epgChannels, and the matched row is played, selected, scrolled to and
        // focused.
        LiveSearchDlg liveSearchDlg = new LiveSearchDlg(this, categoryModels.get(category_pos).getId(), channelName -> {
            playSelectedChannel(channel_pos = getSelectedChannelPosition(channelName));
            channel_list.setSelectedPosition(channel_pos);
            channel_list.scrollToPosition(channel_pos);
            channel_list.requestFocus();
        });
        liveSearchDlg.show();
    }

    /**
     * Returns the first row whose name equals name ignoring case, else 0, so an unknown name plays
     * the first channel. name must not be null.
     */
    private int getSelectedChannelPosition(String name) {

        for (int i = 0; i < epgChannels.size(); i++) {
            if (name.equalsIgnoreCase(epgChannels.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Moves program_pos one step later in catch-up mode. The index moves even when that program
     * has no archive (has_archive not 1), and nothing plays then. A further press continues from
     * the skipped index.
     */
    private void playNextProgram() {

        if (is_catch && program_pos < epgList.size() - 1) {
            program_pos = program_pos + 1;
            if (epgList.get(program_pos).getHas_archive() == 1) {
                playSelectedProgram(program_pos);
            }
        }

    }

    /**
     * Mirror of playNextProgram, moving toward index 0.
     */
    private void playPreviousProgram() {

        if (is_catch && program_pos > 0) {
            program_pos = program_pos - 1;
            if (epgList.get(program_pos).getHas_archive() == 1) {
                playSelectedProgram(program_pos);
            }
        }
    }

    /**
     * Acts only while the list is hidden. preview_pos steps forward and wraps from the last row to
     * 0; with 5 channels, row 4 goes to 0. The focused row follows, EPG is scheduled in format 0,
     * and the info bar shows with its hide countdown restarted.
     */
    private void playNextChannel() {

        if (channel_view.getVisibility() != View.GONE) {
            return;
        }
        if (preview_pos < epgChannels.size() - 1) {

            preview_pos = preview_pos + 1;
        } else {
            preview_pos = 0;
        }

        channel_pos = preview_pos;
        if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 0) {
            handler.removeCallbacks(epgTicker);
            getEpgTimer();
        }
        playSelectedChannel(preview_pos);
        showEpgInfo();

        handler.removeCallbacks(hideEpgTicker);
        hideEpgTimer();
    }

    /**
     * Mirror of playNextChannel, stepping backward; from row 0 it wraps to the last row.
     */
    private void playPreviousChannel() {

        if (channel_view.getVisibility() != View.GONE) {
            return;
        }
        if (preview_pos > 0) {
            preview_pos = preview_pos - 1;
        } else {
            preview_pos = epgChannels.size() - 1;
        }

        channel_pos = preview_pos;
        if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 0) {
            handler.removeCallbacks(epgTicker);
            getEpgTimer();
        }
        playSelectedChannel(preview_pos);
        showEpgInfo();

        handler.removeCallbacks(hideEpgTicker);
        hideEpgTimer();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Header controls turn bright when focused and gray when not. Transport buttons restart
        // the bar's hide countdown when they gain focus.
        switch (v.getId()) {
            case R.id.image_back:
            case R.id.txt_back:
                if (hasFocus) {
                    image_back.setColorFilter(Color.parseColor("#ffffff"));
                    txt_back.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    image_back.setColorFilter(Color.parseColor("#888888"));
                    txt_back.setTextColor(Color.parseColor("#888888"));
                }
                // the back controls also go through the seek bar handling below
            case R.id.seekBar:
                // In catch-up mode the seek bar takes an accent tint while focused and white
                // otherwise, and gaining focus restarts the bar's hide countdown.
                if (is_catch) {
                    if (hasFocus) {
                        handler.removeCallbacks(hideEpgTicker);
                        hideEpgTimer();

                        seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#028BF8")));
                        seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#028BF8")));
                    } else {
                        seekBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
                        seekBar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
                    }
                }
                break;
            case R.id.image_search:
            case R.id.txt_search:
                if (hasFocus) {
                    txt_search.setTextColor(Color.parseColor("#ffffff"));
                    image_search.setColorFilter(Color.parseColor("#ffffff"));
                } else {
                    txt_search.setTextColor(Color.parseColor("#888888"));
                    image_search.setColorFilter(Color.parseColor("#888888"));
                }
                break;
            case R.id.btn_play:
            case R.id.btn_previous:
            case R.id.btn_next:
            case R.id.btn_rewind:
            case R.id.btn_forward:
            case R.id.btn_epg:
            case R.id.btn_fav:
            case R.id.btn_subtitle:
            case R.id.btn_audio:
            case R.id.btn_ratio:

                if (hasFocus) {
                    handler.removeCallbacks(hideEpgTicker);
                    hideEpgTimer();
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled. Returning true consumes the key, and break lets super
        // dispatch it as usual, for example to move focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {

                // Digit keys build a channel number in key. Each digit re-parses key into
                // move_pos, checks it against the count of all channels, and restarts the
                // moveTimer countdown so more digits can follow.
                case KeyEvent.KEYCODE_0:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }

                    // a leading zero is ignored
                    if (!key.isEmpty()) {
                        key = key + "0";
                        move_pos = Integer.parseInt(key);
                        // The upper bound is the count of all channels across categories, not of
                        // this list. For example, with 250 channels, typing 2, 5, 1 gives 251 >
                        // 250, so the input is cleared and nothing is scheduled.
                        if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                            key = "";
                            txt_number.setText("");
                            move_pos = 0;
                            handler.removeCallbacks(moveTicker);
                        } else {
                            handler.removeCallbacks(moveTicker);
                            txt_number.setText(key);
                            moveTimer();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_1:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    // Same steps as the 0 key, but 1 is accepted as a first digit too. Example:
                    // typing 1 then 2 makes key "12" and move_pos 12.
                    key = key + "1";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "2";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_3:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "3";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_4:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "4";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_5:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "5";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_6:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "6";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_7:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "7";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_8:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "8";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_9:
                    if (txt_number.getVisibility() == View.GONE) {
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key = key + "9";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > GetRealmModels.getAllChannels(this, "").size()) {
                        key = "";
                        txt_number.setText("");
                        move_pos = 0;
                        handler.removeCallbacks(moveTicker);
                    } else {
                        handler.removeCallbacks(moveTicker);
                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;

                // With the list hidden in live mode, up plays the next channel. With the list
                // shown and row 0 focused, focus moves to the header: its controls become
                // focusable, the list stops being focusable, and EPG fetching is cancelled.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (channel_view.getVisibility() == View.GONE) {
                        if (!is_catch) {
                            playNextChannel();
                            return true;
                        }
                    } else {
                        if (channel_pos == 0) {
                            txt_back.setFocusable(true);
                            image_back.setFocusable(true);
                            txt_search.setFocusable(true);
                            image_search.setFocusable(true);
                            image_back.requestFocus();
                            handler.removeCallbacks(epgTicker);
                            channel_list.setFocusable(false);


                        }
                    }
                    break;

                // Down plays the previous channel in live mode. From the header it gives focus
                // back to the list, undoing the focus changes made by up.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (channel_view.getVisibility() == View.GONE) {
                        if (!is_catch) {
                            playPreviousChannel();
                            return true;
                        }
                    } else {
                        if (txt_back.hasFocus() || image_back.hasFocus() || txt_search.hasFocus() || image_search.hasFocus()) {

                            txt_back.setFocusable(false);
                            image_back.setFocusable(false);
                            txt_search.setFocusable(false);
                            image_search.setFocusable(false);
                            channel_list.setFocusable(true);
                            channel_list.requestFocus();
                            return true;
                        }
                    }
                    break;

                // In catch-up mode with the bar hidden, left or rewind seeks back a minute. In the
                // focused list it jumps 15 rows up, clamped at 0; for example 20 goes to 5 and 10
                // goes to 0.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (is_catch && bottom_lay.getVisibility() == View.GONE) {
                        seekRewind();
                    } else {
                        if (channel_view.getVisibility() == View.VISIBLE) {


                            if (channel_list.hasFocus()) {
                                if (channel_pos > 14) {
                                    channel_pos = channel_pos - 15;
                                } else channel_pos = 0;
                                channel_list.setSelectedPosition(channel_pos);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // In the list, right jumps 15 rows down while channel_pos is below size - 16,
                    // otherwise to the last row. With 40 channels, 10 goes to 25, and 24 goes to
                    // 39 because 24 is not below 24.
                    if (is_catch && bottom_lay.getVisibility() == View.GONE) {
                        seekForward();
                    } else {
                        if (channel_view.getVisibility() == View.VISIBLE) {


                            if (channel_list.hasFocus()) {
                                if (channel_pos < epgChannels.size() - 16) {
                                    channel_pos = channel_pos + 15;
                                } else channel_pos = epgChannels.size() - 1;
                                channel_list.setSelectedPosition(channel_pos);
                            }
                        }

                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // OK shows the hidden bottom bar: in catch-up mode with focus on play, and in
                    // live mode with the channel info when the list is hidden too. Otherwise the
                    // key passes on, so the focused view handles the click.
                    if (is_catch) {
                        if (bottom_lay.getVisibility() == View.GONE) {
                            bottom_lay.setVisibility(View.VISIBLE);

                            handler.removeCallbacks(hideEpgTicker);
                            btn_play.requestFocus();
                            hideEpgTimer();
                            return true;
                        }
                    } else {
                        if (channel_view.getVisibility() == View.GONE && bottom_lay.getVisibility() == View.GONE) {
                            showEpgInfo();
                            handler.removeCallbacks(hideEpgTicker);
                            hideEpgTimer();
                            return true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    // Menu or yellow hides all overlays and opens the time-shift dialog for the
                    // row at channel_pos. With no channels the key is ignored.
                    if (epgChannels.size() == 0) break;
                    channel_view.setVisibility(View.GONE);
                    bottom_lay.setVisibility(View.GONE);
                    txt_channel_num.setVisibility(View.GONE);
                    showTimeShiftDlgFragment();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Same pause and resume toggle as the play button, and likewise ignored for
                    // live streams.
                    if (is_catch && exoPlayerFragment.player != null) {
                        if (exoPlayerFragment.player.getPlayWhenReady()) {
                            exoPlayerFragment.player.setPlayWhenReady(false);
                            btn_play.setImageResource(R.drawable.ic_play);
                        } else {
                            exoPlayerFragment.player.setPlayWhenReady(true);
                            btn_play.setImageResource(R.drawable.ic_pause);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back unwinds in layers. It first hides the bottom bar. In catch-up mode it
                    // returns to the live stream of the playing row. In live mode it opens the
                    // list at the playing row. Only with the list already shown does it release
                    // the player and finish.
                    if (bottom_lay.getVisibility() == View.VISIBLE) {
                        bottom_lay.setVisibility(View.GONE);
                        return true;
                    } else {
                        if (is_catch) {
                            is_catch = false;
                            seekBar.setThumb(getResources().getDrawable(R.color.transparent));
                            // The catch-up player is released before the live stream of
                            // preview_pos starts in a new fragment.
                            releaseMediaPlayer();
                            playSelectedChannel(preview_pos);
                            handler.removeCallbacks(mUpdateTimeTask);
                            showEpgInfo();

                            handler.removeCallbacks(hideEpgTicker);
                            hideEpgTimer();

                            txt_channel_num.setVisibility(View.GONE);
                            handler.removeCallbacks(hideChannelNumTicker);
                            hideChannelNumTimer();
                            return true;
                        } else {
                            if (bottom_lay.getVisibility() == View.GONE && channel_view.getVisibility() == View.GONE) {
                                handler.removeCallbacks(hideEpgTicker);

                                txt_channel_num.setVisibility(View.GONE);
                                // The list opens at the playing row, with the header controls kept
                                // out of focus order, and its hide countdown starts.
                                channel_view.setVisibility(View.VISIBLE);
                                image_back.setFocusable(false);
                                image_search.setFocusable(false);
                                txt_back.setFocusable(false);
                                txt_search.setFocusable(false);
                                channel_list.requestFocus();
                                channel_list.setSelectedPosition(preview_pos);
                                handler.removeCallbacks(hideChannelTicker);
                                hideChannelTimer();
                                return true;
                            } else {
                                // The list is already open here, so back leaves the activity.
                                releaseMediaPlayer();
                                finish();
                            }
                        }
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    int move_time;
    Runnable moveTicker;

    /**
     * Runs the typed-number jump after a pause. The counter starts at 3, and each tick decrements
     * and reposts after one second. The jump happens on the tick that reads 1: t=0 s 3 becomes 2,
     * t=1 s 2 becomes 1, t=2 s matches.
     */
    private void moveTimer() {
        move_time = 3;
        moveTicker = () -> {
            if (move_time == 1) {
                sel_model = null;
                // Only the current list is searched. Each row's num is compared as an integer with
                // move_pos and the first match wins; a num that is not numeric makes parseInt
                // throw.
                for (int i = 0; i < epgChannels.size(); i++) {
                    if (Integer.parseInt(epgChannels.get(i).getNum()) == move_pos) {
                        sel_model = epgChannels.get(i);
                        channel_pos = i;
                        break;
                    }
                }
                // No match clears the entry, hides the digits and shows an error toast.
                if (sel_model == null) {
                    key = "";
                    txt_number.setText("");
                    txt_number.setVisibility(View.GONE);
                    Toasty.error(LiveActivity.this, "No Channel", Toast.LENGTH_SHORT).show();
                } else {
                    key = "";
                    txt_number.setText("");
                    txt_number.setVisibility(View.GONE);

                    // A match becomes both the focused and the playing row and returns to live
                    // mode. In EPG format 0 it fetches EPG at once, without the debounce.
                    preview_pos = channel_pos;
                    if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 0) {
                        getEpg();
                    }
                    is_catch = false;
                    seekBar.setThumb(getResources().getDrawable(R.color.transparent));
                    playSelectedChannel(channel_pos);

                    // If the list is open, selection and its hide countdown follow the new row.
                    if (channel_view.getVisibility() == View.VISIBLE) {
                        channel_list.requestFocus();
                        channel_list.setSelectedPosition(channel_pos);
                        handler.removeCallbacks(hideChannelTicker);
                        hideChannelTimer();
                    }

                }
            } else {
                runNextMoveTicker();
            }
        };
        moveTicker.run();
    }

    private void runNextMoveTicker() {
        move_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(moveTicker, next);
    }

    /**
     * Moves back one minute, with duration going from 0 to 60 seconds and compared in
     * milliseconds. At 45000 ms the target would be negative, so it seeks to 1 ms. At 200000 ms it
     * seeks to 140000. duration is reset to 0 and the progress loop is scheduled.
     */
    private void seekRewind() {
        if (exoPlayerFragment.player == null) {
            return;
        }
        // get current position
        long currentPosition = exoPlayerFragment.player.getCurrentPosition();

        duration = duration + 60;
        // rewind
        long position = 0;
        if (currentPosition < duration * 1000) {
            // jump to the start
            exoPlayerFragment.player.seekTo(1);
        } else {
            // rewind by the seek duration
            position = currentPosition - (duration * 1000);
            exoPlayerFragment.player.seekTo(position);
        }
        duration = 0;
        updateProgressBar();
    }

    /**
     * Moves ahead one minute. The check is against total length: a program shorter than 60000 ms
     * seeks to 10 ms before its end. Otherwise it seeks to position plus 60000 ms, for example
     * 100000 to 160000.
     */
    private void seekForward() {
        if (exoPlayerFragment.player == null) {
            return;
        }
        long currentPosition = exoPlayerFragment.player.getCurrentPosition();
        long totalDuration = exoPlayerFragment.player.getDuration();

        duration = duration + 60;
        if (totalDuration < duration * 1000) {

            exoPlayerFragment.player.seekTo(totalDuration - 10);
        } else {
            exoPlayerFragment.player.seekTo(currentPosition + duration * 1000);

        }
        duration = 0;
        updateProgressBar();
    }


    /**
     * Only user drags act. The progress loop stops, the bar's hide countdown restarts, and the
     * target is duration times progress over 100. Example: a 3600000 ms program at progress 25
     * seeks to 900000 ms. The loop is then rescheduled.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // remove message Handler from updating progress bar
        if (exoPlayerFragment.player == null || !fromUser) return;

        handler.removeCallbacks(mUpdateTimeTask);
        handler.removeCallbacks(hideEpgTicker);
        hideEpgTimer();
        seekBar.setProgress(progress);
        int seekPosition = (int) (exoPlayerFragment.player.getDuration() * progress / 100);

        exoPlayerFragment.player.seekTo(seekPosition);
        updateProgressBar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When a touch drag ends, it seeks again to the position Utils.progressToTimer derives from
     * the final bar value and reschedules the progress loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (exoPlayerFragment.player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = exoPlayerFragment.player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            // forward or backward to certain seconds
            exoPlayerFragment.player.seekTo(currentPosition);
            updateProgressBar();
        }
    }

    /**
     * Opens the catch-up dialog for the row at channel_pos. When a dialog tagged fragment_alert is
     * shown it returns without opening another, and the transaction built here is not committed.
     */
    private void showTimeShiftDlgFragment() {

        String stream_id = epgChannels.get(channel_pos).getStream_id();
        String channel_name = epgChannels.get(channel_pos).getName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("fragment_alert");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        timeShiftDlgFragment = TimeShiftDlgFragment.newInstance(stream_id, channel_name);
        // Choosing a program switches to catch-up mode. is_catch is set and a visible thumb and
        // seek drawable are applied. The dialog's program list is stored as epgList with the
        // chosen index, then playSelectedProgram starts playback.
        timeShiftDlgFragment.setSelectEpgListener((epgClips, position) -> {
            is_catch = true;
            seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_selector));
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar));
            seekBar.setThumbOffset(0);
            epgList = epgClips;
            program_pos = position;
            playSelectedProgram(position);
        });
        timeShiftDlgFragment.show(fragmentManager, "fragment_alert");
    }

}
