/*
 * Wraps a Tencent IM TIMConversation as a Conversation for the conversation list. The constructor
 * copies the SDK's type and peer into the inherited type and identify fields, and the getters
 * derive the avatar, name, unread count and preview from them. The caller supplies the latest
 * Message through setLastMessage. getLastMessageSummary and getLastMessageTime then compare its
 * timestamp with any saved draft, so the preview and the sort time both follow whichever is newer.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;

import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ChatActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

public class NomalConversation extends Conversation {


    private TIMConversation conversation;

    /**
     * Latest message, supplied from outside and null until setLastMessage is called. While null,
     * the summary is empty text and the time is 0, unless a draft exists.
     */
    private Message lastMessage;


    public NomalConversation(TIMConversation conversation){
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify = conversation.getPeer();
    }


    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }



    /**
     * 获取会话头像
     * @return
     */
    @Override
    public int getAvatar() {
        // C2C and Group conversations get fixed drawables; any other conversation type yields 0,
        // meaning no resource.
        switch (type) {
            case C2C:
                return R.drawable.head_other;
            case Group:
                return R.drawable.head_group;
            default:
                return 0;
        }
    }

    /**
     * 获取会话头像
     * @return
     */
    @Override
    public String getAvatarUrl() {

        // Looks up the profile by peer id; an unknown peer leaves the inherited avatar field as an
        // empty string.
        FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
        avatar = profile == null ? "" : profile.getAvatarUrl();
        return avatar;
    }

    /**
     * 转跳至会话界面
     * @param context
     */
    @Override
    public void navToDetail(Context context, boolean isNew) {
        ChatActivity.navToChat(context, identify, type,isNew, "");
    }

    /**
     * 获取最后一条消息摘要
     * @return
     */
    @Override
    public String getLastMessageSummary() {
        String summary = "";
        if (conversation.hasDraft()){
            TextMessage textMessage = new TextMessage(conversation.getDraft());
            // Ties go to the message: equal timestamps (e.g. both 1000) show the message summary.
            // Only a strictly newer draft shows the draft text with its prefix.
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()){
                summary = lastMessage.getSummary();
            }
            else{
                summary = "[草稿]" + textMessage.getSummary();
            }
        }else{
            summary = lastMessage == null ? "" : lastMessage.getSummary();
        }
        return summary;
    }

    /**
     * 获取会话名称
     * @return
     */
    @Override
    public String getName() {

        // Group names are not looked up here, so the inherited name field is returned unchanged.
        // Other types use the friend profile name, or the peer id when no profile exists.
        if (type != TIMConversationType.Group){
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
            name = profile == null ? identify : profile.getName();
        }
        return name;
    }



    /**
     * 获取未读数量
     * @return
     */
    @Override
    public long getUnreadNum() {
        return conversation == null ? 0 :  conversation.getUnreadMessageNum();
    }

    /**
     * 标识所有消息为已读
     */
    @Override
    public void readAllMessage() {
        if (conversation != null)
            conversation.setReadMessage();
    }

    /**
     * 获取最后一条消息的时间
     * @return
     */
    @Override
    public long getLastMessageTime() {

        // Uses the same rule as getLastMessageSummary, so the time matches the preview shown: the
        // message time if it is no older than the draft, otherwise the draft time.
        if (conversation.hasDraft()) {
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp())
                return lastMessage.getMessage().timestamp();
            else
                return conversation.getDraft().getTimestamp();
        }else
            return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }
}
