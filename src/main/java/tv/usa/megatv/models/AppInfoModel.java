/*
 * Gson model of the playlist-information server's JSON reply. It carries the app version code and
 * download URL, expiry and trial data, price, a lock value, the list of languages and a list of
 * named playlist URLs. Most values stay strings as sent, while is_trial is an int. After parsing,
 * only lock and the per-URL expiry and loaded state have setters.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the playlist-information server, also kept in preferences as JSON.
 */
public class AppInfoModel {

    @SerializedName("android_version_code")
    private String android_version_code;
    @SerializedName("apk_url")
    private String apk_url;
    @SerializedName("expire_date")
    private String expire_date;
    /**
     * Parsed as an int, unlike trial_days and android_version_code, which stay strings.
     */
    @SerializedName("is_trial")
    private int is_trial;
    @SerializedName("trial_days")
    private String trial_days;
    @SerializedName("price")
    private String price;
    @SerializedName("lock")
    private String lock;
    @SerializedName("languages")
    private List<LanguageModel> languages;
    @SerializedName("urls")
    private List<UrlModel> urls;

    public String getAndroid_version_code() {
        return this.android_version_code;
    }

    public String getApk_url() {
        return this.apk_url;
    }

    public String getExpire_date() {
        return this.expire_date;
    }

    public int getIs_trial() {
        return this.is_trial;
    }

    public String getTrial_days() {
        return this.trial_days;
    }

    public String getPrice() {
        return this.price;
    }

    public String getLock() {
        return this.lock;
    }

    /**
     * The only setter on the outer class, so lock is the one top-level value the app changes after
     * parsing.
     */
    public void setLock(String lock) {
        this.lock = lock;
    }

    public List<LanguageModel> getLanguages() {
        return this.languages;
    }

    public List<UrlModel> getUrls() {
        return this.urls;
    }

    /**
     * One named playlist address from the urls array. expired_date and is_loaded have no
     * SerializedName: Gson fills them only from JSON keys with those exact names, and otherwise
     * they start at 0 and false until their setters run.
     */
    public static class UrlModel {

        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        private long expired_date;
        private boolean is_loaded;

        public String getName() {
            return this.name;
        }

        public String getUrl() {
            return this.url;
        }

        public long getExpired_date() {
            return this.expired_date;
        }

        public void setExpired_date(long expired_date) {
            this.expired_date = expired_date;
        }

        public boolean isIs_loaded() {
            return this.is_loaded;
        }

        public void setIs_loaded(boolean is_loaded) {
            this.is_loaded = is_loaded;
        }
    }
}
