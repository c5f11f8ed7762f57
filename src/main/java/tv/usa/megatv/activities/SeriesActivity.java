/*
 * Drives a TV browsing screen that goes from series categories to series, then to seasons and
 * episodes, reusing two grids for both levels: category_list shows categories and later seasons,
 * and series_list shows series and later episodes. Choosing a category loads its series from
 * GetRealmModels, and choosing a series loads its seasons from GetRealmModels in M3U mode or from
 * the API on an IO thread. The season list swaps both grid adapters. A hidden btn_search marks
 * season mode, and Back or the back controls restore the saved category and series adapters. The
 * three header texts always show the current list's name, size and 1-based focused position, and
 * choosing an episode opens the player through episodePlayerLauncher.
 */
package tv.usa.megatv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.EpisodeRecyclerAdapter;
import tv.usa.megatv.adapter.SeasonRecyclerAdapter;
import tv.usa.megatv.adapter.SeriesCategoryRecyclerAdapter;
import tv.usa.megatv.adapter.SeriesRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.HomeHorizontalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.EpisodeInfoModel;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.SeasonModel;
import tv.usa.megatv.models.SeriesModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.utils.Utils;

/**
 * The activity is its own click and focus listener for the back image, back text and search
 * button, and it dispatches on the view id.
 */
public class SeriesActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {

    ImageButton btn_search;

    ImageView image_back;

    TextView txt_back, str_series;

    /**
     * Each grid holds one of two adapters at a time, so code that reads the grids must know which
     * mode is active.
     */
    HomeHorizontalGridView series_list, category_list;

    SeriesRecyclerAdapter seriesRecyclerAdapter;

    EpisodeRecyclerAdapter episodeRecyclerAdapter;
    SeasonRecyclerAdapter seasonRecyclerAdapter;

    /**
     * Series for category_pos filtered by the search text; indexes match positions in
     * seriesRecyclerAdapter, and series_pos indexes into it.
     */
    List<SeriesModel> seriesModels;
    /**
     * Episodes of the season on screen, replaced on every season click and read by the launcher
     * callback and onResume.
     */
    List<EpisodeModel> episodeModels;

    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    RelativeLayout ly_search;
    List<CategoryModel> series_categories;

    TextClock txt_clock;
    ProgressBar progressBar;


    TextView txt_series;
    /**
     * Replaced in onCreate by the word set of the stored language.
     */
    WordModel wordModel = new WordModel();

    SeriesCategoryRecyclerAdapter adapter;

    /**
     * Pending API season fetch; it stays null in M3U mode, where seasons load synchronously.
     */
    Disposable seasonSubscription;
    EditText et_search;

    TextView txt_name, txt_count, txt_num;
    /**
     * Index into series_categories, set both when a category gains focus and when one is loaded,
     * so it can point at a focused category that was never clicked.
     */
    int category_pos = 0;

    /**
     * Written on season focus; nothing in this class reads it back.
     */
    int season_pos = 0;
    /**
     * Zero-based index of the last focused or clicked episode, set for both cases by the episode
     * callback.
     */
    int episode_pos = 0;
    String series_name, season_name;
    /**
     * Index in seriesModels of the last clicked series, used to reselect it when leaving season
     * mode.
     */
    int series_pos;
    String series_id;

    List<SeasonModel> currentSeasons;

    /**
     * Stored clock preference: 0 selects a 12-hour clock with AM/PM, any other value a 24-hour
     * pattern.
     */
    int time_format = 0;

    /**
     * Ids read from the invisible series category preference and passed to every series query.
     */
    private List<String> selectedIds;

    /**
     * True only until the first onResume, which has nothing to refresh yet.
     */
    boolean is_create = true;

    /**
     * When the player returns RESULT_OK, the series list for category_pos is reloaded. The series
     * adapter is updated even if series_list is currently showing episodes; the header then goes
     * back to the season on screen, from which the player was opened.
     */
    ActivityResultLauncher<Intent> episodePlayerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                         setSeriesAdapter(category_pos);
                         txt_name.setText(season_name);
                         txt_count.setText(String.valueOf(episodeModels.size()));
                         // episode_pos is zero-based, so a return from episode index 4 shows "5".
                         txt_num.setText(String.valueOf(episode_pos + 1));
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);

        Utils.FullScreenCall(this);


        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();

        // Picks the localized word set at the stored language index in the app info's language
        // list.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        time_format = sharedPreferenceHelper.getSharedPreferenceTimeFormat();
        Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());

        // series_categories index 0 is treated as the all-series entry and is labeled with
        // wordModel.getAll() instead of a category name.
        series_categories = XtreamPlayerAPP.series_categories_filter;
        selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();

        series_list = findViewById(R.id.series_list);
        et_search = findViewById(R.id.et_search);
        ly_search = findViewById(R.id.ly_search);
        str_series = findViewById(R.id.str_series);

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnFocusChangeListener(this);
        btn_search.setOnClickListener(this);

        category_list = findViewById(R.id.category_list);
        txt_name = findViewById(R.id.txt_name);
        txt_count = findViewById(R.id.txt_count);
        txt_num = findViewById(R.id.txt_num);

        progressBar = findViewById(R.id.progress_bar);
        image_back = findViewById(R.id.image_back);
        txt_back = findViewById(R.id.txt_back);
        txt_clock = findViewById(R.id.txt_clock);

        txt_series = findViewById(R.id.txt_series);

        // 0 gives a pattern such as 09:05 PM; otherwise hours 00 to 23 are shown with no AM/PM
        // marker.
        if (time_format == 0){
            txt_clock.setFormat12Hour("hh:mm a");
        }else {
            txt_clock.setFormat12Hour("HH:mm");
        }

        txt_back.setText(wordModel.getBack() + "");
        str_series.setText(wordModel.getSeries() + "");

        txt_back.setOnClickListener(this);
        txt_back.setOnFocusChangeListener(this);
        image_back.setOnFocusChangeListener(this);

        image_back.setOnClickListener(this);

        // The category callback gets is_click true for a press and false for a focus change; a
        // focus only records category_pos, while a press loads that category.
        adapter = new SeriesCategoryRecyclerAdapter(this, series_categories, (model, position, index, is_click) -> {
            if (is_click) {
                // The progress bar is visible only while seasons load, so category presses are
                // ignored until setSeasonAdapter hides it again.
                if (progressBar.getVisibility() == View.GONE) {
                    if (model.isIs_lock()) {
                        PinDlg pinDlg = new PinDlg(SeriesActivity.this, (dialog, pin_code) -> {
                            String pincode = sharedPreferenceHelper.getSharedPreferencePinCode();
                            // Both the entered and stored pins are trimmed before comparing; on a
                            // mismatch the dialog closes, an error toast shows and the series grid
                            // is left as it was.
                            if (pin_code.trim().equals(pincode.trim())) {
                                dialog.dismiss();
                                setSeriesAdapter(position);
                            } else {
                                dialog.dismiss();
                                Toasty.error(this, R.string.pin_incorrect, Toast.LENGTH_LONG).show();
                            }

                        });
                        pinDlg.show();
                    } else {
                        setSeriesAdapter(position);
                    }
                }
            } else {
                category_pos = position;
            }
            return null;
        });
        category_list.setAdapter(adapter);
        // Starts on the first category, matching the category_pos of 0 used for the initial query
        // below.
        category_list.setSelectedPosition(0);

        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);
        category_list.requestFocus();

        // A one-element array lets the anonymous listener replace the remembered view, because
        // captured locals must be effectively final; only the newest selected child keeps its
        // selected state.
        View[] currentView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (currentView[0] != null) {
                    currentView[0].setSelected(false);
                }
                if (child != null) {
                    currentView[0] = child.itemView;
                    currentView[0].setSelected(true);
                }
            }
        });

        // Filters the series grid live as the user types, and also runs whenever the code sets the
        // search text.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();

                // Each change re-queries with the full text for the category at category_pos,
                // which is the last focused category and not always the one whose series are
                // shown.
                seriesModels = GetRealmModels.getSeriesModels(SeriesActivity.this, series_categories.get(category_pos), selectedIds, text);
                // The watcher is attached before seriesRecyclerAdapter is created below, so no
                // text change may happen before that point.
                seriesRecyclerAdapter.setSeriesModels(seriesModels);
                txt_count.setText(String.valueOf(seriesModels.size()));

            }
        });

        // The first load uses category index 0 and an empty filter.
        seriesModels = GetRealmModels.getSeriesModels(SeriesActivity.this, series_categories.get(category_pos), selectedIds, "");

        if (category_pos == 0)
            txt_name.setText(wordModel.getAll());
        else
            txt_name.setText(series_categories.get(category_pos).getName());
        txt_count.setText(String.valueOf(seriesModels.size()));
        txt_num.setText("1");

        // The series callback gets is_click true for a press, which opens that series' seasons,
        // and false for a focus change, which only updates the 1-based counter.
        seriesRecyclerAdapter = new SeriesRecyclerAdapter(this, seriesModels, (model, position, is_click) -> {

            if (is_click) {
                series_pos = position;

                getSeasonModels(series_pos);
            } else {
                // position is zero-based, so focusing the third series shows "3" from position 2.
                txt_num.setText(String.valueOf(position + 1));
            }

            return null;
        });
        series_list.setAdapter(seriesRecyclerAdapter);
        // Selection starts at the first series to match the "1" set in txt_num above.
        series_list.setSelectedPosition(0);

        series_list.setLoop(false);
        series_list.setPreserveFocusAfterLayout(true);

        final View[] currentSeriesView = {null};
        series_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (currentSeriesView[0] != null) {
                    currentSeriesView[0].setSelected(false);
                }
                if (child != null) {
                    currentSeriesView[0] = child.itemView;
                    currentSeriesView[0].setSelected(true);
                }
            }
        });

        // The header controls start unfocusable so D-pad moves stay inside the grids;
        // dispatchKeyEvent makes them focusable only on an UP press from the category grid.
        btn_search.setFocusable(false);
        txt_back.setFocusable(false);
        image_back.setFocusable(false);
        category_list.requestFocus();


    }

    /**
     * Reloads the series grid for the category at the given index with the filter cleared, resets
     * the selection to the first series and redraws the header; it is used by category presses and
     * by the player result.
     */
    private void setSeriesAdapter(int position) {

        category_pos = position;

        // Setting the text fires the search watcher, which already sees the new category_pos
        // because that is assigned first.
        et_search.setText("");

        seriesModels = GetRealmModels.getSeriesModels(SeriesActivity.this, series_categories.get(position), selectedIds, "");
        seriesRecyclerAdapter.setSeriesModels(seriesModels);
        // Selection returns to the first series, matching the "1" written to txt_num.
        series_list.setSelectedPosition(0);

        if (position == 0)
            txt_name.setText(wordModel.getAll());
        else
            txt_name.setText(series_categories.get(position).getName());
        txt_count.setText(String.valueOf(seriesModels.size()));
        txt_num.setText("1");

    }

    /**
     * Enters season mode for the series at the given index in seriesModels: it saves the series id
     * and name, swaps the search controls for the series title and shows the progress bar until
     * setSeasonAdapter runs.
     */
    private void getSeasonModels(int position) {

        SeriesModel seriesModel = seriesModels.get(position);


        series_id = seriesModel.getSeries_id();
        series_name = seriesModel.getName();


        ly_search.setVisibility(View.GONE);
        str_series.setVisibility(View.GONE);
        // A hidden btn_search is the season-mode flag that dispatchKeyEvent and onClick check for
        // back handling.
        btn_search.setVisibility(View.GONE);

        txt_series.setVisibility(View.VISIBLE);
        txt_series.setText(series_name);

        // Hidden again at the end of setSeasonAdapter whether or not seasons were found, which
        // also re-enables category presses.
        progressBar.setVisibility(View.VISIBLE);

        if (sharedPreferenceHelper.getSharedPreferenceISM3U()){
            // M3U mode reads seasons locally and fills the grids at once, without the progress
            // wait.
            currentSeasons = GetRealmModels.getSeasonBySeries(this, seriesModel);
            setSeasonAdapter(currentSeasons);
        }else {
            // Kept so that onStop, onDestroy and going back can cancel a pending delivery to
            // setSeasonAdapter.
            seasonSubscription = Observable.fromCallable(this::startGetSeries)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setSeasonAdapter);
        }


    }

    /**
     * Runs on the IO scheduler and builds the season list for series_id from the series info
     * response. The response's "seasons" array gives the season details, and its "episodes" value
     * is read as an object keyed by season number or, failing that, as an array of arrays. Any
     * thrown exception returns an empty list, which setSeasonAdapter reports with an error toast.
     */
    private List<SeasonModel> startGetSeries() {

        try {

            // The request uses the stored username and password with the series_id saved by
            // getSeasonModels.
            String response = XtreamPlayerAPP.instance.getApiClient().getSeriesInfo(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), series_id);
            JSONObject jsonObject = new JSONObject(response);

            Gson gson = new Gson();

            List<SeasonModel> seasonModels;

            try {

                JSONArray seasonArray = jsonObject.getJSONArray("seasons");
                // Reset only after "seasons" was found; if it is missing, the catch below returns
                // a fresh empty list and currentSeasons keeps its old value.
                currentSeasons = new ArrayList<>();

                // seasonModels is only a lookup source; the returned list is built from the
                // episode groups, so a season with no entry under "episodes" does not appear.
                seasonModels = new ArrayList<>(gson.fromJson(seasonArray.toString(), new TypeToken<List<SeasonModel>>(){}.getType()));

                try {
                    // episodes keyed by season number
                    JSONObject episodesBySeason = jsonObject.getJSONObject("episodes");

                    Iterator<String> keyIterator = episodesBySeason.keys();

                    while (keyIterator.hasNext()) {

                        String key = keyIterator.next();

                        // Each key is matched to a parsed season by number; an unknown key gets a
                        // new SeasonModel built from the key.
                        SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), key);

                        try {
                            JSONArray episodeArray = episodesBySeason.getJSONArray(key);
                            List<EpisodeModel> episodeModels = new ArrayList<>();
                            for (int i = 0; i < episodeArray.length(); i++){
                                // Each episode is parsed on its own, so an entry that is not an
                                // object or lacks an "info" object is skipped and the rest of the
                                // season is kept.
                                try {
                                    JSONObject episodeObject = episodeArray.getJSONObject(i);

                                    EpisodeModel episodeModel = gson.fromJson(episodeObject.toString(), EpisodeModel.class);
                                    EpisodeInfoModel episodeInfoModel = gson.fromJson(episodeObject.getJSONObject("info").toString(),EpisodeInfoModel.class);

                                    episodeModel.setEpisodeInfoModel(episodeInfoModel);
                                    episodeModels.add(episodeModel);

                                }catch (JSONException e){
                                }

                            }

                            // The total is the count of parsed episodes, not the length of the
                            // JSON array.
                            seasonModel.setEpisodeModels(episodeModels);
                            seasonModel.setTotal(episodeModels.size());

                        }catch (JSONException e){
                        }

                        // The season is added even when its value was not an array; in that case
                        // its episodes and total are left unset.
                        currentSeasons.add(seasonModel);
                    }

                } catch (JSONException e) {
                    // Reached when "episodes" is not an object, and also when the value of one
                    // season key is not an array.
                    e.printStackTrace();
                    // episodes given as an array of arrays, indexed by position
                    try {
                        JSONArray seasonArrays = jsonObject.getJSONArray("episodes");
                        for (int seasonIndex = 0; seasonIndex < seasonArrays.length(); seasonIndex++){

                            // The array position becomes the season key, so index 1 matches
                            // season_number 1 and index 0 matches season_number 0 when such a
                            // season exists.
                            SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), seasonIndex + "");

                            try {
                                JSONArray episodeArray = seasonArrays.getJSONArray(seasonIndex);
                                List<EpisodeModel> episodeModels = new ArrayList<>();
                                for (int i = 0; i < episodeArray.length(); i++){
                                    try {
                                        JSONObject episodeObject = episodeArray.getJSONObject(i);
                                        EpisodeModel episodeModel = gson.fromJson(episodeObject.toString(), EpisodeModel.class);
                                        EpisodeInfoModel episodeInfoModel = gson.fromJson(episodeObject.getJSONObject("info").toString(),EpisodeInfoModel.class);
                                        episodeModel.setEpisodeInfoModel(episodeInfoModel);
                                        episodeModels.add(episodeModel);

                                    }catch (JSONException e1){
                                    }

                                }

                                seasonModel.setEpisodeModels(episodeModels);
                                seasonModel.setTotal(episodeModels.size());


                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            currentSeasons.add(seasonModel);
                        }
                    } catch (JSONException ignored) {

                    }
                }

                // The order of seasons follows the order of the "episodes" keys or array, not the
                // "seasons" array.
                return currentSeasons;

            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * Returns the first season whose number, as a string, equals key (key "2" matches season
     * number 2); with no match it returns a new SeasonModel created from the key, so it never
     * returns null.
     */
    private SeasonModel getSeasonByKey(List<SeasonModel> seasonModels, String key) {
        for (SeasonModel seasonModel : seasonModels) {
            if (key.equals(String.valueOf(seasonModel.getSeason_number()))) {
                return seasonModel;
            }
        }
        return new SeasonModel(key);
    }

    /**
     * Receives seasons on the main thread from either load path. A null or empty list shows an
     * error toast and leaves the screen in season mode with empty grids. Otherwise it puts the
     * seasons in category_list and the first season's episodes in series_list. The progress bar is
     * hidden in both cases.
     */
    public void setSeasonAdapter(List<SeasonModel> seasonModels) {

        if (seasonModels == null || seasonModels.size() == 0) {
            Toasty.error(this, getString(R.string.no_infomation), Toast.LENGTH_SHORT).show();
        } else {
            // A focus change stores the season index. A click reloads the episode grid for that
            // season and keeps its name, which the episode click passes for M3U.
            seasonRecyclerAdapter = new SeasonRecyclerAdapter(this, seasonModels, series_name,(model, position, index, is_click) -> {
                // is_click is true for a press; a focus change only records season_pos.
                if (is_click) {
                    season_name = model.getName();

                    // M3U episodes are queried by series name and season name; API episodes come
                    // from the parsed season.
                    if (sharedPreferenceHelper.getSharedPreferenceISM3U()){
                        episodeModels = GetRealmModels.getEpisodesBySeason(SeriesActivity.this, series_name, model.getName());
                    }else {
                        episodeModels = model.getEpisodeModels();
                    }

                    txt_count.setText(String.valueOf(episodeModels.size()));
                    txt_num.setText("1");
                    txt_name.setText(model.getName());

                    // episodeRecyclerAdapter exists here because it is created later in this same
                    // call, before any season press can arrive.
                    episodeRecyclerAdapter.setEpisodeModels(episodeModels, series_name, season_name);

                } else {
                    season_pos = position;
                }
                return null;
            });
            // The category adapter stays in the adapter field, so leaving season mode can put it
            // back.
            category_list.setAdapter(seasonRecyclerAdapter);

            if (sharedPreferenceHelper.getSharedPreferenceISM3U()){
                // The first season is shown right away, and its name is kept in season_name for
                // the episode adapter and the player.
                episodeModels = GetRealmModels.getEpisodesBySeason(SeriesActivity.this, series_name, seasonModels.get(0).getName());
            }else {
                episodeModels = seasonModels.get(0).getEpisodeModels();
            }

            season_name = seasonModels.get(0).getName();

            txt_name.setText(seasonModels.get(0).getName());
            txt_count.setText(String.valueOf(episodeModels.size()));
            txt_num.setText("1");

            // The episode callback records episode_pos on both focus and press, so onResume and
            // the player result header use the last episode touched.
            episodeRecyclerAdapter = new EpisodeRecyclerAdapter(this, episodeModels, series_name, season_name, "", (model, position, is_click) -> {
                episode_pos = position;

                if (is_click) {

                    Intent intent = new Intent(this, SeriesPlayActivity.class);

                    // In M3U mode the player gets names to query with; otherwise the current
                    // episode list is stored in preferences for the player to read.
                    if (sharedPreferenceHelper.getSharedPreferenceISM3U()){
                        intent.putExtra("series_name", series_name);
                        intent.putExtra("season_name", season_name);
                    }else {
                        sharedPreferenceHelper.setSharedPreferenceCurrentEpisodes(episodeModels);
                    }

                    // The series position, the search text and the category position are passed so
                    // the player gets the full browsing context.
                    intent.putExtra("series_pos", series_pos);
                    intent.putExtra("key", et_search.getText().toString());
                    intent.putExtra("category_pos", category_pos);
                    // position is the zero-based index into episodeModels.
                    intent.putExtra("episode_pos", position);

                    episodePlayerLauncher.launch(intent);

                } else {
                    txt_num.setText(String.valueOf(position + 1));
                }
                return null;
            });
            // seriesRecyclerAdapter is kept in its field, which is how back handling restores the
            // series grid.
            series_list.setAdapter(episodeRecyclerAdapter);


            // The back controls are made unfocusable again so focus stays on the season grid.
            txt_back.setFocusable(false);
            image_back.setFocusable(false);
            category_list.requestFocus();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Disposing keeps a fetch that finishes after the screen stops from calling
        // setSeasonAdapter.
        super.onStop();
        if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
            seasonSubscription.dispose();
        }
    }

    @Override
    protected void onResume() {
        // Skips the resume that follows onCreate; later resumes, such as coming back from the
        // player, redraw the item at episode_pos when an episode list is loaded.
        if (is_create){
            is_create = false;
        }else {
            if (episodeModels != null && episodeModels.size() > 0)
                episodeRecyclerAdapter.notifyItemChanged(episode_pos);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The same disposal as onStop, for when the activity is destroyed without a later onStop.
        super.onDestroy();
        if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
            seasonSubscription.dispose();
        }
    }

    //************************* Key Dispatch Event Listener ******************************************
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled; a handled press returns true, and any other press goes
        // to the default dispatch at the end. UP and DOWN move focus between the grids and the
        // header controls, making the header controls focusable only while focus is on them. LEFT
        // and RIGHT move between the back image and the search button.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                // With the search box open, UP from the categories goes into the search field.
                if (category_list.hasFocus() && ly_search.getVisibility() == View.VISIBLE) {
                    et_search.setFocusable(true);
                    et_search.requestFocus();
                    txt_back.setFocusable(true);
                    image_back.setFocusable(true);

                    return true;
                } else if (category_list.hasFocus() && ly_search.getVisibility() == View.GONE) {
                    txt_back.setFocusable(true);
                    image_back.setFocusable(true);
                    btn_search.setFocusable(true);
                    image_back.requestFocus();

                    return true;
                } 
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // Restores the category and series view and reselects the previously clicked
                // series, dropping a season fetch still pending. The key is consumed, so the
                // activity stays open.
                if (btn_search.getVisibility() == View.GONE) {
                    if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
                        seasonSubscription.dispose();
                    }
                    progressBar.setVisibility(View.GONE);
                    btn_search.setVisibility(View.VISIBLE);
                    txt_series.setVisibility(View.GONE);

                    category_list.setAdapter(adapter);
                    category_list.smoothScrollToPosition(category_pos);
                    category_list.setSelectedPosition(category_pos);
                    // The category adapter is given both the category and the series position.
                    adapter.setSeriesPosition(category_pos, series_pos);

                    series_list.setAdapter(seriesRecyclerAdapter);

                    txt_count.setText(String.valueOf(seriesModels.size()));
                    // series_pos is zero-based, so series 3 shows as "4".
                    txt_num.setText(String.valueOf(series_pos + 1));
                    if (category_pos == 0)
                        txt_name.setText(wordModel.getAll());
                    else
                        txt_name.setText(series_categories.get(category_pos).getName());

                    series_list.smoothScrollToPosition(series_pos);
                    series_list.setSelectedPosition(series_pos);

                    series_list.requestFocus();

                    image_back.setFocusable(false);
                    txt_back.setFocusable(false);
                    btn_search.setFocusable(false);

                    ly_search.setVisibility(View.GONE);
                    str_series.setVisibility(View.GONE);

                    return true;
                } else {
                    // Outside season mode, Back reports RESULT_OK and closes the screen, then
                    // still falls through to the default dispatch below.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                // DOWN from any header control hands focus back to the category grid and locks the
                // header controls again.
                if (image_back.hasFocus() || txt_back.hasFocus() || et_search.hasFocus() || btn_search.hasFocus()) {
                    image_back.setFocusable(false);
                    txt_back.setFocusable(false);
                    btn_search.setFocusable(false);
                    category_list.requestFocus();

                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // RIGHT reaches the search button only when it is visible, that is, outside season
                // mode with the search box closed.
                if ((image_back.hasFocus() || txt_back.hasFocus()) && btn_search.getVisibility() == View.VISIBLE) {
                    btn_search.requestFocus();
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

                if (btn_search.hasFocus()) {
                    image_back.requestFocus();
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }
    //************************* End of Key Event Default Listener *******************************

    @Override
    public void onClick(View view) {
        // The search button opens the search box and hides itself, which puts the screen in the
        // same hidden-button state that back handling checks. The back controls either leave
        // season mode or, outside it, close the screen with RESULT_OK.
        switch (view.getId()) {
            case R.id.btn_search:

                ly_search.setVisibility(View.VISIBLE);
                str_series.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                btn_search.setVisibility(View.GONE);

                break;
            case R.id.image_back:
            case R.id.txt_back:

                // These restore steps repeat the Back key branch of dispatchKeyEvent; both must
                // change together to keep the two exits the same.
                if (btn_search.getVisibility() == View.GONE) {
                    if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
                        seasonSubscription.dispose();
                    }
                    progressBar.setVisibility(View.GONE);
                    btn_search.setVisibility(View.VISIBLE);
                    ly_search.setVisibility(View.GONE);
                    str_series.setVisibility(View.GONE);
                    txt_series.setVisibility(View.GONE);

                    category_list.setAdapter(adapter);
                    category_list.smoothScrollToPosition(category_pos);
                    category_list.setSelectedPosition(category_pos);
                    adapter.setSeriesPosition(category_pos, series_pos);

                    series_list.setAdapter(seriesRecyclerAdapter);

                    txt_count.setText(String.valueOf(seriesModels.size()));
                    txt_num.setText(String.valueOf(series_pos + 1));
                    if (category_pos == 0)
                        txt_name.setText(wordModel.getAll());
                    else
                        txt_name.setText(series_categories.get(category_pos).getName());


                    series_list.smoothScrollToPosition(series_pos);
                    series_list.setSelectedPosition(series_pos);

                    series_list.requestFocus();

                    image_back.setFocusable(false);
                    txt_back.setFocusable(false);

                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Always returns RESULT_OK to the caller and closes the screen, whatever grid state is
        // shown.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focused controls turn white and unfocused ones grey; the back image and back text share
        // one case, so both light up together.
        switch (view.getId()) {

            case R.id.btn_search:

                if (hasFocus) {
                    btn_search.setColorFilter(Color.parseColor("#ffffff"));
                } else {
                    btn_search.setColorFilter(Color.parseColor("#888888"));
                }

                break;
            case R.id.image_back:
            case R.id.txt_back:

                if (hasFocus) {
                    image_back.setColorFilter(Color.parseColor("#ffffff"));
                    txt_back.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    image_back.setColorFilter(Color.parseColor("#888888"));
                    txt_back.setTextColor(Color.parseColor("#888888"));
                }

                break;
        }
    }
}
