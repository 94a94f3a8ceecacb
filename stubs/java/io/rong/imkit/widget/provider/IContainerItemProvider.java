// Stand-in for Rong IMKit 2.x's IContainerItemProvider (io.rong.imkit.widget.provider), written from the app's calls.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Draws rows of the conversation screen. */
public interface IContainerItemProvider {
    /**
     * Draws the rows of one content class (named by its @ProviderTag): newView makes a row view,
     * bindView fills it, onItemClick handles a tap, getContentSummary gives the list summary.
     */
    abstract class MessageProvider<T extends MessageContent> {
        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        public abstract Spannable getContentSummary(Context context, T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
