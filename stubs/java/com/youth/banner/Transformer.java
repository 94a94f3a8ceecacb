// Stand-in for Banner 1.4 (com.youth.banner), written from the app's calls.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change animations for Banner.setBannerAnimation.
 */
public final class Transformer {

    /** The plain slide: pages are left as the ViewPager places them. */
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };

    private Transformer() {
    }
}
