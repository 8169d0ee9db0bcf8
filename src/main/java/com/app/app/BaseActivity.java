/*
 * Shared base for the app's activities, fixing the order of setup steps and adding helpers for the
 * title bar, keyboard, screen size and view lookup. onCreate may request a window without a title,
 * then registers the activity with AppManager and calls the four abstract setup methods in a fixed
 * order. The back key, the title's back button and finish all remove the activity from AppManager.
 * onResume forces portrait orientation.
 */
package com.app.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.renmeto.app.ActivityUtil;
import cn.renmeto.app.AppManager;
import cn.renmeto.utils.L;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Read in onCreate, so a subclass must set it before super.onCreate runs for it to take
     * effect.
     */
    public Boolean FEATURE_NO_TITLE = true;

    abstract public void setContent();

    abstract public void initUI();

    abstract public void initEvent();

    abstract public void initDate();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before content is added, so this runs before
        // setContent.
        if (FEATURE_NO_TITLE) requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept for the keyboard helpers; calling them before onCreate would find this field still
        // null.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        AppManager.getAppManager().addActivity(getActivity());
        setContent();
        // Data setup runs before initUI, so views can be filled from data that is already loaded.
        initDate();
        initUI();
        initEvent();
    }

    //获的状态栏高度
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height dimension.
        if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }


    public int getScreenWidth() {
        return this.getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight() {
        return this.getWindowManager().getDefaultDisplay().getHeight();
    }


    public InputMethodManager manager;

    public void showInput(boolean isShow) {
        // Passing false changes nothing; it does not hide an input that is already shown.
        if (isShow)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void hideKeyboard() {
        // Does nothing when the soft input mode is STATE_HIDDEN or no view has focus, since there
        // is then no window token to hide from.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void ShowKeyboard(View v) {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
            manager.toggleSoftInputFromWindow(v.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void ShowTitle() {
        findViewById(R.id.title).setVisibility(View.VISIBLE);
    }

    protected void GonoTitle() {
        findViewById(R.id.title).setVisibility(View.GONE);
    }

    protected void setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        // Also wires the back button, so the layout must contain both tvTitle and ivexit.
        tv.setText(title);
        goBack();
    }

    protected void goBack() {
        this.findViewById(R.id.ivexit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.goBack(getActivity());
                AppManager.getAppManager().finishActivity(getActivity());
            }
        });
    }


    protected void GoneExit() {
        this.findViewById(R.id.exitlayout).setVisibility(View.GONE);
    }


    protected void VisibleExit() {
        this.findViewById(R.id.exitlayout).setVisibility(View.VISIBLE);
    }

    protected void showToastMsg(String text) {
        L.showToast(text, this);
    }

    protected <T extends View> T getId(int pid) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) findViewById(pid);
    }

    protected <T extends View> T getId(int pid, View view) {
        return (T) view.findViewById(pid);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeated events from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityUtil.goBack(getActivity());
            AppManager.getAppManager().finishActivity(getActivity());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Removing from AppManager before super.finish keeps its list in step with finished
        // activities.
        AppManager.getAppManager().finishActivity(getActivity());
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Requests portrait on every resume, so a rotation is undone when the screen comes back.
        if (this.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    protected BaseActivity getActivity() {
        return this;
    }

    public final String TAG = "BaseActivity";
}
