/*
 * Hosts the main screen: a navigation drawer, a toolbar with a search action, and a ViewPager of
 * four container fragments tied to a TabLayout. onCreate wires the drawer toggle, shows the
 * current user's name in the drawer header, then builds the pager and tabs. The adapter field is
 * shared state: the TalkWithOthers methods let hosted fragments reach one another through it, so
 * they depend on onCreate having set it, and onDestroy clears it. Back first closes an open
 * drawer. Otherwise a second press within two seconds is needed to end the process.
 */
package cn.talrolor.zs.ui.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.FragmentPagerAdapter;
import cn.talrolor.zs.fragment.BaseContainerFragment;
import cn.talrolor.zs.loginActivity;
import cn.talrolor.zs.ui.BaseActivity;
import cn.talrolor.zs.ui.log.LogActivity;
import cn.talrolor.zs.ui.search.SearchActivity;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.ui.settings.SettingsActivity;
import cn.talrolor.zs.util.Tip;

import com.app.activity.HomeTabActivity;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener, BaseContainerFragment.TalkWithOthers {
    private DrawerLayout drawer;
    /**
     * Set in bindTabAndPager, read by getContainerFragmentCount and getOtherContainerFragment, and
     * cleared in onDestroy.
     */
    private MyAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.activity_main_nav);
        navigationView.setNavigationItemSelectedListener(this);

        // Tab 和 ViewPager相关绑定
        TabLayout tablayout = (TabLayout) findViewById(R.id.activity_main_tab);
        final ViewPager viewPage = (ViewPager) findViewById(R.id.activity_main_viewPager);

        // Any exception while reading the header view or the user name is printed and leaves the
        // header text as laid out, so the screen still builds.
        try {
            TextView textView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_username);
            textView.setText(AVUser.getCurrentUser().getUsername());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindTabAndPager(tablayout, viewPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // For request 1, finishing and then starting a fresh MainActivity reruns onCreate,
        // rebuilding the header and pages.
        if (requestCode == 1) {
            finish();
            startActivity(new Intent(MainActivity.this, MainActivity.class));
        }
    }


    /**
     * Order matters here. The adapter must be filled before setAdapter, and setupWithViewPager
     * creates one tab per adapter item. Only after that call do getTabAt(0) to getTabAt(3) return
     * tabs that can take custom views.
     */
    private void bindTabAndPager(TabLayout tablayout, ViewPager pager) {
        PictureFragment pictureFragment = new PictureFragment();
        SentenceFragment sentenceFragment = new SentenceFragment();
        CategoryFragment categoryFragment = new CategoryFragment();
        HistoryFragment historyFragment = new HistoryFragment();
        sentenceFragment.setLazyLoad(true);
        adapter = new MyAdapter(getFragmentManager());
        adapter.add(pictureFragment);
        adapter.add(sentenceFragment);
        adapter.add(categoryFragment);
        adapter.add(historyFragment);
        pager.setAdapter(adapter);
        //ViewPager缓存页数
        pager.setOffscreenPageLimit(3);
        // Opens on the sentence page at index 1, so the title is set to the same text
        // onTabSelected uses for position 1.
        pager.setCurrentItem(1);
        setTitle("主页");
        tablayout.addOnTabSelectedListener(this);
        tablayout.setupWithViewPager(pager);
        bindTabAndIcon(tablayout.getTabAt(0), R.layout.tab_item_1);
        bindTabAndIcon(tablayout.getTabAt(1), R.layout.tab_item_2);
        bindTabAndIcon(tablayout.getTabAt(2), R.layout.tab_item_3);
        bindTabAndIcon(tablayout.getTabAt(3), R.layout.tab_item_4);

    }

    /**
     * Positions follow the adapter's add order: picture, sentence, category, history. Any other
     * position leaves the title unchanged.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            setTitle("图片");
        } else if (tab.getPosition() == 1) {
            setTitle("主页");
        } else if (tab.getPosition() == 2) {
            setTitle("分类");
        } else if (tab.getPosition() == 3) {
            setTitle("历史今日");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // 给Tab 绑定 标题 和 图标
    private void bindTabAndIcon(TabLayout.Tab tab, int layout) {
        // Replaces the tab's default view with the given layout.
        tab.setCustomView(layout);
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        // Frees Glide's in-memory image cache along with the activity.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item starts an activity. Returning true for every item means none
        // reaches the superclass.
        if (item.getItemId() == R.id.action_search)
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
        return true;
    }

    /**
     * Every branch falls through to closing the drawer and returning true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_feedback) {
            LogActivity.startLogActivity(this, false);
        } else if (id == R.id.nav_update) {
            // The loading indicator stays up until the background query's callback runs.
            showLoad("检测中...");
            try {
                AVQuery<AVObject> query = new AVQuery<>("switch");
                query.getInBackground("5c121db4303f39005fc0c9ac", new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                        // check isFinishing alone before showing the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed())
                                new AlertDialog.Builder(MainActivity.this)
                                        .setPositiveButton("确定", null)
                                        .setTitle("升级提示")
                                        .setMessage("已是最新版本")
                                        .setCancelable(false)
                                        .show();
                        } else {
                            if (!MainActivity.this.isFinishing())
                                new AlertDialog.Builder(MainActivity.this)
                                        .setPositiveButton("确定", null)
                                        .setTitle("升级提示")
                                        .setMessage("已是最新版本")
                                        .setCancelable(false)
                                        .show();
                        }
                        // Runs whether or not the dialog was shown, so the indicator is always
                        // dismissed once the query finishes.
                        MainActivity.this.dismissLoad();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Covers a failure while starting the query, when the callback would never run.
                dismissLoad();
            }

        } else if (id == R.id.nav_exit) {
            try {
                AVUser.getCurrentUser();
                // After logout, the login screen starts and this activity finishes, so back does
                // not return here. On an exception the activity stays open.
                AVUser.logOut();
                startActivity(new Intent(this, loginActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_recreation) {
            startActivity(new Intent(this, HomeTabActivity.class));
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setNightMode(boolean isNight) {
        AppCompatDelegate.setDefaultNightMode(isNight ?
                AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES
        );
        Settings.getInstance(this).setNightMode(!isNight);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer rather than leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getContainerFragmentCount() {
        // Depends on adapter set in onCreate.
        return adapter.getCount();
    }

    @Override
    public BaseContainerFragment getOtherContainerFragment(int position) {
        // The cast holds because MyAdapter.add accepts only BaseContainerFragment. A position
        // outside 0 to count minus 1 makes List.get throw.
        return (BaseContainerFragment) adapter.getItem(position);
    }

    /**
     * Keeps the fragments in add order and returns the same instance for a position every time,
     * never creating new ones.
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        private List<BaseContainerFragment> fragments = new ArrayList<>(4);

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void add(BaseContainerFragment fragment) {
            fragments.add(fragment);
        }
    }

    /**
     * Time of the last back press that showed the exit tip. It starts at 0, so the first press
     * always shows the tip.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the drawer open, back goes on to onBackPressed, which closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !drawer.isDrawerOpen(GravityCompat.START)) {
            // Example: a press at 10000 ms shows the tip and records 10000. A press at 11500 ms
            // (1500 apart) exits. A press at 12500 ms instead (2500 apart) shows the tip again and
            // records 12500.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Tip.showMeg("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                exit();
            }
            // Back is consumed here, so the system's default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity and then ends the whole process. Any exception is only printed.
     */
    private void exit() {
        try {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
