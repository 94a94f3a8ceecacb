// Stand-in for Rong IMKit 2.x's IUnReadMessageObserver (io.rong.imkit.manager), written from the app's calls.
package io.rong.imkit.manager;

/** Told the unread count whenever it may have changed. */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
