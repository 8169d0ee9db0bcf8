/*
 * Background service that keeps the home-screen sentence widget supplied with sentences, on a
 * timer and on each start command. Its Helper handler keeps a queue of cached sentences and a
 * queue of source urls. next() takes a cached sentence if there is one; otherwise it starts a GET
 * for the next valid url and returns null. The parsed response arrives later as a message, refills
 * the cache and calls updateSentenceWidget again, which then finds a cached sentence. A timer
 * message refreshes the widget and re-arms itself.
 */
package cn.talrolor.zs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.ui.widget.SentenceWidget;
import cn.talrolor.zs.util.html.SentenceParser;
import cn.talrolor.zs.util.net.NetRequestFactory;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class WidgetUpdateService extends Service {

    private static final String TAG = "WidgetUpdateServiceX";


    private Helper helper;

    private void updateSentenceWidget() {
        Log.d(TAG, "updateSentenceWidget: start");
        // Returns null while a download is pending or when no source url is valid; in that case
        // the widget is left as it is.
        Sentence sentence = helper.next(this);
        if (sentence != null) {
            SentenceWidget.notifySentenceUpdate(this, sentence);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateSentenceWidget();
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the timer in onCreate.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: start");
        super.onCreate();
        helper = new Helper(this);
        helper.loop(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: start");
        super.onDestroy();
        // Pending messages are removed and the helper is cleared, so isAlive turns false and late
        // network messages are ignored.
        helper.removeCallbacksAndMessages(null);
        helper = null;
    }


    private static class Helper extends Handler implements NetRequestFactory.NetResponseCallback {

        private static final String TAG = "Helper";

        /**
         * Pending source urls, refilled from the widget source setting when empty, plus next-page
         * urls found in responses.
         */
        private List<String> urls = new LinkedList<>();
        private List<Sentence> sentences = new LinkedList<>();
        private WeakReference<WidgetUpdateService> serviceWeakReference;

        Helper(WidgetUpdateService service) {
            serviceWeakReference = new WeakReference<>(service);
        }

        Sentence next(Context context) {
            for (String str : urls) {
                Log.d(TAG, "next: " + str);
            }
            Sentence sentence = searchFromCache();
            if (sentence != null) {
                Log.d(TAG, "next: found from cache.");
                return sentence;
            }
            String url = nextUrl(context);
            if (url == null) {
                Log.d(TAG, "next: no valid url found.");
                return null;
            }
            Log.d(TAG, "next: " + url);
            NetRequestFactory.newGetRequest(0, url, this).request();
            return null;
        }


        // Schedules the next periodic widget refresh (loop time is in minutes)
        void loop(Context context) {
            // Converts minutes to milliseconds, for example 30 gives 30 * 60 * 1000 = 1,800,000
            // ms. This timer message has no obj, so handleMessage treats it as a tick rather than
            // a parsed page.
            sendEmptyMessageDelayed(10, Settings.getInstance(context).
                    getWidgetLoopTime() * 60 * 1000);
        }


        private boolean isAlive() {
            return serviceWeakReference.get() != null &&
                    serviceWeakReference.get().helper != null;
        }


        /**
         * Takes sentences from the front, so a page is shown in parsed order, one per update.
         */
        private Sentence searchFromCache() {
            if (sentences.size() == 0) {
                return null;
            }
            Sentence sentence = sentences.get(0);
            sentences.remove(0);
            return sentence;
        }


        private String nextUrl(Context context) {
            if (urls.size() == 0) {
                urls.addAll(Settings.getInstance(context).getWidgetSource());
            }
            String url = null;
            // Entries not starting with "http" are dropped until a usable one is found. For
            // example, ["abc", "http..."] discards "abc" and returns the second entry. If every
            // entry is dropped, null is returned and the queue is empty, so the next call reloads
            // it from settings.
            while (urls.size() != 0) {
                String tempUrl = urls.get(0);
                urls.remove(0);
                if (tempUrl.startsWith("http")) {
                    url = tempUrl;
                    break;
                }
            }
            return url;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAlive()) {
                return;
            }
            WidgetUpdateService service = serviceWeakReference.get();
            SentenceParser parser = (SentenceParser) msg.obj;
            // A parsed page replaces the whole cache. The widget is updated only when the page had
            // sentences, and the timer is not re-armed here; only a tick message re-schedules it.
            if (msg.obj != null) {
                sentences.clear();
                sentences.addAll(parser.getSentences());
                if (parser.getNextUrl() != null) {
                    urls.add(parser.getNextUrl());
                }
                if (sentences.size() != 0) {
                    service.updateSentenceWidget();
                }
            } else {
                service.updateSentenceWidget();
                loop(service);
            }
        }

        @Override
        public void onNetResponse(NetRequestFactory.NetRequest request) {
            Log.d(TAG, "onNetResponse: " + request.url());
            try {
                // Parses the body on the callback thread and passes the parser to handleMessage
                // under the same code as the timer, distinguished only by a non-null obj.
                Reader reader = request.reader();
                SentenceParser parser = SentenceParser.parse(reader);
                reader.close();
                Message message = Message.obtain();
                message.what = 10;
                message.obj = parser;
                sendMessage(message);
            } catch (Exception e) {
                onNetFailed(request, e);
            } finally {
                request.close();
            }
        }

        @Override
        public void onNetFailed(NetRequestFactory.NetRequest request, Exception e) {
            // Failures are only logged; the next tick or start command tries the next url.
            Log.e(TAG, "onNetFailed: " + request.url(), e);
        }
    }

}
