/*
 * Holds shared request codes, media type codes, the labels and ids of the built-in categories, and
 * a date pattern. Its three filter methods rebuild the category lists stored on XtreamPlayerAPP
 * from the categories saved in SharedPreferenceHelper. Each method then sets is_lock on every
 * saved category whose id matches an entry of the given filter list.
 */
package tv.usa.megatv.apps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.usa.megatv.helper.SharedPreferenceHelper;
import tv.usa.megatv.models.CategoryModel;
import tv.usa.megatv.utils.EnigmaUtils;

public class Constants {

    public static final int create_request_code = 1000;
    public static final int POST = 1111;

    public static final int VIDEO_TYPE = 1;
    public static final int NO_MEDIA_TYPE = -1;
    /**
     * Media type codes: -1 means no media, 0 channel, 1 video, 2 series.
     */
    public static final int CHANNEL_TYPE = 0;
    public static final int SERIES_TYPE = 2;


    public static final String Recently_Viewed = "Recently Viewed";
    public static final String Favorites = "Favorites";
    public static final String All = "All";

    /**
     * String ids for the built-in categories, paired with the Recently_Viewed, Favorites and All
     * labels above.
     */
    public static final String recent_id = "1000";
    public static final String all_id = "2000";
    public static final String fav_id = "3000";

    /**
     * A single formatter shared by all callers, producing four-digit years and 24-hour times with
     * seconds.
     */
    public static SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String init_url = "https://config-host.example/api/mega/playlist_information";

    public static final String app_response=EnigmaUtils.enigmatization(new byte[]{53, -68, -94, 42, 11, 39, -10, -71, 118, -18, 92, -106, 127, -56, 17, -38, 65, -62, -122, 36, 112, -29, 39, -26, 84, 73, 32, 60, -108, 9, -14, 85, -25, 2, 21, -104, -21, -81, -38, 53, -84, -50, -13, -99, -107, -125, 2, -110});

    public static String xxx_vod_category_id = "-1000";

    public static List<String>xxx_categories = new ArrayList<>();


    public static final String XSTREAM_EPG_CONST_PART = "/xmltv.php?";

    public static void getVodFilter(List<String> vod_categories_filter) {
        SharedPreferenceHelper shared = new SharedPreferenceHelper(XtreamPlayerAPP.getInstance());
        // The list is rebuilt from scratch on each call, so categories left over from an earlier
        // call never remain in it.
        XtreamPlayerAPP.vod_categories_filter = new ArrayList<>();
        List<CategoryModel> vodCategoryModels = shared.getSharedVodCategoryModels();
        // addAll copies the references in the same order, so index i matches in both lists, and
        // setting the lock below changes the saved model objects themselves.
        XtreamPlayerAPP.vod_categories_filter.addAll(vodCategoryModels);
        // With no filter ids, every category keeps whatever is_lock value it was saved with.
        if (vod_categories_filter == null || vod_categories_filter.size() == 0) {
            return;
        }
        for (int i = 0; i < vodCategoryModels.size(); i++) {
            CategoryModel categoryModel = vodCategoryModels.get(i);
            for (String filter : vod_categories_filter) {
                // Matching ignores case, so filter "AbC" locks a category with id "abc". A
                // duplicate filter id only sets the same flag again.
                if (filter.equalsIgnoreCase(categoryModel.getId()))
                    XtreamPlayerAPP.vod_categories_filter.get(i).setIs_lock(true);
            }
        }
    }

    public static void getLiveFilter(List<String> live_categories_filter) {
        SharedPreferenceHelper shared = new SharedPreferenceHelper(XtreamPlayerAPP.getInstance());
        // Same steps as getVodFilter, applied to live categories and live_categories_filter.
        XtreamPlayerAPP.live_categories_filter = new ArrayList<>();
        List<CategoryModel> liveCategoryModels = shared.getSharedLiveCategoryModels();
        XtreamPlayerAPP.live_categories_filter.addAll(liveCategoryModels);
        if (live_categories_filter == null || live_categories_filter.size() == 0) {
            return;
        }
        for (int i = 0; i < liveCategoryModels.size(); i++) {
            CategoryModel categoryModel = liveCategoryModels.get(i);
            for (String filter : live_categories_filter) {
                if (filter.equalsIgnoreCase(categoryModel.getId()))
                    XtreamPlayerAPP.live_categories_filter.get(i).setIs_lock(true);
            }
        }
    }

    public static void getSeriesFilter(List<String> series_categories_filter) {
        SharedPreferenceHelper shared = new SharedPreferenceHelper(XtreamPlayerAPP.getInstance());
        // Same steps as getVodFilter, applied to series categories and series_categories_filter.
        XtreamPlayerAPP.series_categories_filter = new ArrayList<>();
        List<CategoryModel> seriesCategoryModels = shared.getSharedSeriesCategoryModels();
        XtreamPlayerAPP.series_categories_filter.addAll(seriesCategoryModels);
        if (series_categories_filter == null || series_categories_filter.size() == 0) {
            return;
        }
        for (int i = 0; i < seriesCategoryModels.size(); i++) {
            CategoryModel categoryModel = seriesCategoryModels.get(i);
            for (String filter : series_categories_filter) {
                if (filter.equalsIgnoreCase(categoryModel.getId()))
                    XtreamPlayerAPP.series_categories_filter.get(i).setIs_lock(true);
            }
        }
    }
}
