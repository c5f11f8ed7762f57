// Stand-in for the m3u.iptv.parser library's M3UItem: one playlist entry. Attributes absent from the
// #EXTINF line are null.
package m3u.iptv.parser;

public class M3UItem {

    String channelId;
    String channelName;
    String logoURL;
    String groupTitle;
    String streamURL;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
