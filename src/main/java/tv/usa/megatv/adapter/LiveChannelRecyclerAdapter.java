/*
 * Lists EPGChannel rows with a number, name, logo, favourite mark and catch-up mark, and shows
 * programme information in one of two modes chosen by the stored EPG format preference. In format
 * 1, each row looks up its channel's programme list in the map given at construction, picks the
 * current event with Utils.findNowEpgEvent, and shows its start time, title and progress. In any
 * other format, only the row picked through setCurrent_epg shows programme information, taken from
 * the CatchUpEpg passed there. Focus and click both report to the Function4 callback: the third
 * argument is false for focus and true for click, and the fourth is always false here. epgModels,
 * currentEpg and epg_pos are shared by all rows and overwritten on every bind and every focus.
 */
package tv.usa.megatv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CatchUpEpg;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.EPGModel;
import tv.usa.megatv.utils.Utils;

public class LiveChannelRecyclerAdapter extends RecyclerView.Adapter<LiveChannelRecyclerAdapter.LiveChannelHolder> {
    List<EPGChannel> epgChannelList;
    Context context;
    /**
     * Lookups pass channel objects from epgChannelList, so the map must be keyed by channels equal
     * to those in the list; a channel with no entry shows no programme.
     */
    LinkedHashMap<EPGChannel, List<EPGModel>> liveChannelWithEpg;
    /**
     * Holds the programme list of the row bound or focused most recently, not of any one row.
     */
    List<EPGModel> epgModels;

    /**
     * The current event of the row handled last, or null when that row has no programmes or none
     * is on now.
     */
    EPGModel currentEpg;
    /**
     * Catch-up event for the selected row, set only through setCurrent_epg and read only outside
     * format 1.
     */
    CatchUpEpg currentCatchEpg;

    /**
     * Row chosen through setCurrent_epg; -1 until one is chosen.
     */
    int selected_pos=-1;
 /**
  * The helper is recreated on every bind, and the focus listeners read the EPG format from it when
  * they fire.
  */
 SharedPreferenceHelper sharedPreferenceHelper;

    Function4<EPGChannel, Integer,Boolean,Boolean, Unit> clickFunctionListener;
    /**
     * Index of the current event within the last looked-up list, or -1 when none was found.
     */
    int epg_pos=-1;
    public LiveChannelRecyclerAdapter(Context context, List<EPGChannel> epgChannelList, LinkedHashMap<EPGChannel, List<EPGModel>> liveChannelWithEpg, Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context=context;
        this.epgChannelList = epgChannelList;
        this.liveChannelWithEpg = liveChannelWithEpg;
        this.clickFunctionListener = clickFunctionListener;
    }


    @NonNull
    @Override
    public LiveChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveChannelHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LiveChannelHolder holder, final int position) {
        final EPGChannel epgChannel = epgChannelList.get(position);


        holder.txt_num.setText(epgChannel.getNum());
        holder.txt_name.setText(epgChannel.getName());

        if (epgChannel.getStream_icon() != null && !epgChannel.getStream_icon().isEmpty()) {
            Glide.with(context).load(epgChannel.getStream_icon()).into(holder.image_logo);
        } else {
            Glide.with(context).load(R.mipmap.ic_launcher).into(holder.image_logo);
        }

        if (epgChannel.is_favorite()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.GONE);
        }
        // Preference 0 selects the 12-hour pattern and any other value selects 24-hour: a start at
        // 14:05 shows as 02:05 with a PM marker, or as 14:05.
        final String timeFormat;

        sharedPreferenceHelper=new SharedPreferenceHelper(context);
        if (sharedPreferenceHelper.getSharedPreferenceTimeFormat() == 0) {
            timeFormat="hh:mm a";
        } else {
            timeFormat="HH:mm";
        }
        // Resets the unfocused text size on every bind, because a recycled holder may still carry
        // the focused size.
        holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));
        holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));

        // Catch-up is marked only when tv_archive equals "1" (case ignored), so every channel
        // needs a non-null tv_archive.
        if (epgChannel.getTv_archive().equalsIgnoreCase("1")) {
            holder.image_catch.setVisibility(View.VISIBLE);
        } else {
            holder.image_catch.setVisibility(View.GONE);
        }


        if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 1) {

            holder.txt_time.setVisibility(View.VISIBLE);
            holder.txt_program.setVisibility(View.VISIBLE);
            epgModels = liveChannelWithEpg.get(epgChannel);

            if (epgChannel.getTv_archive().equalsIgnoreCase("1")) {
                holder.image_catch.setVisibility(View.VISIBLE);
            } else {
                holder.image_catch.setVisibility(View.GONE);
            }


            // A missing list, an empty list and a -1 from findNowEpgEvent all leave currentEpg
            // null, which hides the time and title below.
            if (epgModels != null && epgModels.size() > 0) {
                final int nowIndex = Utils.findNowEpgEvent(epgModels);
                epg_pos=nowIndex;

                if (nowIndex != -1) {
                    currentEpg = epgModels.get(epg_pos);
                } else {
                    currentEpg = null;
                }
            } else {
                currentEpg = null;
            }

            // The seek bar starts hidden and is shown again only when a current event was found.
            holder.seekBar.setVisibility(View.GONE);

            if (currentEpg == null) {


                // INVISIBLE keeps the row height the same as rows with programmes, and the texts
                // are cleared so a recycled holder does not show the last channel's programme.
                holder.txt_program.setVisibility(View.INVISIBLE);
                holder.txt_time.setVisibility(View.INVISIBLE);

                holder.txt_time.setText("");
                holder.txt_program.setText("");
                holder.seekBar.setVisibility(View.GONE);

            } else {

                // start_time is in milliseconds and is formatted with the pattern chosen above.
                final String time = Utils.getDateFromMillisecond(timeFormat, currentEpg.getStart_time());
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.txt_time.setText(time);

                holder.seekBar.setProgress(currentEpg.getProgress());
                holder.txt_program.setText(currentEpg.getProgramme_title());
            }
        } else {
            // Outside format 1, the programme views stay hidden unless this row is the one picked
            // through setCurrent_epg.
            holder.seekBar.setVisibility(View.INVISIBLE);
            holder.txt_program.setVisibility(View.INVISIBLE);
            holder.txt_time.setVisibility(View.INVISIBLE);

            if (selected_pos==position){
                holder.image_logo.setVisibility(View.VISIBLE);
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.txt_time.setVisibility(View.VISIBLE);
                holder.txt_program.setVisibility(View.VISIBLE);
                if (epgChannel.getTv_archive().equalsIgnoreCase("1")) {
                    holder.image_catch.setVisibility(View.VISIBLE);
                } else {
                    holder.image_catch.setVisibility(View.GONE);
                }
                if (currentCatchEpg == null) {

                    holder.seekBar.setVisibility(View.INVISIBLE);
                    holder.txt_program.setVisibility(View.INVISIBLE);
                    holder.txt_time.setVisibility(View.INVISIBLE);
                    holder.txt_program.setText("");
                    holder.txt_time.setText("");
                } else {

                    // The catch-up start is parsed as yyyy-MM-dd HH:mm:ss text, shifted by
                    // SERVER_OFFSET milliseconds and formatted: a start at 20:00 with an offset of
                    // 3,600,000 shows 21:00 in 24-hour format. A start that does not match the
                    // pattern makes this line fail.
                    final String time = Utils.getDateFromMillisecond(timeFormat, Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", currentCatchEpg.getStart()).getTime()+ XtreamPlayerAPP.SERVER_OFFSET);
                    holder.txt_time.setText(time);
                    holder.seekBar.setVisibility(View.VISIBLE);
                    holder.seekBar.setProgress(currentCatchEpg.getProgress());
                    holder.txt_program.setText(Utils.decode64String(currentCatchEpg.getTitle()));
                }
                // The selected row uses the larger focused text size even without focus, so it
                // stands out from the others.
                holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
            }else {
                holder.seekBar.setVisibility(View.INVISIBLE);
                holder.txt_program.setVisibility(View.INVISIBLE);
                holder.txt_time.setVisibility(View.INVISIBLE);
                // Rows that are not selected also hide their logo, so outside format 1 only the
                // selected or focused row shows one.
                holder.image_logo.setVisibility(View.GONE);

            }

        }

        // Focus reports to the callback before the row changes. In format 1 the current event is
        // worked out again, because the shared fields may belong to another row by now.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(epgChannel, position,false,false);
                holder.image_logo.setVisibility(View.VISIBLE);
                if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 1) {

                    epgModels = liveChannelWithEpg.get(epgChannel);
                    if (epgModels != null && epgModels.size() > 0) {
                        final int nowIndex = Utils.findNowEpgEvent(epgModels);
                        epg_pos=nowIndex;
                        if (nowIndex != -1) {
                            currentEpg = epgModels.get(epg_pos);
                        } else {
                            currentEpg = null;
                        }
                    } else {
                        currentEpg = null;
                    }
                    if (currentEpg != null) {
                        holder.seekBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.seekBar.setVisibility(View.GONE);
                    }

                    if (epgChannel.getTv_archive().equalsIgnoreCase("1")) {
                        holder.image_catch.setVisibility(View.VISIBLE);
                    } else {
                        holder.image_catch.setVisibility(View.GONE);
                    }
                }

                // Time and title are shown on focus in every format; outside format 1 their text
                // is whatever the last bind left, which may be empty.
                holder.txt_time.setVisibility(View.VISIBLE);
                holder.txt_program.setVisibility(View.VISIBLE);


                holder.itemView.setBackgroundResource(R.color.white_20);

                holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_8));
                holder.txt_num.setTypeface(Typeface.DEFAULT_BOLD);
                holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);
                holder.txt_name.setTextColor(Color.parseColor("#ffffff"));
                holder.txt_num.setTextColor(Color.parseColor("#ffffff"));
                holder.txt_program.setTextColor(Color.parseColor("#ffffff"));
                holder.txt_time.setTextColor(Color.parseColor("#ffffff"));

            } else {
                holder.image_logo.setVisibility(View.GONE);

                if (sharedPreferenceHelper.getSharedPreferenceEpgFormat() == 1) {
                    holder.seekBar.setVisibility(View.GONE);
                    holder.txt_time.setVisibility(View.VISIBLE);
                    holder.txt_program.setVisibility(View.VISIBLE);
                } else {
                    holder.seekBar.setVisibility(View.INVISIBLE);
                    holder.txt_program.setVisibility(View.INVISIBLE);
                    holder.txt_time.setVisibility(View.INVISIBLE);
                }
                holder.itemView.setBackgroundResource(R.color.transparent);

                holder.txt_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));
                holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_7sp));
                holder.txt_num.setTypeface(Typeface.DEFAULT);
                holder.txt_name.setTypeface(Typeface.DEFAULT);
                holder.txt_name.setTextColor(Color.parseColor("#737373"));
                holder.txt_num.setTextColor(Color.parseColor("#737373"));
                holder.txt_program.setTextColor(Color.parseColor("#737373"));
                holder.txt_time.setTextColor(Color.parseColor("#737373"));
            }
        });
        // true marks a click; the fourth argument stays false, as it does for focus.
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(epgChannel,position,true,false));

    }


    @Override
    public int getItemCount() {
        return epgChannelList == null ? 0 : epgChannelList.size();
    }

    public class LiveChannelHolder extends RecyclerView.ViewHolder {

        TextView txt_num;
        TextView txt_name;
        TextView txt_time;
        TextView txt_program;
        ImageView image_logo;
        ImageView image_catch;
        ImageView image_fav;

        SeekBar seekBar;

        public LiveChannelHolder(@NonNull View itemView) {
            super(itemView);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_program = itemView.findViewById(R.id.txt_program);
            image_logo = itemView.findViewById(R.id.image_logo);
            image_catch=itemView.findViewById(R.id.image_catch);
            image_fav = itemView.findViewById(R.id.image_fav);

            seekBar = itemView.findViewById(R.id.seekBar);


        }
    }
    /**
     * Stores the one catch-up event shared by all rows and moves the selection, then rebinds the
     * old row so it hides its information and the new row so it shows it. If pos equals the
     * previous selection, the same row is rebound twice.
     */
    public void setCurrent_epg(CatchUpEpg currentCatchEpg,int pos) {

        this.currentCatchEpg = currentCatchEpg;
        final int previous_pos=selected_pos;
        selected_pos=pos;

        notifyItemChanged(previous_pos);
        notifyItemChanged(selected_pos);
    }


}
