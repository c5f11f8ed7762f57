/*
 * Runs on the NetworkTask worker thread and turns each application-held VOD M3U item into a
 * MovieModel through RecentWatchModel.fromM3UItem, dropping items it returns null for.
 */
package tv.usa.megatv.net;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;

import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.models.MovieModel;
import tv.usa.megatv.models.RecentWatchModel;

/**
 * Builds the movies from the M3U VOD items held on the application object. category_id holds the
 * category name.
 */
public class FetchVideosTask extends NetworkTask<Void, Void, List<MovieModel>> {

    @Override
    protected List<MovieModel> doInBackground() {
        List<MovieModel> movieModels = new ArrayList<>();
        // Numbering advances only for kept items, so skipped entries leave no gaps: A, an
        // unreadable item, then B give 1 and 2.
        int num = 1;
        for (M3UItem item : XtreamPlayerAPP.getInstance().getM3UVideosItems()) {
            RecentWatchModel model = RecentWatchModel.fromM3UItem(item);
            if (model == null) {
                continue;
            }
            MovieModel movieModel = new MovieModel();
            movieModel.setNum(num++);
            movieModel.setName(model.getName());
            movieModel.setStream_id(model.getStream_id());
            movieModel.setStream_icon(model.getStream_icon());
            movieModel.setCategory_name(model.getCategory_name());
            movieModel.setCategory_id(model.getCategory_name());
            movieModel.setUrl(model.getUrl());
            movieModels.add(movieModel);
        }
        return movieModels;
    }
}
