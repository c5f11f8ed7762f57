package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Xtream Codes get_short_epg and get_simple_data_table calls.
 */
public class CatchUpEpgResponse {

    @SerializedName("epg_listings")
    private List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return this.epg_listings;
    }
}
