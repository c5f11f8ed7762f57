/*
 * Serves as the panel for the change-language menu entry: it has no controls of its own and opens
 * a language picker dialog on the center key. Picking a language saves its position and code in
 * SharedPreferenceHelper, then asks the parent SettingNewFragment to rebuild its menu in that
 * language. The back key returns the host to its home fragment.
 */
package tv.usa.megatv.fragment.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tv.usa.megatv.R;
import tv.usa.megatv.dialogFragment.ChangeLangDlgFragment;
import tv.usa.megatv.fragment.MyFragment;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;

public class EmptyFragment extends MyFragment {
    ChangeLangDlgFragment changeLangDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_empty, container, false);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        // The language list and current position handed to the dialog come from this saved app
        // info.
        appInfoModel =sharedPreferenceHelper.getSharedPreferenceAppInfo();
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            // Only ACTION_DOWN of center or back is consumed; every other key returns false.
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER){
                showChangeLangDlgFragment();
                return true;
            }

            else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                ((SettingNewFragment)getParentFragment()).setHomeFragment();
                return true;
            }
        }
        return false;
    }

    private void showChangeLangDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // When a dialog tagged "fragment_language" is already attached, the method returns without
        // showing another one.
        Fragment prev = fm.findFragmentByTag("fragment_language");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        changeLangDlgFragment =
                ChangeLangDlgFragment.newInstance(appInfoModel.getLanguages(),sharedPreferenceHelper.getSharedPreferenceLanguagePosition());
        // The position must be stored before setSettingMenuList, because the rebuilt menu reads
        // the stored position to choose its words.
        changeLangDlgFragment.setChangeLanguageListener(pos -> {
            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(pos);
            // The code saved is that of the language at the picked position, so position and code
            // stay in step.
            sharedPreferenceHelper.setSharedPreferenceLanguageCode(appInfoModel.getLanguages().get(pos).getCode());
            ((SettingNewFragment)getParentFragment()).setSelectedItem(5);
            ((SettingNewFragment)getParentFragment()).setSettingMenuList();

        });
        changeLangDlgFragment.show(fm, "fragment_language");

    }
}
