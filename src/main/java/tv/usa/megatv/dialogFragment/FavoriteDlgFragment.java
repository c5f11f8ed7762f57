/*
 * Full-screen dialog fragment with add-favorite and remove-favorite rows plus OK and Cancel.
 * onCreateView marks the row opposite to the current favorite state and flips is_favorite to
 * match. Row clicks change the mark and is_favorite, and OK passes is_favorite to
 * SendFavoriteListener before dismissing. setSendFavoriteListener must be called before OK is
 * pressed.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.usa.megatv.R;

public class FavoriteDlgFragment extends DialogFragment implements View.OnClickListener {

    Context context;
    /**
     * Before onCreateView this holds whether the item is already a favorite. Afterwards it holds
     * the choice OK sends, with true meaning add.
     */
    boolean is_favorite = false;
    RelativeLayout ly_add_fav, ly_remove_fav;
    ImageView image_select, image_select_2;
    Button btn_ok, btn_cancel;
    TextView txt_header;

    SendFavoriteListener listener;

    /**
     * The values live only in fields of the new instance, not in the fragment's arguments.
     */
    public static FavoriteDlgFragment newInstance(Context context, boolean is_favorite) {
        FavoriteDlgFragment dialogFragment = new FavoriteDlgFragment();
        dialogFragment.context = context;
        dialogFragment.is_favorite = is_favorite;
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite, container);

        initView(v);
        // image_select belongs to the add row and image_select_2 to the remove row. Example: for
        // an item that is already a favorite, remove is marked and is_favorite becomes false, so
        // pressing OK at once sends false.
        if (is_favorite) {
            image_select.setImageResource(R.drawable.select_off);
            image_select_2.setImageResource(R.drawable.select_on);
        } else {
            image_select_2.setImageResource(R.drawable.select_off);
            image_select.setImageResource(R.drawable.select_on);
        }
        // From here on, is_favorite holds the preselected choice (add when not yet a favorite)
        is_favorite = !is_favorite;

        return v;
    }

    private void initView(View v) {
        txt_header = v.findViewById(R.id.txt_header);

        ly_add_fav = v.findViewById(R.id.ly_add_fav);
        ly_remove_fav = v.findViewById(R.id.ly_remove_fav);

        image_select = v.findViewById(R.id.image_select);
        image_select_2 = v.findViewById(R.id.image_select_2);

        btn_ok = v.findViewById(R.id.btn_ok);
        btn_cancel = v.findViewById(R.id.btn_cancel);

        ly_add_fav.setOnClickListener(this);
        ly_remove_fav.setOnClickListener(this);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * The rows only change the pending choice, and Cancel dismisses with no callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_add_fav:
                is_favorite = true;
                image_select.setImageResource(R.drawable.select_on);
                image_select_2.setImageResource(R.drawable.select_off);

                break;
            case R.id.ly_remove_fav:
                is_favorite = false;
                image_select.setImageResource(R.drawable.select_off);
                image_select_2.setImageResource(R.drawable.select_on);

                break;
            case R.id.btn_cancel:
                dismiss();

                break;
            case R.id.btn_ok:
                // Sent before dismiss(): true asks to add the item, false to remove it.
                listener.sendFavorite(is_favorite);
                dismiss();
                break;

        }
    }

    public void setSendFavoriteListener(SendFavoriteListener listener) {
        this.listener = listener;
    }

    public interface SendFavoriteListener {
        void sendFavorite(boolean is_favorite);
    }
}
