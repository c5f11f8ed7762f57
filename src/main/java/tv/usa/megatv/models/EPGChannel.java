/*
 * Realm-stored live channel record. Its Gson-mapped fields follow the Xtream get_live_streams
 * keys, and its other fields hold app state: play URL, category name, lock, favourite, recent and
 * selection flags, a recent position, and a cell index. Most Xtream values are kept as strings,
 * including the ids and the archive flag. The no-argument constructor sets placeholder values so
 * that a channel filled field by field starts with non-null text. The long constructor instead
 * sets every field from its arguments.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Stored live channel, read from the Xtream get_live_streams reply or built from an M3U entry.
 * Same fields as RecentWatchModel, without playlist_name.
 */
public class EPGChannel extends RealmObject {

    @SerializedName("num")
    private String num;
    @SerializedName("name")
    private String name;
    @SerializedName("stream_type")
    private String stream_type;
    @SerializedName("stream_id")
    private String stream_id;
    @SerializedName("stream_icon")
    private String stream_icon;
    /**
     * The JSON key epg_channel_id is read into the field named Id; getId is its null-safe reader.
     */
    @SerializedName("epg_channel_id")
    private String Id;
    @SerializedName("added")
    private String added;
    @SerializedName("category_id")
    private String category_id;
    @SerializedName("custom_sid")
    private String custom_sid;
    @SerializedName("tv_archive")
    private String tv_archive;
    @SerializedName("direct_source")
    private String direct_source;
    @SerializedName("tv_archive_duration")
    private String tv_archive_duration;

    /**
     * channelID has no SerializedName and gets no value in the no-argument constructor. It stays 0
     * unless the long constructor or a JSON key named channelID sets it.
     */
    private int channelID;

    /**
     * The fields from here on are not among the listed Xtream keys. They hold app-side values that
     * start null, false or 0 unless a constructor sets them.
     */
    private String url;
    private String category_name;
    private boolean is_locked;
    private boolean is_favorite;
    private boolean is_favorite_catch;
    private boolean is_recent;
    private long recent_pos;
    private int cell;
    private boolean selected;

    /**
     * Same defaults as RecentWatchModel: stream_id and category_id "-1", tv_archive "0", cell -1,
     * other text "". url and category_name stay null.
     */
    public EPGChannel() {
        this.num = "";
        this.name = "";
        this.stream_type = "";
        // The ids start as the text "-1" rather than "", so a channel with no id carries the same
        // marker in both stream_id and category_id.
        this.stream_id = "-1";
        this.stream_icon = "";
        this.Id = "";
        this.added = "";
        this.category_id = "-1";
        this.custom_sid = "";
        // tv_archive starts as "0", the same text form the Xtream reply uses for this flag, rather
        // than "" like the other text fields.
        this.tv_archive = "0";
        this.direct_source = "";
        this.tv_archive_duration = "";
        // cell starts at -1 instead of the int default 0, so an unset cell cannot be taken for
        // index 0.
        this.cell = -1;
    }

    /**
     * Copies every argument as given, with no defaults and no null checks. Near the end the
     * argument order differs from the field order: cell comes before channelID, which is declared
     * earlier. Callers must pass them in that order.
     */
    public EPGChannel(String num, String name, String stream_type, String stream_id, String stream_icon, String Id, String added, String category_id, String custom_sid, String tv_archive, String direct_source, String tv_archive_duration, String url, String category_name, boolean is_locked, boolean is_favorite, boolean is_favorite_catch, boolean is_recent, long recent_pos, int cell, int channelID, boolean selected) {
        this.num = num;
        this.name = name;
        this.stream_type = stream_type;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.Id = Id;
        this.added = added;
        this.category_id = category_id;
        this.custom_sid = custom_sid;
        this.tv_archive = tv_archive;
        this.direct_source = direct_source;
        this.tv_archive_duration = tv_archive_duration;
        this.url = url;
        this.category_name = category_name;
        this.is_locked = is_locked;
        this.is_favorite = is_favorite;
        this.is_favorite_catch = is_favorite_catch;
        this.is_recent = is_recent;
        this.recent_pos = recent_pos;
        this.cell = cell;
        this.channelID = channelID;
        this.selected = selected;
    }

    public String getNum() {
        return this.num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_type() {
        return this.stream_type;
    }

    public String getStream_id() {
        return this.stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return this.stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    /**
     * Never returns null, like RecentWatchModel.getId.
     */
    public String getId() {
        // A JSON null for epg_channel_id overwrites the "" default with null; this turns it back
        // into "" for callers.
        return this.Id != null ? this.Id : "";
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getAdded() {
        return this.added;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCustom_sid() {
        return this.custom_sid;
    }

    public String getTv_archive() {
        return this.tv_archive;
    }

    public String getDirect_source() {
        return this.direct_source;
    }

    public String getTv_archive_duration() {
        return this.tv_archive_duration;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean is_locked() {
        return this.is_locked;
    }

    public boolean is_favorite() {
        return this.is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_favorite_catch() {
        return this.is_favorite_catch;
    }

    public boolean isIs_recent() {
        return this.is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public long getRecent_pos() {
        return this.recent_pos;
    }

    public void setRecent_pos(long recent_pos) {
        this.recent_pos = recent_pos;
    }

    public int getCell() {
        return this.cell;
    }

    public int getChannelID() {
        return this.channelID;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
