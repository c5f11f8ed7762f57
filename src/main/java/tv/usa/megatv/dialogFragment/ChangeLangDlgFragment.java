/*
 * Full-screen dialog fragment for picking the app language from a list of LanguageModel. The
 * header uses the change-language word of the language at the starting position. The adapter
 * callback tracks the clicked row in language_position and the focused row in focused_position. OK
 * dismisses the dialog, reports language_position to ChangeLanguageListener and recreates the
 * activity. Cancel only dismisses, and a key listener moves focus from the last row to OK.
 */
package tv.usa.megatv.dialogFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.ChangeLanguageRecyclerAdapter;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.models.LanguageModel;

public class ChangeLangDlgFragment extends DialogFragment {

    TextView txt_name;
    ChangeLanguageRecyclerAdapter adapter;
    List<LanguageModel> languageModelList;
    /**
     * Starting language index from newInstance. It is used for the header word and the initial
     * selection, and is never changed afterwards.
     */
    int position;
    int focused_position = 0;
    /**
     * Language index sent on OK. It starts equal to position, so pressing OK without a click sends
     * the starting language.
     */
    int language_position = 0;
    Button btn_ok, btn_cancel;
    ChangeLanguageListener listener;

    LiveVerticalGridView language_list;
    Activity activity;

    public ChangeLangDlgFragment() {

    }

    public static ChangeLangDlgFragment newInstance(List<LanguageModel> languageModelList, int position) {
        ChangeLangDlgFragment myDialogFragment = new ChangeLangDlgFragment();
        myDialogFragment.languageModelList = languageModelList;
        myDialogFragment.position = position;
        myDialogFragment.language_position = position;
        return myDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // The activity is stored here and used by OK to call recreate().
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_language, container);
        txt_name = view.findViewById(R.id.txt_name);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        txt_name.setText("" + languageModelList.get(position).getWordModel().getChange_language());

        language_list = view.findViewById(R.id.language_list);
        // Clicks set language_position and focus changes set focused_position, so moving over rows
        // does not change the choice. Example: start at 0, click row 2, press OK, and onChanged(2)
        // is sent.
        adapter = new ChangeLanguageRecyclerAdapter(languageModelList, position, (itemPosition, isClick) -> {
            if (isClick) {
                language_position = itemPosition;
            } else {
                focused_position = itemPosition;
            }
            return null;
        });
        language_list.setAdapter(adapter);
        // Selection starts on the starting language's row, so focus lands on the current choice.
        language_list.setSelectedPosition(position);
        language_list.setNumColumns(1);

        language_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the listener below swap the remembered row view while the local
        // variable stays effectively final.
        View[] previousSelectedView = {null};

        language_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                                                  int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }

            }
        });
        language_list.requestFocus();

        // The listener receives the index before recreate() rebuilds the activity.
        btn_ok.setOnClickListener(v -> {
            dismiss();
            listener.onChanged(language_position);

            activity.recreate();

        });

        btn_cancel.setOnClickListener(v -> dismiss());

        // Moving down from the last language jumps to the OK button
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // With 4 languages the last index is 3. DOWN while row 3 is focused moves to OK
                // and is consumed; any other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focused_position == languageModelList.size() - 1) {
                    btn_ok.requestFocus();

                    return true;
                }
            }
            return false;
        });
        return view;
    }

    public void setChangeLanguageListener(ChangeLanguageListener listener) {
        this.listener = listener;
    }

    public interface ChangeLanguageListener {
        void onChanged(int position);
    }

}
