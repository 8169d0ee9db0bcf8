/*
 * A dialog that shows a loading message in a fixed layout and cannot be dismissed unless built as
 * cancelable. The message is kept in a field so that setMessage works before the view exists:
 * initView, run from onCreate, applies the stored message, and later calls update the TextView
 * directly. The cancelable flag from the constructor drives both setCancelable and the Back-key
 * check.
 */
package cn.talrolor.zs.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.talrolor.zs.R;

public class LoadingDialog extends Dialog {

    TextView tv_loading;
    private String mMessage;
    private int mImageId;
    private boolean mCancelable;

    public LoadingDialog(@NonNull Context context) {
        // Defaults are the LoadingDialog style, an empty message and not cancelable.
        this(context, R.style.LoadingDialog, "", false);
    }

    public LoadingDialog(@NonNull Context context, String message) {
        this(context, R.style.LoadingDialog, message, false);
    }

    public LoadingDialog(@NonNull Context context, int theme, String message, boolean cancelable) {
        super(context, theme);
        mMessage = message;
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置layout
        initView();
    }

    private void initView(){
        setContentView(R.layout.dialog_loading);
        setCancelable(mCancelable);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        tv_loading.setText(mMessage);
    }

    public void setMessage(String message) {
        mMessage = message;
        // Before onCreate the TextView is still null, so only the field is updated here; initView
        // shows that message later.
        if (tv_loading != null) {
            tv_loading.setText(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back reaches Dialog's own key handling, which cancels the dialog, only when cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mCancelable) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
