/*
 * Builds a Retrofit client for a server exposing player_api.php. getAPIService normalizes the base
 * URL, and each interface method sends the credentials as query parameters, with Gson decoding the
 * JSON reply into the named model. The returned Call objects are not started; the caller enqueues
 * them, and callbacks come back through the main-thread handler. Each getAPIService call builds a
 * new Retrofit instance and Gson converter.
 */
package tv.usa.megatv.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.usa.megatv.models.CatchUpEpgResponse;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EPGChannel;
import tv.usa.megatv.models.LoginResponse;
import tv.usa.megatv.models.MovieInfoResponse;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.SeriesModel;

/**
 * Xtream Codes player_api.php calls. Callbacks are delivered on the main thread.
 */
public class RetroClass {

    public interface APIService {

        /**
         * Sends only the credentials with no action parameter and decodes the reply as
         * LoginResponse.
         */
        @GET("player_api.php")
        Call<LoginResponse> authentication(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_vod_categories")
        Call<List<CategoryModel>> get_vod_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_live_categories")
        Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_series_categories")
        Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_live_streams")
        Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_vod_streams")
        Call<List<MovieModel>> get_vod_streams(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_series")
        Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);

        /**
         * The EPG and VOD-info calls add a third identifier query after the credentials.
         */
        @GET("player_api.php?action=get_short_epg")
        Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

        /**
         * Requests action get_simple_data_table but decodes into the same CatchUpEpgResponse as
         * get_short_epg.
         */
        @GET("player_api.php?action=get_simple_data_table")
        Call<CatchUpEpgResponse> get_full_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

        @GET("player_api.php?action=get_vod_info")
        Call<MovieInfoResponse> get_vod_info(@Query("username") String username, @Query("password") String password, @Query("vod_id") String vod_id);
    }

    public static APIService getAPIService(String baseUrl) {
        // Retrofit rejects a base URL whose path does not end in "/", so "host/path" becomes
        // "host/path/" and the relative endpoints resolve under it.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // The callback executor applies only to enqueue(); a synchronous execute() still returns
        // on the calling thread.
        Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(APIService.class);
    }
}
