// Stand-in for LayoutManagerGroup (com.dingmouren.layoutmanagergroup), written from the app's calls.
package com.dingmouren.layoutmanagergroup.viewpager;

/** Page events of a {@link ViewPagerLayoutManager}. */
public interface OnViewPagerListener {

    /** The first page has been laid out. */
    void onInitComplete();

    /** A page left the screen; {@code isNext} is true when the list moved forward. */
    void onPageRelease(boolean isNext, int position);

    /** A page settled in full view; {@code isBottom} is true for the last page. */
    void onPageSelected(int position, boolean isBottom);
}
