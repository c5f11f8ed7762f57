/*
 * Realm-stored series. Its Gson-mapped fields follow the Xtream get_series keys, with the cover
 * image read into stream_icon. category_name and the favourite and recent flags are app state set
 * after parsing, and series_id stays text. category_id and is_recent have no getter or setter in
 * this class.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Stored series, read from the Xtream get_series reply or built from M3U episodes.
 */
public class SeriesModel extends RealmObject {

    @SerializedName("name")
    private String name;
    @SerializedName("series_id")
    private String series_id;
    // Xtream calls the series image "cover"
    @SerializedName("cover")
    private String stream_icon;
    @SerializedName("category_id")
    private String category_id;

    /**
     * These fields have no SerializedName and start null and false. Only category_name and
     * is_favorite have accessors here.
     */
    private String category_name;
    private boolean is_favorite;
    private boolean is_recent;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeries_id() {
        return this.series_id;
    }

    public String getStream_icon() {
        return this.stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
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
}
