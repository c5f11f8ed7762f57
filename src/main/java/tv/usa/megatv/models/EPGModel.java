/*
 * Realm-stored programme keyed by the epg_channel_id text, with start and stop instants and a
 * title. getProgress turns the current device clock into a percentage of the start-to-stop span.
 */
package tv.usa.megatv.models;

import io.realm.RealmObject;

/**
 * Stored programme of the downloaded EPG, looked up by epg_channel_id. Times are epoch
 * milliseconds.
 */
public class EPGModel extends RealmObject {

    private String epg_channel_id;
    private long start_time;
    private long stop_time;
    private String programme_title;

    public String getEpg_channel_id() {
        return this.epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public long getStart_time() {
        return this.start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getStop_time() {
        return this.stop_time;
    }

    public void setStop_time(long stop_time) {
        this.stop_time = stop_time;
    }

    public String getProgramme_title() {
        return this.programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    /**
     * Percent of the programme elapsed now. 0 for a zero-length entry.
     */
    public int getProgress() {
        long length = this.stop_time - this.start_time;
        if (length <= 0) return 0;
        // Example: start 1000000, stop 4600000 (one hour) and now 1900000 give 900000 * 100 /
        // 3600000 = 25. Before the start the result is negative, and after the stop it is above
        // 100; no clamping is applied.
        return (int) ((System.currentTimeMillis() - this.start_time) * 100 / length);
    }
}
