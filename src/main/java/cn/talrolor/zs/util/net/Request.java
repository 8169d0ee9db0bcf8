/*
 * Implements NetRequest on OkHttp and also serves as its own OkHttp Callback. The setters feed one
 * Request.Builder; request() builds from it and enqueues the call on a single static client.
 * OkHttp then calls onResponse or onFailure on its own thread, and these store the response and
 * forward it to the NetResponseCallback. Each response accessor throws RuntimeException until a
 * response has been stored, and close releases both body and response. url and tag are kept
 * locally as well as in the builder so that the getters can return them.
 */
package cn.talrolor.zs.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Request implements NetRequestFactory.NetRequest, Callback {
    private static MediaType formType = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * One client shared by every request, so all of them share its connection pool and dispatcher.
     */
    private static OkHttpClient client = new OkHttpClient();

    private okhttp3.Request.Builder builder;

    private int requestId;
    private String url;
    private Object tag;
    private NetRequestFactory.NetResponseCallback callback;

    /**
     * Null until onResponse runs; it stays null after a failure.
     */
    private Response response;


    Request() {
        builder = new okhttp3.Request.Builder();
    }

    @Override
    public void request() {
        // Each call builds a fresh okhttp3.Request, so setter calls made later only affect later
        // calls. It returns at once, and the result arrives through onResponse or onFailure.
        client.newCall(builder.build()).enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // With no callback set, the failure is dropped.
        if (callback != null) {
            callback.onNetFailed(this, e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Stored before the callback is notified, so the callback can read status and body through
        // this object. The response is not closed here; the receiver has to call close().
        this.response = response;
        if (callback != null) {
            callback.onNetResponse(this);
        }
    }

    @Override
    public int responseCode() {
        if (response == null) {
            throw new RuntimeException("Null NetResponse. Call NetRequest.request() before access NetResponse");
        } else {
            return response.code();
        }
    }

    @Override
    public String string() throws IOException {
        if (response == null) {
            throw new RuntimeException("Null NetResponse. Call NetRequest.request() before access NetResponse");
        } else {
            // OkHttp's string() reads the whole body into memory and closes it.
            return response.body().string();
        }
    }

    @Override
    public InputStream input() {
        if (response == null) {
            throw new RuntimeException("Null NetResponse. Call NetRequest.request() before access NetResponse");
        } else {
            return response.body().byteStream();
        }
    }

    @Override
    public Reader reader() {
        if (response == null) {
            throw new RuntimeException("Null NetResponse. Call NetRequest.request() before access NetResponse");
        } else {
            return response.body().charStream();
        }
    }

    @Override
    public void close() {
        if (response == null) {
            throw new RuntimeException("Null NetResponse. Call NetRequest.request() before access NetResponse");
        } else {
            response.body().close();
            response.close();
        }
    }

    @Override
    public void requestId(int id) {
        requestId = id;
    }

    @Override
    public void url(String url) {
        this.url = url;
        builder.url(url);
    }

    @Override
    public void tag(Object tag) {
        this.tag = tag;
        // Keeping the tag in the builder as well lets it be read from the OkHttp call later.
        builder.tag(tag);
    }

    @Override
    public void callback(NetRequestFactory.NetResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void head(String key, String value) {
        builder.header(key, value);
    }

    @Override
    public void get() {
        builder.get();
    }

    @Override
    public void post(String body) {
        // Every POST body is sent as application/x-www-form-urlencoded.
        builder.post(RequestBody.create(formType, body));
    }

    @Override
    public int requestId() {
        return requestId;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public Object tag() {
        return tag;
    }

    @Override
    public NetRequestFactory.NetResponseCallback callback() {
        return callback;
    }
}
