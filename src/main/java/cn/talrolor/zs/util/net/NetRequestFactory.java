/*
 * Defines the request and callback contract and builds preconfigured GET and POST requests. The
 * factory methods create a Request and set its id, URL, callback, method and headers, but do not
 * send it; the caller must call request(). The callback then receives the same object, and the
 * response is read through it. The User-Agent is looked up in Settings on every call, so a changed
 * setting applies to the next request.
 */
package cn.talrolor.zs.util.net;

import cn.talrolor.zs.application.Juzimi;
import cn.talrolor.zs.ui.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class NetRequestFactory {
    /**
     * Receives the request object that was sent, so a caller can match it by requestId or tag and
     * read the response through it.
     */
    public interface NetResponseCallback {
        void onNetResponse(NetRequest request);
        void onNetFailed(NetRequest request, Exception e);
    }

    /**
     * Setter and getter pairs configure the request; the body accessors only work once a response
     * has arrived.
     */
    public interface NetRequest {
        void requestId(int id);
        int requestId();

        void url(String url);
        String url();

        void tag(Object tag);
        Object tag();

        void callback(NetResponseCallback callback);
        NetResponseCallback callback();

        void head(String key, String value);

        void get();

        void post(String body);

        void request();

        int responseCode();

        /**
         * An OkHttp body can be consumed only once, so only one of string, input or reader should
         * read it.
         */
        String string() throws IOException;

        InputStream input();

        Reader reader();

        void close();
    }

    public static NetRequest newGetRequest(int requestId, String url, NetResponseCallback callback) {
        NetRequest request = new Request();
        request.requestId(requestId);
        request.url(url);
        request.callback(callback);
        
        // The method is set before the headers; each head call replaces any earlier value under
        // the same name.
        request.get();
        request.head("Host", "m.juzimi.com");
        request.head("Upgrade-Insecure-Requests", "1");
        request.head("User-Agent", Settings.getInstance(Juzimi.getContext()).getUserAgent());
        request.head("juzimiappver", "2.0.6");
        request.head("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
        request.head("Accept-Language", "zh-CN,en-US;q=0.8");
        request.head("X-Requested-With", "com.example.juzimi");
        
        return request;
    }

    public static NetRequest newPostRequest(int requestId, String url, String body, NetResponseCallback callback) {
        NetRequest request = new Request();
        request.requestId(requestId);
        request.url(url);
        request.callback(callback);

        // The body is sent as form-urlencoded, so it must already be encoded as key=value pairs.
        request.post(body);
        request.head("Host", "m.juzimi.com");
        request.head("Origin", "https://m.juzimi.com");
        request.head("User-Agent", Settings.getInstance(Juzimi.getContext()).getUserAgent());
        request.head("Accept", "application/json, text/javascript, */*");
        request.head("Accept-Language", "zh-CN,en-US;q=0.8");
        request.head("X-Requested-With", "XMLHttpRequest");

        return request;
    }


}
