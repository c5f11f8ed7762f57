package tv.usa.megatv.net;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m3u.iptv.parser.M3UItem;

import tv.usa.megatv.apps.XtreamPlayerAPP;
import tv.usa.megatv.models.EpisodeModel;
import tv.usa.megatv.models.RecentWatchModel;

/**
 * Builds the episodes from the M3U series items held on the application object. A name such as
 * "Show Name S01 E02" gives series "Show Name" and season "1"; a name without such a marker is
 * its own series, season "1".
 */
public class FetchEpisodeTask extends NetworkTask<Void, Void, List<EpisodeModel>> {

    private static final Pattern SEASON_EPISODE = Pattern.compile("^(.*?)\\s*[Ss](\\d+)\\s?[Ee](\\d+)");

    @Override
    protected List<EpisodeModel> doInBackground() {
        List<EpisodeModel> episodeModels = new ArrayList<>();
        for (M3UItem item : XtreamPlayerAPP.getInstance().getM3USeriesItems()) {
            RecentWatchModel model = RecentWatchModel.fromM3UItem(item);
            if (model == null) {
                continue;
            }
            String series_name = model.getName();
            String season_name = "1";
            Matcher matcher = SEASON_EPISODE.matcher(model.getName());
            if (matcher.find()) {
                series_name = matcher.group(1).trim();
                season_name = String.valueOf(Integer.parseInt(matcher.group(2)));
            }
            EpisodeModel episodeModel = new EpisodeModel();
            episodeModel.setTitle(model.getName());
            episodeModel.setSeries_name(series_name);
            episodeModel.setSeason_name(season_name);
            episodeModel.setStream_icon(model.getStream_icon());
            episodeModel.setCategory_name(model.getCategory_name());
            episodeModel.setUrl(model.getUrl());
            episodeModels.add(episodeModel);
        }
        return episodeModels;
    }
}
