/*
 * Runs on the NetworkTask worker thread and turns each application-held live M3U item into an
 * EPGChannel, copying fields from the RecentWatchModel that fromM3UItem builds. Items for which
 * fromM3UItem returns null are dropped.
 */
package tv.usa.megatv.net;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;

import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.RecentWatchModel;

/**
 * Builds the live channels from the M3U live items held on the application object. category_id
 * holds the category name.
 */
public class FetchChannelsTask extends NetworkTask<Void, Void, List<EPGChannel>> {

    @Override
    protected List<EPGChannel> doInBackground() {
        List<EPGChannel> epgChannels = new ArrayList<>();
        // num counts only kept items, so numbering has no gaps: items A, an unreadable one, then B
        // give A "1" and B "2".
        int num = 1;
        for (M3UItem item : XtreamPlayerAPP.getInstance().getM3UChannelsItems()) {
            RecentWatchModel model = RecentWatchModel.fromM3UItem(item);
            if (model == null) {
                continue;
            }
            EPGChannel epgChannel = new EPGChannel();
            // Channel numbers are stored as strings here, unlike movie numbers.
            epgChannel.setNum(String.valueOf(num++));
            epgChannel.setName(model.getName());
            epgChannel.setStream_id(model.getStream_id());
            epgChannel.setStream_icon(model.getStream_icon());
            epgChannel.setId(model.getId());
            epgChannel.setCategory_name(model.getCategory_name());
            epgChannel.setCategory_id(model.getCategory_name());
            epgChannel.setUrl(model.getUrl());
            epgChannels.add(epgChannel);
        }
        return epgChannels;
    }
}
