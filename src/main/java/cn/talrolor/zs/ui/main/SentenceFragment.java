/*
 * Hosts three sentence pages in a tabbed pager run by the base container class. Each page is a
 * nested subclass that differs only in its background image, its quote and the URL it refreshes
 * from. The base class asks for the page count, each page and each title by position, so the two
 * arrays below are indexed together. After the adapter is bound the pager opens on the middle
 * page, and tapping a page's background opens the share screen with that page's quote.
 */
package cn.talrolor.zs.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.fragment.BaseContainerFragment;
import cn.talrolor.zs.fragment.BaseContentFragment;
import cn.talrolor.zs.fragment.BaseSentenceFragment;
import cn.talrolor.zs.ui.share.ShareActivity;

public class SentenceFragment extends BaseContainerFragment {

    /**
     * The pages are created once with this container and handed out by position, so their order
     * must match the titles: index 0 is NewFragment, 1 is RecommendFragment and 2 is
     * TodayFragment.
     */
    private BaseSentenceFragment fragments[] = new BaseSentenceFragment[]{
            new NewFragment(), new RecommendFragment(), new TodayFragment()
    };

    /**
     * titles[i] labels fragments[i]; both arrays hold three entries, and adding a page means
     * extending both.
     */
    private String titles[] = new String[]{"最新", "推荐", "热门"};


    @Override
    protected void onBindAdapter(ContainerAdapter adapter) {
        super.onBindAdapter(adapter);
        // Index 1 is RecommendFragment, so the second tab is shown first; this runs after
        // super.onBindAdapter so the adapter is in place before a page is selected.
        getViewPager().setCurrentItem(1);
    }

    @Override
    protected void onBindView(View root) {
        super.onBindView(root);
    }

    @Override
    protected int getFragmentCount() {
        return fragments.length;
    }

    @Override
    protected BaseContentFragment getFragmentItem(int position) {
        // Position is expected to lie in 0..2; any other value throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    protected CharSequence getFragmentTitle(int position) {
        return titles[position];
    }

    public static class NewFragment extends BaseSentenceFragment {

        ImageView app_home_bg;
        TextView app_home_text;

        @Override
        protected int getLayoutResource() {
            return R.layout.fragment_content_home;
        }

        @Override
        protected void onBindView(View root) {
            super.onBindView(root);
            // Each of the three pages inflates the same fragment_content_home layout, so these ids
            // are looked up the same way on every page.
            app_home_bg = (ImageView) root.findViewById(R.id.app_home_bg);
            app_home_text = (TextView) root.findViewById(R.id.app_home_text);
            app_home_bg.setImageResource(R.drawable.app_home_bg);
            app_home_text.setText("我本可以容忍黑暗，如果我不曾见过太阳，然而阳光已使我的荒凉，成为更新的荒凉。");
            // Only the background image is clickable. A tap builds a Sentence that carries just
            // the quote and passes it to the share screen.
            app_home_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Sentence sentence = new Sentence();
                    // The quote is repeated literally here, so changing the text shown above means
                    // changing this copy as well.
                    sentence.setContext("我本可以容忍黑暗，如果我不曾见过太阳，然而阳光已使我的荒凉，成为更新的荒凉。");
                    ShareActivity.startShareActivity(getContext(),sentence);
                }
            });
        }

        @Override
        protected String getRefreshUrl() {
            // The base class loads the sentence list from this URL whenever the page refreshes.
            return "https://m.juzimi.com/new";
        }
    }

    public static class RecommendFragment extends BaseSentenceFragment {

        ImageView app_home_bg;
        TextView app_home_text;

        @Override
        protected int getLayoutResource() {
            return R.layout.fragment_content_home;
        }

        @Override
        protected void onBindView(View root) {
            super.onBindView(root);
            app_home_bg = (ImageView) root.findViewById(R.id.app_home_bg);
            app_home_text = (TextView) root.findViewById(R.id.app_home_text);
            // This page differs from NewFragment only in the drawable, the quote and the refresh
            // URL.
            app_home_bg.setImageResource(R.drawable.app_home_bg_2);
            app_home_text.setText("其实人生的道路很长，不是走得快懂得多就好，重要的，还是要找到一个适合自己的道路。");
            app_home_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Sentence sentence = new Sentence();
                    sentence.setContext("其实人生的道路很长，不是走得快懂得多就好，重要的，还是要找到一个适合自己的道路。");
                    ShareActivity.startShareActivity(getContext(),sentence);
                }
            });
        }

        @Override
        protected String getRefreshUrl() {
            // Refresh source for the recommended page, which is the one the pager opens on.
            return "https://m.juzimi.com/recommend";
        }
    }

    public static class TodayFragment extends BaseSentenceFragment {

        ImageView app_home_bg;
        TextView app_home_text;

        @Override
        protected int getLayoutResource() {
            return R.layout.fragment_content_home;
        }

        @Override
        protected void onBindView(View root) {
            super.onBindView(root);
            app_home_bg = (ImageView) root.findViewById(R.id.app_home_bg);
            app_home_text = (TextView) root.findViewById(R.id.app_home_text);
            // Third drawable variant; the listener below shares the same quote as the text set
            // next.
            app_home_bg.setImageResource(R.drawable.app_home_bg_1);
            app_home_text.setText("有些突起的心跳，有些堂皇的欢喜，倘若爱莫能助，那就可免则免。");
            app_home_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Sentence sentence = new Sentence();
                    sentence.setContext("有些突起的心跳，有些堂皇的欢喜，倘若爱莫能助，那就可免则免。");
                    ShareActivity.startShareActivity(getContext(),sentence);
                }
            });
        }

        @Override
        protected String getRefreshUrl() {
            // Refresh source for the third tab.
            return "https://m.juzimi.com/todayhot";
        }
    }
}
