/*
 * Keeps a context reachable from static code through a soft reference; getInstance returns null
 * before init or after the referenced context is cleared.
 */
package com.app.app;

import android.content.Context;

import java.lang.ref.SoftReference;

public class MyApplication {
    private static SoftReference<Context> mContext;

    public static Context getInstance() {
        if (null == mContext || mContext.get() == null)
            return null;
        return mContext.get();
    }

    public static void init(Context context) {
        mContext = new SoftReference<>(context);
    }
}
