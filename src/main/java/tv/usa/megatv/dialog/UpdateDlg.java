/*
 * Offers an app update with Update and Skip buttons, labelled from the current language's words
 * loaded from shared preferences. Each button dismisses the dialog first and then calls its
 * DialogUpdateListener method with this dialog.
 */
package tv.usa.megatv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;

public class UpdateDlg extends MyDialog {

    TextView txt_header, txt_description;
    Button btn_skip, btn_update;

    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel = new WordModel();

    public interface DialogUpdateListener {
        void OnUpdateNowClick(Dialog dialog);

        void OnUpdateSkipClick(Dialog dialog);
    }

    public UpdateDlg(Context context, DialogUpdateListener listener) {
        super(context);

        setContentView(R.layout.dlg_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // Picks the word set at the stored language position, which must be within the size of the
        // saved language list.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        txt_header = findViewById(R.id.txt_header);
        txt_description = findViewById(R.id.txt_description);

        // btn_cancel acts as Skip and btn_ok as Update. The click handlers below look these ids up
        // again instead of using the fields.
        btn_skip = findViewById(R.id.btn_cancel);
        btn_update = findViewById(R.id.btn_ok);

        txt_header.setText(wordModel.getUpdate());
        txt_description.setText(wordModel.getUpdate_available());
        btn_update.setText(wordModel.getUpdate());
        btn_skip.setText(wordModel.getSkip());

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            listener.OnUpdateSkipClick(UpdateDlg.this);
        });

        // The listener is captured from the constructor argument and is not kept in a field.
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dismiss();
            listener.OnUpdateNowClick(UpdateDlg.this);
        });
    }
}
