/*
 * Gson model of the info object inside the get_vod_info reply: description, genre, duration text,
 * a YouTube trailer value and a list of backdrop image paths.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieInfo {

    @SerializedName("description")
    private String description;
    @SerializedName("genre")
    private String genre;
    @SerializedName("duration")
    private String duration;
    @SerializedName("youtube_trailer")
    private String youtube_trailer;
    /**
     * Declared as a list, so backdrop_path has to arrive as a JSON array. A plain string in that
     * place makes Gson fail the parse.
     */
    @SerializedName("backdrop_path")
    private List<String> backdrop_path;

    public String getDescription() {
        return this.description;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getYoutube_trailer() {
        return this.youtube_trailer;
    }

    public List<String> getBackdrop_path() {
        return this.backdrop_path;
    }
}
