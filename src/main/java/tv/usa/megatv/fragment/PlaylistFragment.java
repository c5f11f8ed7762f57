/*
 * Lists the saved playlists from the stored app info, highlights the last-used one and gives it
 * the stored expiry date in milliseconds. Highlighting another playlist whose URL has credentials
 * starts a one-off account lookup, which fills in that playlist's expiry. Clicking a playlist
 * stores its position and relaunches MainActivity, and the restart button relaunches without
 * changing it. category_pos follows the highlighted row and is set to -1 once myOnKeyDown moves
 * focus off the list.
 */
package tv.usa.megatv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.usa.megatv.MainActivity;
import tv.usa.megatv.R;
import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.adapter.PlaylistRecyclerAdapter;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.LoginResponse;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.remote.RetroClass;

public class PlaylistFragment extends MyFragment {

    int selected_pos = 0;
    LiveVerticalGridView category_list;
    PlaylistRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    List<AppInfoModel.UrlModel> playlists;
    /**
     * Highlighted row index, or -1 after UP on the first row or DOWN on the last row has moved
     * focus elsewhere.
     */
    int category_pos = 0;
    Button btn_restart;
    ProgressBar progressBar;
    WordModel wordModel = new WordModel();
    String expired_date = "";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        category_list = view.findViewById(R.id.category_list);
        btn_restart = view.findViewById(R.id.btn_restart);
        btn_restart.setVisibility(View.VISIBLE);
        progressBar = view.findViewById(R.id.progress_bar);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        playlists = appInfoModel.getUrls();
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        btn_restart.setText(""+wordModel.getRestart_app());

        // The stored expiry is in seconds and is scaled to milliseconds, for example 1,700,000,000
        // becomes 1,700,000,000,000. Marking the entry loaded keeps the selection callback from
        // querying it again.
        selected_pos = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        long exp_date = sharedPreferenceHelper.getSharedPreferenceExpireDate();
        long expires_date = exp_date * 1000L;
        playlists.get(selected_pos).setExpired_date(expires_date);
        playlists.get(selected_pos).setIs_loaded(true);

        adapter = new PlaylistRecyclerAdapter(getContext(), playlists, selected_pos, expired_date, (model, position, isClick) -> {
            if (isClick){

                // A click saves the new position and restarts through MainActivity, and the host
                // activity finishes so it does not stay on the back stack.
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(position);

                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finish();

            } else {
                category_pos = position;

                // A lookup runs only for a playlist other than the current one, whose URL contains
                // "username", whose expiry is still 0 and which has not been loaded. After a
                // successful lookup it is marked loaded and is not queried again, while a failed
                // lookup leaves it eligible on the next highlight.
                if (selected_pos != category_pos && playlists.get(category_pos).getUrl().contains("username")  && playlists.get(category_pos).getExpired_date() == 0 && !playlists.get(category_pos).isIs_loaded()) {

                    authentication(category_pos);
                }
            }
            return null;
        });
        category_list.setAdapter(adapter);
        category_list.setSelectedPosition(selected_pos);
        category_list.setNumColumns(1);
        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        btn_restart.setOnClickListener(v -> {

            restartApp();
        });

        category_list.requestFocus();
        return view;
    }

    /**
     * Splits the playlist URL into its protocol and authority as the API base, and reads the
     * username and password positionally as the first two query parameters. For example, the query
     * "username=a&password=b" gives a and b. Any exception thrown while parsing, such as a URL
     * without a query, is swallowed and no request is made.
     */
    private void authentication(int category_pos) {

        try {

            URL aURL = new URL(playlists.get(category_pos).getUrl());
            String domain = aURL.getProtocol() + "://" + aURL.getAuthority();
            String calledAPIURL = aURL.getQuery();
            String[] splitCalledAPIURL = calledAPIURL.split("&");
            String userName = (splitCalledAPIURL[0].split("="))[1];
            String password = (splitCalledAPIURL[1].split("="))[1];
            RetroClass.getAPIService(domain).authentication(userName, password).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Updates only when the body, user_info and status are all present. exp_date
                    // is in seconds and is scaled by 1000, then the adapter is refreshed with the
                    // updated list.
                    if (response.body()!=null && response.body().getUser_info()!=null && response.body().getUser_info().getStatus() !=null) {
                        // Uses the argument, the playlist that was queried, not the field, which
                        // the selection or the key handler (-1) may have changed since.
                        if (playlists.size() > category_pos && category_pos >= 0) {
                            playlists.get(category_pos).setExpired_date(response.body().getUser_info().getExp_date() * 1000L);
                            playlists.get(category_pos).setIs_loaded(true);
                            adapter.setPlaylistModels(playlists, category_pos);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {

                }
            });

        } catch (Exception exception) {

        }
    }


    /**
     * The progress bar is shown before MainActivity is started and the host finishes. The stored
     * playlist position is not touched, so the same playlist reloads.
     */
    private void restartApp() {

        progressBar.setVisibility(View.VISIBLE);

        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * Handles only ACTION_DOWN. UP on the first row goes to the top menu's playlist entry, and
     * DOWN on the last row goes to the restart button, for example at index 2 of three playlists.
     * Setting category_pos to -1 stops a repeat key press from taking the same branch before the
     * next highlight callback.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN){

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){

                if (category_pos == 0) {  // first playlist: move focus to the top menu
                    HomeActivity activity = (HomeActivity)getActivity();
                    activity.txt_playlists.requestFocus();
                    category_pos = -1;
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){

                if (category_pos == playlists.size()-1) {  // last playlist: move focus to the restart button
                    category_pos = -1;
                    btn_restart.requestFocus();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // back to the home fragment
                // BACK focuses the home image and shows the activity's first fragment.
                HomeActivity activity = (HomeActivity)getActivity();
                activity.image_home.requestFocus();
                activity.changeFragment(activity.fragmentList.get(0), 0);
                return true;
            }
        }

        return false;
    }


}
