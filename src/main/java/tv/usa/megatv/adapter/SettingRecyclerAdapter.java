/*
 * Shows a list of setting labels in a RecyclerView and highlights one row, the one at
 * selected_pos. When a row gains focus, its label and position go to the callback. The highlight
 * moves only when selectItem is called, and that call redraws just the old and new rows.
 */
package tv.usa.megatv.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tv.usa.megatv.R;

public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.SettingHolder> {

    List<String> settingStringList;
    Function2<String, Integer, Unit> clickFunctionListener;
    /**
     * Index of the highlighted row; it starts at the first row. Nothing checks it against the list
     * size, so callers of selectItem must pass a valid position.
     */
    int selected_pos = 0;

    public SettingRecyclerAdapter(List<String> settingStringList, Function2<String, Integer, Unit> clickFunctionListener) {
        this.settingStringList = settingStringList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        holder.txt_name.setText(settingStringList.get(position));
        // The listener is replaced on every bind and captures the position from that bind.
        // setSettingStringList rebinds every row, so the captured positions follow a new list.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(settingStringList.get(position), position);
            }

        });
        // Both branches set all three properties because recycled holders keep the styling of the
        // row they showed before. The selected row is light gray at 22sp bold; other rows are
        // transparent at 20sp regular.
        if (selected_pos == position) {
            holder.itemView.setBackgroundResource(R.color.light_gray);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
            holder.txt_name.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
            holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            holder.txt_name.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so an adapter built before data arrives stays empty.
        return settingStringList == null ? 0 : settingStringList.size();
    }


    public void selectItem(int i) {
        int previous_pos = selected_pos;
        selected_pos = i;
        // The previous row is refreshed so it loses the highlight. If i equals the current
        // selection, the same row is simply refreshed twice.
        this.notifyItemChanged(previous_pos);
        this.notifyItemChanged(selected_pos);
    }

    public void setSettingStringList(List<String> settingStringList) {
        this.settingStringList = settingStringList;
        this.notifyDataSetChanged();
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        TextView txt_name;

        public SettingHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
