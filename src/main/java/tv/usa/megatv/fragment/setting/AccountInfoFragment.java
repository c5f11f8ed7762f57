/*
 * Shows the account panel: version and MAC address labels in the chosen language, the app version,
 * the stored MAC address, and an on/off pair of radio buttons for locking that MAC address.
 * Clicking a radio checks it at once and sends the new state with the MAC address to a remote lock
 * service. Only a reply whose status is success writes the state into the stored AppInfoModel and
 * shows a toast. myOnKeyDown, called through the parent SettingNewFragment, moves focus between
 * the parent's menu list and the radios. Each parent call casts getParentFragment to
 * SettingNewFragment, so this panel must be hosted by it.
 */
package tv.usa.megatv.fragment.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.fragment.MyFragment;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.net.GetEpgData;

public class AccountInfoFragment extends MyFragment implements View.OnFocusChangeListener, View.OnClickListener {
    TextView str_version,str_mac_address,str_lock, str_on,str_off;
    TextView txt_version,txt_mac_address;
    RadioButton radio_on,radio_off;
    ImageView image_on,image_off;
    /**
     * Replaced in onCreateView by the word set of the stored language.
     */
    WordModel wordModel=new WordModel();
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_account, container, false);
        str_version=view.findViewById(R.id.str_version);
        str_mac_address =view.findViewById(R.id.str_mac_address);
        str_lock=view.findViewById(R.id.str_lock);
        str_on=view.findViewById(R.id.str_on);
        str_off=view.findViewById(R.id.str_off);
        txt_version=view.findViewById(R.id.txt_version);
        txt_mac_address=view.findViewById(R.id.txt_mac_address);
        image_on=view.findViewById(R.id.image_on);
        image_off=view.findViewById(R.id.image_off);
        radio_on=view.findViewById(R.id.radio_on);
        radio_off=view.findViewById(R.id.radio_off);
        radio_on.setOnFocusChangeListener(this);
        radio_off.setOnFocusChangeListener(this);
        radio_off.setOnClickListener(this);
        radio_on.setOnClickListener(this);


        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        appInfoModel =sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The stored language position must index the language list in the saved app info.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        // Concatenating with an empty string turns a null word into the text "null" instead of
        // passing null to setText.
        str_version.setText(""+wordModel.getVersion());
        str_mac_address.setText(""+wordModel.getMac_address());
        str_lock.setText(""+wordModel.getLock_mac_address());
        str_on.setText(""+wordModel.getOn());
        str_off.setText(""+wordModel.getOff());

        // The version label reads the static version_name after both of these calls have run.
        XtreamPlayerAPP.instance.versionCheck();
        XtreamPlayerAPP.instance.loadVersion();
        txt_version.setText("v"+ XtreamPlayerAPP.version_name);
        txt_mac_address.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());
        // Only "on", in any case, counts as locked; every other value checks the off radio. The
        // radios are set by hand, so each branch also clears the other one.
        if (appInfoModel.getLock().equalsIgnoreCase("on")) {
            radio_on.setChecked(true);
            radio_off.setChecked(false);
        } else {
            radio_off.setChecked(true);
            radio_on.setChecked(false);
        }

        return view;
    }

    /**
     * Focuses and checks the radio for the lock value in appInfoModel, which a change the server
     * accepted updates.
     */
    private void setDefaultSetting() {



        if (appInfoModel.getLock().equalsIgnoreCase("on")) {
            radio_on.requestFocus();
            radio_on.setChecked(true);
            radio_off.setChecked(false);
        } else {
            radio_off.requestFocus();
            radio_off.setChecked(true);
            radio_on.setChecked(false);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_off:
                // The radio is checked before the request is sent, so the screen shows the new
                // state while the stored value keeps the old one until the server reports success.
                radio_off.setChecked(true);
                radio_on.setChecked(false);
                changeLock("off");
                break;
            case R.id.radio_on:
                radio_on.setChecked(true);
                radio_off.setChecked(false);
                changeLock("on");
                break;

        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.radio_off:
                // The indicator image shows only while its radio has focus; INVISIBLE keeps its
                // layout space, so the row does not shift.
                if(hasFocus){
                    image_off.setVisibility(View.VISIBLE);
                }else {
                    image_off.setVisibility(View.INVISIBLE);
                }


                break;
            case R.id.radio_on:
                if(hasFocus){
                    image_on.setVisibility(View.VISIBLE);
                }else {
                    image_on.setVisibility(View.INVISIBLE);
                }

                break;

        }
    }

    private void changeLock(String state) {
        // Request body: {"state": "on" or "off", "mac_address": the stored MAC address}.
        JSONObject object = new JSONObject();
        try {
            object.put("state", state);
            object.put("mac_address",sharedPreferenceHelper.getSharedPreferenceMacAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The object and the lock service address go to GetEpgData; the reply is handled by the
        // listener set just below.
        GetEpgData getEpgData = new GetEpgData(getContext());
        getEpgData.getEpgData(object, "https://lockservice.example/HeavyMetal/api/mega/changeLockState");

        getEpgData.onGetEpgResultsData(result -> {
            try {
                // A null result or any status other than "success" (case-insensitive) produces no
                // message and keeps the stored lock value.
                if (result != null) {
                    if (result.getString("status").equalsIgnoreCase("success")) {
                        // Saving into the shared app info lets onCreateView and setDefaultSetting
                        // pick up the new state later.
                        appInfoModel.setLock(state);
                        sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                        Toast.makeText(getContext(), ""+"Your mac address has been " + (state.equals("on") ? "locked." : "unlocked."), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Keys not matched below return false, so the parent and the system can handle them.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    ((SettingNewFragment)getParentFragment()).setHomeFragment();
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from either radio sends focus back to the parent's menu list.
                    if(radio_on.hasFocus() || radio_off.hasFocus()) {
                        ((SettingNewFragment)getParentFragment()).setting_list.requestFocus();
                        return true;
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left leaves the panel only from the on radio; left on the off radio is not
                    // consumed.
                    if(radio_on.hasFocus()) {
                        ((SettingNewFragment)getParentFragment()).setting_list.requestFocus();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right with neither radio focused means focus is in the parent's menu. The
                    // key then enters this panel on the radio matching the stored lock and keeps
                    // menu item 3, the account entry, marked. Right on the off radio is swallowed
                    // so focus stays in the panel, while right on the on radio falls through to
                    // default focus movement.
                    if(!radio_on.hasFocus() && !radio_off.hasFocus()) {
                        setDefaultSetting();
                        ((SettingNewFragment)getParentFragment()).setSelectedItem(3);
                        return true;
                    }
                    else if(radio_off.hasFocus()){
                        return true;
                    }
                    break;

            }
        }
        return false;
    }
}
