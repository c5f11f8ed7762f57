/*
 * Shows a search box over the live channels of one category. Each text change reloads the matching
 * channels through GetRealmModels.getLiveChannels, using the category id and the lowercased text,
 * and hands them to the adapter. Choosing a row dismisses the dialog and passes that channel's
 * name to the DialogSearchListener. The window setup comes from MyDialog.
 */
package tv.usa.megatv.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.SearchListAdapter;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.models.EPGChannel;

public class LiveSearchDlg extends MyDialog {

    Context context;
    LiveSearchDlg.DialogSearchListener listener;

    EditText et_search;
    ListView searchList;
    String category_id;

    SearchListAdapter adapter;
    /**
     * Null until the first text change. The adapter starts with an empty list, so no row can be
     * clicked before afterTextChanged assigns this field.
     */
    List<EPGChannel> epgChannelList;

    public interface DialogSearchListener {
        void OnSearchClick(String channel);

    }

    public LiveSearchDlg(Context context, String category_id, LiveSearchDlg.DialogSearchListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.category_id = category_id;

        setContentView(R.layout.dlg_search);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        et_search = findViewById(R.id.et_search);
        searchList = findViewById(R.id.search_list);
        adapter = new SearchListAdapter(context, new ArrayList<>());
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener((adapterView, view, position, id) -> {
            dismiss();
            // Row index position is read from epgChannelList, the same list last given to the adapter, so
            // the rows and this list must be replaced together.
            listener.OnSearchClick(epgChannelList.get(position).getName());
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The key is lowercased before the query, so typing News or news sends the same
                // key.
                String key = editable.toString().toLowerCase();
                Log.e("key", key);
                // Runs on every edit, so each keystroke queries again and replaces both this list
                // and the adapter rows.
                epgChannelList = GetRealmModels.getLiveChannels(context, category_id, key);
                adapter.setChannelModels(epgChannelList);
            }
        });
    }
}
