/*
 * One shared OkHttpClient sends each call asynchronously, and every outcome is posted to a Handler
 * on the main looper, so callbacks may touch views. A network failure, a non-2xx status, or a body
 * that is not a JSON object each ends in onError with the exception's message. Only a 2xx answer
 * holding a JSON object reaches onSuccess.
 */
package com.caldefen.sjjsh.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts JSON to the server; the answer reaches the callback on the main thread. */
public class OkHttpUtils {
    public static final OkHttpUtils instance = new OkHttpUtils();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public interface HttpCallBack {
        void onSuccess(JSONObject data);

        void onError(String meg);
    }

    public void postJson(String url, String json, HttpCallBack callBack) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage() can be null, so onError may receive null.
                mainHandler.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check; the finally block closes the
                    // response whichever way this ends.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Example: a 500 answer reaches onError as "HTTP 500".
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject data = new JSONObject(body);
                    mainHandler.post(() -> callBack.onSuccess(data));
                } catch (Exception e) {
                    mainHandler.post(() -> callBack.onError(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }
}
