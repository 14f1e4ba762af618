/*
 * Talks to the IoT API asynchronously, since ElleDex.init runs on the app's main thread; every
 * request carries Config.APP_KEY.
 */
package com.elledex.android.smartble.http;

import android.util.Log;

import com.elledex.android.smartble.config.Config;
import com.elledex.android.smartble.constant.Constant;
import com.elledex.android.smartble.db.CaliperDao;
import com.elledex.android.smartble.listener.ParseDataListener;
import com.elledex.android.smartble.utils.AppInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();
    private static final String KEY_ERROR = "ElleDex SmartBle failed to start, please check your APP KEY.";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private ParseDataListener listener;

    public static HttpUtils getInstance() {
        return instance;
    }

    public void setParseDataListener(ParseDataListener listener) {
        this.listener = listener;
    }

    /**
     * The app key check: only a 2xx answer makes the key valid; the result is kept in Config and
     * in the stored is_valid flag.
     */
    public void requestOrgInfo(String url) {
        client.newCall(request(url).get().build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                Config.IS_VALID = response.isSuccessful();
                AppInfo.setBooleanValueWithKey(Constant.IS_VALID, Config.IS_VALID);
                if (!Config.IS_VALID) {
                    Log.e(Constant.SMARTBLE_TAG, KEY_ERROR);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Constant.SMARTBLE_TAG, KEY_ERROR, e);
            }
        });
    }

    /**
     * Posts one reading as JSON; on a 2xx answer the row is marked uploaded and its masked tag
     * handed to the listener, otherwise the row waits for the next upload.
     */
    public void uploadEtagData(int id, String url, Map<String, Object> map) {
        RequestBody body = RequestBody.create(new JSONObject(map).toString(), JSON);
        client.newCall(request(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (!response.isSuccessful()) {
                    Log.e(Constant.SMARTBLE_TAG, "Upload of reading " + id + " failed: " + response.code());
                    return;
                }
                CaliperDao.getDao().markUploadedById(id);
                if (listener != null) {
                    listener.onEarTagParse((String) map.get("comments"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Constant.SMARTBLE_TAG, "Upload of reading " + id + " failed.", e);
            }
        });
    }

    private Request.Builder request(String url) {
        return new Request.Builder().url(url).header("Authorization", Config.APP_KEY);
    }

    private HttpUtils() {
    }
}
