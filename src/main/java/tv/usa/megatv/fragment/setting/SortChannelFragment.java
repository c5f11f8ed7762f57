/*
 * Settings page that picks how live channels are sorted, storing 0 for default order, 1 for A to Z
 * and 2 for Z to A through SharedPreferenceHelper. onCreateView reads the saved value and checks
 * the matching radio button. onClick writes a new value and calls the parent SettingNewFragment's
 * setSettingMenuList. myOnKeyDown moves D-pad focus between this page and the parent's settings
 * list, and onFocusChange highlights the focused option's label and icon.
 */
package tv.usa.megatv.fragment.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tv.usa.megatv.R;
import tv.usa.megatv.fragment.MyFragment;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;

public class SortChannelFragment extends MyFragment  implements View.OnFocusChangeListener, View.OnClickListener {


    RadioButton radio_default;
    RadioButton radio_a_z;
    RadioButton radio_z_a;

    TextView txt_default;
    TextView txt_a_z;
    TextView txt_z_a;
    ImageView image_default;
    ImageView image_a_z;
    ImageView image_z_a;

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Saved sort choice, 0 to 2. setDefaultSetting re-reads it from preferences each time focus
     * enters the page from the settings list.
     */
    int sort_pos;
    WordModel wordModel=new WordModel();
    AppInfoModel appInfoModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort_channel,container,false);

        txt_default=view.findViewById(R.id.txt_default);
        txt_a_z=view.findViewById(R.id.txt_a_z);
        txt_z_a=view.findViewById(R.id.txt_z_a);
        image_default= view.findViewById(R.id.image_default);
        image_a_z=view.findViewById(R.id.image_a_z);
        image_z_a=view.findViewById(R.id.image_z_a);
        radio_default=view.findViewById(R.id.radio_default);
        radio_a_z=view.findViewById(R.id.radio_a_z);
        radio_z_a=view.findViewById(R.id.radio_z_a);
        radio_default.setOnFocusChangeListener(this);
        radio_z_a.setOnFocusChangeListener(this);
        radio_a_z.setOnFocusChangeListener(this);
        radio_default.setOnClickListener(this);
        radio_a_z.setOnClickListener(this);
        radio_z_a.setOnClickListener(this);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        sort_pos=sharedPreferenceHelper.getSharedPreferenceLiveChannelSort();
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The language position must be a valid index into the language list from the saved app
        // info.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        // Only the default option's label comes from the word model; the A to Z and Z to A labels
        // keep their layout text.
        txt_default.setText(""+wordModel.getStr_default());
        // A stored value outside 0 to 2 matches no case, so the radio buttons keep their layout
        // states.
        switch (sort_pos){
            case 0:
                radio_default.setChecked(true);
                radio_a_z.setChecked(false);
                radio_z_a.setChecked(false);
                break;
            case 1:
                radio_a_z.setChecked(true);
                radio_default.setChecked(false);
                radio_z_a.setChecked(false);
                break;
            case 2:
                radio_z_a.setChecked(true);
                radio_default.setChecked(false);
                radio_a_z.setChecked(false);
                break;
        }
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){

                // LEFT always goes back to the settings list, since the options form a single
                // column.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                    return true;
                  case KeyEvent.KEYCODE_DPAD_RIGHT:
                      // RIGHT while an option is focused is consumed without moving. Coming from
                      // the settings list, it restores the saved choice, focuses that radio button
                      // and marks item 1 in the parent.
                      if(radio_default.hasFocus()||radio_a_z.hasFocus()||radio_z_a.hasFocus()){

                      }else {
                          setDefaultSetting();
                          ((SettingNewFragment) getParentFragment()).setSelectedItem(1);
                      }
                      return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top option hands UP to the settings list. From the other options
                    // the method returns false and focus moves up normally.
                    if(radio_default.hasFocus()){
                        ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
               case KeyEvent.KEYCODE_BACK:
                   ((SettingNewFragment) getParentFragment()).setHomeFragment();
                   return true;

            }
        }
        return false;
    }

    /**
     * Re-reads the stored sort value because onClick may have changed it since onCreateView, then
     * checks and focuses the matching option. For example, a stored 2 leaves Z to A checked and
     * focused.
     */
    private void setDefaultSetting(){
        sort_pos=sharedPreferenceHelper.getSharedPreferenceLiveChannelSort();
        switch (sort_pos){
            case 0:
                radio_default.setChecked(true);
                radio_a_z.setChecked(false);
                radio_z_a.setChecked(false);
                radio_default.requestFocus();
                break;
            case 1:
                radio_a_z.setChecked(true);
                radio_default.setChecked(false);
                radio_z_a.setChecked(false);
                radio_a_z.requestFocus();
                break;
            case 2:
                radio_z_a.setChecked(true);
                radio_default.setChecked(false);
                radio_a_z.setChecked(false);
                radio_z_a.requestFocus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case unchecks the other two buttons, saves its code and calls the parent's
            // setSettingMenuList, so the choice is stored at once with no confirm step.
            case R.id.radio_default:
                radio_default.setChecked(true);
                radio_a_z.setChecked(false);
                radio_z_a.setChecked(false);
                sharedPreferenceHelper.setSharedPreferenceLiveChannelSort(0);
                ((SettingNewFragment)getParentFragment()).setSettingMenuList();
                break;
            case R.id.radio_a_z:
                radio_default.setChecked(false);
                radio_z_a.setChecked(false);
                radio_a_z.setChecked(true);
                sharedPreferenceHelper.setSharedPreferenceLiveChannelSort(1);
                ((SettingNewFragment)getParentFragment()).setSettingMenuList();
                break;
            case R.id.radio_z_a:
                radio_default.setChecked(false);
                radio_a_z.setChecked(false);
                radio_z_a.setChecked(true);
                sharedPreferenceHelper.setSharedPreferenceLiveChannelSort(2);
                ((SettingNewFragment)getParentFragment()).setSettingMenuList();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.radio_default:
                if(hasFocus){
                    txt_default.setTypeface(Typeface.DEFAULT_BOLD);
                    image_default.setVisibility(View.VISIBLE);

                }else {
                    txt_default.setTypeface(Typeface.DEFAULT);
                    image_default.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.radio_a_z:
                if(hasFocus){
                    txt_a_z.setTypeface(Typeface.DEFAULT_BOLD);
                    image_a_z.setVisibility(View.VISIBLE);

                }else {
                    txt_a_z.setTypeface(Typeface.DEFAULT);
                    image_a_z.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.radio_z_a:
                if(hasFocus){
                    txt_z_a.setTypeface(Typeface.DEFAULT_BOLD);
                    image_z_a.setVisibility(View.VISIBLE);

                }else {
                    txt_z_a.setTypeface(Typeface.DEFAULT);
                    image_z_a.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }
}
