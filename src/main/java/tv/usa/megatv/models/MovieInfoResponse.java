package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the Xtream Codes get_vod_info call.
 */
public class MovieInfoResponse {

    @SerializedName("info")
    private MovieInfo info;

    public MovieInfo getInfo() {
        return this.info;
    }
}
