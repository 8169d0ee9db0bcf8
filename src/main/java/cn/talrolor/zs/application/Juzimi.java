/*
 * Application class that keeps the application context in a static field for global access. It
 * then initializes MyApplication and LitePal in that order, and stores a browser-like default
 * User-Agent when none is saved yet.
 */
package cn.talrolor.zs.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.talrolor.zs.ui.settings.Settings;

import com.app.app.MyApplication;

import org.litepal.LitePal;

/**
 * 应用入口：保存全局 Context，初始化数据库，并在首次启动时设置默认的 User-Agent
 */
public class Juzimi extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // C 的静态字段在类加载时读取 MyApplication
        MyApplication.init(context);
        LitePal.initialize(context);

        // 网络请求都带上 User-Agent 头，OkHttp 不接受 null
        Settings settings = Settings.getInstance(context);
        // Only a missing value is filled in, so a User-Agent that is already saved is kept across
        // restarts.
        if (settings.getUserAgent() == null) {
            settings.setUserAgent("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
        }
    }
}
