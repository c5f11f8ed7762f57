package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

/**
 * One programme of an Xtream Codes EPG listing. start and end are server-local
 * "yyyy-MM-dd HH:mm:ss" texts, the timestamps epoch seconds, and title is base64.
 */
public class CatchUpEpg {

    @SerializedName("epg_id")
    private int epg_id;
    @SerializedName("title")
    private String title;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;
    @SerializedName("start_timestamp")
    private long start_timestamp;
    @SerializedName("stop_timestamp")
    private long stop_timestamp;
    @SerializedName("now_playing")
    private int now_playing;
    @SerializedName("has_archive")
    private int has_archive;

    public int getEpg_id() {
        return this.epg_id;
    }

    public void setEpg_id(int epg_id) {
        this.epg_id = epg_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public long getStart_timestamp() {
        return this.start_timestamp;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public long getStop_timestamp() {
        return this.stop_timestamp;
    }

    public void setStop_timestamp(long stop_timestamp) {
        this.stop_timestamp = stop_timestamp;
    }

    public int getNow_playing() {
        return this.now_playing;
    }

    public void setNow_playing(int now_playing) {
        this.now_playing = now_playing;
    }

    public int getHas_archive() {
        return this.has_archive;
    }

    public void setHas_archive(int has_archive) {
        this.has_archive = has_archive;
    }

    /**
     * Percent of the programme elapsed now, e.g. 50 halfway through. 0 for a zero-length entry.
     */
    public int getProgress() {
        long length = this.stop_timestamp - this.start_timestamp;
        if (length <= 0) return 0;
        return (int) ((System.currentTimeMillis() / 1000 - this.start_timestamp) * 100 / length);
    }

    /**
     * Xtream catch-up address of this programme, for example
     * http://host/timeshift/user/pass/60/2024-01-31:20-00/42.ts for a one-hour programme that
     * started at 20:00 on stream 42. The start keeps the server-local time of the start text.
     */
    public String getUrl(String server_url, String username, String password, String stream_id) {
        String start_time = this.start.substring(0, 10) + ":" + this.start.substring(11, 16).replace(':', '-');
        long duration = (this.stop_timestamp - this.start_timestamp) / 60;
        return server_url + "/timeshift/" + username + "/" + password + "/" + duration + "/" + start_time + "/" + stream_id + ".ts";
    }
}
