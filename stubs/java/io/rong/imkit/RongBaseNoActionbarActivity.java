// Stand-in for Rong IMKit 2.x's RongBaseNoActionbarActivity (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import android.support.v4.app.FragmentActivity;

/** Base of the kit's full-screen activities (no action bar). */
public class RongBaseNoActionbarActivity extends FragmentActivity {
}
