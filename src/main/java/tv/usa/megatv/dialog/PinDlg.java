package tv.usa.megatv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;

import tv.usa.megatv.R;

/**
 * Asks for the parental PIN. OK hands this dialog and the typed PIN to the listener, which
 * dismisses it; cancel only dismisses.
 */
public class PinDlg extends MyDialog {

    EditText et_password;
    Button btn_ok, btn_cancel;

    public interface DialogPinListener {
        void OnPinClick(Dialog dialog, String pin_code);
    }

    public PinDlg(Context context, DialogPinListener listener) {
        super(context);

        setContentView(R.layout.pin);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        et_password = findViewById(R.id.et_password);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> listener.OnPinClick(PinDlg.this, et_password.getText().toString()));

        btn_cancel.setOnClickListener(v -> dismiss());
    }
}
