package cn.talrolor.zs.ui.category;

import android.os.Bundle;

import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.fragment.BaseCategoryFragment;

/**
 * 支持刷新的新闻显示界面
 */
public class CategoryFragment extends BaseCategoryFragment {
    private static final String TAG = "CategoryFragment";
    private static final String ARG_CATEGORY = "category";
    //用户指定的分类
    private Category source;

    /**
     * 保证创建流程，指定一个分类Category
     * @param category 分类
     * @return 创建的实例
     */
    public static CategoryFragment newInstance(Category category){
        // Create only through newInstance. The source is kept in the arguments, which a fragment
        // the system makes again after recreation gets back.
        CategoryFragment fragment=new CategoryFragment();
        //暂存分类
        Bundle args=new Bundle();
        args.putParcelable(ARG_CATEGORY,category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source=getArguments().getParcelable(ARG_CATEGORY);
    }

    @Override
    protected String getLabel() {
        return source.getLabel();
    }

    @Override
    protected String getRefreshUrl() {
        return source.getUrl();
    }
}
