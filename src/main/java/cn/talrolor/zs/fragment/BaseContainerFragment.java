/*
 * Hosts a tabbed ViewPager of content pages supplied by subclasses through getFragmentCount,
 * getFragmentTitle and getFragmentItem, reached via ContainerAdapter. Views and adapter are bound
 * only on lazy load. The current page is then enabled and loaded at once, the other pages are
 * enabled so they load when shown, and the sibling containers reported by the host activity are
 * enabled as well. The activity must implement TalkWithOthers, or attaching throws.
 */
package cn.talrolor.zs.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.FragmentPagerAdapter;

public abstract class BaseContainerFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ContainerAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; onLazyLoad relies on it being non-null.
     */
    private TalkWithOthers talkWithOthers;

    protected int getLayoutResource() {
        return R.layout.fragment_container;
    }

    protected TabLayout getTabLayout(View layout) {
        return (TabLayout) layout.findViewById(R.id.fragment_container_tab);
    }

    protected ViewPager getViewPager(View layout) {
        return (ViewPager) layout.findViewById(R.id.fragment_container_pager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TalkWithOthers) {
            this.talkWithOthers = (TalkWithOthers) context;
        } else {
            throw new RuntimeException("Activity must implement TalkWithOthers interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    protected void onLazyLoad() {
        onBindView(getView());
        onBindAdapter(new ContainerAdapter(getChildFragmentManager()));
        // Relies on getFragmentItem returning the same instance for a position each time, so the
        // page enabled here is the one the pager shows.
        BaseContentFragment fragment = getFragmentItem(viewPager.getCurrentItem());
        fragment.setLazyLoad(true);
        // Loads only if that page is already resumed and visible; otherwise it loads later from
        // its own onResume or setUserVisibleHint.
        fragment.lazyLoadIfReady();

        int fragmentCount = getFragmentCount();
        // Enabling the remaining pages lets each load when it becomes visible; re-enabling the
        // current page is harmless since it is already marked loaded.
        for (int index = 0; index < fragmentCount; index++) {
            fragment = getFragmentItem(index);
            fragment.setLazyLoad(true);
        }

        int count = talkWithOthers.getContainerFragmentCount();
        BaseContainerFragment containerFragment;
        // Sibling containers load when next shown. If this container is among them nothing
        // happens, because lazyLoaded was set before onLazyLoad ran.
        for (int i = 0; i < count; i++) {
            containerFragment = talkWithOthers.getOtherContainerFragment(i);
            containerFragment.setLazyLoad(true);
        }
    }

    @Override
    public void onDetach() {
        talkWithOthers = null;
        super.onDetach();
    }

    protected void onBindView(View rootView) {
        tabLayout = getTabLayout(rootView);
        viewPager = getViewPager(rootView);
    }

    protected void onBindAdapter(ContainerAdapter adapter) {
        this.adapter = adapter;
        // The adapter must be set before setupWithViewPager so tabs are built from its page
        // titles.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public ContainerAdapter getAdapter() {
        return adapter;
    }

    protected ViewPager getViewPager() {
        return viewPager;
    }

    protected abstract int getFragmentCount();

    protected abstract CharSequence getFragmentTitle(int position);

    protected abstract BaseContentFragment getFragmentItem(int position);

    public class ContainerAdapter extends FragmentPagerAdapter {
        ContainerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentItem(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragmentTitle(position);
        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }
    }

    public interface TalkWithOthers {
        int getContainerFragmentCount();

        BaseContainerFragment getOtherContainerFragment(int i);
    }
}
