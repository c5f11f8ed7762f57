/*
 * Shows a full-screen notice with the device MAC address and localized captions taken from the
 * AppInfoModel given to newInstance. Both buttons only forward their view id to a MenuClickEvent
 * listener, so the caller decides what continuing or exiting does. Callers should pass a non-null
 * AppInfoModel and call setMenuClickListener before the user can press a button.
 */
package tv.usa.megatv.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.utils.Utils;

public class TrialDlgFragment extends DialogFragment {
    MenuClickEvent menuClickListener;
    TextView txt_mac, txt_trial, txt_your_mac, txt_cost, txt_to_activate, str_your_mac, txt_access;
    Button btn_restart, btn_exit;
    AppInfoModel appInfoModel;

    SharedPreferenceHelper sharedPreferenceHelper;
    WordModel wordModel = new WordModel();

    public TrialDlgFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static TrialDlgFragment newInstance(AppInfoModel appInfoModel){
        TrialDlgFragment fragment = new TrialDlgFragment();
        fragment.appInfoModel = appInfoModel;
        return  fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trial, container);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // The caption language is the entry in appInfoModel's language list at the stored language
        // position.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        txt_mac = view.findViewById(R.id.txt_mac);
        txt_trial = view.findViewById(R.id.txt_trial);
        txt_your_mac = view.findViewById(R.id.txt_your_mac);
        txt_cost = view.findViewById(R.id.txt_cost);
        txt_to_activate = view.findViewById(R.id.txt_to_activate);
        str_your_mac = view.findViewById(R.id.str_your_mac);
        txt_access = view.findViewById(R.id.txt_access);
        btn_restart = view.findViewById(R.id.btn_restart);
        btn_exit = view.findViewById(R.id.btn_exit);

        txt_mac.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());

        Utils.formatDateFromString("yyyy-MM-dd","dd/MM, yyyy", appInfoModel.getExpire_date());
        // Only the MAC label and the two button captions receive localized text. The trial, cost,
        // activation and access labels are set to empty strings.
        txt_to_activate.setText("");
        str_your_mac.setText("");
        txt_access.setText("");
        txt_trial.setText("");
        txt_your_mac.setText("" + wordModel.getYour_mac_address());
        txt_cost.setText("");
        btn_exit.setText("" + wordModel.getExit());
        btn_restart.setText("" + wordModel.getStr_continue());

        // Both buttons report through the same callback and differ only by the view id they pass,
        // R.id.btn_restart or R.id.btn_exit.
        btn_restart.setOnClickListener(v->{
            menuClickListener.onMenuClicked(R.id.btn_restart);
        });

        btn_exit.setOnClickListener(v -> {
            menuClickListener.onMenuClicked(R.id.btn_exit);
        });

        // Gives the continue button initial focus so a D-pad user starts on it.
        btn_restart.requestFocus();
        return view;
    }

    public void setMenuClickListener(MenuClickEvent menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public interface MenuClickEvent {
        void onMenuClicked(int menuId);
    }
}
