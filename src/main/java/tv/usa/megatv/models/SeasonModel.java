/*
 * Plain model of a season. Gson fills it with name and season_number, or the app builds it with a
 * name, category, total and episode list. It is not a Realm class, so it is not stored itself; its
 * list holds EpisodeModel objects.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A season of a series: an entry of "seasons" in the Xtream get_series_info reply, or a group of
 * stored M3U episodes.
 */
public class SeasonModel {

    @SerializedName("name")
    private String name;
    @SerializedName("season_number")
    private int season_number;

    private String category_name;
    /**
     * total and category_name have setters but no getters in this class.
     */
    private int total;
    private List<EpisodeModel> episodeModels;

    public SeasonModel() {
    }

    /**
     * Leaves season_number at 0 and episodeModels null until setEpisodeModels is called.
     */
    public SeasonModel(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeason_number() {
        return this.season_number;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<EpisodeModel> getEpisodeModels() {
        return this.episodeModels;
    }

    public void setEpisodeModels(List<EpisodeModel> episodeModels) {
        this.episodeModels = episodeModels;
    }
}
