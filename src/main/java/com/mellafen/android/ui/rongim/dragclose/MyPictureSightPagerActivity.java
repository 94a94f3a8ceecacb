/*
 * Shows a full-screen, swipeable pager of the image and short-video messages around one chat
 * message, starting on the message passed in the launching intent. onCreate reads that message and
 * starts four history queries, one for each pair of FRONT or BEHIND and image or video. Each
 * callback turns its messages into MediaInfo items and hands them to addData, which counts the
 * reports. On the fourth report it sorts everything by sent time and attaches the adapter at the
 * opened message's position. The adapter builds an image or video page per item and fills it in,
 * and videos are downloaded on demand. Dragging the page down closes the screen.
 */
package com.mellafen.android.ui.rongim.dragclose;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dragclosehelper.library.DragCloseHelper;
import com.mellafen.android.R;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.SDcardSavePathUtils;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongBaseNoActionbarActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.ImageDownloadManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.CircleProgressView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.photoview.PhotoView;
import io.rong.sight.player.EasyVideoCallback;
import io.rong.sight.player.EasyVideoPlayer;
import io.rong.sight.player.SightListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPictureSightPagerActivity extends RongBaseNoActionbarActivity
        implements EasyVideoCallback, View.OnLongClickListener {
    private static final String TAG = "PicturePagerActivity";
    /**
     * Page size for each history query, so one opening can gather at most 10 items per direction
     * and type, plus the opened message itself.
     */
    private static final int Media_COUNT = 10;
    private SightMessage mSightMessage;
    private Message mMessage;
    private ImageMessage mCurrentImageMessage;
    private String mTargetId = null;
    private Conversation.ConversationType mConversationType;
    /**
     * Position of the shown page. updateIndex sets it, onPageSelected keeps it current, and
     * onLongClick and instantiateItem read it.
     */
    private int mCurrentIndex = 0;
    private ViewPager mViewPager;
    private MediaAdapter mMediaAdapter;
    /**
     * True until the first FRONT callback arrives. Only that callback appends the opened message,
     * so it is added once even though two FRONT queries run.
     */
    private boolean isFirstTime = false;
    boolean canDrag = false;
    /**
     * Set in onDestroy when the activity is finishing. downloadSight's success callback checks it
     * so it stops before touching page views.
     */
    private boolean isFinishing = false;
    private boolean fromSightListImageVisible = true;
    /**
     * Download progress of the opened video, from 0 to 100. It seeds the progress ring, and while
     * non-zero it keeps updateMediaView from starting a second download for the opened message.
     */
    private int mProgress;
    private DragCloseHelper dragCloseHelper;
    /**
     * 1 means an image message was opened and 2 means a video; the intent extras read below differ
     * by this value.
     */
    private int type;
    /**
     * True while the pager is being dragged or settling, so the drag-to-close helper can be told a
     * page swipe is under way.
     */
    private boolean scrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.my_picture_sight);

        // Defaults to 1, so an intent without a "type" extra is read as an image launch under the
        // "message" key.
        type = getIntent().getIntExtra("type", 1);

        isFirstTime = true;
        if (type == 1) {
            mMessage = getIntent().getParcelableExtra("message");
            mCurrentImageMessage = (ImageMessage) mMessage.getContent();
        } else {
            mSightMessage = getIntent().getParcelableExtra("SightMessage");
            mMessage = getIntent().getParcelableExtra("Message");
            mProgress = getIntent().getIntExtra("Progress", 0);
        }

        fromSightListImageVisible = getIntent().getBooleanExtra("fromSightListImageVisible", true);

        // Registration is needed for onEventMainThread to get recall events, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        mTargetId = mMessage.getTargetId();
        int currentMessageId = mMessage.getMessageId();

        mConversationType = mMessage.getConversationType();

        LogUtils.i("mCurrentMessageId:" + currentMessageId);
        LogUtils.i("sendTime:" + Util.stampToDate(mMessage.getSentTime()) + ",receivedTime:" + Util.stampToDate(mMessage.getReceivedTime() ));

        ConstraintLayout viewById = findViewById(R.id.iv_preview_cl);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        dragCloseHelper = new DragCloseHelper(this);
        // The helper gets the root layout and the pager, so dragging the pager moves the whole
        // preview.
        dragCloseHelper.setDragCloseViews(viewById, mViewPager);
        dragCloseHelper.setDragCloseListener(new DragCloseHelper.DragCloseListener() {

            @Override
            public boolean intercept() {
                // Tells the helper whether the pager is mid-swipe, using the flag kept by
                // onPageScrollStateChanged.
                return scrolling;
            }
            @Override
            public void dragStart() {

            }

            @Override
            public void dragging(float percent) {

            }

            @Override
            public void dragClose(boolean close) {
                if(close){
                    // Goes through onBackPressed rather than finish so the shared progress dialog
                    // is hidden as well.
                    onBackPressed();
                }

            }

            @Override
            public void dragCancel() {

            }
        });


        // Four separate queries report back in any order. addData waits for exactly four reports
        // before it builds the pager.
        getConversationImageUris(currentMessageId, RongCommonDefine.GetMessageDirection.FRONT, "RC:ImgMsg");
        getConversationImageUris(currentMessageId, RongCommonDefine.GetMessageDirection.BEHIND, "RC:ImgMsg");
        getConversationImageUris(currentMessageId, RongCommonDefine.GetMessageDirection.FRONT, "RC:SightMsg");
        getConversationImageUris(currentMessageId, RongCommonDefine.GetMessageDirection.BEHIND, "RC:SightMsg");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The drag helper sees every touch first and consumes it while a drag-to-close is in
        // progress. Only unconsumed events reach the pager and page views.
        if (dragCloseHelper.handleEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取消息列表中的图片
     * FRONT:取消息ID前的
     * BEHIND:取消息ID后的
     * 先显示本地的、没有本地的显示远程的
     *
     * @param currentMessageId
     * @param direction
     * @param messageType      RC:ImgMsg || RC:SightMsg
     */
    private void getConversationImageUris(int currentMessageId, final RongCommonDefine.GetMessageDirection direction, String messageType) {
        // With no conversation type or target id no query is sent and no callback follows. The
        // report count then never reaches four and no adapter is attached.
        if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }

        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, messageType, currentMessageId, Media_COUNT, direction, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ArrayList<MediaInfo> imageUris = new ArrayList<>();
                if (messages != null) {
                    if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                        // Reversing puts earlier messages first within this batch. The final sort
                        // by sent time in updateIndex sets the overall order anyway.
                        Collections.reverse(messages);
                    }

                    for (int i = 0; i < messages.size(); i++) {
                        Message message = messages.get(i);
                        if (message.getContent() instanceof ImageMessage) {
                            ImageMessage imageMessage = (ImageMessage) message.getContent();
                            // 大图的优先级：本地 > 远程
                            Uri largeImageUri = imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri();
                            // An image without a thumbnail or without any large URI is left out of
                            // the pager entirely.
                            if (imageMessage.getThumUri() != null && largeImageUri != null) {
                                imageUris.add(new MediaInfo(message, imageMessage.getThumUri(), largeImageUri, 1));
                            }
                        } else if (message.getContent() instanceof SightMessage) {
                            SightMessage sightMessage = (SightMessage) message.getContent();
                            int duration = sightMessage.getDuration();
                            Uri localPath = sightMessage.getLocalPath();
                            Uri thumbUri = sightMessage.getThumbUri();
                            long destructTime = sightMessage.getDestructTime();
                            String mediaUrl = sightMessage.getMediaUrl();
                            String name = sightMessage.getName();
                            MediaInfo mediaInfo = new MediaInfo();
                            mediaInfo.setType(2);
                            mediaInfo.setSightLocalPath(localPath);
                            mediaInfo.setMessage(message);
                            mediaInfo.setDuration(duration);
                            mediaInfo.setSightMessage(sightMessage);


                            imageUris.add(mediaInfo);
                        }
                    }
                } else {
                    // A null result is treated as empty and still counts as one of the four reports.
                    messages = new ArrayList<>();
                }

                // Example: if the FRONT video query answers before the FRONT image query, the
                // video callback appends the opened message and clears isFirstTime. The later
                // image callback then adds only its own results.
                if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && isFirstTime) {
                    if (type == 1) {
                        imageUris.add(new MediaInfo(mMessage, mCurrentImageMessage.getThumUri(), mCurrentImageMessage.getLocalUri() == null ? mCurrentImageMessage.getRemoteUri() : mCurrentImageMessage.getLocalUri(), 1));
                    } else if (type == 2) {
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setType(2);
                        mediaInfo.setMessage(mMessage);
                        mediaInfo.setSightMessage(mSightMessage);
                        mediaInfo.setDuration(mSightMessage.getDuration());
                        mediaInfo.setSightLocalPath(mSightMessage.getLocalPath());
                        imageUris.add(mediaInfo);
                    }
                    addData(imageUris, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                    isFirstTime = false;
                } else {
                    addData(imageUris, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Routing errors through the success path keeps the four-report count complete, so
                // one failed query still lets the pager be built.
                onSuccess(null);
            }
        });
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        // Only a recall of the opened message closes the screen. Recalls of other messages in the
        // pager are ignored here.
        if (event.getMessageId() == mMessage.getMessageId()) {
            // Any download still running for the opened message is cancelled before the screen
            // closes.
            RongIM.getInstance().cancelDownloadMediaMessage(mMessage, (RongIMClient.OperationCallback) null);
            Toast.makeText(this, R.string.rc_sight_message_recalled, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Reads the item on the current page. For video items the thumbnail and large-image URIs
        // are unset, so the null check below returns false.
        MediaInfo mediaInfo = mMediaAdapter.getImageInfo(mCurrentIndex);
        if (mediaInfo != null) {
            Uri thumbnailUri = mediaInfo.getThumbUri();
            Uri largeImageUri = mediaInfo.getLargeImageUri();

            // A true result from this hook ends handling here, before the save dialog.
            if (onPictureLongClick(v, thumbnailUri, largeImageUri)) {
                return true;
            }

            if (largeImageUri == null) {
                return false;
            }

            final File file;
            // Remote images are looked up in the image loader's disk cache, which may return null.
            // Local URIs are turned straight into a file path.
            if (largeImageUri.getScheme().startsWith("http") || largeImageUri.getScheme().startsWith("https")) {
                file = ImageLoader.getInstance().getDiskCache().get(largeImageUri.toString());
            } else {
                file = new File(largeImageUri.getPath());
            }

            OptionsPopupDialog.newInstance(this, new String[]{getString(R.string.rc_save_picture)}).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        // When the storage permissions are not yet granted this returns false and
                        // nothing is saved on this tap.
                        if (!PermissionCheckUtil.requestPermissions(MyPictureSightPagerActivity.this, permissions)) {
                            return;
                        }

                        if (file != null && file.exists()) {
                            // Copies the cached or local image into a RongCloud folder under
                            // external storage with a .png name. The scan that follows registers
                            // that path with the media store.
                            FileUtils.copyFile(file, SDcardSavePathUtils.getSDCardBasePath(File.separator + "RongCloud"), SDcardSavePathUtils.getSDCardBaseName("RongCloud", ".png"));
                            MediaScannerConnection.scanFile(MyPictureSightPagerActivity.this, new String[]{SDcardSavePathUtils.getSDCardBasePath(File.separator + "RongCloud") + File.separator + SDcardSavePathUtils.getSDCardBaseName("RongCloud", ".png")}, null, null);
                            Toast.makeText(MyPictureSightPagerActivity.this, getString(R.string.rc_save_picture_at), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyPictureSightPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }).show();
        }
        // Returns true even when no item was found, so the long press is always consumed.
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records finishing state in the field that the download callbacks check after this point.
        if (isFinishing()) {
            isFinishing = true;
        }
        EventBus.getDefault().unregister(this);
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // Clears the shared item list that the adapter and page callbacks index into.
        mMediaList.clear();
    }

    /**
     * Default hook returns false, so onLongClick goes on to offer saving the picture.
     */
    public boolean onPictureLongClick(View v, Uri thumbnail, Uri source) {
        return false;
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onSightListRequest() {
        // The flag comes from the launching intent. When false, this screen closes instead of
        // opening the video list.
        if (!fromSightListImageVisible) {
            finish();
        } else {
            Intent intent = new Intent(this, SightListActivity.class);
            // The list screen gets the numeric conversation type and the target id to find the
            // conversation's videos.
            intent.putExtra("conversationType", mConversationType.getValue());
            intent.putExtra("targetId", mTargetId);
            startActivity(intent);
        }
    }
    @Override
    public void onClose() {
        // Close requests from the video player end the activity directly.
        finish();
    }

    /**
     * @param newData 数据
     * @param isFront true:前 false:后
     */
    public void addData(ArrayList<MediaInfo> newData, boolean isFront) {
        // flag stays true until four reports are in. Both empty and non-empty reports count, and
        // once flag is false later calls are ignored.
        if ((newData == null || newData.size() == 0) && flag) {
            count++;
            LogUtils.i("数据为null, count:" + count);
            // Example: reports of 0, 3, 0 and 2 items reach count 4 on the last call. updateIndex
            // then runs once on the five gathered items, and count and flag reset so nothing more
            // is added.
            if (count == 4) {
                updateIndex();
                count = 0;
                flag = false;
            }

        } else if (flag) {
            mMediaList.addAll(newData);

            count++;
            LogUtils.i("数据非null, count:" + count);
            if (count == 4) {
                updateIndex();
                flag = false;
                count = 0;
            }
        }
    }

    private void updateIndex() {
        // Sorts all gathered items by ascending sent time. Collections.sort is stable, so items
        // with equal times keep their arrival order.
        Collections.sort(mMediaList, new MyComparator());
        LogUtils.i("mMediaList size:" + mMediaList.size());

        for (int i = 0; i < mMediaList.size(); i++) {
            // The adapter is created and attached only after the opened message is found in the
            // list. If it is not found the pager stays without an adapter.
            if (mMediaList.get(i).getMessage().getMessageId() == mMessage.getMessageId()) {
                mCurrentIndex = i;
                LogUtils.i("mCurrentIndex = i;:" + mCurrentIndex);

                mMediaAdapter = new MediaAdapter();
                mViewPager.setAdapter(mMediaAdapter);
                // Keeps one page on each side alive, so neighbouring pages are built ahead of a
                // swipe.
                mViewPager.setOffscreenPageLimit(1);
                mViewPager.addOnPageChangeListener(mPageChangeListener);
                mViewPager.setCurrentItem(mCurrentIndex);
                return;
            }
        }
    }

    /**
     * Applies only to received burn-after-read messages that have not been read yet and have a
     * UId. Setting the read time makes later calls for the same message skip it.
     */
    private void sendDestructingMsg(Message message) {
        if (message.getContent().isDestruct() && message.getMessageDirection() == Message.MessageDirection.RECEIVE &&
                message.getReadTime() <= 0 && !TextUtils.isEmpty(message.getUId())) {
            long currentTime = System.currentTimeMillis();
            RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), currentTime, (RongIMClient.OperationCallback) null);
            message.setReadTime(currentTime);
            DestructionCmdMessage desturctionMsg = new DestructionCmdMessage();
            desturctionMsg.addBurnMessageUId(message.getUId());
            // Buffers a destruction command naming the message UId, addressed to the same
            // conversation as the message.
            MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(message.getTargetId(), message.getConversationType(), desturctionMsg));
            // Posts the updated message on the event bus so other screens can see its new read
            // time.
            EventBus.getDefault().post(message);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            RLog.i(TAG, "onPageSelected. position:" + position);
            LogUtils.i("onPageSelected()");
            mCurrentIndex = position;
            // Works because instantiateItem sets each page view's id to its position. A page not
            // yet created returns null and is left for instantiateItem to fill.
            View v = mViewPager.findViewById(position);
            if (v != null) {
                int type = mMediaList.get(position).getType();
                mMediaAdapter.updateMediaView(position, v);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state other than idle, whether dragging or settling, counts as scrolling for the
            // drag-to-close check.
            scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        }
    };

    /**
     * Pages are built from the shared item list. Each item's type decides whether an image layout
     * or a video layout is shown and filled.
     */
    private class MediaAdapter extends PagerAdapter {

        private View newView(Context context, MediaInfo mediaInfo) {
            // Inflated without a parent. instantiateItem adds the view to the container itself.
            View result = LayoutInflater.from(context).inflate(R.layout.item_picture_sight, null);
            ViewHolder holder = new ViewHolder();
            int type = mediaInfo.getType();
            holder.frameLayoutImage = ((FrameLayout) result.findViewById(R.id.frameLayoutImage));
            holder.relativeLayoutSight = ((RelativeLayout) result.findViewById(R.id.relativeLayoutSight));
            // Only the views of the matching type are looked up, so the other group's holder
            // fields stay null. updateMediaView reads the same type, so it touches only fields
            // that were set.
            if (type == 1) {
                holder.imageProgressBar = ((ProgressBar) result.findViewById(R.id.rc_progress));
                holder.imageProgressText = ((TextView) result.findViewById(R.id.rc_txt));
                holder.photoView = ((PhotoView) result.findViewById(R.id.rc_photoView));
                holder.rcImageCountDown = ((TextView) result.findViewById(R.id.rc_image_count_down));

                holder.relativeLayoutSight.setVisibility(View.GONE);
                holder.frameLayoutImage.setVisibility(View.VISIBLE);

                // 设置图片点击时关闭当前页面
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // A long press on the image goes to the activity's onLongClick, which offers to
                // save the current page's picture.
                holder.photoView.setOnLongClickListener(MyPictureSightPagerActivity.this);
            } else if (type == 2) {
                holder.rcSightCountDown = ((TextView) result.findViewById(R.id.rc_sight_count_down));
                holder.rlSightDownload = ((RelativeLayout) result.findViewById(R.id.rl_sight_download));
                holder.rcSightThumb = (AsyncImageView) result.findViewById(R.id.rc_sight_thumb);
                holder.rcSightDownloadClose = (ImageView) result.findViewById(R.id.rc_sight_download_close);
                holder.rcSightDownloadProgress = (CircleProgressView) result.findViewById(R.id.rc_sight_download_progress);
                holder.rcSightDownloadFailedReminder = (RelativeLayout) result.findViewById(R.id.rc_sight_download_failed_reminder);
                holder.rcSightDownloadFailedIvReminder = (ImageView) result.findViewById(R.id.rc_sight_download_failed_iv_reminder);
                holder.rcSightDownloadFailedTvReminder = (TextView) result.findViewById(R.id.rc_sight_download_failed_tv_reminder);
                // The video player used once the file is local. Its callbacks are wired in
                // initSightPlayer.
                holder.playbackView = (EasyVideoPlayer) result.findViewById(R.id.playbackView);

                holder.frameLayoutImage.setVisibility(View.GONE);
                holder.relativeLayoutSight.setVisibility(View.VISIBLE);
            }
            result.setTag(holder);
            LogUtils.i("newView（）");
            return result;
        }

        /**
         * 遍历列表, 判断该消息ID是否已经存在于列表中
         *
         * @param messageId
         */
        private boolean isDuplicate(int messageId) {
            // Compares by message id across all gathered items.
            for (MediaInfo mediaInfo : mMediaList) {
                if (mediaInfo.getMessageId().getMessageId() == messageId) {
                    return true;
                }
            }
            return false;
        }

        public MediaInfo getItem(int position) {
            return mMediaList.get(position);
        }

        @Override
        public int getCount() {
            LogUtils.i("getCount（）：" + mMediaList.size());
            // Reports the live size of the shared list, so pages track whatever the list holds
            // when the pager asks.
            return mMediaList == null ? 0 : mMediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i(TAG, "instantiateItem.position:" + position);
            LogUtils.i("instantiateItem（）");
            View result = newView(container.getContext(), mMediaList.get(position));
            // 初次加载的图片没有回调onPageSelected方法, 因此没有更新View
            if (position == mCurrentIndex) {
                updateMediaView(position, result);
            }

            // This id is what onPageSelected uses to find the page view for a position.
            result.setId(position);
            container.addView(result);
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.i("destroyItem（）");
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so a data-set change makes the pager destroy and
            // rebuild all pages.
            return POSITION_NONE;
        }

        public class ViewHolder {
            FrameLayout frameLayoutImage;
            ProgressBar imageProgressBar;
            TextView imageProgressText;
            PhotoView photoView;
            TextView rcImageCountDown;

            RelativeLayout relativeLayoutSight;
            // 尝试重新下载的提示
            TextView rcSightDownloadFailedTvReminder;
            ImageView rcSightDownloadFailedIvReminder;
            RelativeLayout rcSightDownloadFailedReminder;
            CircleProgressView rcSightDownloadProgress;
            ImageView rcSightDownloadClose;
            AsyncImageView rcSightThumb;
            EasyVideoPlayer playbackView;
            RelativeLayout rlSightDownload;
            TextView rcSightCountDown;
        }

        /**
         * Fills a page by item type. Images load from the disk cache or the image loader and
         * videos play or download, with burn-after-read marking and countdown display along the
         * way.
         */
        private void updateMediaView(int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();

            int type = mMediaList.get(position).getType();

            if (type == 1) {
                final Uri largeImageUri = mMediaList.get(position).getLargeImageUri();

                final Uri thumbnailUri = mMediaList.get(position).getThumbUri();

                if (largeImageUri != null && thumbnailUri != null) {
                    File file = ImageLoader.getInstance().getDiskCache().get(largeImageUri.toString());
                    // A cached full image is shown directly through Glide. This path does not mark
                    // the message read or show the countdown.
                    if (file != null && file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        canDrag = false;
                        Glide.with(getApplicationContext()).load(uri).into(holder.photoView);
                    } else {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.NONE)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .considerExifParams(true)
                                .build();

                        ImageLoader.getInstance().loadImage(largeImageUri.toString(), (ImageSize) null, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Bitmap bitmap = BitmapFactory.decodeFile(thumbnailUri.getPath());
                                canDrag = false;
                                // Shows the thumbnail while the full image loads, with the
                                // progress text starting at 0%.
                                Glide.with(getApplicationContext()).load(thumbnailUri.getPath()).into(holder.photoView);
                                holder.imageProgressText.setVisibility(View.VISIBLE);
                                holder.imageProgressBar.setVisibility(View.VISIBLE);
                                holder.imageProgressText.setText("0%");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                //查看源文件，重新下载
                                if (imageUri.startsWith("file://")) {
                                    holder.imageProgressText.setVisibility(View.GONE);
                                    holder.imageProgressBar.setVisibility(View.GONE);
                                } else {
                                    ImageDownloadManager.getInstance().downloadImage(imageUri, new ImageDownloadManager.DownloadStatusListener() {
                                        @Override
                                        public void downloadSuccess(String imagePath, Bitmap bitmap) {
                                            canDrag = false;
                                            Glide.with(getApplicationContext()).load(imagePath).into(holder.photoView);
                                            holder.imageProgressText.setVisibility(View.GONE);
                                            holder.imageProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void downloadFailed(ImageDownloadManager.DownloadStatusError status) {
                                            holder.imageProgressText.setVisibility(View.GONE);
                                            holder.imageProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // A successful load marks a burn-after-read message as read first,
                                // so handleDestructionImage sees the new read time and shows the
                                // countdown.
                                sendDestructingMsg(mMediaList.get(position).getMessage());
                                handleDestructionImage(position, holder);
                                holder.imageProgressText.setVisibility(View.GONE);
                                holder.imageProgressBar.setVisibility(View.GONE);
                                File file1 = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                // Glide loads the cached file of the loaded image. If the cache
                                // has no file, it is given a null URI.
                                Uri bitmapUri = file1 != null ? Uri.fromFile(file1) : null;
                                canDrag = false;
                                Glide.with(getApplicationContext()).load(bitmapUri).into(holder.photoView);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holder.imageProgressText.setVisibility(View.GONE);
                                holder.imageProgressBar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // Integer percent. For example, 512 of 2048 bytes shows 25%, and
                                // the bar hides once current equals total.
                                holder.imageProgressText.setText(current * 100 / total + "%");
                                if (current == total) {
                                    holder.imageProgressText.setVisibility(View.GONE);
                                    holder.imageProgressBar.setVisibility(View.GONE);
                                } else {
                                    holder.imageProgressText.setVisibility(View.VISIBLE);
                                    holder.imageProgressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Runs right after the load is started, so the countdown reflects the read
                        // time at that moment. onLoadingComplete updates it again after marking.
                        handleDestructionImage(position, holder);
                    }
                } else {
                    RLog.e(TAG, "large uri and thumbnail uri of the image should not be null.");
                }

            } else if (type == 2) {
                LogUtils.i("更新视频：position:" + position + ",viewId:" + view.getId() + ",duration:" + mMediaList.get(position).getDuration());

                // A video whose local file exists plays at once. Otherwise the loading dialog and
                // download page are shown.
                if (isSightDownloaded(mMediaList.get(position).getSightMessage())) {
                    initSightPlayer(mMediaList.get(position), view);
                } else {
                    CommonDialogUtils.getInstance().showProgressBar("加载中...", MyPictureSightPagerActivity.this);

                    initDownloadView(mMediaList.get(position), view);
                    // For the opened message, a download starts only when no progress has been
                    // recorded. A non-zero value, from the "Progress" extra or from an earlier
                    // onProgress, skips starting it here.
                    if (mProgress == 0 || mMediaList.get(position).getMessage().getMessageId() != mMessage.getMessageId()) {
                        downloadSight(mMediaList.get(position), view);
                    }

                }

            }

        }

        private void sendDestructingMsg(Message message) {
            if (message.getContent().isDestruct() && message.getMessageDirection() == Message.MessageDirection.RECEIVE &&
                    message.getReadTime() <= 0 && !TextUtils.isEmpty(message.getUId())) {
                long currentTime = System.currentTimeMillis();
                RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), currentTime, (RongIMClient.OperationCallback) null);
                message.setReadTime(currentTime);
                DestructionCmdMessage desturctionMsg = new DestructionCmdMessage();
                desturctionMsg.addBurnMessageUId(message.getUId());
                MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(message.getTargetId(), message.getConversationType(), desturctionMsg));
                EventBus.getDefault().post(message);
            }
        }

        /**
         * Shows the image countdown only for a burn-after-read message that already has a read
         * time.
         */
        private void handleDestructionImage(int position, ViewHolder holder) {
            Message message = mMediaList.get(position).message;
            if (message.getContent().isDestruct() && message.getReadTime() > 0) {
                holder.rcImageCountDown.setVisibility(View.VISIBLE);
            } else {
                holder.rcImageCountDown.setVisibility(View.GONE);
            }
        }

        public MediaInfo getImageInfo(int position) {
            return mMediaList.get(position);
        }
    }

    /**
     * Stays true until addData has counted four reports, and blocks all later additions after
     * that.
     */
    private boolean flag = true;
    int count = 0;
    private ArrayList<MediaInfo> mMediaList = new ArrayList<>();

    /**
     * One pager entry. Type 1 carries thumbnail and large-image URIs, and type 2 carries the video
     * message, its local path and duration. Both keep the chat message for sorting and lookup.
     */
    private class MediaInfo {
        private Message message;
        private Uri largeImageUri;
        private Uri thumbUri;
        private Uri sightLocalPath;
        private int duration;
        private SightMessage sightMessage;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public void setThumbUri(Uri thumbUri) {
            this.thumbUri = thumbUri;
        }

        public void setLargeImageUri(Uri largeImageUri) {
            this.largeImageUri = largeImageUri;
        }

        public Uri getSightLocalPath() {
            return sightLocalPath;
        }

        public void setSightLocalPath(Uri sightLocalPath) {
            this.sightLocalPath = sightLocalPath;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public SightMessage getSightMessage() {
            return sightMessage;
        }

        public void setSightMessage(SightMessage sightMessage) {
            this.sightMessage = sightMessage;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int type;

        MediaInfo() {
        }

        MediaInfo(Message message, Uri thumbUri, Uri largeImageUri, int type) {
            this.message = message;
            this.thumbUri = thumbUri;
            this.largeImageUri = largeImageUri;
            this.type = type;
        }

        /**
         * Returns the whole message rather than an id. isDuplicate reads the id from it.
         */
        public Message getMessageId() {
            return message;
        }

        public Uri getLargeImageUri() {
            return largeImageUri;
        }

        public Uri getThumbUri() {
            return thumbUri;
        }
    }

    class MyComparator implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo m1, MediaInfo m2) {
            // Returns -1, 0 or 1 from a direct comparison of the long times, giving ascending
            // sent-time order.
            if (m1.getMessage().getSentTime() == m2.getMessage().getSentTime()) {
                return 0;
            }
            return m1.getMessage().getSentTime() < m2.getMessage().getSentTime() ? -1 : 1;
        }
    }

    private void initSightPlayer(MediaInfo sightInfo, View view) {
        // Stops once the activity is finishing, since the page views may be going away.
        if (isFinishing()) return;
        MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
        LogUtils.i("播放：" + sightInfo.getDuration() + ",viewId:" + view.getId());
        // Player events such as the list request and close are routed to this activity.
        holder.playbackView.setCallback(this);
        holder.playbackView.setSource(Uri.parse(sightInfo.getSightMessage().getLocalPath().toString()));

        if (!fromSightListImageVisible) {
            // Tells the player the list-entry control should not be shown, matching the intent
            // flag.
            holder.playbackView.setFromSightListImageInVisible();
        }
    }

    private void initDownloadFailedReminder(final MediaInfo sightInfo, final View view) {
        final MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
        holder.rcSightDownloadFailedReminder.setVisibility(View.VISIBLE);
        // Tapping the retry icon hides the reminder and starts the download again from 0%.
        holder.rcSightDownloadFailedIvReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rcSightDownloadFailedReminder.setVisibility(View.GONE);
                //将进度置为0  重新下载
                mProgress = 0;

                downloadSight(sightInfo, view);
            }
        });
    }

    private boolean isSightDownloaded(SightMessage sightMessage) {
        // A null or empty local path counts as not downloaded.
        if (sightMessage.getLocalPath() != null && !TextUtils.isEmpty(sightMessage.getLocalPath().toString())) {
            String sightPath = sightMessage.getLocalPath().toString();
            if (sightPath.startsWith("file://")) {
                sightPath = sightPath.substring(7);
            }
            return new File(sightPath).exists();
        }
        return false;
    }

    private void initDownloadView(MediaInfo sightInfo, View view) {
        MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
        holder.rlSightDownload.setVisibility(View.VISIBLE);
        // Shows the video thumbnail behind the progress ring while the file is missing.
        holder.rcSightThumb.setResource(sightInfo.getSightMessage().getThumbUri());

        holder.rcSightDownloadProgress.setVisibility(View.VISIBLE);
        // Starts the ring at the stored progress, which for the opened message may come from the
        // launching intent.
        holder.rcSightDownloadProgress.setProgress(mProgress, true);

        holder.rcSightDownloadClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button on the download page ends the whole activity.
                finish();
            }
        });
    }

    private void downloadSight(final MediaInfo sightInfo, final View view) {
        final MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
        // Callbacks can concern other messages, so each one checks the UId before touching this
        // page.
        RongIM.getInstance().downloadMediaMessage(sightInfo.getMessage(), new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                //需要messageUId
                if (message.getUId().equals(sightInfo.getMessage().getUId())) {

                    // Marking read and showing the countdown happen before the finishing check, so
                    // the read time is recorded even if the screen is closing.
                    sendDestructingMsg(message);
                    handleDestructionSight(sightInfo, view);
                    if (isFinishing) {
                        return;
                    }
                    holder.rlSightDownload.setVisibility(View.GONE);
                    holder.rcSightThumb.setVisibility(View.GONE);
                    holder.rcSightDownloadProgress.setVisibility(View.GONE);

                    // Swaps in the downloaded message, whose content carries the local path that
                    // initSightPlayer reads.
                    sightInfo.setMessage(message);
                    sightInfo.setSightMessage((SightMessage) message.getContent());
                    CommonDialogUtils.getInstance().hideProgressBar();
                    initSightPlayer(sightInfo, view);
                }
            }

            @Override
            public void onProgress(Message message, int progress) {
                // Progress reacts only to callbacks for the message this screen was opened
                // with, not to other pages' messages.
                if (message.getUId().equals(mMessage.getUId())) {
                    mProgress = progress;
                    holder.rcSightDownloadProgress.setVisibility(View.VISIBLE);
                    holder.rcSightDownloadProgress.setProgress(mProgress, true);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                CommonDialogUtils.getInstance().hideProgressBar();
                // The dialog is hidden for any error, but the retry reminder appears only when the
                // error is for this page's message.
                if (TextUtils.equals(message.getUId(), sightInfo.getMessage().getUId())) {
                    holder.rcSightDownloadProgress.setVisibility(View.GONE);
                    initDownloadFailedReminder(sightInfo, view);
                }
                LogUtils.i("onError");
            }

            @Override
            public void onCanceled(Message message) {
                LogUtils.i("onCancel");
                // A cancel only hides the dialog and leaves the download page as it is.
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    private void handleDestructionSight(MediaInfo sightInfo, View view) {
        MediaAdapter.ViewHolder holder = (MediaAdapter.ViewHolder) view.getTag();
        // Shows the video countdown only for a burn-after-read video whose message already has a
        // read time.
        if (sightInfo.getSightMessage().isDestruct() && sightInfo.getMessage().getReadTime() > 0) {
            holder.rcSightCountDown.setVisibility(View.VISIBLE);
        } else {
            holder.rcSightCountDown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The loading dialog is shown through a shared utility instance, so it is hidden here
        // before the screen goes away.
        CommonDialogUtils.getInstance().hideProgressBar();
        super.onBackPressed();
    }

}
