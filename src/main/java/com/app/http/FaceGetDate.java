/*
 * Sends multipart POSTs to a face detection endpoint and passes each reply to a listener stored
 * under the request's key. request first registers the listener, then adds the fixed form fields
 * and posts through HttpClientTool. The reply comes back on OkHttp's callback thread to httpCode,
 * which finds the key in mHttpMap, calls the listener once and drops the entry. After
 * construction, mHttpMap is read and written only inside methods synchronized on this instance.
 */
package com.app.http;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.app.util.StringUtils;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FaceGetDate {
    /**
     * Listeners waiting for a reply, keyed by request tag; an entry lives from registration until
     * its reply is delivered.
     */
    private Map<String, OnHttpDataListener> mHttpMap = new ArrayMap<>();
    private HttpClientTool mHttpClientTool;
    public static final int HTTP_CODE_NETWORKERROR = 1;
    public static final int HTTP_CODE_SERVERERROR = 2;
    public static final int HTTP_CODE_SUCCESSFUL = 0;
    private static FaceGetDate sInstance;
    public static  String CN_LICENSE_URL = "https://api-cn.faceplusplus.com/sdk/v2/auth";
    public static final String apiKey = 	"YOUR_API_KEY";
    public static final String apiSecret = 	"YOUR_API_SECRET";
    public static final String WEBSITE_CN = "https://api-cn.faceplusplus.com/facepp/v3/detect";
    public interface OnHttpDataListener{
        /**
         *
         * @param code 0 访问成功，1,网络不给力 2服务器拒绝
         * @param Data
         * @param tag
         */
        void getHttpData(int code,Object Data,String tag);
    }
    /**
     * Lazily creates one shared instance, but the constructor is public, so other instances with
     * their own map can also exist.
     */
    public static synchronized FaceGetDate getInstance(){
        if (sInstance==null){
            sInstance=new FaceGetDate();
        }
        return sInstance;
    }

    public FaceGetDate(){
        mHttpMap.clear();
        mHttpClientTool = new HttpClientTool();
    }
    private synchronized void VisitHttp(String url, RequestBody body, final String tag){
        Log.e("szh","访问:"+tag);
        mHttpClientTool.doPost(url, body, new HttpClientTool.onCallBack() {
            @Override
            public void callback(String json,int code, String msg, String key) {
                FaceGetDate.this.httpCode(json,code,msg,key);
            }
        }, tag);
    }

    private synchronized void httpCode(String json,int code,String msg,String key){
        Log.e("szh","返回:"+json+key);
        // A reply whose key has no registered listener is only logged.
        if (mHttpMap.containsKey(key)){
            OnHttpDataListener getDateListener = mHttpMap.get(key);
            if (getDateListener!=null){
                // Code 0 is HttpClientTool's failure; otherwise any non-empty body goes out as
                // HTTP_CODE_SUCCESSFUL, whatever the HTTP status was.
                if (code != 0 && !StringUtils.isEmpty(json))
                    getDateListener.getHttpData(HTTP_CODE_SUCCESSFUL,json,key);
                else
                    getDateListener.getHttpData(HTTP_CODE_NETWORKERROR,"网络访问出错",key);
                // Removing the entry lets the same key be registered again for a later request.
                mHttpMap.remove(key);
            }
        }
    }
    public synchronized void setHttpDataListener(OnHttpDataListener listener,String method){
        // If the key is already waiting, the new listener is ignored and the first one gets the
        // reply.
        if (!mHttpMap.containsKey(method)){
            mHttpMap.put(method,listener);
        }
    }
    public void request(MultipartBody.Builder builder, OnHttpDataListener listener,String key){
        Log.e("szh","开始:"+key);
        setHttpDataListener(listener,key);
        builder.addFormDataPart("api_key",apiKey);
        builder.addFormDataPart("api_secret",apiSecret);
        builder.addFormDataPart("return_attributes","gender,age,smiling");
        builder.addFormDataPart("return_landmark","1");
        VisitHttp(WEBSITE_CN,builder.build(),key);
    }
}
