/*
 * Gson model of the login reply. user_info holds the account status and expiry, and server_info
 * holds the server's current time both as a timestamp number and as text.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the Xtream Codes player_api.php login call.
 */
public class LoginResponse {

    @SerializedName("user_info")
    private UserInfo user_info;
    @SerializedName("server_info")
    private ServerModel server_info;

    public UserInfo getUser_info() {
        return this.user_info;
    }

    public ServerModel getServerModel() {
        return this.server_info;
    }

    public static class UserInfo {

        @SerializedName("status")
        private String status;
        // epoch seconds; a null or missing value stays 0
        @SerializedName("exp_date")
        private long exp_date;

        public String getStatus() {
            return this.status;
        }

        public long getExp_date() {
            return this.exp_date;
        }
    }

    public static class ServerModel {

        /**
         * timestamp_now is a primitive long, so a missing timestamp_now reads as 0 instead of
         * null.
         */
        @SerializedName("timestamp_now")
        private long timestamp_now;
        /**
         * Kept as the raw text the server sends; nothing in this class parses it.
         */
        @SerializedName("time_now")
        private String time_now;

        public long getTimestamp_now() {
            return this.timestamp_now;
        }

        public String getTime_now() {
            return this.time_now;
        }
    }
}
