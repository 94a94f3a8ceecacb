package com.mellafen.android.ui.rongim;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

/**
 * 消息: what RongIM.startConversationList opens (rong://&lt;package&gt;/conversationlist?&lt;type&gt;=…); the list
 * is the IM kit's ConversationListFragment in layout conversationlist.
 */
public class ConversationListActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.conversationlist;
    }

    @Override
    protected void initView() {
        init("消息", true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }
}
