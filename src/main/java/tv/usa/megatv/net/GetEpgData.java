package tv.usa.megatv.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * POSTs a JSON body off the main thread and hands the JSON reply, or null on any failure, to the
 * listener on the main thread. The listener is read when the reply arrives.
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
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject result = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(body.toString().getBytes(StandardCharsets.UTF_8));
                output.close();
                InputStream input = connection.getInputStream();
                String reply = new Scanner(input, "UTF-8").useDelimiter("\\A").next();
                input.close();
                result = new JSONObject(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject finalResult = result;
            handler.post(() -> listener.onGetEpgResults(finalResult));
        }).start();
    }
}
