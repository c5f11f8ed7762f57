/*
 * Builds a full-screen dialog that lists the categories of one type, chosen by categoryType (0
 * live, 1 movies, 2 series), each with a check state, and stores the hidden-id list when OK is
 * pressed. onCreateView reads the stored category list and hidden ids from SharedPreferenceHelper,
 * skips the first stored category, and gives parallel name and check arrays to
 * HideCategoryRecyclerAdapter. The adapter callback edits hiddenIds as rows are toggled and
 * records the focused row. The dialog key listener uses that row to move focus from the last row
 * to OK. newInstance must set the type before the view is created, and Cancel only dismisses the
 * dialog.
 */
package tv.usa.megatv.dialogFragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.usa.megatv.R;
import tv.usa.megatv.adapter.HideCategoryRecyclerAdapter;
import tv.usa.megatv.apps.Constants;
import tv.usa.megatv.apps.LiveVerticalGridView;
import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.AppInfoModel;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.models.WordModel;

/**
 * Lets the user choose which categories of one type stay visible. A checked row means visible, and
 * `hiddenIds` holds the ids of the hidden categories.
 */
public class HideCategoryDlgFragment extends DialogFragment {
    TextView txt_name;
    LiveVerticalGridView category_list;
    Button btn_ok, btn_cancel;

    HideCategoryRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    /**
     * Selects both the loading branch and the saving branch. A value outside 0 to 2 matches no
     * case in either switch.
     */
    int categoryType = 0;
    /**
     * category_names and category_ids are parallel to checkedItems and indexed by adapter
     * position. Row i holds stored category i + 1.
     */
    String [] category_names, category_ids;
    boolean[] checkedItems;
    WordModel wordModel = new WordModel();
    List<String> hiddenIds = new ArrayList<>();

    public HideCategoryDlgFragment() {
        // Required empty public constructor
    }

    /**
     * Writes categoryType straight onto the new instance. This must happen before the dialog is
     * shown, because onCreateView reads the field while building the rows.
     */
    public static HideCategoryDlgFragment newInstance(int categoryType){
        HideCategoryDlgFragment fragment = new HideCategoryDlgFragment();
        fragment.categoryType = categoryType;
        return  fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_category, container);
        txt_name = view.findViewById(R.id.txt_name);
        category_list = view.findViewById(R.id.category_list);

        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // Takes the label text from the language at the stored language position. The title and
        // rows are localized from that WordModel.
        wordModel = appInfoModel.getLanguages().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();
        switch (categoryType){
            case 0:
                txt_name.setText("" + wordModel.getLock_channel_category());
                hiddenIds = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
                // The arrays are one shorter than the stored list because index 0 is skipped. For
                // example, 5 stored categories give 4 rows, and rows 0 to 3 map to stored entries
                // 1 to 4.
                category_names = new String[sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 1];
                category_ids = new String[sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 1];
                checkedItems = new boolean[category_names.length];
                for (int i = 0; i < sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 1; i ++) {
                    CategoryModel categoryModel = sharedPreferenceHelper.getSharedLiveCategoryModels().get(i + 1);
                    category_names[i] = categoryModel.getName();
                    category_ids[i] = categoryModel.getId();
                    // A row starts checked (visible) when its id is absent from hiddenIds. With
                    // hiddenIds ["7"], category 7 starts unchecked.
                    checkedItems[i] = !hiddenIds.contains(categoryModel.getId());
                }
                break;
            case 1:
                txt_name.setText("" + wordModel.getHide_movie_category());
                hiddenIds = sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory();
                // Same steps as the live branch, using the VOD category list and the VOD hidden
                // ids.
                category_names = new String[sharedPreferenceHelper.getSharedVodCategoryModels().size() - 1];
                category_ids = new String[sharedPreferenceHelper.getSharedVodCategoryModels().size() - 1];
                checkedItems = new boolean[category_names.length];
                for (int i = 0; i < sharedPreferenceHelper.getSharedVodCategoryModels().size() - 1; i ++) {
                    CategoryModel categoryModel = sharedPreferenceHelper.getSharedVodCategoryModels().get(i + 1);
                    category_names[i] = categoryModel.getName();
                    category_ids[i] = categoryModel.getId();
                    checkedItems[i] = !hiddenIds.contains(categoryModel.getId());
                }
                break;
            case 2:
                txt_name.setText("" + wordModel.getHide_series_category());
                hiddenIds = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
                // Same steps again for series categories, with the same one-entry offset.
                category_names = new String[sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 1];
                category_ids = new String[sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 1];
                checkedItems = new boolean[category_names.length];
                for (int i = 0; i < sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 1; i ++) {
                    CategoryModel categoryModel = sharedPreferenceHelper.getSharedSeriesCategoryModels().get(i + 1);
                    category_names[i] = categoryModel.getName();
                    category_ids[i] = categoryModel.getId();
                    checkedItems[i] = !hiddenIds.contains(categoryModel.getId());
                }
                break;
        }

        // The callback serves two events. When valueSet is true a row was toggled: checking
        // removes every copy of that id through removeAll, and unchecking adds the id only if it
        // is absent, so the list never gains duplicates. When valueSet is false, only the focused
        // row is recorded.
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (position, checked, valueSet) -> {
            if (valueSet) {
                if (checked) {
                    if (hiddenIds.contains(category_ids[position])) {
                        hiddenIds.removeAll(Collections.singletonList(category_ids[position]));
                    }
                } else {
                    if (!hiddenIds.contains(category_ids[position]))
                        hiddenIds.add(category_ids[position]);
                }
            } else {
                focused_position = position;
            }
            return null;
        });
        category_list.setAdapter(adapter);
        // Starts on the first row in a single column and keeps focus on the same row after
        // relayouts.
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the previously selected view,
        // which a plain local variable captured by the listener would not allow. Clearing the old
        // view before marking the new one keeps exactly one row drawn as selected.
        View[] previous_selected_view = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previous_selected_view[0] == null) {
                } else {
                    previous_selected_view[0].setSelected(false);
                }
                if (child != null) {
                    previous_selected_view[0] = child.itemView;
                    previous_selected_view[0].setSelected(true);
                }
            }
        });

        // Hands hiddenIds to the Constants filter for this type, then persists the list under the
        // matching key, and only then dismisses the dialog.
        btn_ok.setOnClickListener(v -> {
            switch (categoryType){
                case 0: //Live streams categories
                    Constants.getLiveFilter(hiddenIds);
                    sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(hiddenIds);
                    break;
                case 1: //Vod categories
                    Constants.getVodFilter(hiddenIds);
                    sharedPreferenceHelper.setSharedPreferenceInvisibleVodCategory(hiddenIds);
                    break;
                case 2: // Series categories
                    Constants.getSeriesFilter(hiddenIds);
                    sharedPreferenceHelper.setSharedPreferenceInvisibleSeriesCategory(hiddenIds);
                    break;
            }
            dismiss();
        });

        btn_cancel.setOnClickListener(v -> {
            dismiss();
        });

        // Gives the list initial focus so D-pad navigation starts on the rows.
        category_list.requestFocus();
        // On a DPAD_DOWN press while the last row is focused, focus moves to OK and the key is
        // consumed. For example, with 4 rows and focused_position 3, OK gains focus. Every other
        // key returns false and is handled normally.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction()== KeyEvent.ACTION_DOWN)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    if (focused_position == checkedItems.length - 1) {
                        btn_ok.requestFocus();
                        return true;
                    }
                }
            }
            return false;
        });
        return view;
    }

    /**
     * Updated only by the adapter callback when valueSet is false, and starts at 0. With no rows
     * the last index is -1, so the DPAD_DOWN jump never fires.
     */
    int focused_position = 0;
}
