/*
 * Base activity that other screens extend to get a loading dialog, a default toolbar layout, a
 * three-button confirm dialog and a one-permission request flow. The loading dialog is made on
 * first use and reused after that. tryToRequestPerm either calls the callback at once or stores it
 * in a SparseArray under the request code and asks the system. onRequestPermissionsResult then
 * looks that code up, removes the entry and reports granted or denied. The callback array stays
 * null until a real request is sent.
 */
package cn.talrolor.zs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.util.LoadingDialog;

/**
 * 基础Activity，提供显示等待框和权限申请支持
 */
public class BaseActivity extends AppCompatActivity {
    /** 加载框 */
    private LoadingDialog loadingDialog;
    /** 保存申请权限的回调数组 */
    private SparseArray<PermRequestCallback> permCallbacks;

    /**
     * 显示等待框，有文本
     * @param msg 等待框显示的文本
     */
    public void showLoad(String msg){
        // Created only on the first call and reused later, so repeated calls change the message of
        // one dialog instead of stacking new ones.
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(getActivity());
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * 隐藏等待框
     */
    public void dismissLoad(){
        // Does nothing if showLoad was never called or the dialog is already hidden, so callers
        // need not track whether it is showing.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * 提供默认的布局，显示标题，和左上角返回键
     * @param title 用户指定的标题内容
     */
    protected void useDefaultLayout(String title){
        ///设置默认layout
        setContentView(R.layout.activity_base);

        ///添加Toolbar到标题栏
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_base_toolbar);
        // The toolbar becomes the support action bar, but the title text is written into its own
        // TextView below.
        setSupportActionBar(toolbar);

        ///显示指定的标题
        TextView titleView=(TextView)findViewById(R.id.activity_base_title);
        titleView.setText(title);

        ///左上角返回键
        View arrow=findViewById(R.id.activity_base_arrow);
        // Going through onBackPressed means a subclass that overrides back handling gets the same
        // behavior from this arrow.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 关闭Activity
                onBackPressed();
            }
        });
    }

    /**
     * 显示对话框，用户可以选择“确定”、“取消”或“不再提示”
     * @param message 提示内容
     * @param listener 用户选择回调
     */
    public void showConfirmDialog(CharSequence message, DialogInterface.OnClickListener listener){
        // Settings supplies the app name and version name that are joined to form the dialog
        // title.
        Settings settings=Settings.getInstance(this);

        // All three buttons share one listener, which tells them apart by the which argument:
        // BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        new AlertDialog.Builder(this)
                //设置按钮，确定或取消都要关闭对话框
                .setPositiveButton("确定",listener)
                .setNegativeButton("取消",listener)
                //设置“不再提示”选项
                .setNeutralButton("不再提示",listener)

                //显示App身份
                .setTitle(settings.getAppName()+settings.getVersionName())
                //设置提示信息
                .setMessage(message)
                //设置取消操作无效 确保用户做出选择
                .setCancelable(false)
                //显示对话框
                .show();
    }

    /**
     * 若已经有授权，自动回调授权回调
     * 如果用户曾经拒绝，回调拒绝回调
     * 其他情况会申请权限
     * @param request 请求码
     * @param permission 需要申请的权限
     * @param callback 回调
     */
    public void tryToRequestPerm(int request,String permission,PermRequestCallback callback){
        //用户已经有权限
        if(ContextCompat.checkSelfPermission(this,permission)== PackageManager.PERMISSION_GRANTED){
            //执行授权回调
            callback.onPermGranted(request,permission);
            // Already granted: the callback runs synchronously, nothing is stored and no system
            // dialog appears.
            return;
        }

        //如果用户曾经拒绝过该权限
        //回调拒绝回调
        if(shouldShowRequestPermissionRationale(permission)){
            // A rationale flag is treated as an earlier refusal, so the callback is denied at once
            // and nothing is stored.
            callback.onPermDenied(request,permission);
            return;
        }

        //保证权限回调不为空
        if(permCallbacks==null){
            // Made lazily, so an activity that never sends a request keeps it null, and
            // onRequestPermissionsResult uses that null as an early exit.
            permCallbacks=new SparseArray<>();
        }

        //暂存用户处理请求回调，并申请权限
        permCallbacks.append(request,callback);
        // If the request code is already pending, SparseArray.append falls back to put and
        // replaces the earlier callback, so only the latest one hears the result.
        requestPermissions(new String[]{permission},request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results whose code was never stored here are ignored after super has run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ///没有通过本类申请过权限
        if(permCallbacks==null)
            return;

        ///发出申请可能是要回调的
        PermRequestCallback callback=permCallbacks.get(requestCode,null);

        ///如果进行过申请
        if(callback!=null){
            ///删除暂存
            permCallbacks.remove(requestCode);

            //只会申请一个权限，请求被中断时结果为空，视为拒绝
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                // Only index 0 is read because tryToRequestPerm always asks for exactly one
                // permission.
                callback.onPermGranted(requestCode,permissions[0]);
            }else {
                // An interrupted request returns empty arrays, so onPermDenied may receive a null
                // permission.
                callback.onPermDenied(requestCode,permissions.length>0?permissions[0]:null);
            }
        }
    }

    /**
     * 子类获得自己
     */
    public Activity getActivity() {
        // Returns this activity, for code that needs an Activity where this refers to an inner
        // class.
        return this;
    }

    /**
     * 许可处理
     */
    public interface PermRequestCallback{
        /**
         * 获得权限时处理
         * @param requestCode 请求码
         * @param permission 许可
         */
        void onPermGranted(int requestCode,String permission);

        /**
         * 被拒绝权限处理
         * @param requestCode 请求码
         * @param permission 被拒绝的权限
         */
        void onPermDenied(int requestCode,String permission);
    }
}
