/*
 * Runs a single instant-messaging conversation screen on top of the TIM SDK, and adds gift sending
 * and a pending-order bar backed by the app's own HTTP API. ChatPresenter loads history, sends
 * messages and calls back into the ChatView methods (showMessage, showDraft,
 * onSendMessageSuccess/Fail), which keep messageList and its ChatAdapter in sync. ChatInput calls
 * the send* methods, and picker or camera screens return through onActivityResult. Most outgoing
 * messages are also reported to the server through up(). When the screen is created,
 * startprivatetalk fills talkId and serviceId, which the gift flow, order bar, right button and
 * message reports all rely on. The gift flow runs getBalanceInformation, then getData when no
 * gifts are cached, then dialogSelectGife, then giftGiving.
 */
package com.mellafen.android.ui.imchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import io.rong.callkit.newface.GiftEntity;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.abouthair.AboutHairMainActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.immessagetype.ChatInput;
import com.mellafen.android.ui.imchat.immessagetype.ChatPresenter;
import com.mellafen.android.ui.imchat.immessagetype.ChatView;
import com.mellafen.android.ui.imchat.immessagetype.CustomMessage;
import com.mellafen.android.ui.imchat.immessagetype.FileUtil;
import com.mellafen.android.ui.imchat.immessagetype.FriendProfile;
import com.mellafen.android.ui.imchat.immessagetype.FriendshipInfo;
import com.mellafen.android.ui.imchat.immessagetype.GiftMessage;
import com.mellafen.android.ui.imchat.immessagetype.ImageMessage;
import com.mellafen.android.ui.imchat.immessagetype.ImagePreviewActivity;
import com.mellafen.android.ui.imchat.immessagetype.LocationMessage;
import com.mellafen.android.ui.imchat.immessagetype.MediaUtil;
import com.mellafen.android.ui.imchat.immessagetype.Message;
import com.mellafen.android.ui.imchat.immessagetype.MessageFactory;
import com.mellafen.android.ui.imchat.immessagetype.RecorderUtil;
import com.mellafen.android.ui.imchat.immessagetype.TextMessage;
import com.mellafen.android.ui.imchat.immessagetype.VideoMessage;
import com.mellafen.android.ui.imchat.immessagetype.VoiceMessage;
import com.mellafen.android.ui.imchat.immessagetype.VoiceSendingView;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.PendingPaymentActivity;
import com.mellafen.android.util.LiveBroadcaseItemTimer;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.nanchen.compresshelper.CompressHelper;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 聊天界面
 */
public class ChatActivity extends AppCompatActivity implements ChatView {

    private static final String TAG = "ChatActivity";

    /**
     * One recorder is shared by startSendVoice and endSendVoice, so a recording must be started
     * before endSendVoice reads its duration and file path.
     */
    private RecorderUtil recorder = new RecorderUtil();

    private ChatInput input;
    /**
     * Holds messages oldest first: history pages are inserted at index 0 and new messages are
     * appended at the end. The same list instance is handed to the adapter, so every change here
     * needs notifyDataSetChanged to show.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;

    /**
     * Created in onCreate once identify and type are known; start() runs at the end of onCreate
     * and stop() in onDestroy.
     */
    private ChatPresenter presenter;

    /**
     * Conversation type from the launching intent; C2C alone enables the profile lookup and the
     * typing notifications in sending().
     */
    private TIMConversationType type;
    /**
     * Peer identifier from the intent. It must be non-null because onCreate and the right button
     * call equals on it, and it is the target sent by startprivatetalk.
     */
    private String identify;


    /**
     * Request codes for startActivityForResult; the location (200), video (189) and image selector
     * (0x0208) codes are written inline instead.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    /**
     * Output URI of the latest camera request; the camera branch of onActivityResult only
     * continues when it is set.
     */
    private Uri fileUri;
    /**
     * File the camera writes to; its path is handed to the preview screen after a successful
     * capture.
     */
    File tempFile;
    private Handler handler = new Handler();
    /**
     * Filled only for C2C conversations; other types leave it null.
     */
    FriendProfile profile;
    private VoiceSendingView voiceSendingView;
    private RelativeLayout orderLayouts;
    private TextView zhuangtai, shijian_daojishi, order_prompt;
    /**
     * Empty until startprivatetalk succeeds; giftGiving sends it as scene_id.
     */
    private String talkId = "";
    /**
     * Empty until startprivatetalk succeeds. While empty, the right button shows an error toast
     * and up() reports an empty receive_id.
     */
    private String serviceId = "";
    /**
     * Gift picker dialog; the send button's handler dismisses it and resets it to null, so each
     * picker opening builds a new one.
     */
    private Dialog dialog;
    /**
     * One adapter per gift page, sized to the page count when the picker opens.
     */
    private GridViewAdapter[] pageAdapters = new GridViewAdapter[3];
    /**
     * One GridView per gift page, rebuilt each time the picker opens.
     */
    private List<View> mPagerList;
    /**
     * Index of the page whose dot is currently highlighted; onPageSelected uses it to clear the
     * old dot.
     */
    private int curIndex = 0;
    /**
     * Cached gift catalogue. Once it is non-empty, getBalanceInformation opens the picker directly
     * and skips the catalogue request.
     */
    private List<GiftEntity> gifeList = new ArrayList<>();
    /**
     * Pending orders with this service party from waiterneedpayorder; the bar text and click
     * target come from the first entry and the list size.
     */
    private List<InviteEntity> mDatas = new ArrayList<>();

    /**
     * Title view in the toolbar, filled by init.
     */
    protected TextView mTitleNameTv;
    private String titleStr;
    private Button rightBtn;

    //记录当前的聊天界面实例
    @SuppressLint("StaticFieldLeak")
    public static Activity current = null;

    /**
     * Starts this screen for a peer. onCreate reads the identify and type extras, and type travels
     * as a Serializable TIMConversationType.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type, boolean isService, String message) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("orderMessage", message);
        intent.putExtra("isService", isService);
        context.startActivity(intent);
    }

    /**
     * Analytics page start here pairs with onPageEnd in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会话详情");
        MobclickAgent.onResume(this);
    }

    /**
     * Sets up the toolbar, title and right button. The button's behaviour is decided at click time
     * from identify and serviceId, so values assigned later in onCreate or by the startprivatetalk
     * response take effect.
     */
    protected void init(String titleStr, boolean canBack) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setHomeAsUpIndicator(R.mipmap.left);
        actionBar.setDisplayHomeAsUpEnabled(canBack);
        mTitleNameTv = findViewById(R.id.title_name);
        mTitleNameTv.setText(titleStr);

        rightBtn = findViewById(R.id.right_btn);
        rightBtn.setBackgroundResource(R.drawable.chat_right_btn_image);
        rightBtn.setOnClickListener(view -> {
            // For the system customer-service identifier and "u00000000595" the button clears the
            // in-memory list. onCreate relabels the button as "清空消息" (clear messages) for these
            // two.
            if (identify.equals(Util.SYSTEMJCUSTOMERSERVICE) || identify.equals("u00000000595")) {
                clearAllMessage();
                adapter.notifyDataSetChanged();
            } else {
                // serviceId stays empty until startprivatetalk answers, so a tap before then only
                // shows "对方信息异常".
                if (TextUtils.isEmpty(serviceId)) {
                    Toast.makeText(ChatActivity.this, "对方信息异常", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), AboutHairMainActivity.class);
                    intent.putExtra("startType", 3);
                    intent.putExtra("service_id", serviceId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Steps run in a required order. init must run before the identify checks because they restyle
     * rightBtn. identify must be read before startprivatetalk, which sends it as target. The
     * adapter must exist before the startprivatetalk response calls adapter.setserviceId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Keeps a static reference to the most recently created chat screen.
        current = ChatActivity.this;
        Util.StatusBarLightMode(this);
        init("消息", true);
        zhuangtai = findViewById(R.id.zhuangtai);
        shijian_daojishi = findViewById(R.id.shijian_daojishi);
        order_prompt = findViewById(R.id.order_prompt);
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // Asynchronous request; talkId and serviceId are filled only when its response arrives.
        startprivatetalk();
        presenter = new ChatPresenter(this, identify, type);

        input = findViewById(R.id.input_panel);

        // The system customer-service chat is read-only: the input panel is hidden and the right
        // button becomes a text "clear messages" button, with its background removed by passing 0.
        // The "u00000000595" chat keeps its input but gets the same button.
        if (identify.equals(Util.SYSTEMJCUSTOMERSERVICE)) {
            input.setVisibility(View.GONE);
            rightBtn.setBackgroundResource(0);
            rightBtn.setText("清空消息");
        } else if (identify.equals("u00000000595")) {
            rightBtn.setBackgroundResource(0);
            rightBtn.setText("清空消息");
        }
        // The input panel reports user actions back through this activity's ChatView methods.
        input.setChatView(this);

        orderLayouts = findViewById(R.id.order_layouts);
        adapter = new ChatAdapter(this, R.layout.item_message, messageList, identify);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // In normal transcript mode the list jumps to new rows only when it was already scrolled
        // to the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Returns false so the list still scrolls; the touch only closes the keyboard or any open
        // input panel.
        listView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 隐藏键盘
                    input.setInputMode(ChatInput.InputMode.NONE);
                    break;
                default:
                    break;
            }
            return false;
        });
        // Row position 1 opens the detail screen as type "7" with the service id under the extra
        // key "servier_id". Any other position opens type "1" when Util.USERTYPE is "2" and type
        // "0" otherwise.
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(ChatActivity.this, InformationDetailsActivity.class);
            if (position == 1) {
                intent.putExtra("type", "7");
                intent.putExtra("servier_id", serviceId);
                startActivity(intent);
            } else {
                if (Util.USERTYPE.equals("2")) {
                    intent.putExtra("type", "1");
                } else {
                    intent.putExtra("type", "0");
                }
                startActivity(intent);
            }
        });
        // Pages in older history when scrolling stops with the first row visible. The oldest
        // loaded message is passed as the anchor, or null when nothing is loaded yet.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every onScroll so onScrollStateChanged knows whether the top row is
            // showing.
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstItem == 0) {
                    // 停止状态且处于顶部时加载更多消息
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        switch (type) {
            case C2C:
                profile = FriendshipInfo.getInstance().getProfile(identify);
                break;
            default:
                break;
        }

        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        // Called last, after the list, adapter and input exist, because the presenter calls back
        // into showMessage and showDraft.
        presenter.start();
    }

    /**
     * Saves the draft, marks the conversation read, stops any media playback and ends the
     * analytics page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Non-empty input is stored as a draft that showDraft restores later; empty input passes
        // null to clear the stored draft.
        if (input.getText().length() > 0) {
            TextMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        presenter.readMessages();
        MediaUtil.getInstance().stop();
        MobclickAgent.onPageEnd("会话详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * Home hides the soft keyboard before finishing so it does not stay open over the previous
     * screen. Every other item returns true without reaching the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                //点击ActionBar返回按钮时将软键盘隐藏
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();

                break;
            default:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示消息
     *
     * @param message 消息
     */
    @Override
    public void showMessage(TIMMessage message) {
        // A null message is a refresh signal only: the list is redrawn and nothing is added.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                // Custom messages are never appended here. TYPING breaks out of the switch, other
                // custom types fall past it, and INVALID returns early, so the list stays
                // unchanged in every case.
                if (mMessage instanceof CustomMessage) {
                    switch (((CustomMessage) mMessage).getType()) {
                        case TYPING:
                            //对方正在输入
                            break;
                        case INVALID:
                            //该自定义消息解析失败
                            return;
                    }
                } else {
                    // The timestamp decision compares against the current last message; the first
                    // message ever shown gets null.
                    if (messageList.size() == 0) {
                        mMessage.setHasTime(null);
                    } else {
                        mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                    }
                    messageList.add(mMessage);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newly appended row.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * 显示消息
     *
     * @param messages 消息列表
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        int count = 0;
        for (int i = 0; i < messages.size(); i++) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted)
                continue;
            if (mMessage instanceof CustomMessage && ((CustomMessage) mMessage).getType() == CustomMessage.Type.TYPING) {
                continue;
            }
            if (mMessage instanceof CustomMessage && ((CustomMessage) mMessage).getType() == CustomMessage.Type.INVALID) {
                continue;
            }
            ++count;
            if (i != messages.size() - 1) {
                mMessage.setHasTime(messages.get(i + 1));
                messageList.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(0, mMessage);
            }
        }

        adapter.notifyDataSetChanged();
        // Selecting row count keeps the row that was on top before the merge at the top. For
        // example, with 5 messages added, the old first row is now at index 5.
        listView.setSelection(count);
    }

    /**
     * 清空内存中的消息列表
     */
    @Override
    public void clearAllMessage() {
        // Calls remove() on every message before emptying the list; the caller refreshes the
        // adapter.
        for (Message msg :
                messageList) {
            msg.remove();
        }
        messageList.clear();
    }

    /**
     * 发送消息成功
     *
     * @param message 消息
     */
    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // A sent message follows the same path as a received one and is appended at the end.
        showMessage(message);
    }

    /**
     * 发送消息失败
     *
     * @param code    返回码
     * @param desc    返回描述
     * @param message 消息
     */
    @Override
    public void onSendMessageFail(int code, String desc, final TIMMessage message) {
        // Finds the failed message by its unique id and scans the whole list. Only code 80001
        // changes anything: the row is marked "内容有敏感词" (contains sensitive words); other codes
        // leave the row as is.
        long id = message.getMsgUniqueId();
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).getMessage().getMsgUniqueId() == id) {
                switch (code) {
                    case 80001:
                        //发送内容包含敏感词
                        messageList.get(i).setDesc("内容有敏感词");
                        adapter.notifyDataSetChanged();
                        break;
                }

            }
        }
    }

    /**
     * 发送图片
     */
    @Override
    public void sendImage() {


        // The selected paths return in onActivityResult under request code 0x0208, as the
        // "select_result" string list.
        ImageSelectorUtils.openPhoto(ChatActivity.this, 0x0208, false, 4);

    }


    /**
     * 拍照
     */
    @Override
    public void sendPhoto() {
        // 拍照
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new temp file, replacing the previous reference.
        tempFile = null;
        tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);//获取文件

        assert tempFile != null;
        Log.i("LJL", tempFile.getPath());
        //对目标版本大于或等于Android 7.0的APP使用FileProvider替代file://URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(ChatActivity.this, "com.mellafen.android.fileProvider", tempFile);
        } else {
            fileUri = Uri.fromFile(tempFile);
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Lets the camera app write the photo into the granted URI.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }


    /**
     * 赠送礼物
     */
    @Override
    public void sendGift() {
        Log.i("LJL", "礼物");
        // The gift flow starts with a balance lookup, which then opens or loads the gift picker.
        getBalanceInformation();

    }

    /**
     * 获取当前账户钻石信息
     */
    protected void getBalanceInformation() {
        // The map holds the same fields as the request body and is used only to compute the
        // Authorization header; 0 is passed as the file count.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "usercredit");
        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate", "usercredit");

        x.http().get(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        // Reuses the cached catalogue when present; otherwise getData fetches it
                        // and opens the picker itself, carrying the balance along.
                        if (gifeList.size() > 0) {
                            dialogSelectGife(body.getString("currentcoin"));
                        } else {
                            getData(body.getString("currentcoin"));
                        }
                    } else {
                        // Non-zero codes are turned into a user message by ErrorCodeHandle.
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ChatActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors only copy the HTTP details into locals; the user sees nothing.
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 发送位置
     */
    @Override
    public void sendLocation() {
        // 地址
        startActivityForResult(new Intent(ChatActivity.this, ShowMapActivity.class), 200);
    }

    @Override
    public void sendText() {
        // The text is reported to the server (type 0) before it is sent and before the input is
        // cleared, since both steps read it from the input.
        Log.i("LJL", "发送的数据===》" + input.getText().toString().trim());
        up(0, null, input.getText().toString());
        TextMessage message = new TextMessage(input.getText());
        presenter.sendMessage(message.getMessage());
        input.setText("");
    }

    @Override
    public void sendFile() {
    }


    @Override
    public void sendVideo() {
        Log.i("LJL", "跳转发送视频");
        // A result is accepted only when the video picker returns result code 189 along with
        // "path" and "duration".
        startActivityForResult(new Intent(this, VideoSelectActivity.class), 189);
    }

    @Override
    public void startSendVoice() {
        // Shows the recording overlay and starts capturing; endSendVoice undoes both.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice(boolean send) {
        // The overlay is released and the recorder stopped on every path, including cancel and
        // too-short recordings.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        // A time interval below 1 is rejected even when send is true. For example, a
        // getTimeInterval of 0 only shows "录音过短" (recording too short).
        if (recorder.getTimeInterval() < 1) {
            Toast.makeText(this, "录音过短，请重试", Toast.LENGTH_SHORT).show();
        } else if (!send) {
            Toast.makeText(this, "取消发送", Toast.LENGTH_SHORT).show();
        } else {
            // The voice message takes the recorder's measured interval and the file it wrote.
            Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
            presenter.sendMessage(message.getMessage());
        }
    }

    @Override
    public void sendVideo(String fileName, long length) {
        Log.i("LJL", "地址");
        // The video message is sent through the presenter with no report to the server.
        Message message = new VideoMessage(fileName, length);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void cancelSendVoice() {
    }

    @Override
    public void sending() {
        // Typing notices go out only in C2C chats, as online messages through the presenter.
        if (type == TIMConversationType.C2C) {
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    /**
     * 显示草稿
     *
     * @param draft 草稿
     */
    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Appends rather than replaces, so any text already in the input stays in front of the
        // draft.
        input.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    /**
     * 长按消息列表
     *
     * @param menu     菜单
     * @param v        视图
     * @param menuInfo 菜单消息
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for the row under the finger. Item 1 (delete) is always
        // offered, item 2 (resend) only for failed sends, and item 4 only for messages whose
        // summary is "[语音]".
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Message message = messageList.get(info.position);
        menu.add(0, 1, 0, "删除");
        if (message.isSendFail()) {
            menu.add(0, 2, 0, "重新发送");
        }
        if (message.getSummary().equals("[语音]")) {
            // The label depends on Util.PLAYBACKMODE: true offers earpiece mode and false offers
            // speaker mode. Choosing item 4 flips the flag.
            if (Util.PLAYBACKMODE)
                menu.add(0, 4, 0, "使用听筒模式");
            else
                menu.add(0, 4, 0, "使用扬声器模式");
        }
    }

    /**
     * 长按消息列表项菜单选择事件
     *
     * @param item 选择项
     * @return 是否处理事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids match those added in onCreateContextMenu.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message message = messageList.get(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // Deletes the stored message, then drops the row at the same position.
                message.remove();
                messageList.remove(menuInfo.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Resend removes the row without refreshing. When the presenter reports success,
                // showMessage appends the message again at the end.
                messageList.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            case 4:
                // 切换听筒/扬声器播放模式
                Util.PLAYBACKMODE = !Util.PLAYBACKMODE;
                break;
        }
        return super.onContextItemSelected(item);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful capture is not sent directly: it goes to the preview screen, and sending
        // happens in the IMAGE_PREVIEW branch.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {//发送照片
            Log.i("LJL", "fileUri:" + fileUri);
            if (resultCode == RESULT_OK) {
                if (fileUri != null) {
                    showImagePreview(tempFile.getPath());
                }
            }

        } else if (requestCode == 0x0208) {//发送图片
            if (data != null) {
                ArrayList<String> select = data.getStringArrayListExtra("select_result");//select为选中的图片路径

                up(1, select, "");
                for (String path : select) {
                    Log.i("LJL", "===>" + path);
                    File paths = new File(path);
                    if (paths.exists() && paths.length() > 0) {
                        // The limit is 1024*1024*10 = 10,485,760 bytes. A 12 MB file gets the
                        // "文件过大" (file too large) toast, and an empty or missing file gets "文件不存在"
                        // (file not found).
                        if (paths.length() > 1024 * 1024 * 10) {
                            Toast.makeText(ChatActivity.this, "文件过大，发送失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Message message = new ImageMessage(path, false);
                            presenter.sendMessage(message.getMessage());
                        }
                    } else {
                        Toast.makeText(ChatActivity.this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == FILE_CODE) {//发送文件
            if (resultCode == Activity.RESULT_OK) {
                String path = FileUtil.getFilePath(this, data.getData());
                sendFile(path);
            }
        } else if (requestCode == IMAGE_PREVIEW) {//在预览页点击发送
            if (resultCode == Activity.RESULT_OK) {
                // isOri comes back from the preview screen and is passed to ImageMessage
                // unchanged.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File imageFile = new File(path);
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(path);
                // The previewed image is reported before the size and existence checks, with the
                // same 10 MiB limit as the selector branch.
                up(1, imgs, "");
                if (imageFile.exists() && imageFile.length() > 0) {
                    if (imageFile.length() > 1024 * 1024 * 10) {
                        Toast.makeText(ChatActivity.this, "文件过大，发送失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Message message = new ImageMessage(path, isOri);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    Toast.makeText(ChatActivity.this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 200 && resultCode == 370) {//发送位置
            // The report is a JSON string built by concatenation from the map result's longitude,
            // latitude, title and content.
            up(2, null, "{\"longitude\": \"" + data.getDoubleExtra("longitude", 0) + "\"," +
                    "\"latitude\": \"" + data.getDoubleExtra("latitude", 0) + "\"," +
                    "\"title\": \"" + data.getStringExtra("title") + "\"," +
                    "\"content\": \"" + data.getStringExtra("content") + "\"}");
            // The message text joins title and content with "||"; title "A" with content "B" gives
            // "A||B".
            Message message = new LocationMessage(data.getDoubleExtra("longitude", 0), data.getDoubleExtra("latitude", 0), data.getStringExtra("title") + "||" + data.getStringExtra("content"));
            presenter.sendMessage(message.getMessage());
        } else if (requestCode == 189 && resultCode == 189) {//发送视频

            sendVideo(data.getStringExtra("path"), data.getLongExtra("duration", 0));
        }
    }


    /**
     * 将发送的消息记录上报到服务器
     */
    public void up(int type, ArrayList<String> select, String msg) {
        // Mirrors the non-file body fields so the Authorization header can be computed. Image
        // files never go into this map.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "msglog");
        params.put("type", type + "");
        params.put("send_id", Util.USERID);
        params.put("receive_id", serviceId);


        RequestParams paramt = new RequestParams(Util.URL);
        paramt.addBodyParameter("operate", "msglog");
        paramt.addBodyParameter("type", type + "");
        paramt.addBodyParameter("send_id", Util.USERID);
        paramt.addBodyParameter("receive_id", serviceId);
        switch (type) {
            case 0: //文本
                params.put("msg", msg);
                paramt.addBodyParameter("msg", msg);
                break;
            case 1:
                // Images go as a multipart upload. Each file is compressed first and sent under
                // the field names upload0, upload1 and so on; three images give upload0 to
                // upload2.
                paramt.setMultipart(true);
                for (int i = 0; i < select.size(); i++) {
                    File file = CompressHelper.getDefault(this).compressToFile(new File(select.get(i)));
                    paramt.addBodyParameter("upload" + i, file);
                }
                break;
            case 2:
                params.put("msg", msg);
                paramt.addBodyParameter("msg", msg);
                break;
            case 3:
                params.put("msg", msg);
                paramt.addBodyParameter("msg", msg);
                break;
        }

        // Built after the switch so msg is included in the map. The file count passed is
        // select.size(), or 0 when select is null.
        paramt.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), select != null ? select.size() : 0));

        x.http().post(paramt, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    // A non-zero code is only logged; the chat message has already gone out
                    // through the presenter.
                    if (code != 0) {
                        Log.i("LJL", "上传失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    Log.i("LJL", "数据异常");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("NewFace","responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 显示图片预览
     *
     * @param path 图片路径
     */
    private void showImagePreview(String path) {
        // A null path is ignored. Otherwise the preview opens as type 1 and its result returns
        // under IMAGE_PREVIEW.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 1);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    /**
     * 发送文件
     *
     * @param path 文件路径
     */
    private void sendFile(String path) {
    }


    //得到礼物数据
    private void getData(String zuanshi) {
        // Fetches the gift catalogue. On code 0 it replaces gifeList and opens the picker with the
        // balance it was given. Other codes and JSON errors end silently.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "basegift");
        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate", "basegift");

        x.http().get(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Clearing before addAll keeps a repeated fetch from duplicating gifts.
                        gifeList.clear();
                        Gson gson = new Gson();
                        List<GiftEntity> gifeBasicData = gson.fromJson(jsonObject.getString("body"), new TypeToken<List<GiftEntity>>() {
                        }.getType());
                        gifeList.addAll(gifeBasicData);
                        dialogSelectGife(zuanshi);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void dialogSelectGife(String zuanshi) {
        /*
        gift_id  礼物id
        icon_url 礼物图标地址
        gift_name  礼物名称
         */
        final String[] gift_message = new String[3];

        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this, R.style.remind_dialog);
        LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
        View bottom_dialog = inflater.inflate(R.layout.gifts_list_dialog1, null);
        TextView gift_price_show = bottom_dialog.findViewById(R.id.gift_price_show);

        TextView account_balance_show = bottom_dialog.findViewById(R.id.account_balance_show);
        account_balance_show.setText(zuanshi);
        //礼物
        ViewPager viewpager = bottom_dialog.findViewById(R.id.viewpager);
        final LinearLayout ll_dot = bottom_dialog.findViewById(R.id.ll_dot);
        //viewpager的页数
        int pageSize = (int) Math.ceil(gifeList.size() * 1.0 / 8);// 每页显示8个
        bottom_dialog.findViewById(R.id.gifts_btn).setOnClickListener(view -> {
            // With no gift tapped yet this only shows a hint. Otherwise a confirmation dialog runs
            // giftGiving when the user confirms.
            if (TextUtils.isEmpty(gift_message[0])) {
                Toast.makeText(ChatActivity.this, "请选择礼物", Toast.LENGTH_LONG).show();
            } else {
                final android.support.v7.app.AlertDialog.Builder normalDialog =
                        new android.support.v7.app.AlertDialog.Builder(ChatActivity.this);
                normalDialog.setTitle("提示");
                normalDialog.setMessage("你确定要赠送" + gift_message[2] + "吗？");
                normalDialog.setPositiveButton("确定",
                        (dialog, which) -> {
                            giftGiving(gift_message[0], gift_message[1], gift_message[2]);
                            dialog.dismiss();
                        });
                normalDialog.setNegativeButton("取消",
                        (dialog, which) -> {
                        });
                // 显示
                final android.support.v7.app.AlertDialog dialogs = normalDialog.create();
                dialogs.show();
                dialogs.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                dialogs.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
            // Runs on both branches, so the picker closes and its field is reset to null whether
            // or not a gift was chosen.
            dialog.dismiss();
            dialog = null;
        });
        //初始化页卡视图集合
        pageAdapters = new GridViewAdapter[pageSize];
        mPagerList = new ArrayList<>();
        for (int i = 0; i < pageSize; i++) {
            // 每个页面都是inflate出一个新实例
            GridView gridView = (GridView) inflater.inflate(R.layout.bottom_vp_gridview, viewpager, false);
            //绑定适配器
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, gifeList, i);
            gridView.setAdapter(gridViewAdapter);
            pageAdapters[i] = gridViewAdapter;
            //点击监听
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                for (int ix = 0; ix < gifeList.size(); ix++) {
                    GiftEntity gifeEntity = gifeList.get(ix);
                    if (ix == id) {
                        if (gifeEntity.isSelected()) {
                            gifeEntity.setSelected(false);
                        } else {
                            gifeEntity.setSelected(true);
                        }
                        // The unit price string is parsed and truncated to int, so "9.90" is shown
                        // as "9  >>".
                        gift_price_show.setText((int) Double.parseDouble(gifeEntity.getUnit_price()) + "  >>");
                        gift_message[0] = gifeEntity.getGift_id();
                        gift_message[1] = gifeEntity.getIcon_url();
                        gift_message[2] = gifeEntity.getName();
                    } else {
                        gifeEntity.setSelected(false);
                    }
                }
                // Only this page is redrawn here; the other pages are redrawn in onPageSelected
                // when the user swipes to them.
                gridViewAdapter.notifyDataSetChanged();
            });
            //将一页视图添加到ViewPager
            mPagerList.add(gridView);
        }
        Log.i("LJL", "结束");
        //设置viewpager适配器
        viewpager.setAdapter(new ViewPagerAdapter(mPagerList, ChatActivity.this));
        Log.i("LJL", "完成");
        setOvalLayout(pageSize, ll_dot, inflater, viewpager);
        // The custom view is set on the window after show(), and the width is then widened to the
        // full display width so the sheet spans the screen at the bottom.
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom); // 动画
        window.setContentView(bottom_dialog);
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point point = new android.graphics.Point();
        display.getSize(point);
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = point.x;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Adds one dot per page and highlights the first. On each page change it redraws every page
     * adapter, so a selection made on another page shows, and moves the highlight from curIndex to
     * the new page.
     */
    public void setOvalLayout(int pageSize, LinearLayout ll_dot, LayoutInflater inflater, ViewPager viewpager) {
        for (int i = 0; i < pageSize; i++) {
            ll_dot.addView(inflater.inflate(R.layout.dot, null));
        }
        // 默认显示第一页
        curIndex = 0;
        // With 0 pages there are no dots, so the first-dot highlight is skipped.
        if (ll_dot.getChildCount() > 0)
        ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                //未选中的gridView刷新一下，让他们上下重新排序一下
                for (GridViewAdapter adapter : pageAdapters) {
                    adapter.notifyDataSetChanged();
                }
                // 取消圆点选中
                ll_dot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                // 圆点选中
                ll_dot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Asks the server to give one unit of the gift in scene "3", tied to talkId. Only after code 0
     * is the chat gift message sent and reported. Code 80 opens the recharge prompt, and any other
     * code shows "赠送失败" (gift failed).
     */
    private void giftGiving(String gift_id, String icon_url, String name) {

        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "usersendgift");
        params.put("gift_id", gift_id);
        params.put("quantity", "1");
        params.put("gift_scene", "3");
        params.put("scene_id", talkId);

        RequestParams param = new RequestParams(Util.URL);
        Log.i("LJL", Util.encryptionString(params));
        param.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate", "usersendgift");
        param.addBodyParameter("gift_id", gift_id);
        param.addBodyParameter("quantity", "1");
        param.addBodyParameter("gift_scene", "3");
        param.addBodyParameter("scene_id", talkId);

        x.http().post(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Message text is the gift phrase and the icon URL joined by "||". Name
                        // "Rose" with icon "u" gives "赠送给你Rose一个||u".
                        String msg = "赠送给你" + name + "一个" + "||" + icon_url;
                        Message message = new GiftMessage(msg);
                        presenter.sendMessage(message.getMessage());
                        input.setText("");
                        // The report payload holds the gift phrase and gift id as JSON, sent as
                        // type 3.
                        String lainTian = "{\"content\":\"赠送给你" + name + "一个\",\"id\":\"" + gift_id + "\"}";
                        up(3, null, lainTian);
                    } else if (code == 80) {
                        dialogShow();
                    } else {
                        Toast.makeText(ChatActivity.this, "赠送失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Insufficient-balance prompt; confirming opens AccountRechargeActivity with type 3.
     */
    private void dialogShow() {
        final android.support.v7.app.AlertDialog.Builder normalDialog =
                new android.support.v7.app.AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("您当前账户余额不足，请前往充值？");
        normalDialog.setPositiveButton("确定",
                (dialog, which) -> {
                    Intent intent = new Intent(ChatActivity.this, AccountRechargeActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    dialog.dismiss();
                });
        normalDialog.setNegativeButton("取消",
                (dialog, which) -> {
                });
        // 显示
        final android.support.v7.app.AlertDialog dialogs = normalDialog.create();
        // Buttons are recoloured after show() because AlertDialog.getButton returns null before
        // the dialog is shown.
        dialogs.show();
        dialogs.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialogs.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }


    @Override
    protected void onRestart() {
        // Refreshes the order bar when returning to this screen, since orders may have changed
        // elsewhere. It uses whatever serviceId is set, which may still be empty.
        super.onRestart();
        waiterneedpayorder(serviceId);
    }

    /**
     * Opens or looks up the private talk with identify as target and role "1". On code 0 it stores
     * talk_id and server_id, gives the service id to the adapter, then loads pending orders for
     * it.
     */
    public void startprivatetalk() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "startprivatetalk");
        params.put("target", identify);
        params.put("role", "1");

        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate", "startprivatetalk");
        param.addBodyParameter("target", identify);
        param.addBodyParameter("role", "1");

        x.http().get(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", "信息：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        talkId = jsonObject1.getString("talk_id");
                        // server_id is read as a JSON int and turned into a string, so 42 becomes
                        // "42".
                        serviceId = jsonObject1.getInt("server_id") + "";
                        Log.i("LJL", serviceId + "<===");
                        adapter.setserviceId(serviceId);
                        waiterneedpayorder(serviceId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("ChatActivity", "responseCode=" + responseCode +
                            " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads unpaid or in-progress orders for the given service party. On code 0 mDatas is cleared
     * first, a body of exactly "[]" hides the bar, and any other body is parsed, shown and
     * rendered by showOrderBar.
     */
    public void waiterneedpayorder(String serviceId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operate", "waiterneedpayorder");
        params.put("waiter_id", serviceId);
        RequestParams param = new RequestParams(Util.URL);
        param.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(params),
                App.sharedPreferences.getString("userToken", ""), 0));
        param.addBodyParameter("operate", "waiterneedpayorder");
        param.addBodyParameter("waiter_id", serviceId);

        x.http().get(param, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String s) {
                Log.i("LJL", "是否存在未付款信息" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String orderListData = jsonObject.getString("body");
                        Gson gson = new Gson();
                        mDatas.clear();
                        if (!orderListData.equals("[]")) {
                            List<InviteEntity> orderList = gson.fromJson(orderListData, new TypeToken<List<InviteEntity>>() {
                            }.getType());
                            mDatas.addAll(orderList);
                            orderLayouts.setVisibility(View.VISIBLE);
                            showOrderBar();
                        } else {
                            orderLayouts.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Log.i("ChatActivity", "responseCode=" + responseCode +
                            " responseMsg=" + responseMsg + " errorResult=" + errorResult);

                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showOrderBar() {
        // The count badge appears only when there is more than one order; the status text always
        // describes the first order.
        if (mDatas.size() > 1) {
            order_prompt.setVisibility(View.VISIBLE);
            order_prompt.setText(mDatas.size() + "");
        } else {
            order_prompt.setVisibility(View.GONE);
        }
        Log.i("LJL", "123>>>" + mDatas.size());
        // my_role 1 and every other role use different wording for the same statuses: "待付款"
        // (awaiting payment) against "待对方付款" (awaiting the other side's payment).
        if (mDatas.get(0).getMy_role() == 1) {
            if (mDatas.get(0).getStatus().equals("12")) {
                zhuangtai.setText("待付款");
                //计算剩余秒

                try {
                    shijian_daojishi.setVisibility(View.VISIBLE);
                    // The payment deadline is create_time plus 1800 seconds. For example, created
                    // at 1000 with the current time 1600 leaves 1200 s, so the timer runs for
                    // 1,200,000 ms in 1000 ms ticks and hides the label when done.
                    long appointmtime = Long.parseLong(Util.dateToStamp(mDatas.get(0).getCreate_time())) + 1800;
                    long oksj = appointmtime - Long.parseLong(Util.getTime());
                    LiveBroadcaseItemTimer timer = new LiveBroadcaseItemTimer(3, oksj * 1000, 1000, shijian_daojishi, "距离付款还剩");
                    timer.start();
                    timer.setCountDownListener(() -> shijian_daojishi.setVisibility(View.GONE));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (mDatas.get(0).getStatus().equals("13")) {
                zhuangtai.setText("待同意见面付");

                shijian_daojishi.setVisibility(View.GONE);
            } else if (mDatas.get(0).getStatus().equals("14")) {
                zhuangtai.setText("待见面付款");
                shijian_daojishi.setVisibility(View.GONE);
            } else {
                shijian_daojishi.setVisibility(View.GONE);
                // Maps progress_status "1", "2", "3", "6" and "8" to 0 to 4. Any other value keeps
                // -1, and the status text is left unchanged.
                int order_shuaixuan = -1;
                switch (mDatas.get(0).getChosen_server().get(0).getProgress_status()) {
                    case "1":
                        order_shuaixuan = 0;
                        break;
                    case "2":
                        order_shuaixuan = 1;
                        break;
                    case "3":
                        order_shuaixuan = 2;
                        break;
                    case "6":
                        order_shuaixuan = 3;
                        break;
                    case "8":
                        order_shuaixuan = 4;
                        break;
                }
                switch (order_shuaixuan) {
                    case 0:
                        if (mDatas.get(0).getChosen_server().get(0).getIs_arrive().equals("1")) {
                            zhuangtai.setText("待完成");
                        } else {
                            zhuangtai.setText("待对方签到");
                        }
                        break;
                    case 1:
                        zhuangtai.setText("待完成");
                        break;
                    case 2:
                        zhuangtai.setText("待完成");
                        break;
                    case 3:
                        zhuangtai.setText("待同意取消");
                        break;
                    case 4:
                        zhuangtai.setText("待对方同意取消");
                        break;
                }
            }
        } else {

            shijian_daojishi.setVisibility(View.GONE);
            if (mDatas.get(0).getStatus().equals("12")) {
                zhuangtai.setText("待对方付款");
            } else if (mDatas.get(0).getStatus().equals("13")) {
                zhuangtai.setText("待同意见面付");
            } else if (mDatas.get(0).getStatus().equals("14")) {
                zhuangtai.setText("待对方见面付");
            } else {
                // Compared with the my_role 1 branch, the texts for progress "6" and "8" are
                // swapped.
                switch (mDatas.get(0).getChosen_server().get(0).getProgress_status()) {
                    case "1":
                        if (mDatas.get(0).getChosen_server().get(0).getIs_arrive().equals("1")) {
                            zhuangtai.setText("待完成");
                        } else {
                            zhuangtai.setText("待签到");
                        }
                        break;
                    case "2":

                        zhuangtai.setText("待完成");
                        break;
                    case "3":

                        zhuangtai.setText("待完成");
                        break;
                    case "6":

                        zhuangtai.setText("待对方同意取消");
                        break;
                    case "8":

                        zhuangtai.setText("待同意取消");
                        break;
                }
            }
        }
        // Reads mDatas at click time, so it follows the latest refresh. Several orders open the
        // order list. A single order opens the payment screen for role 1 with status 12, 13 or 14,
        // and the order detail screen otherwise.
        orderLayouts.setOnClickListener(view -> {
            if (mDatas.get(0).getMy_role() == 1) {
                if (mDatas.size() > 1) {
                    startActivity(new Intent(ChatActivity.this, OrderProgressActivity.class).putExtra("service_id", serviceId));
                } else {
                    if (mDatas.get(0).getStatus().equals("12") || mDatas.get(0).getStatus().equals("13") || mDatas.get(0).getStatus().equals("14")) {
                        Intent intent = new Intent(ChatActivity.this, PendingPaymentActivity.class);
                        intent.putExtra("appointment_id", mDatas.get(0).getAppointment_id());
                        intent.putExtra("server_id", serviceId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChatActivity.this, OrderDetailedActivity.class);
                        intent.putExtra("appointmentId", mDatas.get(0).getAppointment_id());
                        // For role 1 the detail screen gets the chosen server's id. The other-role
                        // branch below passes the order's user_id under the same key.
                        intent.putExtra("serviceId", mDatas.get(0).getChosen_server().get(0).getServer_id());
                        startActivity(intent);
                    }

                }
            } else {

                if (mDatas.size() > 1) {
                    Log.i("LJL", "进入列表页面");
                    startActivity(new Intent(ChatActivity.this, OrderProgressActivity.class).putExtra("service_id", serviceId));
                } else {
                    Intent intent = new Intent(ChatActivity.this, OrderDetailedActivity.class);
                    intent.putExtra("appointmentId", mDatas.get(0).getAppointment_id());
                    intent.putExtra("serviceId", mDatas.get(0).getUser_id());
                    startActivity(intent);
                }
            }
        });
    }
}
