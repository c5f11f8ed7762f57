/*
 * Full-screen dialog fragment for choosing between a full and a fit aspect mode. newInstance sets
 * the starting choice. Tapping either row moves the select_on mark and updates is_full. OK passes
 * is_full to the listener and then dismisses; Cancel dismisses with no callback.
 * setOnSendAspectRatioListener must be called before OK is pressed, because OK calls the listener
 * directly.
 */
package tv.usa.megatv.dialogFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.usa.megatv.R;

public class AspectRatioDlgFragment extends DialogFragment implements View.OnClickListener {

    Context context;
    /**
     * true means the full row is selected. It starts true unless newInstance passes false.
     */
    boolean is_full = true;
    RelativeLayout ly_full, ly_fit;
    ImageView image_select, image_select2;
    Button btn_ok, btn_cancel;

    sendAspectRatioListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public AspectRatioDlgFragment() {
        // Required empty public constructor
    }

    /**
     * The values are set on fields of the new instance, not put into the fragment's arguments.
     */
    public static AspectRatioDlgFragment newInstance(Context context, boolean is_full) {
        AspectRatioDlgFragment dialogFragment = new AspectRatioDlgFragment();
        dialogFragment.context = context;
        dialogFragment.is_full = is_full;
        return dialogFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aspect, container);
        initView(view);

        // Marks the starting choice: image_select belongs to the full row and image_select2 to the
        // fit row.
        if (is_full) {
            image_select.setImageResource(R.drawable.select_on);
            image_select2.setImageResource(R.drawable.select_off);
        } else {
            image_select2.setImageResource(R.drawable.select_on);
            image_select.setImageResource(R.drawable.select_off);
        }

        return view;
    }

    private void initView(View v) {
        ly_full = v.findViewById(R.id.ly_full);
        ly_fit = v.findViewById(R.id.ly_fit);

        image_select = v.findViewById(R.id.image_select);
        image_select2 = v.findViewById(R.id.image_select_2);

        btn_ok = v.findViewById(R.id.btn_ok);
        btn_cancel = v.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        ly_full.setOnClickListener(this);
        ly_fit.setOnClickListener(this);
    }

    /**
     * Row clicks only change the local choice, and nothing is reported until OK. Example: start on
     * full, tap fit, press OK, and onSendAspect(false) is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_full:
                is_full = true;
                image_select.setImageResource(R.drawable.select_on);
                image_select2.setImageResource(R.drawable.select_off);

                break;
            case R.id.ly_fit:
                is_full = false;
                image_select.setImageResource(R.drawable.select_off);
                image_select2.setImageResource(R.drawable.select_on);

                break;
            case R.id.btn_cancel:
                dismiss();

                break;
            case R.id.btn_ok:
                // The listener is called before dismiss(), so the caller gets the value while the
                // dialog is still showing.
                listener.onSendAspect(is_full);
                dismiss();
                break;

        }

    }

    public void setOnSendAspectRatioListener(sendAspectRatioListener listener) {
        this.listener = listener;
    }

    public interface sendAspectRatioListener {
        void onSendAspect(boolean is_full);

    }
}
