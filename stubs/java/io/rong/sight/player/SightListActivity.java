// Stand-in for Rong sight's SightListActivity (io.rong.sight.player), written from the app's calls.
package io.rong.sight.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the short videos of a conversation (extras "conversationType" = ConversationType value,
 * "targetId"), newest first, as "name (duration s)".
 */
public class SightListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        Conversation.ConversationType type =
                Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        RongIMClient.getInstance().getHistoryMessages(type, getIntent().getStringExtra("targetId"), "RC:SightMsg", -1,
                Integer.MAX_VALUE, RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<String> rows = new ArrayList<>();
                        for (Message message : messages == null ? new ArrayList<Message>() : messages) {
                            SightMessage sight = (SightMessage) message.getContent();
                            rows.add(sight.getName() + " (" + sight.getDuration() + " s)");
                        }
                        list.setAdapter(new ArrayAdapter<>(SightListActivity.this,
                                android.R.layout.simple_list_item_1, rows));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
