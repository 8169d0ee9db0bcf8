/*
 * Converts dp to whole pixels using the context's display density.
 */
package com.app.util;

import android.content.Context;

public class utils {

    // dp 转 px，四舍五入
    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
