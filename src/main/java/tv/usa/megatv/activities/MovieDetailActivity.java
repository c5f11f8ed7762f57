/*
 * Shows the details of one movie picked on the movie screen or the home screen, and starts
 * playback or the trailer. It reads category_pos, movie_pos, key and is_home from the intent and
 * rebuilds the caller's list: the first 40 recently added movies, or the category's movies
 * filtered by hidden ids and the search key. It then takes the movie at movie_pos. Name and rating
 * appear at once; get_vod_info is then requested by stream id, and setMovieInfo fills description,
 * genre, duration, the trailer button and the backdrop. The play button passes the same four
 * extras on to the player screen.
 */
package tv.usa.megatv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.usa.megatv.R;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.MovieInfo;
import tv.usa.megatv.models.MovieInfoResponse;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.remote.RetroClass;
import tv.usa.megatv.utils.Utils;

public class MovieDetailActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    ImageButton btn_play,btn_trailer;
    int category_pos,movie_pos;
    List<MovieModel>vod_models;
    List<CategoryModel>vod_categories;
    /**
     * Info from the last reply, or null after an empty reply, a failure or an exception; the
     * trailer button checks it before opening a URL.
     */
    MovieInfo movieInfo;
    String key="";
    ImageView image_bg;
    TextView txt_name,txt_genre,txt_description, txt_duration;

    RatingBar rating_bar;

    /**
     * True when opened from the home screen, which switches the source list to recently added
     * movies.
     */
    boolean is_home=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);
        Utils.FullScreenCall(this);

        sharedPreferenceHelper=new SharedPreferenceHelper(MovieDetailActivity.this);
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();

        // Views are bound before getMovieInfo runs, because it and setMovieInfo write to them.
        initView();

        // movie_pos is only meaningful against the list rebuilt below, so these extras must match
        // what the caller used to build its own list.
        category_pos=getIntent().getIntExtra("category_pos",0);
        movie_pos=getIntent().getIntExtra("movie_pos",0);
        key=getIntent().getStringExtra("key");
        is_home=getIntent().getBooleanExtra("is_home",false);

        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories=XtreamPlayerAPP.vod_categories_filter;

        if (is_home)
        {
            vod_models=GetRealmModels.getRecentlyAddedMovies( MovieDetailActivity.this);
            // The home list is capped at its first 40 entries; for example, 55 recent movies
            // become indexes 0 to 39.
            if (vod_models.size()>40)
            {
                vod_models=vod_models.subList(0,40);
            }

        }else
        {
            List<String> selectedStringIds=sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory();
            vod_models=GetRealmModels.getMovieModels(MovieDetailActivity.this,vod_categories.get(category_pos).getId(),selectedStringIds,key);
        }

        getMovieInfo(movie_pos);

    }

    /**
     * Shows the local name and rating for the movie at position, then fetches extra info
     * asynchronously; every outcome ends in a setMovieInfo call.
     */
    private void getMovieInfo(int position) {

        String stream_id=vod_models.get(position).getStream_id();

        txt_name.setText(vod_models.get(position).getName());
        if (vod_models.get(position).getRating().isEmpty())
        {
            rating_bar.setRating(0);
        }else
        {
            // The stored rating is halved for the bar: a rating string "7.4" shows as 3.7. An
            // empty string shows 0.
            rating_bar.setRating(Float.parseFloat(vod_models.get(position).getRating())/2);
        }

        // Exceptions thrown while building or queuing the request are handled the same way as a
        // failed call.
        try {
            RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                    .get_vod_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), stream_id)
                    .enqueue(new Callback<MovieInfoResponse>() {
                        @Override
                        public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                            // A reply that comes after the screen is gone is dropped, as the image
                            // loader refuses a destroyed activity.
                            if (isDestroyed())
                                return;
                            // A reply without a body or without info is treated like a failure:
                            // the fields are cleared and movieInfo is set to null.
                            if (response.body()!=null && response.body().getInfo()!=null)
                            {
                                setMovieInfo(response.body().getInfo());
                                movieInfo=response.body().getInfo();
                            }else
                            {
                                movieInfo=null;
                                setMovieInfo(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<MovieInfoResponse> call, Throwable t) {
                            movieInfo=null;
                            setMovieInfo(null);
                        }
                    });
        }catch (Exception e)
        {
            movieInfo=null;
            setMovieInfo(null);
        }


    }

    /**
     * With null info, the text fields are cleared and the trailer button is hidden. With info, the
     * trailer button is only ever made visible, never hidden here. The backdrop loads the first
     * path, using the default background as placeholder and on error.
     */
    private void setMovieInfo(MovieInfo info) {
        if (info==null)
        {
            txt_description.setText("");
            txt_genre.setText("");
            txt_duration.setText("");
            btn_trailer.setVisibility(View.GONE);
        }else
        {
            txt_description.setText(info.getDescription());
            txt_genre.setText(info.getGenre());
            txt_duration.setText(info.getDuration());

            if (info.getYoutube_trailer()!=null && !info.getYoutube_trailer().isEmpty())
            {
                btn_trailer.setVisibility(View.VISIBLE);
            }

            if (info.getBackdrop_path()!=null && info.getBackdrop_path().size()>0)
            {
                Glide.with(this)
                        .load(info.getBackdrop_path().get(0))
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            }
        }
    }

    private void initView() {
        image_bg=findViewById(R.id.image_bg);
        txt_name=findViewById(R.id.txt_name);
        txt_genre=findViewById(R.id.txt_genre);
        txt_duration=findViewById(R.id.txt_duration);
        txt_description=findViewById(R.id.txt_description);
        rating_bar=findViewById(R.id.rating_bar);

        btn_play=findViewById(R.id.btn_play);
        btn_trailer=findViewById(R.id.btn_trailer);

        btn_play.setOnClickListener(this);
        btn_trailer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Play forwards the same positions, key and home flag, so the player screen can rebuild
        // the same list. Trailer opens the YouTube URL only when info was fetched and the URL is
        // non-empty; otherwise it shows an error toast.
        switch (view.getId())
        {
            case R.id.btn_play:
                Intent intent=new Intent(MovieDetailActivity.this,MoviePlayerActivity.class);
                intent.putExtra("category_pos",category_pos);
                intent.putExtra("movie_pos",movie_pos);
                intent.putExtra("key",key);
                intent.putExtra("is_home",is_home);
                startActivity(intent);
                break;
            case R.id.btn_trailer:
                if (movieInfo!=null)
                {
                    String url=movieInfo.getYoutube_trailer();
                    if (url==null || url.isEmpty())
                    {
                        Toasty.error(MovieDetailActivity.this,"This movie does not have trailer",Toasty.LENGTH_LONG).show();
                    }else
                    {
                        Utils.watchYoutubeVideo(MovieDetailActivity.this,url);
                    }
                }else
                {
                    Toasty.error(MovieDetailActivity.this,"This movie does not have trailer",Toasty.LENGTH_LONG).show();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK makes the movie screen's launcher reload its current category.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
