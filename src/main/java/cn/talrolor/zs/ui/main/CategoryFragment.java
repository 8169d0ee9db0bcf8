/*
 * Supplies a container fragment with two category pages whose only difference is the label string
 * each returns to BaseLocalCategoryFragment. Each page is paired with a tab title by array index.
 */
package cn.talrolor.zs.ui.main;

import cn.talrolor.zs.fragment.BaseContainerFragment;
import cn.talrolor.zs.fragment.BaseContentFragment;
import cn.talrolor.zs.fragment.BaseLocalCategoryFragment;

public class CategoryFragment extends BaseContainerFragment {

    /**
     * Index i here pairs with titles[i], so both arrays must keep the same length and order. The
     * instances are created once per CategoryFragment and handed out again on every call.
     */
    private BaseLocalCategoryFragment[] fragments = {
            new ArticleCategoryFragment(),
            new WriterCategoryFragment()
    };

    private String[] titles = {"名句", "名人"};

    @Override
    protected int getFragmentCount() {
        return fragments.length;
    }

    @Override
    protected BaseContentFragment getFragmentItem(int position) {
        // Valid positions are 0 and 1. Any other value throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    protected CharSequence getFragmentTitle(int position) {
        return titles[position];
    }

    /**
     * 词句分类
     */
    public static class ArticleCategoryFragment extends BaseLocalCategoryFragment {

        @Override
        protected String getLabel() {
            return "article";
        }
    }

    /**
     * 人物分类
     */
    public static class WriterCategoryFragment extends BaseLocalCategoryFragment {

        @Override
        protected String getLabel() {
            return "writer";
        }
    }
}
