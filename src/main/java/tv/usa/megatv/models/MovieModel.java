/*
 * Realm-stored movie. Its Gson-mapped fields follow the Xtream get_vod_streams keys, while url,
 * category_name and the favourite and recent fields are app state. num is an int, while stream_id
 * and category_id stay strings. num, category_id, is_recent and recent_mil have setters but no
 * getter in this class.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Stored movie, read from the Xtream get_vod_streams reply or built from an M3U entry.
 */
public class MovieModel extends RealmObject {

    /**
     * num is parsed as an int, so a non-numeric num value in the JSON makes the parse fail.
     */
    @SerializedName("num")
    private int num;
    @SerializedName("name")
    private String name;
    @SerializedName("stream_id")
    private String stream_id;
    @SerializedName("stream_icon")
    private String stream_icon;
    @SerializedName("rating")
    private String rating;
    @SerializedName("added")
    private String added;
    @SerializedName("category_id")
    private String category_id;
    @SerializedName("container_extension")
    private String container_extension;

    /**
     * Apart from rating, no field gets a default. These app-side fields start null, false or 0
     * until their setters run.
     */
    private String url;
    private String category_name;
    private boolean is_favorite;
    private boolean is_recent;
    /**
     * Written only through setRecent_mil; this class has no getter for it.
     */
    private long recent_mil;

    /**
     * rating starts as "" because the detail screen reads it without a null check, and M3U
     * entries carry none.
     */
    public MovieModel() {
        this.rating = "";
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getRating() {
        return this.rating;
    }

    public String getContainer_extension() {
        return this.container_extension;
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

    public boolean isIs_favorite() {
        return this.is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public void setRecent_mil(long recent_mil) {
        this.recent_mil = recent_mil;
    }
}
