/*
 * Sends GET and form POST requests through OkGo's shared OkHttpClient and hands each outcome to a
 * MyRequestCallBackNoCache on the main thread. Both entry points build a Request and call request
 * with a try count of 0. A network failure is re-sent until OkGo's retry count is used up. deliver
 * then turns a body string into onSuccess, or a null into onFailure.
 */
package com.quaneza.demolib.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：经 OkGo 的 OkHttpClient 发送，失败时按 OkGo 的重试次数重发，回调在主线程。
 */
public class MyHttpClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public static void get(String url, Object tag, MyRequestCallBackNoCache callBack) {
        request(new Request.Builder().url(url).tag(tag).build(), callBack, 0);
    }

    /**
     * keys and values are paired by index, so values must be at least as long as keys; e.g. keys
     * {"a","b"} with values {"1","2"} make the body a=1&b=2.
     */
    public static void post(String url, Object tag, String[] keys, String[] values, MyRequestCallBackNoCache callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keys.length; i++) {
            body.add(keys[i], values[i]);
        }
        request(new Request.Builder().url(url).tag(tag).post(body.build()).build(), callBack, 0);
    }

    private static void request(final Request request, final MyRequestCallBackNoCache callBack, final int tried) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // tried counts the sends already made, so a retry count of 3 allows up to 4 sends;
                // a cancelled call is not re-sent.
                if (!call.isCanceled() && tried < OkGo.getInstance().getRetryCount()) {
                    request(request, callBack, tried + 1);
                } else {
                    deliver(callBack, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status delivers null, which deliver reports as onFailure, the same
                    // as a network failure.
                    deliver(callBack, response.isSuccessful() ? response.body().string() : null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final MyRequestCallBackNoCache callBack, final String jsons) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (jsons == null) {
                    callBack.onFailure();
                } else {
                    callBack.onSuccess(jsons);
                }
            }
        });
    }

    /**
     * 解析 json，解析不了时返回 null
     */
    public static <T> T pulljsonData(String jsons, Class<T> clazz) {
        // Returns null for text Gson cannot parse; JSON that parses but lacks some keys still
        // yields an object, with those fields left at their defaults.
        try {
            return gson.fromJson(jsons, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
