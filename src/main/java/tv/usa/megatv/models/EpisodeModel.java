/*
 * Realm-stored episode. id, title and container_extension come from the Xtream JSON keys, while
 * url, icon, category, series name, season name and the info object are set by the app after
 * parsing. series_name and season_name are the values M3U episodes are grouped by.
 * episodeInfoModel stays null until setEpisodeInfoModel is called.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * An episode, read from the Xtream get_series_info reply or built from an M3U entry. Only M3U
 * episodes are stored; they are grouped by series_name and season_name.
 */
public class EpisodeModel extends RealmObject {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * The stream's file extension as sent by the server, for example mkv, kept as text.
     */
    @SerializedName("container_extension")
    private String container_extension;

    /**
     * These fields have no SerializedName. Gson fills them only from JSON keys with the same
     * names; otherwise they stay null until their setters run.
     */
    private String url;
    private String stream_icon;
    private String category_name;
    private String series_name;
    private String season_name;
    // set apart from the episode JSON, whose "info" may be an empty array
    private EpisodeInfoModel episodeInfoModel;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getSeries_name() {
        return this.series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSeason_name() {
        return this.season_name;
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    /**
     * Can return null when no info object was set, so callers reading the image must handle null.
     */
    public EpisodeInfoModel getEpisodeInfoModel() {
        return this.episodeInfoModel;
    }

    public void setEpisodeInfoModel(EpisodeInfoModel episodeInfoModel) {
        this.episodeInfoModel = episodeInfoModel;
    }
}
