/*
 * Settings page for the parental PIN. It lets the user change the stored four-character PIN and,
 * after a PIN check, open a category dialog for TV, movies or series. onCreateView must run first,
 * because it loads localized labels from the saved app info and wires every listener. Three
 * TextWatchers copy each field's text into old_pass, new_pass and confirm_pass, which onClick
 * later checks against the stored PIN. Category rows go through showPinDlg and then
 * showHideCategoryDlgFragment, while myOnKeyDown moves D-pad focus between this page and the
 * parent SettingNewFragment's list.
 */
package tv.usa.megatv.fragment.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.dmoral.toasty.Toasty;

import tv.usa.megatv.R;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.dialogFragment.HideCategoryDlgFragment;
import tv.usa.megatv.fragment.MyFragment;
import tv.usa.megatv.fragment.SettingNewFragment;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;

public class ParentalControlFragment extends MyFragment implements View.OnFocusChangeListener, View.OnClickListener {

    EditText et_password;
    EditText et_new;
    EditText et_confirm;
    TextView txt_password;
    TextView txt_new;
    TextView txt_confirm;

    ImageView image_password;
    ImageView image_new;
    ImageView image_confirm;
    Button btn_confirm;

    TextView str_pin;
    TextView str_lock;

    /**
     * Replaced in onCreateView by the selected language's word model; this initial instance only
     * serves any use before that.
     */
    WordModel wordModel=new WordModel();
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    ConstraintLayout ly_tv;
    ConstraintLayout ly_movies;
    ConstraintLayout ly_series;

    HideCategoryDlgFragment hideCategoryDlgFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_control,container,false);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The saved language position is used as an index into the language list, so it must be
        // within that list's size.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        btn_confirm=view.findViewById(R.id.btn_confirm);
        ly_tv=view.findViewById(R.id.ly_tv);
        ly_movies =view.findViewById(R.id.ly_movie);
        ly_series =view.findViewById(R.id.ly_series);
        btn_confirm.setOnClickListener(this);

        et_password=view.findViewById(R.id.et_password);
        et_new=view.findViewById(R.id.et_new);
        et_confirm=view.findViewById(R.id.et_confirm);
        txt_password=view.findViewById(R.id.txt_password);
        txt_new=view.findViewById(R.id.txt_new);
        txt_confirm=view.findViewById(R.id.txt_confirm);
        str_pin=view.findViewById(R.id.str_pin);
        str_lock=view.findViewById(R.id.str_lock);
        // Concatenating with "" turns a null label into the text "null" instead of throwing.
        str_pin.setText(""+wordModel.getDefault_pin_code());

        txt_password.setText(""+wordModel.getPassword());
        txt_new.setText(""+wordModel.getNew_password());
        txt_confirm.setText(""+wordModel.getConfirm_password());
        btn_confirm.setText(""+wordModel.getConfirm());

        image_password= view.findViewById(R.id.image_password);
        image_new=view.findViewById(R.id.image_new);
        image_confirm=view.findViewById(R.id.image_confirm);

        ly_tv.setOnClickListener(this);
        ly_movies.setOnClickListener(this);
        ly_series.setOnClickListener(this);

        // All three fields share onFocusChange, which bolds the matching label and shows its icon
        // while the field has focus.
        et_confirm.setOnFocusChangeListener(this);
        et_new.setOnFocusChangeListener(this);
        et_password.setOnFocusChangeListener(this);

        // Each watcher copies the whole field text after every edit, so the String fields hold the
        // latest input; they stay null until their field is first edited.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                old_pass=et_password.getText().toString();
            }
        });
        et_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new_pass=et_new.getText().toString();
            }
        });
        et_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirm_pass=et_confirm.getText().toString();
            }
        });

        return view;
    }


    /**
     * Returns true when the key is consumed here and false to let default focus handling run. Only
     * ACTION_DOWN events are examined, so key releases always return false.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
       if(event.getAction()==KeyEvent.ACTION_DOWN){
           switch (event.getKeyCode()){
               case KeyEvent.KEYCODE_DPAD_LEFT:
                   // The movies and series rows have a row to their left, so default focus search
                   // moves there. From any other view, LEFT jumps back to the parent's settings
                   // list.
                   if(ly_movies.hasFocus()||ly_series.hasFocus()){
                       return false;
                   }else {
                       ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                       return true;
                   }

               case KeyEvent.KEYCODE_DPAD_DOWN:
                   break;
               case KeyEvent.KEYCODE_DPAD_UP:
                   // UP from a category row leaves the page for the settings list. From a field or
                   // the confirm button it falls through to false, so focus moves up normally.
                   // From anything else the parent's setHomeRequest is called.
                   if(ly_tv.hasFocus()||ly_movies.hasFocus()||ly_series.hasFocus()){
                       ((SettingNewFragment) getParentFragment()).setting_list.requestFocus();
                       return true;
                   }else if(et_password.hasFocus()||et_new.hasFocus()||et_confirm.hasFocus()||btn_confirm.hasFocus()||ly_tv.hasFocus()||ly_movies.hasFocus()||ly_series.hasFocus()){

                   }else {
                       ((SettingNewFragment) getParentFragment()).setHomeRequest();
                       return true;
                   }
                   break;
               case KeyEvent.KEYCODE_DPAD_RIGHT:
                   // RIGHT from the TV or movies row lets focus move along the row. From a field,
                   // the button or the series row it is consumed with no move. Otherwise, for
                   // example with focus still on the settings list, focus enters the page at the
                   // TV row and the parent marks item 0.
                   if(ly_tv.hasFocus()||ly_movies.hasFocus()){
                       return false;
                   }else if(et_password.hasFocus()||et_new.hasFocus()||et_confirm.hasFocus()||btn_confirm.hasFocus()||ly_tv.hasFocus()||ly_movies.hasFocus()||ly_series.hasFocus()){

                   }else {
                       ly_tv.requestFocus();
                       ((SettingNewFragment) getParentFragment()).setSelectedItem(0);
                   }
                   return true;
               case KeyEvent.KEYCODE_DPAD_CENTER:
                   break;
                 // BACK is always consumed and handed to the parent's setHomeFragment.
                 case KeyEvent.KEYCODE_BACK:
                      ((SettingNewFragment) getParentFragment()).setHomeFragment();
                      return  true;

           }
       }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.et_password:
                if(hasFocus){
                    txt_password.setTypeface(Typeface.DEFAULT_BOLD);
                    image_password.setVisibility(View.VISIBLE);
                }else {
                    txt_password.setTypeface(Typeface.DEFAULT);
                    image_password.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.et_new:
                if(hasFocus){
                    txt_new.setTypeface(Typeface.DEFAULT_BOLD);
                    image_new.setVisibility(View.VISIBLE);
                }else {
                    txt_new.setTypeface(Typeface.DEFAULT);
                    image_new.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.et_confirm:
                if(hasFocus){
                    txt_confirm.setTypeface(Typeface.DEFAULT_BOLD);
                    image_confirm.setVisibility(View.VISIBLE);
                }else {
                    txt_confirm.setTypeface(Typeface.DEFAULT);
                    image_confirm.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Latest texts of the three PIN fields, kept current by the TextWatchers set up in
     * onCreateView.
     */
    String old_pass,new_pass,confirm_pass;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Category codes passed on are 0 for TV, 1 for movies and 2 for series; each first
            // asks for the current PIN.
            case R.id.ly_movie:
                showPinDlg(1);
                break;
            case R.id.ly_tv:
                showPinDlg(0);
                break;
            case R.id.ly_series:
                showPinDlg(2);
                break;
            case R.id.btn_confirm:
                    // Checks run in order: current PIN, new length, then confirmation. A null
                    // old_pass, meaning the field was never edited, fails equalsIgnoreCase and
                    // reports a mismatch. Example: stored 1234, typed 1234, new 5678 and confirm
                    // 5678 pass all three checks and 5678 is saved, while new 567 stops at the
                    // length check.
                    if(!sharedPreferenceHelper.getSharedPreferencePinCode().equalsIgnoreCase(old_pass)){
                    Toast.makeText(getContext(), ""+wordModel.getParent_password_does_not_match(), Toast.LENGTH_SHORT).show();
                }else if(new_pass==null||new_pass.length()!=4){
                   Toast.makeText(getContext(), "Pin code need to be 4 length number!", Toast.LENGTH_SHORT).show();
                }else if(!new_pass.equalsIgnoreCase(confirm_pass)){
                    Toast.makeText(getContext(), ""+wordModel.getCurrent_password_does_not_match(), Toast.LENGTH_SHORT).show();
                }else {
                    // At this point confirm_pass equals new_pass ignoring case. Clearing the
                    // fields afterwards fires the watchers, which reset the three Strings to
                    // empty.
                    sharedPreferenceHelper.setSharedPreferencePinCode(confirm_pass);
                    Toast.makeText(getContext(), "Pin code is changed!", Toast.LENGTH_SHORT).show();
                    et_password.setText("");
                    et_confirm.setText("");
                    et_new.setText("");
                }
                break;
        }
    }


    /**
     * Shows the category dialog on the child fragment manager under a fixed tag. If a fragment
     * with that tag is found, the method stages its removal in a transaction and returns without
     * showing a new dialog.
     */
    private void showHideCategoryDlgFragment(int categoryType) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_hide_category");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        hideCategoryDlgFragment = HideCategoryDlgFragment.newInstance(categoryType);
        hideCategoryDlgFragment.show(fm, "fragment_hide_category");

    }

    /**
     * Opens PinDlg and compares the entered code with the stored PIN after trimming both, so "
     * 1234 " matches 1234. The dialog is dismissed either way; a match opens the category dialog
     * and a miss shows an error toast.
     */
    private void showPinDlg(int categoryType) {

        final PinDlg pinDlg = new PinDlg(getContext(), (dialog, code) -> {
            String pinCode = sharedPreferenceHelper.getSharedPreferencePinCode();
            if (code.trim().equals(pinCode.trim())) {
                dialog.dismiss();
                showHideCategoryDlgFragment(categoryType);
            } else {
                dialog.dismiss();
                Toasty.error(getContext(), R.string.pin_incorrect, Toast.LENGTH_LONG).show();
            }
        });
        pinDlg.show();

    }
}
