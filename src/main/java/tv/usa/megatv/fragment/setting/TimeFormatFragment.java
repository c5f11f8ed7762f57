/*
 * Settings page that chooses a 12-hour or 24-hour clock, stored as 0 or 1 through
 * SharedPreferenceHelper. onCreateView loads localized labels, reads the stored value and checks
 * the matching radio button. onClick saves a new value and calls the parent SettingNewFragment's
 * setSettingMenuList. myOnKeyDown moves D-pad focus between this page and the parent's settings
 * list, calling setDefaultSetting when focus enters from that list.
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

public class TimeFormatFragment extends MyFragment  implements View.OnFocusChangeListener, View.OnClickListener {

    RadioButton radio_12;
    RadioButton radio_24;
    TextView txt_12;
    TextView txt_24;
    ImageView image_12;
    ImageView image_24;
     /**
      * Stored format, where 0 means 12-hour and 1 means 24-hour.
      */
     int time_pos;
     SharedPreferenceHelper sharedPreferenceHelper;
   AppInfoModel appInfoModel;

    WordModel wordModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_format,container,false);
        txt_12=view.findViewById(R.id.txt_12);
        txt_24=view.findViewById(R.id.txt_24);
        image_12=view.findViewById(R.id.image_12);
        image_24=view.findViewById(R.id.image_24);
        radio_12=view.findViewById(R.id.radio_12);
        radio_24=view.findViewById(R.id.radio_24);
        radio_12.setOnFocusChangeListener(this);
        radio_24.setOnFocusChangeListener(this);
        radio_12.setOnClickListener(this);
        radio_24.setOnClickListener(this);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        txt_12.setText(""+wordModel.get_12_hour_format());
        txt_24.setText(""+wordModel.get_24_hour_format());
        time_pos=sharedPreferenceHelper.getSharedPreferenceTimeFormat();
        // Any other stored value matches no case and leaves both radio buttons as the layout sets
        // them.
        switch (time_pos){
            case 0:

                radio_12.setChecked(true);
                radio_24.setChecked(false);
                break;
            case 1:

                radio_24.setChecked(true);
                radio_12.setChecked(false);
                break;
        }
        return view;
    }

    /**
     * Re-reads the stored format, since onClick may have changed it, then checks and focuses the
     * matching button so focus lands on the current choice.
     */
    private void setDefaultSetting(){
        time_pos=sharedPreferenceHelper.getSharedPreferenceTimeFormat();
        switch (time_pos){
            case 0:

                radio_12.setChecked(true);
                radio_24.setChecked(false);
                radio_12.requestFocus();
                break;
            case 1:
                radio_24.setChecked(true);
                radio_12.setChecked(false);
                radio_24.requestFocus();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons are set by hand so that only one stays checked, and the choice is saved
            // immediately.
            case R.id.radio_12:
                radio_12.setChecked(true);
                radio_24.setChecked(false);
                sharedPreferenceHelper.setSharedPreferenceTimeFormat(0);
                ((SettingNewFragment) getParentFragment()).setSettingMenuList();
                break;
            case R.id.radio_24:
                radio_12.setChecked(false);
                radio_24.setChecked(true);
                sharedPreferenceHelper.setSharedPreferenceTimeFormat(1);
                ((SettingNewFragment) getParentFragment()).setSettingMenuList();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.radio_12:
                if(hasFocus){
                    txt_12.setTypeface(Typeface.DEFAULT_BOLD);
                    image_12.setVisibility(View.VISIBLE);

                }else {
                    txt_12.setTypeface(Typeface.DEFAULT);
                    image_12.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.radio_24:
                if(hasFocus){
                    txt_24.setTypeface(Typeface.DEFAULT_BOLD);
                    image_24.setVisibility(View.VISIBLE);

                }else {
                    txt_24.setTypeface(Typeface.DEFAULT);
                    image_24.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT with an option focused is consumed with no move. From the settings
                    // list it focuses the saved choice and marks item 2 in the parent.
                    if(radio_12.hasFocus()||radio_24.hasFocus()){

                    }else {
                setDefaultSetting();
                    ((SettingNewFragment) getParentFragment()).setSelectedItem(2);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top option, 12-hour, sends UP back to the settings list. From
                    // 24-hour the method returns false, so focus moves up normally.
                    if(radio_12.hasFocus()){
                        ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                // BACK is always consumed and handed to the parent's setHomeFragment.
                case KeyEvent.KEYCODE_BACK:
                    ((SettingNewFragment) getParentFragment()).setHomeFragment();
                    return true;
            }
        }
        return false;
    }


}
