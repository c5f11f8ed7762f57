/*
 * Shows the filtered live categories in a one-column vertical list, with a version label under it.
 * Clicking a category opens LiveActivity at that category and channel 0. Position 0 opens only
 * when the current playlist has watch history, and categories marked locked first ask for the
 * stored PIN. Adapter callbacks that are not clicks record the highlighted position in
 * category_pos. myOnKeyDown uses category_pos to send UP from the first row to the top menu, and
 * BACK switches the host back to its first fragment.
 */
package tv.usa.megatv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.activities.LiveActivity;
import tv.usa.megatv.adapter.LiveCategoryRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.RecentWatchModel;

public class LiveCategoryFragment extends MyFragment {

    LiveVerticalGridView category_list;
    List<CategoryModel> live_categories;
    LiveCategoryRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Index of the highlighted category. It is updated by the adapter's non-click callbacks and
     * starts at 0, so an UP before any highlight change also goes to the top menu.
     */
    int category_pos = 0;
    TextView txt_version;
    Button btn_restart;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_category, container, false);
        category_list = view.findViewById(R.id.category_list);

        txt_version = view.findViewById(R.id.txt_version);
        // The version label is shown but kept out of D-pad focus, and the restart button, which
        // this screen does not use, is hidden and non-focusable.
        txt_version.setVisibility(View.VISIBLE);
        txt_version.setFocusable(false);

        btn_restart = view.findViewById(R.id.btn_restart);
        btn_restart.setVisibility(View.GONE);
        btn_restart.setFocusable(false);


        // Both version calls run before version_name is read, and the label text is "v" followed
        // by that name.
        XtreamPlayerAPP.instance.versionCheck();
        XtreamPlayerAPP.instance.loadVersion();
        txt_version.setText("v"+XtreamPlayerAPP.version_name);



        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Refreshes the shared filtered list from the hidden-category preference and then keeps a
        // reference to it, so adapter positions match the indices LiveActivity receives as
        // category_pos.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        live_categories = XtreamPlayerAPP.live_categories_filter;

        adapter = new LiveCategoryRecyclerAdapter(getContext(), live_categories, (model, position, isClick) -> {
            if (isClick){

                // For a locked category the trimmed entered PIN is compared with the trimmed
                // stored PIN, and the dialog closes in both cases. A match continues with the same
                // position-0 check as an unlocked click, while a mismatch shows an error toast.
                if (live_categories.get(position).isIs_lock()){
                    new PinDlg(getContext(), (dlg, pinCode) -> {

                        String realPin = sharedPreferenceHelper.getSharedPreferencePinCode();
                        if (pinCode.trim().equals(realPin.trim())) {

                            dlg.dismiss();
                            if (position == 0) {
                                // hasRecentChannels returns true when history exists, so the
                                // negation here means no history.
                                if(!hasRecentChannels()) {
                                    Toast.makeText(getContext(), "No list found of recent watched", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(getContext(), LiveActivity.class);
                                    intent.putExtra("category_pos", position);
                                    intent.putExtra("channel_pos", 0);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getContext(), LiveActivity.class);
                                intent.putExtra("category_pos", position);
                                intent.putExtra("channel_pos", 0);
                                startActivity(intent);
                            }
                        } else {
                            dlg.dismiss();
                            Toasty.error(getContext(), R.string.pin_incorrect, Toast.LENGTH_LONG).show();
                        }
                    }).show();
                } else {

                    // Position 0 opens only when hasRecentChannels finds history for the current
                    // playlist. Otherwise a short toast is shown and nothing starts.
                    if (position == 0) {
                        if(!hasRecentChannels()) {
                            Toast.makeText(getContext(), "No list found of recent watched", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getContext(), LiveActivity.class);
                            intent.putExtra("category_pos", position);
                            intent.putExtra("channel_pos", 0);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LiveActivity.class);
                        intent.putExtra("category_pos", position);
                        intent.putExtra("channel_pos", 0);
                        startActivity(intent);
                    }
                }
            } else {
                // A non-click callback means the highlight moved, and myOnKeyDown reads this
                // index.
                category_pos = position;
            }
            return null;
        });
        category_list.setAdapter(adapter);
        category_list.setSelectedPosition(0);
        // One column, and loop is turned off so that moving past either end of the list does not
        // wrap around.
        category_list.setNumColumns(1);
        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);
        // Keeps a single item marked selected by clearing the previous item view before marking
        // the newly highlighted one.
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
        category_list.requestFocus();

        return view;
    }

    // true when the current playlist has recently watched channels
    private boolean hasRecentChannels() {
        AppInfoModel appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The playlist name comes from the URL entry at the last-used playlist position, and both
        // a null list and an empty list count as no history.
        String playlistName = appInfoModel.getUrls().get(sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition()).getName();
        List<RecentWatchModel> recentChannels = GetRealmModels.getAllRecentWatchList(getContext(), playlistName);
        if (recentChannels == null || recentChannels.size() == 0) {
            return false;
        } else {
            return true;
        }
    }



    @Override
    public boolean myOnKeyDown(KeyEvent event) {


        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){

                // UP is consumed only on the first row, where it hands focus to the top menu's TV
                // entry. On any other row it returns false and the list moves up itself.
                if (category_pos == 0) {  // first category: move focus to the top menu
                    HomeActivity activity = (HomeActivity)getActivity();

           activity.txt_tv.requestFocus();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // back to the home fragment
                // BACK puts focus on the home image first and then shows fragment 0 of the
                // activity's list at index 0.
                HomeActivity activity = (HomeActivity)getActivity();
                activity.image_home.requestFocus();
                activity.changeFragment(activity.fragmentList.get(0), 0);
                return true;
            }
        }

        return false;
    }


}
