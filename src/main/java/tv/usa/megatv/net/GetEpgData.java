package tv.usa.megatv.net;

import android.content.Context;

import org.json.JSONObject;

import tv.usa.megatv.remote.GetDataRequest;

/**
 * POSTs a JSON body through GetDataRequest and hands the JSON reply, or null on any failure, to
 * the listener on the main thread. The listener is read when the reply arrives.
 */
public class GetEpgData {

    Context context;
    OnGetEpgResultsListener listener;

    public interface OnGetEpgResultsListener {
        void onGetEpgResults(JSONObject result);
    }

    public GetEpgData(Context context) {
        this.context = context;
    }

    public void onGetEpgResultsData(OnGetEpgResultsListener listener) {
        this.listener = listener;
    }

    public void getEpgData(JSONObject body, String url) {
        GetDataRequest request = new GetDataRequest(context, 0);
        request.setOnGetResponseListener((result, id) -> listener.onGetEpgResults(result));
        request.getResponse(body, url);
    }
}
