/*
 * Asks whether to resume playback at a saved position, shown as the timer text from
 * Utils.milliSecondsToTimer. The texts come from the word set of the language stored in shared
 * preferences. OK and Cancel each dismiss the dialog and then report to PositionDlgListener with
 * this dialog. The Back key also reports OnNoClick.
 */
package tv.usa.megatv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import tv.usa.megatv.R;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.utils.Utils;

public class PositionDlg extends MyDialog {

    private TextView textView2, textView, txt_position;
    private Button btn_cancel, btn_ok;

    PositionDlgListener listener;

    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    /**
     * The constructor replaces this default instance with the current language's words.
     */
    WordModel wordModel = new WordModel();

    public interface PositionDlgListener {
        void OnYesClick(Dialog dialog);

        void OnNoClick(Dialog dialog);
    }

    public PositionDlg(Context context, long position, PositionDlgListener listener) {
        super(context);
        this.listener = listener;

        setContentView(R.layout.dlg_position);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sharedPreferenceHelper = new SharedPreferenceHelper(context);

        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The stored language position indexes the language list of the saved app info, so it must
        // be within that list's size.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        textView = findViewById(R.id.textView);
        textView2 = findViewById(R.id.textView2);
        txt_position = findViewById(R.id.txt_position);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        // The title and the OK button use the same resume word.
        textView.setText(wordModel.getResume());
        textView2.setText(wordModel.getResume_video());
        btn_ok.setText(wordModel.getResume());
        btn_cancel.setText(wordModel.getCancel());
        txt_position.setText("" + Utils.milliSecondsToTimer(position));

        btn_ok.setOnClickListener(v -> {
            dismiss();
            listener.OnYesClick(PositionDlg.this);
        });

        btn_cancel.setOnClickListener(v -> {
            dismiss();
            listener.OnNoClick(PositionDlg.this);

        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is handled here. The event still goes on to
        // super.dispatchKeyEvent, and other keys pass through untouched.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    listener.OnNoClick(PositionDlg.this);
                    dismiss();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
