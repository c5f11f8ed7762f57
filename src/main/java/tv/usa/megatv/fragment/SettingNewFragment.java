/*
 * Builds the settings screen: a one-column list of five menu entries, and a frame where the child
 * panel for the selected entry is shown. The entry labels and current values come from the
 * language and preferences stored in SharedPreferenceHelper. Selecting entry pos swaps in
 * fragments.get(pos), so the menu order and the panel list order must stay aligned. The host
 * passes key presses to myOnKeyDown, which hands them to whichever panel is visible. Panels call
 * back into setHomeFragment, setSelectedItem, setSettingMenuList and setting_list to move focus or
 * refresh the menu.
 */
package tv.usa.megatv.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.activities.HomeActivity;
import tv.usa.megatv.adapter.SettingRecyclerNewAdapter;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.apps.SettingMenu;
import tv.usa.megatv.fragment.setting.AccountInfoFragment;
import tv.usa.megatv.fragment.setting.EmptyFragment;
import tv.usa.megatv.fragment.setting.ParentalControlFragment;
import tv.usa.megatv.fragment.setting.SortChannelFragment;
import tv.usa.megatv.fragment.setting.TimeFormatFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;

public class SettingNewFragment extends MyFragment {

    /**
     * Public so child panels can send focus back to the menu with setting_list.requestFocus().
     */
    public LiveVerticalGridView setting_list;
    AppInfoModel  appInfoModel;
    WordModel wordModel;
    SettingRecyclerNewAdapter settingRecyclerAdapter;
    List<SettingMenu> settingMenuList;
    List<MyFragment> fragments;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Set by setHomeRequest while focus sits on the host's settings tab; while it is true, key
     * presses are not forwarded to the panels.
     */
    boolean is_home_focused = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        View view= inflater.inflate(R.layout.fragment_setting_new, container, false);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        appInfoModel =sharedPreferenceHelper.getSharedPreferenceAppInfo();
        setting_list = view.findViewById(R.id.setting_list);
        settingMenuList=getSettingListLanguage();
        // Order matters: index i here is the panel for menu entry i from getSettingListLanguage,
        // so the fifth entry (change language, index 4) opens EmptyFragment.
        fragments=new ArrayList<>();
        fragments.add(new ParentalControlFragment());
        fragments.add(new SortChannelFragment());
        fragments.add(new TimeFormatFragment());
        fragments.add(new AccountInfoFragment());
        fragments.add(new EmptyFragment());

        settingRecyclerAdapter = new SettingRecyclerNewAdapter(getContext(), settingMenuList, (menu, pos, isUserEvent) -> {

            // Both branches show the panel for pos, but only a user event also moves the adapter's
            // selected_pos and redraws every row so the highlight follows.
            if(isUserEvent){
                changeFragment(fragments.get(pos));
                settingRecyclerAdapter.selected_pos=pos;
                settingRecyclerAdapter.notifyDataSetChanged();
            } else {
                changeFragment(fragments.get(pos));
            }

            return null;
        });

        setting_list.setAdapter(settingRecyclerAdapter);
        setting_list.setLoop(false);
        setting_list.requestFocus();
        setting_list.setSelectedPosition(0);
        setting_list.setNumColumns(1);

        setting_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the remembered view, because
        // captured locals must be effectively final; it keeps at most one row in the selected
        // state.
        final View[] previousSelectedView = {null};
        setting_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent,
                                                  RecyclerView.ViewHolder child,
                                                  int position,
                                                  int subPosition)
            {
                super.onChildViewHolderSelected(parent, child, position, subPosition);

                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });


        return view;
    }

    /**
     * Replaces whatever is in frame_layout and pushes the change onto the child back stack;
     * commitAllowingStateLoss does not throw when state is already saved, but such a change can be
     * lost on restore.
     */
    private void changeFragment(Fragment fragment){

        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {

        // Only ACTION_DOWN is handled. Visible panels are tried in list order and the first that
        // consumes the key ends the search; if none does, false lets the caller handle it.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            if(!is_home_focused) {
                for(MyFragment fragment:fragments){
                    if(fragment.isVisible()){
                        if(fragment.myOnKeyDown(event)){
                            return true;
                        }
                    }
                }
            }
            else{
                // Pressing down while the host tab has focus only clears the flag and still
                // returns false, so the key keeps its normal effect and later keys reach the
                // panels again.
                if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
                    is_home_focused=false;
                }
            }
        }
        return false;
    }

    public void setHomeRequest(){
        ((HomeActivity)getActivity()).txt_settings.requestFocus();
        is_home_focused=true;
    }
    /**
     * Moves focus to the host's home icon and shows the host's first fragment; panels call this
     * for the back key.
     */
    public void setHomeFragment(){
        ((HomeActivity)getActivity()).image_home.requestFocus();
        ((HomeActivity)getActivity()).changeFragment(((HomeActivity)getActivity()).fragmentList.get(0),0);
    }

    public void setSelectedItem(int pos){
        // The adapter exists only after onCreateView, so earlier calls do nothing.
        if(settingRecyclerAdapter!=null){
            settingRecyclerAdapter.selectItem(pos);
        }


    }


    public void setSettingMenuList(){
        // Rebuilds every label from the stored language position, so that position must be saved
        // before this is called.
        if(settingRecyclerAdapter!=null){
            settingRecyclerAdapter.setSettingMenuList(getSettingListLanguage());
        }
    }
    private List<SettingMenu> getSettingListLanguage(){

        // The stored language position must be a valid index into the saved app info's language
        // list, or get throws.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        String sort_channels=wordModel.getStr_default();

        // 0 = default order, 1 = A-Z, 2 = Z-A
        switch (sharedPreferenceHelper.getSharedPreferenceLiveChannelSort()){
            case 0:
                sort_channels=wordModel.getStr_default();
                break;
            case 1:
                sort_channels="A-Z";
                break;
            case 2:
                sort_channels="Z-A";
                break;
        }

        // Time format 0 gives "12h" and 1 gives "24h"; any other stored value keeps the initial
        // "12h", just as an unknown sort value keeps the default word.
        String time_format="12h";
        switch (sharedPreferenceHelper.getSharedPreferenceTimeFormat()){
            case 0:
                time_format="12h";
                break;

            case 1:
                time_format="24h";
                break;
        }

        String selected_lang=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getCode();

        // Entry order must match the panel list built in onCreateView. The fourth field is the
        // value shown beside each label; for example, a stored sort of 2 shows "Z-A" beside the
        // sort label.
        List<SettingMenu> menuList=new ArrayList<>();
        menuList.add(new SettingMenu(wordModel.getParent_control(),R.drawable.ic_lock,"parent_control","Set Password"));
        menuList.add(new SettingMenu(wordModel.getSort_channels(),R.drawable.image_sort,"sort_channels",sort_channels));
        menuList.add(new SettingMenu(wordModel.getTime_format(),R.drawable.ic_clock,"time_format",time_format));
        menuList.add(new SettingMenu(wordModel.getAccount_info(),R.drawable.image_account_info,"account_info","Status Active"));
        menuList.add(new SettingMenu(wordModel.getChange_language(),R.drawable.image_language,"change_language",selected_lang));
        return menuList;
    }
}
