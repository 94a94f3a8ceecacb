package com.mellafen.android.widget;

import android.support.v4.app.Fragment;

/**
 * Fragment of a ViewPager that learns when its page becomes visible or hidden (through the
 * pager's user-visible hint): lazyLoad() when shown, onInvisible() when hidden.
 */
public abstract class VisibleFragment extends Fragment {

    /** Whether the page is currently the one the user sees. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /** Called when the page becomes visible, and by subclasses once their view is ready. */
    protected abstract void lazyLoad();

    /** Called when the page is no longer visible. */
    protected void onInvisible() {
    }
}
