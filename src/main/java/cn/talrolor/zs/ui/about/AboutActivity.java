/*
 * Shows the fixed about screen from its layout and tints the status bar with the primary color.
 */
package cn.talrolor.zs.ui.about;

import android.os.Bundle;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.BaseActivity;

import com.githang.statusbar.StatusBarCompat;

/**
 * 关于界面，介绍App
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置layout文件
        setContentView(R.layout.activity_about);

        StatusBarCompat.setStatusBarColor(getActivity(),getResources().getColor(R.color.colorPrimary),false);
    }
}
