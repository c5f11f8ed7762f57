/*
 * Shows movie categories in one grid and the movies of the chosen category in another, with a
 * search box that narrows the movie list. Categories come from the shared filtered list
 * XtreamPlayerAPP.vod_categories_filter. Every movie list comes from
 * GetRealmModels.getMovieModels, called with the current category id, the hidden-category ids and
 * a search key. category_pos and movie_pos are shared by the category callback, the search
 * watcher, the movie callback and onResume. The detail screen opened through movieDetailLauncher
 * gets the same positions and key so it can rebuild the same list. dispatchKeyEvent moves D-pad
 * focus between the header controls and the category grid by switching their focusability on and
 * off.
 */
package tv.usa.megatv.activities;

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
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.MovieCategoryRecyclerAdapter;
import tv.usa.megatv.adapter.MovieRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.GetRealmModels;
import tv.usa.megatv.apps.HomeHorizontalGridView;
import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.dialog.PinDlg;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.WordModel;
import tv.usa.megatv.utils.Utils;

public class MovieActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    HomeHorizontalGridView category_list, movie_list;
    MovieCategoryRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel = new WordModel();
    /**
     * Hidden VOD category ids read from preferences; every getMovieModels call here receives them
     * along with the category id.
     */
    private List<String> selectedIds;
    TextClock txt_clock;
    TextView txt_movies, txt_count, txt_num,txt_name;
    TextView txt_back;
    ImageView image_back;
    EditText et_search;
    /**
     * The same list object as XtreamPlayerAPP.vod_categories_filter; index 0 is always labelled
     * with the localized "All" word rather than its own name.
     */
    List<CategoryModel> vod_categories;
    /**
     * category_pos indexes vod_categories and movie_pos indexes movieModels; both are sent to the
     * detail screen, which looks them up again in its own rebuilt lists.
     */
    int category_pos = 0,movie_pos=0;
    MovieRecyclerAdapter movieRecyclerAdapter;
    List<MovieModel> movieModels;
    RelativeLayout ly_search;
    ImageButton btn_search;

    /**
     * 0 selects a 12-hour clock with AM/PM; any other stored value selects a 24-hour pattern.
     */
    int time_format = 0;
    /**
     * Lets onResume skip its refresh on the first resume, which follows onCreate directly.
     */
    boolean is_create=true;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. A RESULT_OK return from the detail screen reloads the current category,
     * which also clears the search box.
     */
    ActivityResultLauncher<Intent> movieDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        setMovieAdapter(category_pos);
                    }
                }
            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper=new SharedPreferenceHelper(this);
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();

        // The saved language position indexes the language list in the stored app info; that
        // language's word set supplies every label set on this screen.
        wordModel=appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        time_format=sharedPreferenceHelper.getSharedPreferenceTimeFormat();

        // Runs before vod_categories_filter is read on the next line; the detail screen repeats
        // the same two steps, so both screens index the same category list.
        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories=XtreamPlayerAPP.vod_categories_filter;
        selectedIds=sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory();

        et_search=findViewById(R.id.et_search);
        category_list=findViewById(R.id.category_list);
        txt_name=findViewById(R.id.txt_name);
        txt_movies=findViewById(R.id.txt_movies);
        txt_count=findViewById(R.id.txt_count);
        txt_num=findViewById(R.id.txt_num);
        movie_list=findViewById(R.id.movie_list);
        image_back=findViewById(R.id.image_back);
        ly_search=findViewById(R.id.ly_search);

        btn_search=findViewById(R.id.btn_search);
        btn_search.setOnFocusChangeListener(this);
        btn_search.setOnClickListener(this);

        txt_back=findViewById(R.id.txt_back);
        txt_back.setText(""+wordModel.getBack());

        txt_movies.setText(""+wordModel.getMovies());

        txt_clock=findViewById(R.id.txt_clock);

        if (time_format == 0)
        {
            txt_clock.setFormat12Hour("hh:mm a");
        }else
        {
            txt_clock.setFormat12Hour("HH:mm");
        }

        txt_back.setOnClickListener(this);
        txt_back.setOnFocusChangeListener(this);
        image_back.setOnFocusChangeListener(this);
        image_back.setOnClickListener(this);

        // Runs when a category is clicked; focus alone does nothing. A locked category asks for
        // the PIN every time it is clicked. A wrong PIN leaves the previous category's movies on
        // screen.
        adapter=new MovieCategoryRecyclerAdapter(MovieActivity.this, vod_categories, (categoriesModel, position, type, is_click) -> {
            if (is_click)
            {
                if (categoriesModel.isIs_lock())
                {
                    PinDlg pinDlg=new PinDlg(this, (dialog, pin_code) -> {
                        String my_pin=sharedPreferenceHelper.getSharedPreferencePinCode();
                        if (pin_code.trim().equals(my_pin.trim()))
                        {

                            dialog.dismiss();
                            setMovieAdapter(position);
                        }else
                        {
                            dialog.dismiss();
                            Toasty.error(this,R.string.pin_incorrect,Toasty.LENGTH_LONG).show();
                        }

                    });
                    pinDlg.show();
                }else
                {
                    setMovieAdapter(position);
                }
            }

            return null;
        });
        category_list.setAdapter(adapter);
        // Start on the first category, matching category_pos 0, and keep focus on the grid across
        // relayouts.
        category_list.setSelectedPosition(0);
        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);
        category_list.requestFocus();

        // A one-element array lets the anonymous listener remember the last selected row. The old
        // row is deselected before the new one is marked, so only one category shows as selected.
        final View[] previous_selected_view = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previous_selected_view[0] != null) {
                    previous_selected_view[0].setSelected(false);
                }
                if (child != null) {
                    previous_selected_view[0] = child.itemView;
                    previous_selected_view[0].setSelected(true);
                }

            }

        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Lowercased key. Each edit re-queries the current category from storage rather
                // than filtering the list already shown.
                String key=s.toString().toLowerCase();


                movieModels=GetRealmModels.getMovieModels(MovieActivity.this,vod_categories.get(category_pos).getId(),selectedIds,key);
                movieRecyclerAdapter.setMovieModels(movieModels);
                txt_count.setText(String.valueOf(movieModels.size()));

            }
        });


        // The first load uses category 0 and an empty key, the same query setMovieAdapter(0) would
        // run.
        movieModels=GetRealmModels.getMovieModels(MovieActivity.this,vod_categories.get(category_pos).getId(),selectedIds,"");

        if (category_pos == 0)
        {
            txt_name.setText(wordModel.getAll());
        }else
        {
            txt_name.setText(vod_categories.get(category_pos).getName());
        }

        txt_count.setText(String.valueOf(movieModels.size()));
        txt_num.setText("1");
        // is_click true means the movie was opened, and false means it only gained focus. The search
        // text is passed so that the detail screen rebuilds this exact list and movie_pos points
        // at the same movie.
        movieRecyclerAdapter=new MovieRecyclerAdapter(MovieActivity.this, movieModels, (model, position, is_click) -> {
            // Recorded on focus as well as on click, so onResume redraws the last movie the user
            // was on.
            movie_pos=position;

            if (is_click)
            {
                Intent intent=new Intent(MovieActivity.this,MovieDetailActivity.class);
                intent.putExtra("category_pos",category_pos);
                intent.putExtra("movie_pos",position);
                intent.putExtra("key",et_search.getText().toString());
                intent.putExtra("is_home",false);
                movieDetailLauncher.launch(intent);
            }else
            {
                // The counter is 1-based: focus on index 4 shows 5, next to the total in
                // txt_count.
                txt_num.setText(String.valueOf(position+1));
            }

            return null;
        });
        movie_list.setAdapter(movieRecyclerAdapter);
        movie_list.setSelectedPosition(0);
        movie_list.setLoop(false);
        movie_list.setPreserveFocusAfterLayout(true);

        // The same single-selection bookkeeping as the category grid, in a separate array, so each
        // grid keeps its own selected row.
        final View[] previous_selected_movie_view = {null};
        movie_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previous_selected_movie_view[0] != null) {
                    previous_selected_movie_view[0].setSelected(false);
                }
                if (child != null) {
                    previous_selected_movie_view[0] = child.itemView;
                    previous_selected_movie_view[0].setSelected(true);
                }
            }

        });

        // The header controls start unfocusable so the D-pad cannot reach them by default;
        // dispatchKeyEvent enables them only when UP is pressed from the category grid.
        btn_search.setFocusable(false);
        txt_back.setFocusable(false);
        txt_movies.setFocusable(false);
        image_back.setFocusable(false);
        category_list.requestFocus();
    }

    /**
     * Switches the movie grid to the category at position and resets the search box, the
     * selection, the count and the "1" counter. category_pos is set before the box is cleared
     * because clearing it can run the TextWatcher, which queries by category_pos. The explicit
     * query that follows then supplies the list that is shown.
     */
    private void setMovieAdapter(int position) {

        category_pos=position;
        et_search.setText("");
        movieModels=GetRealmModels.getMovieModels(MovieActivity.this, vod_categories.get(position).getId(),selectedIds,"");
        movieRecyclerAdapter.setMovieModels(movieModels);
        movie_list.setSelectedPosition(0);

        // Position 0 gets the localized "All" label; other positions show the category's own name.
        if (position == 0)
        {
            txt_name.setText(wordModel.getAll());
        }else
        {
            txt_name.setText(vod_categories.get(position).getName());
        }
        txt_count.setText(String.valueOf(movieModels.size()));
        txt_num.setText("1");
    }

    @Override
    protected void onResume() {
        // Skips the first resume after onCreate. On later resumes, such as returning from another
        // screen, it redraws only the row at movie_pos, and only when the list is non-empty.
        if (is_create)
        {
            is_create=false;
        }else
        {
            if (movieModels.size()>0)
            {
                movieRecyclerAdapter.notifyItemChanged(movie_pos);
            }

        }
        super.onResume();

    }

    /**
     * Acts only on key-down events. UP from the category grid makes the header controls focusable
     * and focuses the back icon. DOWN from any header control makes them unfocusable again and
     * returns to the grid. Both of these branches consume the event, while the BACK, RIGHT and
     * LEFT branches still pass it on to the default dispatch after acting.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                if (category_list.hasFocus())
                {
                    txt_back.setFocusable(true);
                    image_back.setFocusable(true);
                    btn_search.setFocusable(true);
                    image_back.requestFocus();
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (image_back.hasFocus() || txt_back.hasFocus() || et_search.hasFocus() || btn_search.hasFocus())
                {
                    image_back.setFocusable(false);
                    txt_back.setFocusable(false);
                    btn_search.setFocusable(false);
                    category_list.requestFocus();
                    return true;
                }
            } else if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
            {
                // BACK ends the screen with RESULT_OK, the same result the back controls and
                // onBackPressed give.
                setResult(RESULT_OK,new Intent());
                finish();
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                // RIGHT from either back control jumps straight to the search button; LEFT from
                // the search button returns to the back icon.
                if (image_back.hasFocus() || txt_back.hasFocus())
                {
                    btn_search.requestFocus();
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (btn_search.hasFocus())
                {
                    image_back.requestFocus();
                }
            }
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View view) {
        // The search button reveals the search bar, moves focus into the text field and hides
        // itself, so it cannot be pressed twice. The back icon and label both finish with
        // RESULT_OK.
        switch (view.getId())
        {
            case R.id.btn_search:
                ly_search.setVisibility(View.VISIBLE);
                txt_movies.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                btn_search.setVisibility(View.GONE);
                break;
            case R.id.image_back:
            case R.id.txt_back:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Brightens a control when it gains focus and dims it when it loses focus. The back icon
        // and label share one case, so focus on either one lights or dims both together.
        switch (view.getId())
        {
            case R.id.btn_search:
                if (hasFocus)
                {
                    btn_search.setColorFilter(Color.parseColor("#ffffff"));
                }else
                {
                    btn_search.setColorFilter(Color.parseColor("#888888"));

                }

                break;
            case R.id.image_back:
            case R.id.txt_back:
                if (hasFocus)
                {
                    image_back.setColorFilter(Color.parseColor("#ffffff"));
                    txt_back.setTextColor(Color.parseColor("#ffffff"));
                }else
                {
                    image_back.setColorFilter(Color.parseColor("#888888"));
                    txt_back.setTextColor(Color.parseColor("#888888"));
                }
                break;
        }
    }
}
