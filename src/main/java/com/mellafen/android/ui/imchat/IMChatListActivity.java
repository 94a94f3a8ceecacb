package com.mellafen.android.ui.imchat;

import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.immessagetype.Conversation;
import com.mellafen.android.ui.imchat.immessagetype.ConversationPresenter;
import com.mellafen.android.ui.imchat.immessagetype.ConversationView;
import com.mellafen.android.ui.imchat.immessagetype.CustomMessage;
import com.mellafen.android.ui.imchat.immessagetype.FriendshipInfo;
import com.mellafen.android.ui.imchat.immessagetype.FriendshipManagerPresenter;
import com.mellafen.android.ui.imchat.immessagetype.FriendshipMessageView;
import com.mellafen.android.ui.imchat.immessagetype.MessageFactory;
import com.mellafen.android.ui.imchat.immessagetype.NomalConversation;
import com.mellafen.android.uitl.PushUtil;
import com.mellafen.android.util.Util;
import com.tencent.TIMConversation;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.xutils.view.annotation.ViewInject;

/**
 * 消息列表界面，展示与用户的会话的列表
 */
public class IMChatListActivity extends BaseActivity implements ConversationView, FriendshipMessageView, Observer {

    private ConversationPresenter presenter;
    private FriendshipManagerPresenter friendshipManagerPresenter;
    private List<Conversation> conversationList = new LinkedList<>();
    private ConversationAdapter adapter;
    @ViewInject(R.id.informationHints)//暂无新消息提示页面
    private View informationHints;
    @ViewInject(R.id.showImage)
    private ImageView showImage;
    @ViewInject(R.id.showText)
    private TextView showText;

    private boolean isService = false;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_im_chat_liat;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        init("消息",true);

        ListView mListView = (ListView) findViewById(R.id.list);

        int type = getIntent().getIntExtra("type", 1);
        isService = type == 0;

        adapter = new ConversationAdapter(this, R.layout.item_conversation, conversationList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            Conversation conversation = conversationList.get(i);
            conversation.navToDetail(IMChatListActivity.this, isService);
        });

        friendshipManagerPresenter = new FriendshipManagerPresenter(this);

        presenter = new ConversationPresenter(this);

        presenter.getConversation(); //获取会话列表

        FriendshipInfo.getInstance().addObserver(this);

        //注册长按后的动作
        registerForContextMenu(mListView);
        adapter.notifyDataSetChanged();
        if (conversationList.size() > 0) {
            informationHints.setVisibility(View.GONE);
        } else {
            informationHints.setVisibility(View.VISIBLE);
            showImage.setImageResource(R.drawable.message_kong_image);
            showText.setText("暂无新消息，发布订单试试");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        refresh();
        PushUtil.getInstance().reset();
        super.onResume();
        MobclickAgent.onPageStart("消息列表");//友盟
        MobclickAgent.onResume(this);//友盟
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        this.conversationList.clear();
        for (TIMConversation item : conversationList) {
            Log.i("LJL", item.getType() + "");
            switch (item.getType()) {
                case C2C:

                    this.conversationList.add(new NomalConversation(item));

                    break;
                default:
                    break;

            }
        }
        friendshipManagerPresenter.getFriendshipLastMessage();
        adapter.notifyDataSetChanged();
        if (conversationList.size() > 0) {
            informationHints.setVisibility(View.GONE);
        } else {
            informationHints.setVisibility(View.VISIBLE);
            showImage.setImageResource(R.drawable.message_kong_image);
            showText.setText("暂无新消息，发布订单试试");
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            if (conversationList.size() > 0) {
                informationHints.setVisibility(View.GONE);
            } else {
                informationHints.setVisibility(View.VISIBLE);
                showImage.setImageResource(R.drawable.message_kong_image);
                showText.setText("暂无新消息，发布订单试试");
            }
            return;
        }
        if (MessageFactory.getMessage(message) instanceof CustomMessage) {//自定义消息跳过会话列表
            return;
        }
        NomalConversation conversation = new NomalConversation(message.getConversation());
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            if (conversation.equals(c)) {
                conversation = (NomalConversation) c;
                iterator.remove();
                break;
            }
        }
        conversation.setLastMessage(MessageFactory.getMessage(message));
        conversationList.add(conversation);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void updateFriendshipMessage() {
        friendshipManagerPresenter.getFriendshipLastMessage(); //刷新关系链消息
        adapter.notifyDataSetChanged();
        if (conversationList.size() > 0) {
            informationHints.setVisibility(View.GONE);
        } else {
            informationHints.setVisibility(View.VISIBLE);
            showImage.setImageResource(R.drawable.message_kong_image);
            showText.setText("暂无新消息，发布订单试试");
        }
    }

    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() == null) continue;
            if (conversation.getIdentify().equals(identify)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                if (conversationList.size() > 0) {
                    informationHints.setVisibility(View.GONE);
                } else {
                    informationHints.setVisibility(View.VISIBLE);
                    showImage.setImageResource(R.drawable.message_kong_image);
                    showText.setText("暂无新消息，发布订单试试");
                }
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
    }

    @Override
    public void refresh() {
        Collections.sort(conversationList);
        adapter.notifyDataSetChanged();
        if (conversationList.size() > 0) {
            informationHints.setVisibility(View.GONE);
        } else {
            informationHints.setVisibility(View.VISIBLE);
            showImage.setImageResource(R.drawable.message_kong_image);
            showText.setText("暂无新消息，发布订单试试");
        }
        Util.NEWSNUMBER = getTotalUnreadNum();
        ShortcutBadger.applyCount(App.getApplication(), (int) Util.NEWSNUMBER);
        Intent intent = new Intent();
        intent.setAction("com.mellafen.newsnumber");
        App.getApplication().sendBroadcast(intent);
    }

    @Override
    public void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unreadCount) {
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetFriendshipMessage(List<TIMFriendFutureItem> message) {
        friendshipManagerPresenter.getFriendshipLastMessage();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Conversation conversation = conversationList.get(adapterContextMenuInfo.position);
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, "删除会话");
        }

    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        NomalConversation conversation = (NomalConversation) conversationList.get(adapterContextMenuInfo.position);
        switch (item.getItemId()) {
            case 1:
                if (conversation != null) {
                    boolean delete = presenter.delConversation(conversation.getType(), conversation.getIdentify());
                    if (delete) {
                        conversationList.remove(conversation);
                        adapter.notifyDataSetChanged();
                        if (conversationList.size() > 0) {
                            informationHints.setVisibility(View.GONE);
                        } else {
                            informationHints.setVisibility(View.VISIBLE);
                            showImage.setImageResource(R.drawable.message_kong_image);
                            showText.setText("暂无新消息，发布订单试试");
                        }
                    }
                }
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data) {

    }


    private long getTotalUnreadNum() {
        long count = 0;
        for (Conversation conversation : conversationList) {
            count = count + conversation.getUnreadNum();
        }
        return count;
    }

}
