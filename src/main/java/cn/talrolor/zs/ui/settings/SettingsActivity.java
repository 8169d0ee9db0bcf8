package cn.talrolor.zs.ui.settings;

import android.os.Bundle;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.BaseActivity;

/**
 * 设置界面，内容由SettingsFragment提供
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultLayout("设置");
        getFragmentManager().beginTransaction()
                .add(R.id.activity_base_view, new SettingsFragment())
                .commit();
    }
}
