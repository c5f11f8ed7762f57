/*
 * Holds one set of words decoded by Gson from a JSON object whose keys match the @SerializedName
 * values, and hands each value back through a getter. There are no setters, so once Gson has
 * filled the object nothing outside it changes the fields. A key missing from the JSON leaves its
 * field null, except network_issue_text, which keeps its built-in English text.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds this through the implicit no-argument constructor, which is why the
 * network_issue_text initializer runs before the JSON is applied; without such a constructor Gson
 * can allocate the object without running field initializers.
 */
public class WordModel {

    @SerializedName("access_the_website")
    private String access_the_website;
    @SerializedName("account_info")
    private String account_info;
    @SerializedName("all")
    private String all;
    @SerializedName("back")
    private String back;
    @SerializedName("cancel")
    private String cancel;
    @SerializedName("change_language")
    private String change_language;
    @SerializedName("channels")
    private String channels;
    @SerializedName("confirm")
    private String confirm;
    @SerializedName("confirm_password")
    private String confirm_password;
    /**
     * Values are stored exactly as received; nothing here trims, checks or escapes them, so
     * whatever text the JSON holds reaches the caller unchanged.
     */
    @SerializedName("current_password_does_not_match")
    private String current_password_does_not_match;
    @SerializedName("days_test_period")
    private String days_test_period;
    @SerializedName("default_pin_code")
    private String default_pin_code;
    @SerializedName("epg_or_timeshift")
    private String epg_or_timeshift;
    @SerializedName("exit")
    private String exit;
    @SerializedName("exit_app")
    private String exit_app;
    /**
     * Gson skips JSON keys that match no field here, so extra keys in the source are dropped
     * silently rather than causing an error.
     */
    @SerializedName("expired_on")
    private String expired_on;
    @SerializedName("hide_movie_category")
    private String hide_movie_category;
    @SerializedName("hide_series_category")
    private String hide_series_category;
    @SerializedName("license_cost")
    private String license_cost;
    @SerializedName("lock_channel_category")
    private String lock_channel_category;
    @SerializedName("lock_mac_address")
    private String lock_mac_address;
    @SerializedName("mac_address")
    private String mac_address;
    @SerializedName("movies")
    private String movies;
    /**
     * The default survives only when the key is absent: if the JSON holds this key with a null
     * value, Gson writes null over the English text.
     */
    @SerializedName("network_issue_text")
    private String network_issue_text = "Network issue, please try again";
    @SerializedName("new_password")
    private String new_password;
    @SerializedName("no")
    private String no;
    @SerializedName("now_playing")
    private String now_playing;
    @SerializedName("off")
    private String off;
    @SerializedName("on")
    private String on;
    @SerializedName("parent_control")
    private String parent_control;
    @SerializedName("parent_password_does_not_match")
    private String parent_password_does_not_match;
    @SerializedName("password")
    private String password;
    @SerializedName("playlist_error_message")
    private String playlist_error_message;
    @SerializedName("playlists")
    private String playlists;
    @SerializedName("recently_added")
    private String recently_added;
    @SerializedName("recently_watched")
    private String recently_watched;
    @SerializedName("reconnecting")
    private String reconnecting;
    /**
     * A JSON value that is not a string, such as a number, is read by Gson's string adapter as its
     * text form; an object or array here makes deserialization fail.
     */
    @SerializedName("restart_app")
    private String restart_app;
    @SerializedName("resume")
    private String resume;
    @SerializedName("resume_video")
    private String resume_video;
    @SerializedName("search")
    private String search;
    @SerializedName("series")
    private String series;
    @SerializedName("settings")
    private String settings;
    @SerializedName("skip")
    private String skip;
    @SerializedName("sort_channels")
    private String sort_channels;
    /**
     * The JSON keys carry the str_ prefix as well, so a source that sends plain "continue" or
     * "default" leaves these two fields null.
     */
    @SerializedName("str_continue")
    private String str_continue;
    @SerializedName("str_default")
    private String str_default;
    @SerializedName("time_format")
    private String time_format;
    @SerializedName("to_activate")
    private String to_activate;
    @SerializedName("trial_is_expired")
    private String trial_is_expired;
    @SerializedName("tv")
    private String tv;
    @SerializedName("tv_channels")
    private String tv_channels;
    @SerializedName("unlimited")
    private String unlimited;
    @SerializedName("update")
    private String update;
    @SerializedName("update_available")
    private String update_available;
    @SerializedName("version")
    private String version;
    @SerializedName("yes")
    private String yes;
    /**
     * Each serialized name here is distinct; Gson rejects a class in which two fields declare the
     * same JSON name, so any new field needs its own key.
     */
    @SerializedName("your_mac_address")
    private String your_mac_address;
    /**
     * Java identifiers cannot start with a digit, hence the leading underscore; the JSON keys
     * carry the same underscore, so "12_hour_format" without it would not be read.
     */
    @SerializedName("_12_hour_format")
    private String _12_hour_format;
    @SerializedName("_24_hour_format")
    private String _24_hour_format;

    /**
     * Getters return the field itself with no fallback, so every one except getNetwork_issue_text
     * returns null when its key was missing.
     */
    public String getAccess_the_website() {
        return this.access_the_website;
    }

    public String getAccount_info() {
        return this.account_info;
    }

    public String getAll() {
        return this.all;
    }

    public String getBack() {
        return this.back;
    }

    public String getCancel() {
        return this.cancel;
    }

    public String getChange_language() {
        return this.change_language;
    }

    public String getChannels() {
        return this.channels;
    }

    public String getConfirm() {
        return this.confirm;
    }

    public String getConfirm_password() {
        return this.confirm_password;
    }

    public String getCurrent_password_does_not_match() {
        return this.current_password_does_not_match;
    }

    public String getDays_test_period() {
        return this.days_test_period;
    }

    public String getDefault_pin_code() {
        return this.default_pin_code;
    }

    public String getEpg_or_timeshift() {
        return this.epg_or_timeshift;
    }

    public String getExit() {
        return this.exit;
    }

    public String getExit_app() {
        return this.exit_app;
    }

    public String getExpired_on() {
        return this.expired_on;
    }

    public String getHide_movie_category() {
        return this.hide_movie_category;
    }

    public String getHide_series_category() {
        return this.hide_series_category;
    }

    public String getLicense_cost() {
        return this.license_cost;
    }

    public String getLock_channel_category() {
        return this.lock_channel_category;
    }

    public String getLock_mac_address() {
        return this.lock_mac_address;
    }

    public String getMac_address() {
        return this.mac_address;
    }

    public String getMovies() {
        return this.movies;
    }

    /**
     * Returns the built-in English text when the key was absent from the JSON, and the received
     * value otherwise.
     */
    public String getNetwork_issue_text() {
        return this.network_issue_text;
    }

    public String getNew_password() {
        return this.new_password;
    }

    public String getNo() {
        return this.no;
    }

    public String getNow_playing() {
        return this.now_playing;
    }

    public String getOff() {
        return this.off;
    }

    public String getOn() {
        return this.on;
    }

    public String getParent_control() {
        return this.parent_control;
    }

    public String getParent_password_does_not_match() {
        return this.parent_password_does_not_match;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPlaylist_error_message() {
        return this.playlist_error_message;
    }

    public String getPlaylists() {
        return this.playlists;
    }

    public String getRecently_added() {
        return this.recently_added;
    }

    public String getRecently_watched() {
        return this.recently_watched;
    }

    public String getReconnecting() {
        return this.reconnecting;
    }

    public String getRestart_app() {
        return this.restart_app;
    }

    public String getResume() {
        return this.resume;
    }

    public String getResume_video() {
        return this.resume_video;
    }

    public String getSearch() {
        return this.search;
    }

    public String getSeries() {
        return this.series;
    }

    public String getSettings() {
        return this.settings;
    }

    public String getSkip() {
        return this.skip;
    }

    public String getSort_channels() {
        return this.sort_channels;
    }

    /**
     * Callers use the prefixed names getStr_continue and getStr_default, matching the fields.
     */
    public String getStr_continue() {
        return this.str_continue;
    }

    public String getStr_default() {
        return this.str_default;
    }

    public String getTime_format() {
        return this.time_format;
    }

    public String getTo_activate() {
        return this.to_activate;
    }

    public String getTrial_is_expired() {
        return this.trial_is_expired;
    }

    public String getTv() {
        return this.tv;
    }

    public String getTv_channels() {
        return this.tv_channels;
    }

    public String getUnlimited() {
        return this.unlimited;
    }

    public String getUpdate() {
        return this.update;
    }

    public String getUpdate_available() {
        return this.update_available;
    }

    public String getVersion() {
        return this.version;
    }

    public String getYes() {
        return this.yes;
    }

    public String getYour_mac_address() {
        return this.your_mac_address;
    }

    /**
     * The getter names keep the underscore-and-digit form, so callers spell them
     * get_12_hour_format and get_24_hour_format.
     */
    public String get_12_hour_format() {
        return this._12_hour_format;
    }

    public String get_24_hour_format() {
        return this._24_hour_format;
    }
}
