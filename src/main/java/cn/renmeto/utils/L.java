/*
 * Static helpers that show a short toast or write a tag and message to the error log or to
 * standard output.
 */
package cn.renmeto.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示
 */
public class L {

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void e(String tag, String msg) {
        // A null msg is written as the text "null", since the String-typed argument selects
        // valueOf(Object).
        Log.e(tag, String.valueOf(msg));
    }

    public static void out(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
