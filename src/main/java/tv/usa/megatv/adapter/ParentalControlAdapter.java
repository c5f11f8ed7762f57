/*
 * Shows one row per label, each with a text field, and reports to a callback both when a row gains
 * focus and when its field holds exactly four characters. Focus sends the field's current text
 * with false. Reaching four characters sends that text with true. Each bind replaces the holder's
 * text watcher, so a recycled row reports only for the position it was last bound to.
 */
package tv.usa.megatv.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.usa.megatv.R;

public class ParentalControlAdapter extends RecyclerView.Adapter<ParentalControlAdapter.ParentalHolder> {

    List<String> labels;
    Function3<String, Integer, Boolean, Unit> clickFunctionListener;

    public ParentalControlAdapter(List<String> labels, Function3<String, Integer, Boolean, Unit> clickFunctionListener) {
        this.labels = labels;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public ParentalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParentalHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_parental_control, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParentalHolder holder, @SuppressLint("RecyclerView") int position) {

        // The label goes into the view named txt_password. The typed value lives in et_parent.
        holder.txt_password.setText(this.labels.get(position));

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Focus on the row first reports whatever is already typed, which may be
                    // empty. It then moves focus into the field so key input goes straight to it.
                    clickFunctionListener.invoke(holder.et_parent.getText().toString(), position,false);
                    holder.image_arrow.setVisibility(View.VISIBLE);
                    holder.txt_password.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.et_parent.requestFocus();

                } else {

                    holder.image_arrow.setVisibility(View.INVISIBLE);
                    holder.txt_password.setTypeface(Typeface.DEFAULT);
                    // On blur the label returns to normal weight and the field gives up focus.
                    holder.et_parent.clearFocus();
                }
            }
        });

        // A rebound holder drops the watcher of its earlier row, so only this row reports.
        holder.et_parent.removeTextChangedListener(holder.textWatcher);
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                // Only an exact length of four reports. Typing "1234" fires on the fourth key, a
                // fifth character does not fire, and deleting back to four characters fires again.
                // Each firing passes the position captured at this bind.
                if (text.length() == 4){
                    clickFunctionListener.invoke(text, position,true);
                }
            }
        };
        holder.et_parent.addTextChangedListener(holder.textWatcher);
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    public class ParentalHolder extends RecyclerView.ViewHolder {

        ImageView image_arrow;
        TextView txt_password;
        EditText et_parent;
        /**
         * Kept on the holder so the next bind can remove this watcher before adding its own.
         */
        TextWatcher textWatcher;

        public ParentalHolder(@NonNull View itemView) {
            super(itemView);

            image_arrow = itemView.findViewById(R.id.image_arrow);
            txt_password = itemView.findViewById(R.id.txt_password);
            et_parent = itemView.findViewById(R.id.et_parent);
        }
    }
}
