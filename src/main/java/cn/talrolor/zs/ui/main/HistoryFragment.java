package cn.talrolor.zs.ui.main;

import cn.talrolor.zs.fragment.BaseContainerFragment;
import cn.talrolor.zs.fragment.BaseContentFragment;
import cn.talrolor.zs.fragment.BaseSentenceFragment;

/**
 * Tabs of the all-time most liked and today's hottest sentences. Position i shows fragments[i]
 * under titles[i], so both arrays keep the same length and order.
 */
public class HistoryFragment extends BaseContainerFragment {

    private BaseSentenceFragment[] fragments = {
            new TotalLikeFragment(), new TodayHotFragment()
    };

    private String[] titles = {"历史", "今日"};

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
     * 历史上最受欢迎
     */
    public static class TotalLikeFragment extends BaseSentenceFragment {
        @Override
        protected String getRefreshUrl() {
            return "https://m.juzimi.com/totallike";
        }
    }

    /**
     * 今日最热
     */
    public static class TodayHotFragment extends BaseSentenceFragment {
        @Override
        protected String getRefreshUrl() {
            return "https://m.juzimi.com/todayhot";
        }
    }
}
