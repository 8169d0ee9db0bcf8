/*
 * Hosts one news category. newIntent puts a Parcelable Category into the intent, and onCreate
 * reads it back and uses its title for the default toolbar layout. It then puts a lazily loading
 * CategoryFragment for that category into the base layout's container.
 */
package cn.talrolor.zs.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.talrolor.zs.R;
import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.ui.BaseActivity;

import com.githang.statusbar.StatusBarCompat;

/**
 * 显示新闻，一个分类Category对应一个Activity
 */
public class CategoryActivity extends BaseActivity{
    private static final String TAG = "CategoryActivity";
    //用来传递Category的键
    protected static final String EXTRA_CATEGORY ="extra_category";

    /**
     * 将指定的分类打包成Intent
     * @param context 当前上下文
     * @param category 分类
     * @return 打包的Intent
     */
    public static Intent newIntent(Context context,Category category){
        Intent intent=new Intent(context,CategoryActivity.class);
        // Category must be Parcelable for this; readCategoryFrom reads it back with
        // getParcelableExtra under the same key.
        intent.putExtra(EXTRA_CATEGORY,category);
        return intent;
    }

    /**
     * 从传入的Intent中解析出要显示的分类
     * @return 分类
     */
    private Category readCategoryFrom(Intent intent){
        //取出被封装过的category对象
        return intent.getParcelableExtra(EXTRA_CATEGORY);
    }

    /**
     * The category has to be read first because its title feeds useDefaultLayout, and that layout
     * supplies the container the fragment is placed into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tints the status bar with the primary color before the default layout is set.
        StatusBarCompat.setStatusBarColor(getActivity(),getResources().getColor(R.color.colorPrimary),false);

        //读取Category信息
        Category category=readCategoryFrom(getIntent());

        //显示标题
        useDefaultLayout(category.getTitle());

        //创建新闻列表Fragment
        CategoryFragment fragment=CategoryFragment.newInstance(category);
        //指定延迟加载
        fragment.setLazyLoad(true);

        //将Fragment嵌套到容器中; replace drops the one restored after recreation
        getFragmentManager().beginTransaction()
                .replace(R.id.activity_base_view,fragment)
                .commit();
    }
}
