/*
 * Stand-in for the AVOS cloud data service's object (a remote service that is not rebuilt here):
 * objects are kept in this process, saved under a new object id, and callbacks come on the main
 * thread as the real SDK delivers them.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    static final Map<String, AVObject> store = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String className;
    private final Map<String, Object> data = new HashMap<>();
    private String objectId;

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void saveInBackground(final SaveCallback callback) {
        synchronized (store) {
            if (objectId == null) objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            store.put(className + "/" + objectId, this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }

    static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
