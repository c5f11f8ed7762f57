package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The "info" object of an episode in the Xtream get_series_info reply.
 */
public class EpisodeInfoModel extends RealmObject {

    @SerializedName("movie_image")
    private String movie_image;

    public String getMovie_image() {
        return this.movie_image;
    }
}
