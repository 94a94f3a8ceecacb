/*
 * A chat extension button with a gift icon and title. When tapped, it broadcasts an intent
 * carrying the conversation's target id and type, then collapses the extension panel. Showing the
 * gifts is left to whatever receives that broadcast.
 */
package io.rong.callkit.usergift;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.callkit.R;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class GiftPlugin implements IPluginModule {

    /**
     * Set from the fragment's activity on each click and used only to send the broadcast.
     */
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.chat_gift);
    }

    @Override
    public String obtainTitle(Context context) {
        return "礼物信息";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.context = currentFragment.getActivity();
        LogUtils.i("点击了礼物："+extension.getTargetId()+","+extension.getConversationType());

        Intent intent = new Intent();
        // The extras use the keys "targetid" and "convertype". A receiver must read them under
        // exactly these names, with the type as a serializable ConversationType.
        intent.setAction("com.mellafen.showgift");
        intent.putExtra("targetid",extension.getTargetId());
        intent.putExtra("convertype",extension.getConversationType());
        context.sendBroadcast(intent);

        // The panel is collapsed only after the broadcast is sent.
        extension.collapseExtension();
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
