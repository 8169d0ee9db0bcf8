/*
 * Feeds two picture tabs to the base container, which asks for the count and then for the fragment
 * and title at each position, taken from two parallel arrays.
 */
package cn.talrolor.zs.ui.main;

import cn.talrolor.zs.fragment.BaseContainerFragment;
import cn.talrolor.zs.fragment.BaseContentFragment;
import cn.talrolor.zs.fragment.BasePictureFragment;

/**
 * Picture tabs. Position i shows fragments[i] under titles[i], so both arrays keep the same
 * length and order.
 */
public class PictureFragment extends BaseContainerFragment {

    /**
     * Both fragments are created once with this container, so every request for a position returns
     * the same instance.
     */
    private BasePictureFragment[] fragments = {
            new BeautyPictureFragment(), new HandwritingPictureFragment()
    };

    private String[] titles = {"美图", "手写"};

    @Override
    protected int getFragmentCount() {
        return fragments.length;
    }

    @Override
    protected BaseContentFragment getFragmentItem(int position) {
        return fragments[position];
    }

    @Override
    protected CharSequence getFragmentTitle(int position) {
        return titles[position];
    }

    /**
     * 美图美句
     */
    public static class BeautyPictureFragment extends BasePictureFragment {
        @Override
        protected String getRefreshUrl() {
            // The two tabs differ only in the URL each reports through getRefreshUrl.
            return "https://m.juzimi.com/meitumeiju";
        }
    }

    /**
     * 手写美句
     */
    public static class HandwritingPictureFragment extends BasePictureFragment {
        @Override
        protected String getRefreshUrl() {
            return "https://m.juzimi.com/shouxiemeiju";
        }
    }
}
