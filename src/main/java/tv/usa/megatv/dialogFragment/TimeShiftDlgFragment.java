/*
 * Shows the catch-up programme guide for one stream. getFullEpg requests the full EPG from the
 * stored server with the stored username and password. getCatchupModels then adds date header
 * rows, fills EpgRecyclerAdapter and selects the current programme. Choosing an archived row
 * dismisses the dialog and passes the header-augmented list and the row's position to
 * SelectEpgListener, so that position counts header rows. The expected order is newInstance, then
 * setSelectEpgListener, then show, because a click calls the listener directly.
 */
package tv.usa.megatv.dialogFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.EpgRecyclerAdapter;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CatchUpEpg;
import tv.usa.megatv.models.CatchUpEpgResponse;
import tv.usa.megatv.remote.RetroClass;
import tv.usa.megatv.utils.Utils;

public class TimeShiftDlgFragment extends DialogFragment {
    TextView txt_name;
    LiveVerticalGridView catch_up_list;
    ProgressBar progressBar;

    EpgRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<CatchUpEpg> epgEventList; // original data
    List<CatchUpEpg> currentEventList; // added global date header row from epgEventList

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String name;
    String stream_id;
    /**
     * Holds the stored time-format choice: 0 gives the 12-hour pattern with AM/PM, and any other
     * value gives 24-hour HH:mm. The chosen pattern is passed to the adapter.
     */
    int time_format = 0;
    String format = "hh:mm a";

    SelectEpgListener listener;
    public TimeShiftDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * stream_id is sent in the EPG request, and name becomes the dialog title. Both are set on the
     * fields before the view is created.
     */
    public static TimeShiftDlgFragment newInstance(String stream_id, String name){
        TimeShiftDlgFragment fragment = new TimeShiftDlgFragment();
        fragment.stream_id = stream_id;
        fragment.name = name;
        return  fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeshift, container);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        txt_name = view.findViewById(R.id.txt_name);
        txt_name.setText(name);
        catch_up_list = view.findViewById(R.id.catch_up_list);
        progressBar = view.findViewById(R.id.progress_bar);

        time_format = sharedPreferenceHelper.getSharedPreferenceTimeFormat();
        if (time_format == 0) {
            format = "hh:mm a";
        } else {
            format = "HH:mm";
        }
        // The adapter starts empty and gets its rows later from getCatchupModels. A row plays only
        // when has_archive is 1. Header rows are built with has_archive 0, so picking one shows
        // the error toast instead.
        adapter = new EpgRecyclerAdapter(new ArrayList<CatchUpEpg>(), format, (epg, position) -> {
            if (epg.getHas_archive() == 1){
                dismiss();
                listener.onSelectEpg(currentEventList, position);
            } else {
                Toasty.error(getContext(), "This program can not be play.", Toast.LENGTH_SHORT).show();
            }
            return null;
        });
        catch_up_list.setAdapter(adapter);
        catch_up_list.setSelectedPosition(0);
        catch_up_list.setNumColumns(1);
        catch_up_list.setPreserveFocusAfterLayout(true);

        // Same single-selection pattern as in the category dialog: the previous row is unmarked
        // and the new row is marked selected.
        View[] previous_selected_view = {null};
        catch_up_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previous_selected_view[0] == null) {
                } else {
                    previous_selected_view[0].setSelected(false);
                }
                if (child != null) {
                    previous_selected_view[0] = child.itemView;
                    previous_selected_view[0].setSelected(true);
                }
            }
        });
        // The request starts only after the list, adapter and progress bar exist, because the
        // response handlers use all three.
        getFullEpg();
        return view;
    }

    private void getFullEpg(){
        progressBar.setVisibility(View.VISIBLE);
        try {
            // Every failure path dismisses the dialog, shows "No EPG" and leaves epgEventList
            // empty. This includes a thrown exception, a network failure and an empty reply. A
            // reply that comes after the dialog was closed is ignored.
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_full_epg(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), stream_id).enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    if (!isAdded()) return;
                    if(response.body() == null || (response.body().getEpg_listings().size() == 0)) {
                        epgEventList = new ArrayList<>();
                        progressBar.setVisibility(View.GONE);
                        dismiss();
                        Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                    } else {
                        epgEventList = response.body().getEpg_listings();
                        // Passes the listings on. getCatchupModels builds currentEventList, fills
                        // the adapter and hides the progress bar.
                        getCatchupModels(epgEventList);
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                    Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                    epgEventList = new ArrayList<>();
                }
            });
        } catch (Exception e) {
            dismiss();
            Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            epgEventList = new ArrayList<>();
        }
    }

    /**
     * Inserts a header row before the first event and whenever the event date changes. For
     * example, two events on day A and one on day B give [headerA, a1, a2, headerB, b1]. The date
     * is taken after adding XtreamPlayerAPP.SERVER_OFFSET to the start time, so grouping follows
     * the shifted day.
     */
    private void getCatchupModels(List<CatchUpEpg> epgEventList){

        // position counts rows in the augmented list, headers included. currentPosition records
        // where the now-playing event lands, but it is only logged: the selection comes from
        // Utils.findNowEvent. For example, day A with a1 and a2 (now playing) gives [headerA, a1,
        // a2] and currentPosition 2.
        currentEventList = new ArrayList<>();
        Date date;
        String current_date = null;
        int position = 0;
        int currentPosition = 0;
        for (CatchUpEpg epg : epgEventList){
            date = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epg.getStart());
            String event_date = Utils.getDateFromMillisecond("yyyy-MM-dd", date.getTime() + XtreamPlayerAPP.SERVER_OFFSET);
            // The first event always gets a header. current_date then equals event_date, so the
            // date-change check below adds no second header.
            if (current_date == null) {
                current_date = event_date;

                CatchUpEpg header = new CatchUpEpg();
                // A header is marked with epg_id Integer.MAX_VALUE, an empty title and has_archive
                // 0. It copies the start, end and timestamps of the event that follows, so it
                // carries that event's date.
                header.setEpg_id(Integer.MAX_VALUE);
                header.setTitle("");
                header.setHas_archive(0);
                header.setNow_playing(0);
                header.setStart(epg.getStart());
                header.setEnd(epg.getEnd());
                header.setStop_timestamp(epg.getStop_timestamp());
                header.setStart_timestamp(epg.getStart_timestamp());
                currentEventList.add(header);
                position++;
            }

            if (!event_date.equals(current_date)) {
                current_date = event_date;

                CatchUpEpg header = new CatchUpEpg();
                header.setEpg_id(Integer.MAX_VALUE);
                header.setTitle("");
                header.setHas_archive(0);
                header.setNow_playing(0);
                header.setStart(epg.getStart());
                header.setEnd(epg.getEnd());
                header.setStop_timestamp(epg.getStop_timestamp());
                header.setStart_timestamp(epg.getStart_timestamp());
                currentEventList.add(header);
                position++;
            }

            if (epg.getNow_playing() == 1) {
                currentPosition = position;
            }
            position++;
            currentEventList.add(epg);
        }
        Log.e("current_position", "" + currentPosition);
        adapter.setEpgList(currentEventList);
        // The now-playing index is searched in the augmented list so it lines up with the adapter
        // rows.
        int now_event_index = Utils.findNowEvent(currentEventList);
        catch_up_list.setSelectedPosition(now_event_index);
        catch_up_list.requestFocus();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Must be called before a playable row is chosen, because the click handler calls the listener
     * without a null check.
     */
    public void setSelectEpgListener(SelectEpgListener listener) {
        this.listener = listener;
    }

    public interface SelectEpgListener{
        void onSelectEpg(List<CatchUpEpg> epgList, int position);
    }
}
