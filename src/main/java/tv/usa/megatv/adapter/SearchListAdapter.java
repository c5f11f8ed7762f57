/*
 * Feeds a ListView with one row per EPGChannel, showing only its name in the txt_name view of
 * item_search. The adapter holds the caller's list by reference and swaps it whole through
 * setChannelModels, and a null list counts as empty.
 */
package tv.usa.megatv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.models.EPGChannel;

/**
 * Rows of the live search list, one channel name each. Clicks are handled by the ListView.
 */
public class SearchListAdapter extends BaseAdapter {

    Context context;
    List<EPGChannel> epgChannelList;

    public SearchListAdapter(Context context, List<EPGChannel> epgChannelList) {
        this.context = context;
        this.epgChannelList = epgChannelList;
    }

    /**
     * Replaces the list reference rather than copying into it, then calls notifyDataSetChanged so
     * the ListView asks again for getCount and getView.
     */
    public void setChannelModels(List<EPGChannel> epgChannelList) {
        this.epgChannelList = epgChannelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return epgChannelList == null ? 0 : epgChannelList.size();
    }

    @Override
    public Object getItem(int position) {
        return epgChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView passes no recycled one; a recycled row
        // keeps its layout and only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }
        TextView txt_name = convertView.findViewById(R.id.txt_name);
        txt_name.setText(epgChannelList.get(position).getName());
        return convertView;
    }
}
