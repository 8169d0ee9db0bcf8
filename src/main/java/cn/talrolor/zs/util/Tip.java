package cn.talrolor.zs.util;

import android.widget.Toast;

import cn.talrolor.zs.application.Juzimi;

/**
 * Short tips shown as a Toast on the application context, so no Activity is needed.
 */
public class Tip {
    public static void showMeg(String msg) {
        Toast.makeText(Juzimi.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
