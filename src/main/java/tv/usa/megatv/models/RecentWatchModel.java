/*
 * Holds one channel or stream entry as a Realm-persisted record whose JSON keys Gson maps through
 * the SerializedName annotations, plus flags for lock, favourite and recent state. The convenience
 * constructors first reset most fields to the same sentinel defaults and then lay their arguments
 * over them, while the full constructor assigns every value directly with no defaults. fromM3UItem
 * builds an entry from a parsed playlist item and derives a stream id from the URL path, falling
 * back to a random number. copyOf builds a fresh entry from an EPGChannel without changing the
 * receiver. getId is the only getter that turns a stored null into an empty string.
 */
package tv.usa.megatv.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Random;

import m3u.iptv.parser.M3UItem;

/**
 * Extending RealmObject means Realm needs the public no-argument constructor below to create
 * instances when it reads records; Serializable lets an instance go through standard Java
 * serialization.
 */
public class RecentWatchModel extends RealmObject implements Serializable {

    /**
     * Each annotated field takes its value from the JSON key named in its annotation, which can
     * differ from the field name.
     */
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
     * The JSON key epg_channel_id is stored here, and getId returns "" whenever this is null.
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
     * The fields from here down have no SerializedName, so Gson uses each field's own name as its
     * JSON key.
     */
    private String playlist_name;

    private int channelID;

    private String url;
    private String category_name;
    private boolean is_locked;
    private boolean is_favorite;
    private boolean is_favorite_catch;
    private boolean is_recent;
    private long recent_pos;
    private  int cell;
    /**
     * Only the boolean constructor sets this; the other constructors and copyOf leave it at false.
     */
    public boolean isEmpty;


    /**
     * Public like isEmpty; the full constructor and copyOf set it, while the convenience
     * constructors leave it false.
     */
    public boolean selected;

    /**
     * Stores every argument exactly as given, nulls included, with none of the sentinel defaults
     * applied; isEmpty is not a parameter and stays false.
     */
    public RecentWatchModel(@Nullable String num, @Nullable String name, @Nullable String stream_type, @Nullable String stream_id, @Nullable String stream_icon, @Nullable String Id, @Nullable String added, @Nullable String category_id, @Nullable String custom_sid, @Nullable String tv_archive, @Nullable String direct_source, @Nullable String tv_archive_duration, @Nullable String url, @Nullable String category_name, @Nullable String playlist_name, boolean is_locked, boolean is_favorite, boolean is_favorite_catch, boolean is_recent, long recent_pos, int cell, int channelID, @Nullable boolean selected) {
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
        this.playlist_name = playlist_name;
        this.is_locked = is_locked;
        this.is_favorite = is_favorite;
        this.is_favorite_catch = is_favorite_catch;
        this.is_recent = is_recent;
        this.recent_pos = recent_pos;
        this.cell = cell;
        this.channelID = channelID;
        this.selected = selected;
    }

    public String getPlaylist_name() {
        return this.playlist_name;
    }

    public void setPlaylist_name(@Nullable String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public long getRecent_pos() {
        return this.recent_pos;
    }

    public void setRecent_pos(long recent_pos) {
        this.recent_pos = recent_pos;
    }

    public boolean isIs_recent() {
        return this.is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    /**
     * Calls the no-argument constructor first so the defaults are in place, and only then sets the
     * placeholder flag.
     */
    public RecentWatchModel(boolean isEmpty) {
        this();
        this.isEmpty = isEmpty;
    }
    public int getCell() {
        return this.cell;
    }

    public void setCell(int cell) {
        this.cell = cell;
    }

    /**
     * Sentinels: stream_id and category_id start as "-1", tv_archive as "0" and cell as -1. url,
     * category_name and playlist_name are not set and stay null. fromM3UItem keeps stream_id at
     * "-1" when the URL segment parses to zero or less.
     */
    public RecentWatchModel() {
        setNum("");
        setName("");
        setStream_type("");
        setStream_id("-1");
        setStream_icon("");
        setId("");
        setAdded("");
        setCategory_id("-1");
        setCustom_sid("");
        setTv_archive("0");
        setDirect_source("");
        setTv_archive_duration("");
        setIs_locked(false);
        setIs_favorite( false);
        setIs_favorite_catch(false);
        setIs_recent(false);
        setRecent_pos(0);
        setCell(-1);
        setChannelID(0);
    }
    /**
     * Repeats the no-argument defaults, then overwrites six fields. A null argument replaces its
     * default, so a null stream_id yields null, not "-1".
     */
    public RecentWatchModel(@Nullable String stream_icon, @Nullable String name,  int channelId,@Nullable String id,  @Nullable String num, @Nullable String stream_id) {
        setNum("");
        setName("");
        setStream_type("");
        setStream_id("-1");
        setStream_icon("");
        setId("");
        setAdded("");
        setCategory_id("-1");
        setCustom_sid("");
        setTv_archive("0");
        setDirect_source("");
        setTv_archive_duration("");
        setIs_locked(false);
        setIs_favorite( false);
        setIs_favorite_catch(false);
        setIs_recent(false);
        setRecent_pos(0);
        setCell(-1);
        setChannelID(0);

        setStream_icon(stream_icon);
        setName(name);
        setChannelID(channelId);
        setId(id);
        setNum(num);
        setStream_id(stream_id);

    }
    /**
     * Same defaults, with only icon, name and channel key laid over them, so channelID stays 0 and
     * stream_id stays "-1".
     */
    public RecentWatchModel(@Nullable String stream_icon, @Nullable String name, @Nullable String id) {
        setNum("");
        setName("");
        setStream_type("");
        setStream_id("-1");
        setStream_icon("");
        setId("");
        setAdded("");
        setCategory_id("-1");
        setCustom_sid("");
        setTv_archive("0");
        setDirect_source("");
        setTv_archive_duration("");
        setIs_locked(false);
        setIs_favorite( false);
        setIs_favorite_catch(false);
        setIs_recent(false);
        setRecent_pos(0);
        setCell(-1);
        setChannelID(0);

        setStream_icon(stream_icon);
        setName(name);
        setId(id);

    }

    public String getNum() {
        return this.num;
    }

    public void setNum(@Nullable String num) {
        this.num = num;
    }

    public String getName() {
        return this.name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public String getStream_type() {
        return this.stream_type;
    }

    public void setStream_type(@Nullable String stream_type) {
        this.stream_type = stream_type;
    }

    public String getStream_id() {
        return this.stream_id;
    }

    public void setStream_id(@Nullable String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return this.stream_icon;
    }

    public void setStream_icon(@Nullable String stream_icon) {
        this.stream_icon = stream_icon;
    }

    /**
     * Returns "" when Id is null, so callers can compare or join the key without a null check;
     * every other getter returns the stored value, null included.
     */
    public String getId() {
        return this.Id != null ? this.Id : "";
    }

    public void setId(@Nullable String Id) {
        this.Id = Id;
    }

    public String getAdded() {
        return this.added;
    }

    public void setAdded(@Nullable String added) {
        this.added = added;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(@Nullable String category_id) {
        this.category_id = category_id;
    }

    public String getCustom_sid() {
        return this.custom_sid;
    }

    public void setCustom_sid(@Nullable String custom_sid) {
        this.custom_sid = custom_sid;
    }

    public String getTv_archive() {
        return this.tv_archive;
    }

    public void setTv_archive(@Nullable String tv_archive) {
        this.tv_archive = tv_archive;
    }

    public String getDirect_source() {
        return this.direct_source;
    }

    public void setDirect_source(@Nullable String direct_source) {
        this.direct_source = direct_source;
    }

    public String getTv_archive_duration() {
        return this.tv_archive_duration;
    }

    public void setTv_archive_duration(@Nullable String tv_archive_duration) {
        this.tv_archive_duration = tv_archive_duration;
    }

    public boolean is_locked() {
        return this.is_locked;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public boolean is_favorite() {
        return this.is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getChannelID() {
        return this.channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Accessors that Realm's bytecode plugin generates for the public fields.
    public boolean realmGet$isEmpty() {
        return this.isEmpty;
    }

    public boolean realmGet$selected() {
        return this.selected;
    }

    public boolean isIs_favorite_catch() {
        return this.is_favorite_catch;
    }

    public void setIs_favorite_catch(boolean is_favorite_catch) {
        this.is_favorite_catch = is_favorite_catch;
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public void setCategory_name(@Nullable String category_name) {
        this.category_name = category_name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }


    /**
     * Returns null instead of throwing when anything in the outer block fails, for example when
     * m3UItem itself is null. An empty group title becomes category "All". Channel id, name, URL
     * and logo are copied only when non-empty, since TextUtils.isEmpty treats null and "" alike,
     * so otherwise the defaults stay.
     */
    public static RecentWatchModel fromM3UItem(M3UItem m3UItem) {
        RecentWatchModel recentWatchModel = new RecentWatchModel();

        try {
            recentWatchModel.setCategory_name(TextUtils.isEmpty(m3UItem.getGroupTitle()) ? "All" : m3UItem.getGroupTitle());
            if (!TextUtils.isEmpty(m3UItem.getChannelId())) recentWatchModel.setId(m3UItem.getChannelId());
            if (!TextUtils.isEmpty(m3UItem.getChannelName()))
                recentWatchModel.setName(m3UItem.getChannelName());
            if (!TextUtils.isEmpty(m3UItem.getStreamURL())) {
                // The test below calls contains("live") on the whole URL string, so that word
                // anywhere, host included, sends the URL to the live branch.
                recentWatchModel.setUrl(m3UItem.getStreamURL());

                // Non-live URLs carry the stream id in the sixth path segment
                if (!m3UItem.getStreamURL().contains("live")) {
                    try {
                        if (Integer.parseInt(recentWatchModel.getUrl().split("/")[5]) > 0)
                            recentWatchModel.setStream_id(recentWatchModel.getUrl().split("/")[5]);
                    } catch (Exception ex3) {

                        try {
                            // The fallback id is a random int written in decimal. It may be
                            // negative and may differ each time the same item is parsed.
                            recentWatchModel.setStream_id(new Random().nextInt() + "");

                        } catch (Exception ex2) {
                            try {
                                recentWatchModel.setStream_id(new Random().nextInt() + "");

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return null;
                            }

                        }
                    }

                } else {
                    try {
                        String streamIdSegment = recentWatchModel.getUrl().split("/")[6];
                        if (streamIdSegment.contains(".")) {
                            try {
                                // Only the text before the first dot is parsed, so "77.ts" gives
                                // "77". A value of 0 or less leaves "-1", and non-numeric text
                                // such as "x.ts" throws and gets a random id.
                                if (Integer.parseInt(streamIdSegment.split("\\.")[0]) > 0) {

                                    recentWatchModel.setStream_id(streamIdSegment.split("\\.")[0]);

                                }
                            } catch (Exception ex) {
                                recentWatchModel.setStream_id(new Random().nextInt() + "");
                            }
                        } else {
                            try {
                                // With no dot, the whole segment must be a positive integer: "0"
                                // leaves "-1", and "abc" throws and gets a random id.
                                if (Integer.parseInt(streamIdSegment) > 0)
                                    recentWatchModel.setStream_id(streamIdSegment);

                            } catch (Exception ex) {
                                recentWatchModel.setStream_id(new Random().nextInt() + "");
                            }


                        }
                    } catch (Exception ex) {

                        // Reached when the URL has too few segments for index 6, so the split
                        // lookup goes out of bounds.
                        try {
                            recentWatchModel.setStream_id(new Random().nextInt() + "");

                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                            return null;
                        }

                    }
                }
            }
            // The logo is copied only when present; otherwise stream_icon keeps its "" default.
            if (!TextUtils.isEmpty(m3UItem.getLogoURL()))
                recentWatchModel.setStream_icon(m3UItem.getLogoURL());

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return recentWatchModel;
    }


    /**
     * Returns a new instance filled from an EPGChannel, leaving this object untouched.
     * playlist_name is not copied and stays null in the result.
     */
    public RecentWatchModel copyOf(EPGChannel object) {

        // Starts from the default constructor, but every copied getter then overwrites its field.
        // A null from any EPGChannel getter therefore replaces sentinels such as "-1", and isEmpty
        // stays false.
        RecentWatchModel recentWatchModel = new RecentWatchModel();
        recentWatchModel.setNum (object.getNum());
        recentWatchModel.setName(object.getName());
        recentWatchModel.setStream_type(object.getStream_type());
        recentWatchModel.setStream_id(object.getStream_id());
        recentWatchModel.setStream_icon(object.getStream_icon());
        recentWatchModel.setId(object.getId());
        recentWatchModel.setAdded(object.getAdded());
        recentWatchModel.setCategory_id(object.getCategory_id());
        recentWatchModel.setCustom_sid(object.getCustom_sid());
        recentWatchModel.setTv_archive(object.getTv_archive());
        recentWatchModel.setDirect_source(object.getDirect_source());
        recentWatchModel.setTv_archive_duration(object.getTv_archive_duration());
        recentWatchModel.setUrl(object.getUrl());
        recentWatchModel.setCategory_name(object.getCategory_name());

        recentWatchModel.setIs_locked(object.is_locked());
        recentWatchModel.setIs_favorite(object.is_favorite());
        recentWatchModel.setIs_favorite_catch(object.isIs_favorite_catch ());
        recentWatchModel.setIs_recent(object.isIs_recent());
        recentWatchModel.setRecent_pos(object.getRecent_pos ());
        recentWatchModel.setCell(object.getCell ());
        recentWatchModel.setChannelID(object.getChannelID ());
        // selected is copied along with the other flags, so the copy keeps the source's selection
        // state.
        recentWatchModel.setSelected(object.isSelected());
        return recentWatchModel;
    }
}
