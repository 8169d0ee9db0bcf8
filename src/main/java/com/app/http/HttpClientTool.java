/*
 * Wraps one OkHttpClient to post a request body asynchronously and report the body text, a status
 * code and the caller's tag through onCallBack. doPost enqueues the call with a MyCallback that
 * stores the callback, tag and url. MyCallback forwards OkHttp's two-argument events to abstract
 * four-argument methods that receive those values. A transport failure, or an exception while
 * building the request, is reported with code 0, while a received reply carries its HTTP status.
 */
package com.app.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientTool {

    OkHttpClient okHttpClient = new OkHttpClient();
    public HttpClientTool() {
    }

    public interface onCallBack {
        void callback(String Json,int code,String isSuccessful,String method);
    }


    public void doPost(String path, RequestBody body, final onCallBack callback, final String method) {
        try {
            Log.e("szh","开始请求:"+method);
            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            // enqueue returns at once, and the overrides below run later on an OkHttp worker
            // thread, not on the caller's thread.
            okHttpClient.newCall(request).enqueue(new MyCallback(path, callback, method) {

                @Override
                public void onFailure(Call call, IOException e, onCallBack callback, String method) {
                    Log.e("szh","onFailure:"+method);
                    if (callback!=null)
                        callback.callback("访问失败",0,null,method);
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(Call call, Response response, onCallBack callback, String method, String url) throws IOException {
                    // string() reads the whole body into memory, and if it throws, the IOException
                    // leaves onResponse before callback is called.
                    String json = response.body().string();
                    Log.e("szh","onSuccess: "+json);
                    if (callback!=null) {
                        callback.callback(json,response.code(),null,method);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or enqueuing the request throws, for example on a malformed
            // url, so the failure callback then runs synchronously on the caller's thread.
            e.printStackTrace();
            Log.e("szh","报错:"+method);
            if (callback!=null)
                callback.callback("访问失败",0,null,method);
        }
    }

    /**
     * Inner rather than static, so each instance keeps a reference to its HttpClientTool.
     */
    public abstract class MyCallback implements Callback {
        onCallBack callBack;
        String method;
        String url;
        public MyCallback(String url, onCallBack callback, String method) {
            this.callBack = callback;
            this.method = method;
            this.url = url;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("szh","请求失败:"+method);
            onFailure(call, e, callBack, method);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.e("szh","请求成功:"+method);
            onSuccess(call, response, callBack, method, url);
        }

        public abstract void onFailure(Call call, IOException e, onCallBack callback, String method);

        public abstract void onSuccess(Call call, Response response, onCallBack callback, String method, String url) throws IOException;
    }

}
