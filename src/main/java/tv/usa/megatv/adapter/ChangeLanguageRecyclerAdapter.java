/*
 * Shows a list of languages in which only the row at language_position is checked. A focus change
 * reports the row to the callback with false. A click moves the check, rebinds only the previous
 * and the new row instead of the whole list, and then reports the row with true.
 */
package tv.usa.megatv.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tv.usa.megatv.R;
import tv.usa.megatv.models.LanguageModel;

public class ChangeLanguageRecyclerAdapter extends RecyclerView.Adapter<ChangeLanguageRecyclerAdapter.LanguageViewHolder> {
    List<LanguageModel> languageModelList;
    Function2<Integer, Boolean, Unit> clickFunctionListener;
    /**
     * Index of the checked row; only clicks change it after construction.
     */
    int language_position;
    /**
     * Index that was checked before the latest click; each click writes it just before notifying,
     * so its starting value of -1 is not read by this code.
     */
    int old_pos = -1;

    public ChangeLanguageRecyclerAdapter(List<LanguageModel> languageModelList, int language_position, Function2<Integer, Boolean, Unit> clickFunctionListener) {
        this.languageModelList = languageModelList;
        this.clickFunctionListener = clickFunctionListener;
        this.language_position = language_position;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {

        holder.txt_name.setText(languageModelList.get(position).getName());

        if (language_position == position) {
            holder.btn_check.setChecked(true);
        } else {
            holder.btn_check.setChecked(false);

        }

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.clickFunctionListener.invoke(position, false);
                holder.itemView.setBackgroundColor(Color.parseColor("#E6F4FC"));
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });
        // For example, with row 2 checked, clicking row 5 sets old_pos to 2 and language_position
        // to 5, so rows 2 and 5 rebind and only row 5 binds as checked. Clicking the row that is
        // already checked notifies that row twice.
        holder.itemView.setOnClickListener(view -> {
            this.old_pos = language_position;
            this.language_position = position;
            notifyItemChanged(this.old_pos);
            notifyItemChanged(this.language_position);
            this.clickFunctionListener.invoke(position, true);
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return languageModelList == null ? 0 : languageModelList.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        CheckBox btn_check;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            btn_check = itemView.findViewById(R.id.btn_check);
        }
    }
}
