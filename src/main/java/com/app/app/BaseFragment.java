/*
 * Base fragment that builds its view once and reuses it until the view is destroyed. onCreateView
 * runs the four abstract setup steps only while mView is null; setContent is expected to call
 * setContentView so mView exists before the cached view is detached from any old parent and
 * returned. onDestroyView clears the cached view, so the next onCreateView builds it again.
 */
package com.app.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public abstract void setContent();

    public abstract void initUI();

    public abstract void initEvent();

    public abstract void initDate();

    /**
     * Only set while onCreateView runs, so setContentView(int) works only from the setup steps it
     * calls.
     */
    protected LayoutInflater inflater;

    private ViewGroup container;

    public View mView;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        if (mView == null) {
            setContent();
            initDate();
            initUI();
            initEvent();
        }

        // A cached view may still be attached to a previous container, and adding it again would
        // fail, so it is removed from that parent first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setContentView(int layoutResID) {
        // The container supplies layout parameters while attachToRoot false lets the fragment
        // manager attach the view itself.
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View view) {
        this.mView = view;
    }


    @Override
    public View getView() {
        // Returns the cached view even before the framework records it.
        if (mView != null) {
            return mView;
        } else {
            return super.getView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        container = null;
        inflater = null;
    }

    public <T extends View> T getId(int pid) {
        // Returns null when no view has been built yet instead of failing.
        if (mView != null) {
            return (T) mView.findViewById(pid);
        } else {
            return null;
        }
    }

    public <T extends View> T getId(int pid, View view) {
        return (T) view.findViewById(pid);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
