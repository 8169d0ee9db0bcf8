package cn.talrolor.zs.ui.category;

import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.fragment.BaseCategoryFragment;

/**
 * 支持刷新的新闻显示界面
 */
public class CategoryFragment extends BaseCategoryFragment {
    private static final String TAG = "CategoryFragment";
    //用户指定的分类
    private Category source;

    /**
     * 保证创建流程，指定一个分类Category
     * @param category 分类
     * @return 创建的实例
     */
    public static CategoryFragment newInstance(Category category){
        // Create only through newInstance. The source is held in a plain field, and getLabel and
        // getRefreshUrl dereference it.
        CategoryFragment fragment=new CategoryFragment();
        //暂存分类
        fragment.source=category;
        return fragment;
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
