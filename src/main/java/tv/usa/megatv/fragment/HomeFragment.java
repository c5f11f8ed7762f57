/*
 * Builds the home screen from two horizontal rows: recently watched channels for the current
 * playlist and recently added movies, each capped at 40 items, with headings taken from the stored
 * language's word model. Clicking a channel finds its category and channel index in the filtered
 * live list and opens LiveActivity there. Clicking a movie opens MovieDetailActivity at that
 * movie's row position. myOnKeyDown moves D-pad focus between the channel row, the movie row and
 * the host activity's home image. When there is no watch history, the channel row holds
 * placeholders, and focus handling then skips that row.
 */
package tv.usa.megatv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.LiveActivity;
import tv.usa.megatv.activities.MovieDetailActivity;
import tv.usa.megatv.adapter.HomeChannelRecyclerAdapter;
import tv.usa.megatv.adapter.HomeMovieRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.HomeHorizontalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;
import tv.usa.megatv.models.WordModel;

public class HomeFragment extends MyFragment {

    /**
     * In D-pad order the channel row sits above the movie row: DOWN goes from home_tv_list to
     * home_movie_list, and UP goes back.
     */
    HomeHorizontalGridView home_movie_list, home_tv_list;

    List<RecentWatchModel> recentChannels = new ArrayList<>();
    List<MovieModel> recentMovies = new ArrayList<>();

    HomeMovieRecyclerAdapter homeMovieRecyclerAdapter;
    HomeChannelRecyclerAdapter homeChannelRecyclerAdapter;

    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    TextView txt_recent, txt_channels, txt_added, txt_added_movies;
    WordModel wordModel = new WordModel();

    /**
     * True when the playlist has no watch history and the channel row shows only the five
     * placeholder items. myOnKeyDown then treats the channel row as absent.
     */
    private boolean showStaticItem = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        home_movie_list = view.findViewById(R.id.home_movie_list);
        home_tv_list = view.findViewById(R.id.home_tv_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The stored language position indexes the app info's language list, and that entry's word
        // model supplies every heading set below.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        txt_recent = view.findViewById(R.id.txt_recent);
        txt_channels = view.findViewById(R.id.txt_channels);
        txt_added = view.findViewById(R.id.txt_added);
        txt_added_movies = view.findViewById(R.id.txt_added_movies);

        // Concatenating with "" turns a null word into the text "null" instead of passing null to
        // setText.
        txt_recent.setText("" + wordModel.getRecently_watched());
        txt_channels.setText("" + wordModel.getTv_channels());
        txt_added.setText("" + wordModel.getRecently_added());
        txt_added_movies.setText("" + wordModel.getMovies());

        // Watch history is kept per playlist name, so the name is read from the URL entry at the
        // last-used playlist position.
        String playlistName = sharedPreferenceHelper.getSharedPreferenceAppInfo().getUrls().get(sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()).getName();
        recentChannels = GetRealmModels.getAllRecentWatchList(getContext(), playlistName);
        // A null result from the store is treated the same as an empty history.
        if (recentChannels == null)
            recentChannels = new ArrayList<>();


        // With no history, five RecentWatchModel(true) placeholders fill the row so it is not
        // empty, and showStaticItem records that these are not real channels.
        if (recentChannels.size() == 0) {
            showStaticItem = true;
            for (int i = 0; i < 5; i++) {
                recentChannels.add(new RecentWatchModel(true));
            }
        } else {
            showStaticItem = false;
        }

        // subList keeps only the first 40 entries as a view backed by the longer list. For
        // example, 55 recent channels show as items 0 to 39.
        if (recentChannels.size() > 40)
            recentChannels = recentChannels.subList(0, 40);

        // The adapter calls back with isClick false on other events, which are ignored here. The
        // category position must be worked out first, because getChannelPos reads the category id
        // at that index in the filtered list.
        homeChannelRecyclerAdapter = new HomeChannelRecyclerAdapter(getContext(), recentChannels, (model, position, isClick) -> {
            if (isClick) {
                int category_position = getCategoryPos(model.getCategory_id());
                int channel_position = getChannelPos(category_position, model.getStream_id());

                Intent intent = new Intent(getContext(), LiveActivity.class);
                intent.putExtra("category_pos", category_position);
                intent.putExtra("channel_pos", channel_position);
                startActivity(intent);
            }
            return null;
        });
        home_tv_list.setAdapter(homeChannelRecyclerAdapter);
        home_tv_list.setSelectedPosition(0);
        home_tv_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the captured reference. It
        // remembers the last highlighted item view so its selected state can be cleared, leaving
        // only one item in the row marked selected.
        final View[] previousTvSelectedView = {null};

        home_tv_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousTvSelectedView[0] != null) {
                    previousTvSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousTvSelectedView[0] = child.itemView;
                    previousTvSelectedView[0].setSelected(true);
                }
            }
        });


        recentMovies = GetRealmModels.getRecentlyAddedMovies(getContext());
        // The same 40-item cap as the channel row, applied to the recently added movies.
        if (recentMovies.size() > 40)
            recentMovies = recentMovies.subList(0, 40);

        homeMovieRecyclerAdapter = new HomeMovieRecyclerAdapter(getContext(), recentMovies, (model, position, isClick) -> {
            if (isClick) {
                // The movie is identified by its position in this home list, together with
                // category 0, an empty key and is_home set to true. No other id is passed.
                Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
                intent.putExtra("category_pos", 0);
                intent.putExtra("movie_pos", position);
                intent.putExtra("key", "");
                intent.putExtra("is_home", true);
                startActivityForResult(intent, 678);
            }
            return null;
        });
        home_movie_list.setAdapter(homeMovieRecyclerAdapter);
        home_movie_list.setSelectedPosition(0);
        home_movie_list.setPreserveFocusAfterLayout(true);
        final View[] previousMovieSelectedView = {null};

        home_movie_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousMovieSelectedView[0] != null) {
                    previousMovieSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousMovieSelectedView[0] = child.itemView;
                    previousMovieSelectedView[0].setSelected(true);
                }
            }
        });

        return view;
    }


    private List<EPGChannel> getRecentWatchList() {
        String playlistName = sharedPreferenceHelper.getSharedPreferenceAppInfo().getUrls().get(sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()).getName();
        String currentPlaylistName = sharedPreferenceHelper.getSharedPreferenceCurrentPlaylistName();
        Type type = new TypeToken<HashMap<String, List<EPGChannel>>>() {
        }.getType();
        List<EPGChannel> channelList = new ArrayList<>();
        HashMap<String, List<EPGChannel>> finalMap = new Gson().fromJson(currentPlaylistName, type);
        if (finalMap != null && finalMap.size() != 0) {
            if (finalMap.containsKey(playlistName)) {
                channelList = finalMap.get(playlistName);
            }
        }
        return channelList;
    }


    /**
     * Refreshes XtreamPlayerAPP.live_categories_filter from the hidden-category preference, then
     * scans it for a case-insensitive id match. If no category matches, the result is 0. For
     * example, an id found at index 3 gives 3, and an id missing from the list gives 0.
     */
    private int getCategoryPos(String category_id) {

        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        List<CategoryModel> categoryModels = XtreamPlayerAPP.live_categories_filter;

        int category_pos = 0;
        for (int i = 0; i < categoryModels.size(); i++) {

            if (category_id.equalsIgnoreCase(categoryModels.get(i).getId())) {
                category_pos = i;
                break;
            }
        }
        return category_pos;
    }

    /**
     * Loads the channels of the category at the given index of the filtered list, passing "" as
     * the third argument, and returns the first case-insensitive stream_id match. The result is 0
     * when nothing matches. The index is only meaningful against the filter that getCategoryPos
     * has just refreshed.
     */
    private int getChannelPos(int category_pos, String channel_id) {

        String category_id = XtreamPlayerAPP.live_categories_filter.get(category_pos).getId();
        List<EPGChannel> channels = GetRealmModels.getLiveChannels(getContext(), category_id, "");

        int channel_pos = 0;
        for (int i = 0; i < channels.size(); i++) {

            if (channel_id.equalsIgnoreCase(channels.get(i).getStream_id())) {
                channel_pos = i;
                break;
            }
        }
        return channel_pos;
    }


    /**
     * Acts only on ACTION_DOWN. Every DOWN is consumed. An UP from the movie row is consumed, but
     * an UP from the channel row moves focus to the home image and still returns false. All other
     * keys return false.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (home_tv_list.hasFocus()) {  // focus on channel list
                    // The row being left is made non-focusable so that focus search cannot land on
                    // it again, and the target row is made focusable before requestFocus.
                    home_tv_list.setFocusable(false);
                    home_movie_list.setFocusable(true);
                    home_movie_list.requestFocus();
                    return true;
                } else {
                    // DOWN from outside both rows, for example from the top menu, goes to the
                    // movie row when the channel row holds only placeholders, and to the channel
                    // row otherwise.
                    if (showStaticItem) {
                        home_tv_list.setFocusable(false);
                        home_movie_list.setFocusable(true);
                        home_movie_list.requestFocus();
                    } else {
                        home_movie_list.setFocusable(false);
                        home_tv_list.setFocusable(true);
                        home_tv_list.requestFocus();
                    }
                    return true;
                }


            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                if (home_movie_list.hasFocus()) {  // focus on movie list

                    // With placeholders, UP from the movie row skips the channel row and goes
                    // straight to the activity's home image.
                    if (showStaticItem) {
                        home_movie_list.setFocusable(false);
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            activity.image_home.requestFocus();
                        }
                    } else {
                        home_movie_list.setFocusable(false);
                        home_tv_list.setFocusable(true);
                        home_tv_list.requestFocus();
                    }
                    return true;
                } else if (home_tv_list.hasFocus()) {  // focus on channel list
                    home_tv_list.setFocusable(false);
                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        activity.image_home.requestFocus();
                    }
                }
            }
        }
        return false;
    }



}
