/*
 * Full-screen dialog fragment listing track names, used to pick a subtitle (type 1) or an audio
 * track (any other type). The adapter callback stores a clicked, selected row in selectedTrack and
 * a focused row in focused_position. OK sends selectedTrack to SendSelectedTrackListener and
 * dismisses, while Cancel only dismisses. A dialog key listener uses focused_position to move
 * focus from the last row to OK. A child-selection listener marks the newly selected row view and
 * unmarks the previous one.
 */
package tv.usa.megatv.dialogFragment;

import android.content.Context;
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
import tv.usa.megatv.adapter.AudioTrackSubtitleRecyclerAdapter;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.models.TrackInfo;

public class AudioTrackSubtitleDlgFragment extends DialogFragment {

    Context context;
    TextView txt_name;
    private LiveVerticalGridView category_list;
    /**
     * Index of the row the adapter last reported as focused. It starts at 0, matching the first
     * row selected below.
     */
    int focused_position = 0;
    private AudioTrackSubtitleRecyclerAdapter adapter;
    /**
     * Track index sent on OK. It starts at the value given to newInstance and changes only when a
     * click is reported as selected.
     */
    private int selectedTrack = 0;
    /**
     * 1 means subtitles; any other value shows the audio track title.
     */
    private int type = 1;
    private TrackInfo[] trackInfos;

    List<String> trackNames;

    Button btn_ok, btn_cancel;
    SendSelectedTrackListener listener;

    /**
     * All values are set on fields of the new instance, so setSendSelectedTrackListener must also
     * be called before OK is pressed.
     */
    public static AudioTrackSubtitleDlgFragment newInstance(Context context, List<String> trackNames,
                                                            int selectedTrack, int type, TrackInfo[] trackInfos) {
        AudioTrackSubtitleDlgFragment dialogFragment = new AudioTrackSubtitleDlgFragment();
        dialogFragment.context = context;
        dialogFragment.trackNames = trackNames;
        dialogFragment.selectedTrack = selectedTrack;
        dialogFragment.type = type;
        dialogFragment.trackInfos = trackInfos;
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
        View view = inflater.inflate(R.layout.fragment_audio_track_subtitle, container);
        initView(view);
        return view;
    }

    private void initView(View v) {
        txt_name = v.findViewById(R.id.txt_name);

        btn_ok = v.findViewById(R.id.btn_ok);
        btn_cancel = v.findViewById(R.id.btn_cancel);

        category_list = v.findViewById(R.id.category_list);

        if (type == 1) {
            txt_name.setText("Subtitle");
        } else {
            txt_name.setText("Audio Track");
        }

        btn_ok.setOnClickListener(view -> {
            listener.sendSelectedPosition(selectedTrack);
            dismiss();
        });

        btn_cancel.setOnClickListener(view -> dismiss());

        adapter = new AudioTrackSubtitleRecyclerAdapter(trackNames, trackInfos, selectedTrack,
                (position, isSelected, isClick) -> {
                    if (isClick) {
                        if (isSelected) {
                            selectedTrack = position;
                        }
                    } else {
                        focused_position = position;
                    }
                    return null;
                });
        category_list.setAdapter(adapter);
        // Selection starts at row 0, whichever track selectedTrack names.
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view while the
        // local variable itself stays effectively final.
        View[] previousSelectedView = {null};

        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                                                  int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                // child can be null. In that case the previous row is unmarked and no row is
                // marked.
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }

            }
        });
        // Focus starts in the list so that D-pad keys move between rows.
        category_list.requestFocus();

        // Moving down from the last track jumps to the OK button
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The last row is trackNames.size() - 1. With 3 tracks, DOWN on row 2 moves
                // focus to OK, and returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focused_position == trackNames.size() - 1) {
                    btn_ok.requestFocus();
                    return true;
                }
            }
            return false;
        });
    }

    public void setSendSelectedTrackListener(SendSelectedTrackListener listener) {
        this.listener = listener;
    }

    public interface SendSelectedTrackListener {
        void sendSelectedPosition(int position);

    }
}
