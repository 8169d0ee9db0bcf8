/*
 * Adds lazy loading to the framework Fragment: onLazyLoad runs once per view, and only when the
 * fragment is resumed, visible, not yet loaded and enabled by setLazyLoad(true). The check repeats
 * on onResume, on visibility changes and on explicit calls, and onDestroyView resets it so a
 * recreated view loads again.
 */
package cn.talrolor.zs.fragment;

import android.app.Fragment;
import android.content.Context;

import cn.talrolor.zs.ui.BaseActivity;

public abstract class BaseFragment extends Fragment {
    private boolean enableLazyLoad = false;
    private boolean lazyLoaded = false;

    @Override
    public Context getContext() {
        if (getActivity() != null) {
            return getActivity();
        }
        return super.getContext();
    }

    protected boolean isLazyLoadReady() {
        return isResumed() && getUserVisibleHint() && !isLazyLoaded() && enableLazyLoad;
    }

    public void lazyLoadIfReady() {
        if (isLazyLoadReady()) {
            // Marked before onLazyLoad runs, so calls made from inside it do not load twice.
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoadIfReady();
    }

    @Override
    public void onDestroyView() {
        lazyLoaded = false;
        super.onDestroyView();
    }

    public BaseActivity getBaseActivity() {
        return ((BaseActivity) getActivity());
    }

    protected void onLazyLoad() {
    }

    public void setLazyLoad(boolean enableLazyLoad) {
        this.enableLazyLoad = enableLazyLoad;
    }

    public boolean isLazyLoaded() {
        return lazyLoaded;
    }
}
